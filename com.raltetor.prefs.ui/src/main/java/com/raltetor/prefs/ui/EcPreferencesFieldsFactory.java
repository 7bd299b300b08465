/*
 * Builds the library's four field editors as private nested subclasses and supplies a help helper
 * and a history-reset helper. Each editor's constructor assigns its options, then calls init and
 * createControl; JFace's createControl calls back into doFillIntoGrid, so the widgets exist only
 * after that call. The location field and the combo-with-button field keep history arrays in one
 * section of the activator's dialog settings. The location field files its history under its
 * preference name, and the combo under its extension id. putFirst computes the new history on each
 * store, and setHistory puts it into the combo without losing the typed text.
 */
package com.raltetor.prefs.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * The plug-in's own fields factory, which {@link Activator} hands to {@link EcPreferencesUiUtils}.
 * The location and combo-with-button fields keep their histories in a section of the plug-in's dialog settings.
 */
public class EcPreferencesFieldsFactory implements IEcPreferencesFieldsFactory {

	/**
	 * Name of the dialog-settings section that holds every history; resetDialogExtensionHistory
	 * replaces it with an empty one.
	 */
	private static final String HISTORY_SECTION = "EcFieldsHistory";

	public EcLocationField createLocationField(String id, String name, Composite parent, String ext, boolean directory, boolean emptyAllowed, int maxLength) {
		return new LocationField(id, name, parent, ext, directory, emptyAllowed, maxLength);
	}

	public EcComboFieldWithButtonEditor createComboFieldWithButtonField(String id, String message, Composite parent, String extId, boolean caseSensitive, int controls) {
		return new ComboFieldWithButton(id, message, parent, extId, caseSensitive, controls);
	}

	public EcUpdateableComboFiledEditor createUpdateableComboFiledEditor(String id, String text, String[][] params, boolean caseSensitive, Composite parent) {
		return new UpdateableComboField(id, text, params, caseSensitive, parent);
	}

	public EcTableEditor createMultiPathsField(String id, String text, Composite parent) {
		return new MultiPathsField(id, text, parent);
	}

	public void setContextHelp(Composite control, String id) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, id);
	}

	public void resetDialogExtensionHistory() {
		// addNewSection replaces the section of the same name, so every history starts empty;
		// fields already built keep their combo items until they store again.
		Activator.getDefault().getDialogSettings().addNewSection(HISTORY_SECTION);
	}

	private static IDialogSettings getHistorySettings() {
		// Looked up on each use, so a reset takes effect for the next field that is created or
		// stored.
		return DialogSettings.getOrCreateSection(Activator.getDefault().getDialogSettings(), HISTORY_SECTION);
	}

	/** The history with value first, an entry equal to it (per caseSensitive) dropped, at most max entries. */
	private static String[] putFirst(String[] history, String value, boolean caseSensitive, int max) {
		// Example: history [b, A, c], value a, case ignored, max 2. a is added first and A is
		// dropped as equal, then b and c follow; the result is cut to [a, b]. An empty value is
		// not added, but it still removes empty entries.
		List<String> items = new ArrayList<String>();
		if (!value.isEmpty())
			items.add(value);
		for (String item : history) {
			if (caseSensitive ? !item.equals(value) : !item.equalsIgnoreCase(value))
				items.add(item);
		}
		// Math.min keeps subList in range when there are fewer items than max, including none.
		return items.subList(0, Math.min(max, items.size())).toArray(new String[0]);
	}

	private static Combo createCombo(Composite parent, int style, int numColumns) {
		Combo combo = new Combo(parent, style);
		// The combo spans every column except those of the label and the button; with three
		// columns its span is 1.
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, numColumns - 2, 1));
		return combo;
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		return button;
	}

	/**
	 * A null history, which getArray returns for a key never saved, leaves the items untouched.
	 */
	private static void setHistory(Combo combo, String[] history) {
		if (history == null)
			return;
		// setItems may clear the combo's text, so the text is read first and put back afterwards.
		String text = combo.getText();
		combo.setItems(history);
		combo.setText(text);
	}

	/**
	 * Label, editable combo and browse button in three columns; valid checks the current text
	 * against emptyAllowed and is recomputed on every edit.
	 */
	private static class LocationField extends EcLocationField {
		private final String ext;
		private final boolean directory;
		private final boolean emptyAllowed;
		private final int maxLength;
		private Combo combo;
		private boolean valid = true;

		LocationField(String id, String name, Composite parent, String ext, boolean directory, boolean emptyAllowed, int maxLength) {
			this.ext = ext;
			this.directory = directory;
			this.emptyAllowed = emptyAllowed;
			this.maxLength = maxLength;
			init(id, name);
			createControl(parent);
			// Runs last because loadHistory needs the combo that createControl has just made.
			loadHistory(getHistorySettings());
		}

		protected void adjustForNumColumns(int numColumns) {
			((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 2;
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			getLabelControl(parent);
			combo = createCombo(parent, SWT.DROP_DOWN, numColumns);
			// Any text change, including one made by load or loadDefault, marks the value as not
			// the default and re-checks validity.
			combo.addModifyListener(e -> {
				setPresentsDefaultValue(false);
				refreshValidState();
			});
			createButton(parent, JFaceResources.getString("openBrowse")).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> browse()));
		}

		private void browse() {
			String location;
			if (directory) {
				location = new DirectoryDialog(combo.getShell()).open();
			} else {
				FileDialog dialog = new FileDialog(combo.getShell(), SWT.OPEN);
				if (ext != null)
					dialog.setFilterExtensions(new String[] { ext });
				location = dialog.open();
			}
			// open returns null when the dialog is cancelled, and the text is then left as it was.
			if (location != null)
				combo.setText(location);
		}

		protected void refreshValidState() {
			boolean old = valid;
			// Example: emptyAllowed false with empty text makes the field invalid and shows
			// JFace's generic string-field error.
			valid = emptyAllowed || !combo.getText().isEmpty();
			if (valid)
				clearErrorMessage();
			else
				showErrorMessage(JFaceResources.getString("StringFieldEditor.errorMessage"));
			// The page is told when validity flips; FieldEditor sends no event when the old and
			// new values are equal.
			fireStateChanged(IS_VALID, old, valid);
		}

		public boolean isValid() {
			return valid;
		}

		protected void doLoad() {
			combo.setText(getPreferenceStore().getString(getPreferenceName()));
		}

		protected void doLoadDefault() {
			combo.setText(getPreferenceStore().getDefaultString(getPreferenceName()));
			// Set after setText, because the modify listener fired by setText has just cleared it.
			setPresentsDefaultValue(true);
		}

		protected void doStore() {
			getPreferenceStore().setValue(getPreferenceName(), combo.getText());
			// Storing also puts the stored text first in the history, compared case-sensitively
			// and cut to maxLength, and saves it.
			saveHistory(getHistorySettings(), true);
		}

		public int getNumberOfControls() {
			return 3;
		}

		public void setToolTipText(String aToolTip) {
			combo.setToolTipText(aToolTip);
		}

		public void setStringValue(String aStringValue) {
			combo.setText(aStringValue);
		}

		public String getLocationValue() {
			return combo.getText();
		}

		public void saveHistory(IDialogSettings aSettings, boolean appendSelected) {
			// With appendSelected false the empty value adds nothing, so the result is the current
			// items with empty entries dropped and trimmed to maxLength.
			String[] history = putFirst(combo.getItems(), appendSelected ? combo.getText() : "", true, maxLength);
			aSettings.put(getPreferenceName(), history);
			setHistory(combo, history);
		}

		public void loadHistory(IDialogSettings aSettings) {
			setHistory(combo, aSettings.getArray(getPreferenceName()));
		}
	}

	/**
	 * Like the location field but without validation or a browse action. The button is handed back
	 * bare, for the caller to give it text and a listener. The history key is extId, so fields
	 * that share an extId share one history.
	 */
	private static class ComboFieldWithButton extends EcComboFieldWithButtonEditor {
		private final String extId;
		private final boolean caseSensitive;
		private final int controls;
		private Combo combo;
		private Button button;

		ComboFieldWithButton(String id, String message, Composite parent, String extId, boolean caseSensitive, int controls) {
			this.extId = extId;
			this.caseSensitive = caseSensitive;
			this.controls = controls;
			init(id, message);
			createControl(parent);
			setHistory(combo, getHistorySettings().getArray(extId));
		}

		protected void adjustForNumColumns(int numColumns) {
			((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 2;
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			getLabelControl(parent);
			// controls adds the caller's style bits to the drop-down combo.
			combo = createCombo(parent, SWT.DROP_DOWN | controls, numColumns);
			combo.addModifyListener(e -> setPresentsDefaultValue(false));
			button = createButton(parent, "...");
		}

		protected void doLoad() {
			combo.setText(getPreferenceStore().getString(getPreferenceName()));
		}

		protected void doLoadDefault() {
			combo.setText(getPreferenceStore().getDefaultString(getPreferenceName()));
			setPresentsDefaultValue(true);
		}

		protected void doStore() {
			getPreferenceStore().setValue(getPreferenceName(), combo.getText());
			// No limit on length here; case sensitivity follows the constructor flag.
			String[] history = putFirst(combo.getItems(), combo.getText(), caseSensitive, Integer.MAX_VALUE);
			getHistorySettings().put(extId, history);
			setHistory(combo, history);
		}

		public int getNumberOfControls() {
			return 3;
		}

		public void setToolTipText(String aToolTip) {
			combo.setToolTipText(aToolTip);
		}

		public void setStringValue(String aStringValue) {
			combo.setText(aStringValue);
		}

		public Combo getComboBox() {
			return combo;
		}

		public Button getComboButton() {
			return button;
		}
	}

	/**
	 * A read-only combo that shows entry labels, while load and store use entry values. entries
	 * stays index-aligned with the combo items, and every lookup depends on that.
	 */
	private static class UpdateableComboField extends EcUpdateableComboFiledEditor {
		private final List<String[]> entries;
		private final boolean caseSensitive;
		private Combo combo;

		UpdateableComboField(String id, String text, String[][] params, boolean caseSensitive, Composite parent) {
			// Copied into an ArrayList so that addNewDatatoCombo can insert; the list from
			// Arrays.asList is fixed-size.
			this.entries = new ArrayList<String[]>(Arrays.asList(params));
			this.caseSensitive = caseSensitive;
			init(id, text);
			createControl(parent);
		}

		protected void adjustForNumColumns(int numColumns) {
			((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			getLabelControl(parent);
			getComboBoxControl(parent).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, numColumns - 1, 1));
		}

		public Combo getComboBoxControl(Composite c) {
			// Created on the first call; later calls return the same combo whatever parent they
			// pass.
			if (combo == null) {
				combo = new Combo(c, SWT.READ_ONLY);
				combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setPresentsDefaultValue(false)));
				for (String[] entry : entries)
					combo.add(entry[0]);
			}
			return combo;
		}

		public void addNewDatatoCombo(String[] entry, int index) {
			entries.add(index, entry);
			// Added at the same index as the entry so that labels and values stay aligned; the
			// combo must already exist.
			combo.add(entry[0], index);
		}

		public String getSelectedItem() {
			int index = combo.getSelectionIndex();
			// Index -1, meaning no selection, gives null.
			return index < 0 ? null : entries.get(index)[1];
		}

		public boolean setSelectedItem(String s) {
			// The first entry whose value matches wins; labels are never compared.
			for (int i = 0; i < entries.size(); i++) {
				String value = entries.get(i)[1];
				if (caseSensitive ? value.equals(s) : value.equalsIgnoreCase(s)) {
					combo.select(i);
					return true;
				}
			}
			return false;
		}

		protected void doLoad() {
			// A stored value that matches no entry leaves the previous selection in place.
			setSelectedItem(getPreferenceStore().getString(getPreferenceName()));
		}

		protected void doLoadDefault() {
			setSelectedItem(getPreferenceStore().getDefaultString(getPreferenceName()));
		}

		protected void doStore() {
			String value = getSelectedItem();
			// With nothing selected the store keeps its old value.
			if (value != null)
				getPreferenceStore().setValue(getPreferenceName(), value);
		}

		public int getNumberOfControls() {
			return 2;
		}
	}

	/**
	 * A table editor whose value is the row texts joined by the platform path separator.
	 */
	private static class MultiPathsField extends EcTableEditor {

		MultiPathsField(String id, String text, Composite parent) {
			super(id, text, parent);
		}

		protected String joinItemTexts(TableItem[] items) {
			StringBuilder joined = new StringBuilder();
			for (TableItem item : items) {
				// The separator goes only between rows, so no rows give an empty string. Example
				// with a colon separator: /a and /b become /a:/b.
				if (joined.length() > 0)
					joined.append(File.pathSeparator);
				joined.append(item.getText());
			}
			return joined.toString();
		}

		protected String[] splitValue(String s) {
			// An empty value gives no rows, where split alone would give one empty row.
			return s.isEmpty() ? new String[0] : s.split(File.pathSeparator);
		}

		protected String getNewItemText() {
			// A cancelled dialog returns null.
			return new DirectoryDialog(getShell()).open();
		}
	}
}
