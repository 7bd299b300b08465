package com.raltetor.prefs.ui;

import com.raltetor.svassist.common.EcCommonConstants;
import com.raltetor.svassist.common.TemplateEditorUtility;
import com.raltetor.svassist.strings.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.internal.keys.NewKeysPreferencePage;

public class EcPreferencesDialog  {

	private static final String[] strings;

	static {
		String[] strings1 = new String[24];

		int n2 = 0;
		int b = -1;

		String string = ")KIeA8z/I].\n.\u007fhI\\.B>d#WM.t:q#J\u0000\u001dM>a5()KIeA8z/I].\n.\u007fhI\\.B>d#WM.t:q#J\u0000\u001cK)}5IO(A#)KIeA8z/I].\n/s'T\u0000>MuB#XC\u001bV>p#KK%G>e0)KIeA8z/I].\n.\u007fhI\\.B>d#WM.t:q#J\u0000\u000cA5s4XB\u001fA#b\u0003]G?K)\u0009\u0011V\\ F>x%Q\u0004(XC.\u0002/]\u0008%XZ.C4d?\u0007\u0001\\@.V:z\u0002/]";
		int length = string.length();
		int key = 0 ^ 50;
		boolean secondPart = false;

		for(char b2 = 36;;) {
			b++;
			
			char[] bytes = toXorChars(
				string.substring(b, b+b2)
			);
			
			String name = decodeString(key, bytes);
			
			strings1[n2++] = name;
			
			b += b2;
			
			if (b < length) {
				b2 = string.charAt(b);
				continue;
			}
			
			if (secondPart) break;
			
			// the remaining strings come from a second table with its own key
			secondPart = true;
			string = "\u0019~t\u0008\u007f\u0003_\rt\u001e\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb#\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb((i\nM\u0005\r}g\u0010\u007f\u0008\rpr\u0006k\u001cL\u0017#\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb((i\nM&\r~kM~\u0012R\u001atr\u000c~]N\u001ct`\u0010\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\u007f,N\u000fvc\u0015\u0000tq(i\nM>cc\u0005i\u0001[\u0000rc3m\u0014[&\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb(&h\u001aJ\u0001cu\u0002\u0007u(\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb(4c\u0001U\u000cth\u0000d&\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb(0x\u0012L\u001adv+\u0001caMi\u0010R\u0007au\u0006\"\u0006W@at\u0006j\u0016L\u000b\u007fe\u0006\\\u0012Y\u000bb( c\u001dJ\u000b\u007fr7u\u0003[\u001d\u000c%t\u007fCN\u001aP\nxh\u0004\u007f";
			length = string.length();
			b2 = 9;
			b = -1;
			key = 26;
		}
		
		strings = strings1;
		
	}
	
	public class PreferencesDialog extends FilteredPreferenceDialog {
		private EcCommonConstants.BuildType buildType = EcCommonConstants.BuildType.NO_ACTION;
		private static final String helpId = decodeString(110, toXorChars("\u0003H\u0009\u0018 \r\u001f\u0014B\u0010Y B\u0003\u0012B\u0002E|\u0019\u001aNW\u0016S4\u0009\u0001\u0005I\u0007S!3\u0017\u0009F\u0008Y5"));

		public PreferencesDialog(Shell parentShell, PreferenceManager preferenceManager) {
			super(parentShell, preferenceManager);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			EcPreferencesUiUtils.getPreferencesFieldsFactory().setContextHelp(parent, helpId);
			return super.createDialogArea(parent);
		}
		
		public void okPressed() {
			boolean isNotSuppressed = EcPreferencesUiUtils.isNotSuppressed();
			super.okPressed();
			if (getReturnCode() == 2 || buildType == EcCommonConstants.BuildType.NO_ACTION) return;
			String[] projects = TemplateEditorUtility.getAllOpenProjects();
			if (projects == null || projects.length == 0) return;
			if (!TemplateEditorUtility.askYesNo(Messages.SettingChangedTitle, Messages.AskForReloadAllProject)) return;
			if (buildType == EcCommonConstants.BuildType.FULL_RELOAD) {
				TemplateEditorUtility.reloadProjects(projects);
				if (isNotSuppressed) return;
			}
			if (buildType == EcCommonConstants.BuildType.BUILD_WITH_XTEXT) {
				TemplateEditorUtility.buildProjects(IncrementalProjectBuilder.FULL_BUILD);
			}
		}

		public EcCommonConstants.BuildType getBuildType() {
			return buildType;
		}
		
		public void setBuildType(EcCommonConstants.BuildType buildType) {
			this.buildType = buildType;
		}
		
		private static char[] toXorChars(String str) {
			char[] chars = str.toCharArray();
			if (chars.length < 2) chars[0] ^= 29;
			return chars;
		}

		private static String decodeString(int key, char[] str) {
			char s, b;
			int i = 0;
			for (int lim = str.length; lim > i; i++) {
				s = str[i];
				switch (i%7) {
				case 0: b = 14; break;
				case 1: b = 73; break;
				case 2: b = 10; break;
				case 3: b = 88; break;
				case 4: b = 60; break;
				case 5: b = 2; break;
				case 6: b = 29; break;
				default: b = 29;
				}
				str[i] = (char)(s ^ b ^ key);
			}
			return new String(str).intern();
		}
	}
	
	
	

	private static void registerPreferenceNodes() {
		TrayDialog.setDialogHelpAvailable(true);
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(strings[11]);
		
		
		for (IConfigurationElement element : sortElements(elements)) {
			String title = element.getAttribute(strings[5]);
			if (element.getAttribute(strings[5]).equalsIgnoreCase(strings[8])) title = strings[4];
			if (element.getAttribute(strings[13]).endsWith(strings[17])) title = strings[23];
			String id = element.getAttribute(strings[6]);
			IPreferenceNode node = EcPreferencesDialog.getNode(id);
			if (node != null) continue;
			node = createNode(element, title);
			if (element.getAttribute(strings[14] ) != null) {
				boolean parentFound = false;
				@SuppressWarnings("unchecked")
				List<IPreferenceNode> nodes = manager.getElements(PreferenceManager.PRE_ORDER);
				for (IPreferenceNode parent : nodes) {
					if (parent.getId().equalsIgnoreCase(element.getAttribute(strings[7]))) {
						manager.remove(node);
						parent.add(node);
						parentFound = true;
						break;
					}
				}
				if (!parentFound) nodesById.computeIfAbsent(element.getAttribute(strings[7]), k -> new ArrayList<>()).add(node);
				
			}
			for (IPreferenceNode child : nodesById.getOrDefault(element.getAttribute(strings[6]), new ArrayList<>())) {
				manager.remove(child);
				node.add(child);
			}
			if (element.getAttribute(strings[6]).equalsIgnoreCase(strings[15])) {
				PlatformUI.getWorkbench().getPreferenceManager().addToRoot(node);	
			}
		}
	}

	
	private static Iterable<IConfigurationElement> sortElements(IConfigurationElement[] elements) {
		HashMap<String, IConfigurationElement> unsortedElements = new HashMap<>();
		for (IConfigurationElement element : elements) {
			unsortedElements.put(element.getAttribute(strings[9]), element);
		}
		// pages listed here come first, in this order
		String[] orderedPageIds = {
		strings[20],
		strings[18],
		strings[3],
		strings[0],
		strings[12],
		strings[1],
		strings[21],
		strings[22],
		strings[2]
		};
		ArrayList<IConfigurationElement> result = new ArrayList<>();
		for (String id : orderedPageIds) {
			if (unsortedElements.containsKey(id)) {
				result.add(unsortedElements.get(id));
				unsortedElements.remove(id);
			}
		}
		for (IConfigurationElement element : elements) {
			if (unsortedElements.containsKey(element.getAttribute(strings[9]))) {
				result.add(element);
			}
		}
		return result;
	}

	private static IPreferenceNode createNode(IConfigurationElement element, String title) {
		getPreferenceManager();
		IPreferenceNode node = new EcPreferencesNode(element.getAttribute(strings[19]), 
				title,
				strings[10], element);
		manager.addToRoot(node);
		return node;
	}

	private static PreferenceManager getPreferenceManager() {
		if (manager == null) {
			manager = new PreferenceManager();
			registerPreferenceNodes();
		}
		return manager;
	}

	private final PreferencesDialog dialog;
	private static PreferenceManager manager = null;
	private static Map<String, List<IPreferenceNode>> nodesById = new HashMap<String, List<IPreferenceNode>>();
	private static final String helpPageId = strings[16];

	private Shell getActiveShell() {
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	public EcPreferencesDialog() {
		PreferenceManager manager = getPreferenceManager();
		dialog = new PreferencesDialog(getActiveShell(), manager);
		dialog.setHelpAvailable(true);
		dialog.setMinimumPageSize(500, 400);
		dialog.addPageChangedListener(new IPageChangedListener() {
			private static final String helpId = decodeString(31, toXorChars("w\u001b0&?De`\u0011)g?\u000byf\u0011;{cP`:\u001f8q>zyf\u0011;m?@gw\u0011\u0002x,Bl"));

			@Override
			public void pageChanged(PageChangedEvent event) {
				Object selectedPage = event.getSelectedPage();
				if (selectedPage instanceof NewKeysPreferencePage) {
					Control control = ((NewKeysPreferencePage)selectedPage).getControl();
					if (control instanceof Composite) {
						Composite composite = (Composite)control;
						EcPreferencesUiUtils.getPreferencesFieldsFactory().setContextHelp(composite, helpId);
					}
				}
			}

			private static char[] toXorChars(String str) {
				char[] chars = str.toCharArray();
				if (chars.length < 2) chars[0] ^= 22;
				return chars;
			}

			private static String decodeString(int key, char[] str) {
				char s, b;
				int i = 0;
				for (int lim = str.length; lim > i; i++) {
					s = str[i];
					switch (i%7) {
					case 0: b = 11; break;
					case 1: b = 107; break;
					case 2: b = 66; break;
					case 3: b = 23; break;
					case 4: b = 82; break;
					case 5: b = 58; break;
					case 6: b = 22; break;
					default: b = 22;
					}
					str[i] = (char)(s ^ b ^ key);
				}
				return new String(str).intern();
			}
		});
	}

	public int open() {
		return dialog.open();
	}

	public final void openToPage(String id) {
		dialog.create();
		dialog.setCurrentPageId(id);
		dialog.open();
	}

	public static IPreferenceNode getNode(String id) {
		@SuppressWarnings("unchecked")
		List<IPreferenceNode> elements = getPreferenceManager()
				.getElements(PreferenceManager.PRE_ORDER);
				
		for (IPreferenceNode node : elements) {
			String idNode = node.getId();
			if(idNode.equalsIgnoreCase(id)) {
				return node;
			}
		}
		return null;
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) chars[0] ^= 36;
		return chars;
	}

	private static String decodeString(int key, char[] str) {
		char s, b;
		int i = 0;
		for (int lim = str.length; lim > i; i++) {
			s = str[i];
			switch (i%7) {
			case 0: b = 116; break;
			case 1: b = 11; break;
			case 2: b = 28; break;
			case 3: b = 121; break;
			case 4: b = 22; break;
			case 5: b = 105; break;
			case 6: b = 36; break;
			default: b = 36;
			}
			str[i] = (char)(s ^ b ^ key);
		}
		return new String(str).intern();
	}

}
