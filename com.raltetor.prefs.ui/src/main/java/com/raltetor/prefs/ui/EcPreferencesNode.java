package com.raltetor.prefs.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class EcPreferencesNode extends PreferenceNode {

	private IConfigurationElement configElement = null;
	private String  layer = null;
	private static final String[] strings;
	// decodes the obfuscated string table
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "\u0000#>X\u001e\u0005\u0000#>X\u001e";
		int length = "\u0000#>X\u001e\u0005\u0000#>X\u001e".length();
		char chunkLength = '\u0005';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(41, toChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length)
				break;
			chunkLength = encoded.charAt(pos);
		}
		strings = decoded;
	}
	public EcPreferencesNode(String id, String title, String layer, IConfigurationElement e) {
		super(id, title, null, e.getAttribute(strings[0]));
		this.configElement = e;
		this.layer = layer;

	}

	public void createPage() {

		try {
			IPreferencePage page = (IPreferencePage) configElement.createExecutableExtension(strings[1]);
			if (page instanceof IWorkbenchPreferencePage) {
				if (page instanceof EcPreferencesPage) {
					((EcPreferencesPage) page).setLayer(layer);
					((EcPreferencesPage) page).setId(this.getId());
				}
				if (getLabelImage() != null)
					page.setImageDescriptor(getImageDescriptor());
				page.setTitle(getLabelText());
				((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
				setPage(page);
			}
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}

	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single characters get an extra mask
		if (chars.length < 2)
			chars[0] ^= 0x67;
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
