/*
 * JUnit tests, run in a live workbench, for the library's preferences dialog. They check how it
 * nests registered pages under categories, how its open command selects a page, and what pressing
 * OK does for each build type. The dialog opens modally, so each test schedules work on the
 * display with whenOpen before opening it. The scheduled callbacks inspect or drive the dialog and
 * record results in one-element arrays, which the test reads once the dialog has closed.
 */
package com.raltetor.prefs.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.prefs.ui.EcPreferencesDialog.PreferencesDialog;
import com.raltetor.svassist.common.EcCommonConstants.BuildType;

public class DialogTest {

	/**
	 * Prefix of the workbench's own preference page ids; every node id in these tests is this
	 * prefix plus a short name.
	 */
	private static final String PAGES = "org.eclipse.ui.preferencePages.";

	/** Runs action on the first open shell whose data is of the given type, polling until one opens or stop[0] is set. */
	private static void whenOpen(Class<?> type, boolean[] stop, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		// timerExec runs the Runnable on the UI thread from the event loop, so it also fires while
		// a modal dialog's loop is running. Each pass that finds no matching shell schedules
		// itself again 100 ms later.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Matching on shell data works because a JFace Window stores itself as the
					// data of its shell; isVisible skips a shell that has not been shown yet.
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				// After a match polling ends for good; otherwise it ends once stop[0] is true, so
				// a nested poll does not outlive the dialog that started it.
				if (!stop[0])
					display.timerExec(100, this);
			}
		});
	}

	/**
	 * Walks the whole widget tree depth first and fires a selection on every button whose text
	 * equals label, not only on the first one.
	 */
	private static void pressButton(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText()))
				control.notifyListeners(SWT.Selection, new Event());
			else if (control instanceof Composite)
				pressButton((Composite) control, label);
		}
	}

	private static String[] ids(IPreferenceNode[] nodes, int count) {
		// Takes the ids of the first count nodes in order; with fewer nodes the array is shorter,
		// and the comparison then fails.
		return Arrays.stream(nodes).limit(count).map(IPreferenceNode::getId).toArray(String[]::new);
	}

	@Test
	public void dialogNestsEveryRegisteredPageUnderItsCategory() {
		// Constructing the dialog builds the node tree that getNode queries; nothing is opened.
		new EcPreferencesDialog();
		IPreferenceNode workbench = EcPreferencesDialog.getNode(PAGES + "Workbench");
		assertEquals("Workbench", workbench.getLabelText());
		assertArrayEquals(new String[] { PAGES + "Editors", PAGES + "Views", PAGES + "Keys", PAGES + "Workspace", PAGES + "Startup", PAGES + "ContentTypes" },
				ids(workbench.getSubNodes(), 6));
		assertEquals(PAGES + "GeneralTextEditor", workbench.findSubNode(PAGES + "Editors").getSubNodes()[0].getId());
		IPreferenceNode keys = workbench.findSubNode(PAGES + "Keys");
		assertEquals("Key Bindings", keys.getLabelText());
		assertNotNull(workbench.findSubNode(PAGES + "Workspace").findSubNode(PAGES + "BuildOrder"));
		// The Keys node found under Workbench must also be one of the workbench preference
		// manager's root nodes.
		assertTrue(Arrays.asList(PlatformUI.getWorkbench().getPreferenceManager().getRootSubNodes()).contains(keys));
	}

	@Test
	public void commandOpensTheDialogAtTheNamedPage() throws Exception {
		String[] shownPage = { null };
		// Registered before the command runs, because the assertion after executeCommand expects
		// the dialog to be closed already, and this callback is what closes it.
		whenOpen(PreferencesDialog.class, new boolean[1], shell -> {
			PreferencesDialog dialog = (PreferencesDialog) shell.getData();
			// Compares the selected page by identity with the Workspace node's page; any other
			// selection is recorded as other.
			shownPage[0] = dialog.getSelectedPage() == EcPreferencesDialog.getNode(PAGES + "Workspace").getPage() ? "Workspace" : "other";
			dialog.close();
		});
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The pageId parameter names the node that the handler should select.
		ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand("com.raltetor.prefs.ui.openPreferences"),
				Map.of("com.raltetor.prefs.ui.pageId", PAGES + "Workspace"));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		assertEquals("Workspace", shownPage[0]);
	}

	/** Presses OK after setting the build type, answers Yes if asked, and says whether it was asked. */
	private static boolean okAnsweringYes(BuildType type) {
		// done stops both polls once OK has been pressed; asked becomes true only if a
		// MessageDialog appeared.
		boolean[] asked = { false }, done = { false };
		whenOpen(PreferencesDialog.class, done, shell -> {
			PreferencesDialog dialog = (PreferencesDialog) shell.getData();
			dialog.setBuildType(type);
			// The question is raised from inside okPressed, so its poll is scheduled first; it
			// then runs in the question's own modal loop and answers Yes.
			whenOpen(MessageDialog.class, done, question -> {
				asked[0] = true;
				pressButton(question, IDialogConstants.YES_LABEL);
			});
			dialog.okPressed();
			done[0] = true;
		});
		// open blocks until the dialog closes, and by then the callbacks have filled in asked.
		new EcPreferencesDialog().open();
		return asked[0];
	}

	@Test
	public void okAsksAndReloadsOrBuildsTheOpenProjects() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject("reloaded");
		project.create(null);
		project.open(null);
		List<Integer> events = new java.util.ArrayList<>();
		IResourceChangeListener listener = event -> {
			// Keeps PRE_CLOSE events, which a project reload fires while closing, and the
			// PRE_BUILD events of full builds; builds of any other kind are dropped.
			if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getBuildKind() == IncrementalProjectBuilder.FULL_BUILD)
				events.add(event.getType());
		};
		// Only these two event types reach the listener.
		workspace.addResourceChangeListener(listener, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_BUILD);
		try {
			// NO_ACTION asks nothing and produces no event.
			assertFalse(okAnsweringYes(BuildType.NO_ACTION));
			assertTrue(events.isEmpty());
			// FULL_RELOAD must yield exactly one PRE_CLOSE, and the project must be open again
			// afterwards.
			assertTrue(okAnsweringYes(BuildType.FULL_RELOAD));
			assertEquals(List.of(IResourceChangeEvent.PRE_CLOSE), events);
			assertTrue(project.isOpen());
			events.clear();
			// BUILD_WITH_XTEXT must show up as one full-build PRE_BUILD event.
			assertTrue(okAnsweringYes(BuildType.BUILD_WITH_XTEXT));
			assertEquals(List.of(IResourceChangeEvent.PRE_BUILD), events);
		} finally {
			workspace.removeResourceChangeListener(listener);
			// Deleted even when an assertion fails, so that a later run can create the project
			// again.
			project.delete(true, null);
		}
	}
}
