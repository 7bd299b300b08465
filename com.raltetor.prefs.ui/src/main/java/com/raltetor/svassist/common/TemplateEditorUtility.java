/*
 * Static workspace helpers: list the names of open projects, ask a yes-or-no question on the
 * active shell, reload named projects by closing and reopening them, and run a workspace build of
 * a given kind. A CoreException is logged, not thrown.
 */
package com.raltetor.svassist.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TemplateEditorUtility {

	public static String[] getAllOpenProjects() {
		List<String> names = new ArrayList<String>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Closed projects are left out.
			if (project.isOpen())
				names.add(project.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	public static boolean askYesNo(String title, String message) {
		// Blocks until the question is answered; true means Yes.
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), title, message);
	}

	public static void reloadProjects(String[] names) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (String name : names) {
			IProject project = workspace.getRoot().getProject(name);
			try {
				// If closing or opening fails, the status is logged and the loop moves on to the
				// next name.
				project.close(null);
				project.open(null);
			} catch (CoreException e) {
				ILog.of(TemplateEditorUtility.class).log(e.getStatus());
			}
		}
	}

	public static void buildProjects(int kind) {
		try {
			// kind is an IncrementalProjectBuilder build kind such as FULL_BUILD.
			ResourcesPlugin.getWorkspace().build(kind, null);
		} catch (CoreException e) {
			ILog.of(TemplateEditorUtility.class).log(e.getStatus());
		}
	}
}
