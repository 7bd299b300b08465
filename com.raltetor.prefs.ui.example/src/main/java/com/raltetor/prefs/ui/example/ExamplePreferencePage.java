/*
 * A preference page built from the library's fields factory. init binds the page to an
 * instance-scope store for the example bundle. createFieldEditors builds four field editors, gives
 * each that store and registers it, then adds a search box and a table that the box filters.
 * performOk compares the location field's text with the stored value before the base class stores
 * the fields, so a changed location can raise the dialog's build type to a full reload.
 */
package com.raltetor.prefs.ui.example;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import com.raltetor.prefs.ui.EcComboFieldWithButtonEditor;
import com.raltetor.prefs.ui.EcLocationField;
import com.raltetor.prefs.ui.EcPreferenceViewerFilter;
import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.prefs.ui.EcPreferencesUiUtils;
import com.raltetor.prefs.ui.IEcPreferencesFieldsFactory;
import com.raltetor.svassist.common.EcCommonConstants;

/** An example caller of the library: one field of each kind, and a filtered list. */
public class ExamplePreferencePage extends EcPreferencesPage {

	/**
	 * Kept as a field so performOk can read the text still being edited, before it is written to
	 * the store.
	 */
	private EcLocationField location;

	public void init(IWorkbench workbench) {
		// addBoundField reads this store, so it has to be set before the fields are created.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.raltetor.prefs.ui.example"));
	}

	protected void createFieldEditors() {
		IEcPreferencesFieldsFactory factory = EcPreferencesUiUtils.getPreferencesFieldsFactory();
		location = factory.createLocationField("location", "Location:", getFieldEditorParent(), null, true, true, 5);
		EcComboFieldWithButtonEditor command = factory.createComboFieldWithButtonField("command", "Command:", getFieldEditorParent(), "exampleCommands", false, SWT.NONE);
		command.getComboButton().setText("Default");
		// Pressing the combo's button only replaces the typed text with a fixed command; the value
		// reaches the store when the page stores its fields.
		command.getComboButton().addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> command.setStringValue("make all")));
		addBoundField(location);
		addBoundField(command);
		addBoundField(factory.createUpdateableComboFiledEditor("mode", "Mode:", new String[][] { { "Fast", "fast" }, { "Safe", "safe" } }, false, getFieldEditorParent()));
		addBoundField(factory.createMultiPathsField("paths", "Paths:", getFieldEditorParent()));

		Composite parent = getFieldEditorParent();
		parent.setLayout(new GridLayout());
		Text filterText = new Text(parent, SWT.SEARCH | SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		TableViewer viewer = new TableViewer(parent, SWT.BORDER);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(new String[] { "all", "clean", "install", "test", "Deploy" });
		viewer.addFilter(new EcPreferenceViewerFilter(Object::toString, filterText, viewer));
	}

	private void addBoundField(org.eclipse.jface.preference.FieldEditor field) {
		// The library helper gives the field the page's store, which later lets
		// EcPreferencesUiUtils.getStoreField find the field by store and preference name.
		EcPreferencesUiUtils.setStoreToField(field, getPreferenceStore());
		addField(field);
	}

	public boolean performOk() {
		// This has to run before super.performOk, which writes the fields; afterwards the stored
		// value would already equal the text. Example: stored "/a" and typed "/b" give true.
		boolean locationChanged = !location.getLocationValue().equals(getPreferenceStore().getString("location"));
		// Only a container that is the library's PreferencesDialog carries a build type; in any
		// other container the new location is simply stored.
		if (locationChanged && getContainer() instanceof EcPreferencesDialog.PreferencesDialog)
			((EcPreferencesDialog.PreferencesDialog) getContainer()).setBuildType(EcCommonConstants.BuildType.FULL_RELOAD);
		return super.performOk();
	}
}
