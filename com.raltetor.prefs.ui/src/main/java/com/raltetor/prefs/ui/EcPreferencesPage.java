/*
 * Abstract base for the library's field-editor pages; each page can be given a layer and an id,
 * and one static array holds a set of pages for all instances.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class EcPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static EcPreferencesPage[] pages;
	private String layer;
	private String id;

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public static void setPages(EcPreferencesPage[] newPages) {
		pages = newPages;
	}
}
