/*
 * JUnit tests that build each field from the library's factory in a throwaway shell, bind it to an
 * in-memory PreferenceStore and drive it through load, loadDefault and store. JUnit creates a new
 * instance for each test, so the shell and the store are fresh every time, and the shell is
 * disposed after each test. The location and combo histories live in shared dialog settings, so
 * only the location test, which resets them first, can expect an exact history regardless of
 * earlier runs.
 */
package com.raltetor.prefs.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.raltetor.prefs.ui.EcComboFieldWithButtonEditor;
import com.raltetor.prefs.ui.EcLocationField;
import com.raltetor.prefs.ui.EcPreferenceViewerFilter;
import com.raltetor.prefs.ui.EcPreferencesUiUtils;
import com.raltetor.prefs.ui.EcTableEditor;
import com.raltetor.prefs.ui.EcUpdateableComboFiledEditor;
import com.raltetor.prefs.ui.IEcPreferencesFieldsFactory;

public class FieldsTest {

	private final Shell shell = new Shell();
	private final PreferenceStore store = new PreferenceStore();
	private final IEcPreferencesFieldsFactory factory = EcPreferencesUiUtils.getPreferencesFieldsFactory();

	@AfterEach
	public void disposeShell() {
		shell.dispose();
	}

	@Test
	public void storeFieldIsFoundByStoreAndName() {
		BooleanFieldEditor editor = new BooleanFieldEditor("flag", "Flag", shell);
		EcPreferencesUiUtils.setStoreToField(editor, store);
		assertSame(store, editor.getPreferenceStore());
		// getStoreField matches on both the store and the preference name; a different name, or
		// another store, gives null.
		assertSame(editor, EcPreferencesUiUtils.getStoreField(store, "flag"));
		assertNull(EcPreferencesUiUtils.getStoreField(store, "other"));
		assertNull(EcPreferencesUiUtils.getStoreField(new PreferenceStore(), "flag"));
	}

	private String[] history(EcLocationField field) {
		// With appendSelected false, saveHistory adds nothing from the text and writes the combo's
		// current items, so this returns the history as the field loaded it.
		DialogSettings settings = new DialogSettings("test");
		field.saveHistory(settings, false);
		return settings.getArray("loc");
	}

	@Test
	public void locationFieldStoresAndKeepsItsHistoryUntilReset() {
		// The history outlives each field, so it is cleared here to make the expected arrays
		// exact.
		factory.resetDialogExtensionHistory();
		store.setDefault("loc", "/default");
		store.setValue("loc", "/a");
		// emptyAllowed is false, so empty text is invalid; maxLength 2 caps the history at two
		// entries.
		EcLocationField field = factory.createLocationField("loc", "Location", shell, "*.txt", true, false, 2);
		EcPreferencesUiUtils.setStoreToField(field, store);
		field.load();
		assertEquals("/a", field.getLocationValue());
		field.loadDefault();
		assertEquals("/default", field.getLocationValue());
		// setStringValue fires the combo's modify listener, and that listener re-checks validity.
		field.setStringValue("");
		assertFalse(field.isValid());
		// Each store puts the stored text first in the history and trims it to two entries: after
		// /b, /c and /d it holds /d, /c.
		for (String location : new String[] { "/b", "/c", "/d" }) {
			field.setStringValue(location);
			field.store();
		}
		assertTrue(field.isValid());
		assertEquals("/d", store.getString("loc"));
		// A new field loads the saved history in its constructor.
		assertArrayEquals(new String[] { "/d", "/c" }, history(factory.createLocationField("loc", "Location", shell, null, false, true, 2)));
		factory.resetDialogExtensionHistory();
		// After the reset a fresh field finds an empty section, so saving its history gives an
		// empty array.
		assertArrayEquals(new String[0], history(factory.createLocationField("loc", "Location", shell, null, false, true, 2)));
	}

	@Test
	public void comboWithButtonStoresWhatIsTypedAndKeepsItsHistory() {
		// caseSensitive is false, so Make and make count as one history entry.
		EcComboFieldWithButtonEditor field = factory.createComboFieldWithButtonField("cmd", "Command", shell, "cmdHistory", false, SWT.NONE);
		EcPreferencesUiUtils.setStoreToField(field, store);
		field.load();
		field.setStringValue("Make");
		field.store();
		field.setStringValue("make");
		field.store();
		assertEquals("make", store.getString("cmd"));
		EcComboFieldWithButtonEditor next = factory.createComboFieldWithButtonField("cmd", "Command", shell, "cmdHistory", false, SWT.NONE);
		// Storing make dropped the earlier Make as equal when case is ignored, so the new field
		// lists only make.
		assertArrayEquals(new String[] { "make" }, next.getComboBox().getItems());
	}

	@Test
	public void updateableComboSelectsAndStoresValues() {
		EcUpdateableComboFiledEditor field = factory.createUpdateableComboFiledEditor("mode", "Mode",
				new String[][] { { "Fast", "fast" }, { "Safe", "safe" } }, false, shell);
		EcPreferencesUiUtils.setStoreToField(field, store);
		// Set after binding and before load, because load reads the store.
		store.setValue("mode", "safe");
		field.load();
		// getSelectedItem returns the value of the selected entry, not its label.
		assertEquals("safe", field.getSelectedItem());
		// Inserting at index 1 puts Debug between Fast and Safe, both in the entry list and in the
		// combo.
		field.addNewDatatoCombo(new String[] { "Debug", "debug" }, 1);
		assertEquals("Debug", field.getComboBoxControl(shell).getItem(1));
		// The value matches while ignoring case because the field was built with caseSensitive
		// false; an unknown value selects nothing and returns false.
		assertTrue(field.setSelectedItem("DEBUG"));
		assertFalse(field.setSelectedItem("none"));
		field.store();
		assertEquals("debug", store.getString("mode"));
	}

	/**
	 * setSelection sends no event, so a Selection event carrying the item is sent by hand for the
	 * editor's listeners.
	 */
	private static void select(Table table, int index) {
		table.setSelection(index);
		Event event = new Event();
		event.item = table.getItem(index);
		table.notifyListeners(SWT.Selection, event);
	}

	private static void press(Control button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void multiPathsTableEditsItsRowsThroughItsButtons() {
		String sep = File.pathSeparator;
		store.setValue("paths", "/a" + sep + "/b");
		store.setDefault("paths", "/x" + sep + "/y");
		EcTableEditor field = factory.createMultiPathsField("paths", "Paths", shell);
		EcPreferencesUiUtils.setStoreToField(field, store);
		field.load();
		Table table = field.getListControl(shell);
		Control[] buttons = field.getButtonBoxControl(shell).getChildren();
		// The test treats these positions in the button box as insert, remove, up and down;
		// position 0 is not used.
		Control insert = buttons[1], remove = buttons[2], up = buttons[3], down = buttons[4];
		assertEquals(2, table.getItemCount());
		// Nothing is selected yet, so remove starts disabled.
		assertFalse(remove.isEnabled());
		// With no selection the new row goes ahead of /a, which is no longer row 0.
		press(insert);
		assertEquals(3, table.getItemCount());
		assertNotEquals("/a", table.getItem(0).getText());
		// The new row is removed directly from the table, then /a is selected so that the next
		// insert lands after it.
		table.remove(0);
		select(table, 0);
		press(insert);
		assertEquals("/a", table.getItem(0).getText());
		assertNotEquals("/b", table.getItem(1).getText());
		// Row 1 is the inserted row; removing it leaves /a, /b.
		select(table, 1);
		press(remove);
		assertEquals(2, table.getItemCount());
		// The last row is selected, so up is enabled and down is not.
		select(table, 1);
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());
		// Up moves /b to row 0, and down, without reselecting, moves it back, so the selection
		// follows the row.
		press(up);
		assertEquals("/b", table.getItem(0).getText());
		press(down);
		assertEquals("/b", table.getItem(1).getText());
		field.store();
		// Rows are joined with the platform path separator.
		assertEquals("/a" + sep + "/b", store.getString("paths"));
		select(table, 0);
		// Selecting a row opens an in-place editor as the table's child; loadDefault must dispose
		// of it before it replaces the rows.
		Control cell = table.getChildren()[0];
		field.loadDefault();
		assertTrue(cell.isDisposed());
		assertEquals("/x", table.getItem(0).getText());
		assertEquals(2, table.getItemCount());
		press(insert);
		field.store();
		// The insert changes the stored value but not the default, so the two differ.
		assertNotEquals(store.getDefaultString("paths"), store.getString("paths"));
		field.loadDefault();
		// Text typed into row 0's in-place editor becomes that row's text, and store joins it: /z
		// then /y.
		select(table, 0);
		((Text) table.getChildren()[0]).setText("/z");
		field.store();
		assertEquals("/z" + sep + "/y", store.getString("paths"));
	}

	@Test
	public void viewerFilterKeepsTheRowsContainingTheTypedText() {
		Text text = new Text(shell, SWT.SEARCH);
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(new String[] { "Alpha", "beta", "ALPHABET" });
		// String.class::cast gives the text that the filter matches for each element.
		viewer.addFilter(new EcPreferenceViewerFilter(String.class::cast, text, viewer));
		text.setText("alphA");
		// The refilter is triggered by this KeyUp event. Matching ignores case and looks for the
		// text anywhere in the element, so alphA keeps Alpha and ALPHABET.
		text.notifyListeners(SWT.KeyUp, new Event());
		assertEquals(2, viewer.getTable().getItemCount());
		// Empty text keeps every row.
		text.setText("");
		text.notifyListeners(SWT.KeyUp, new Event());
		assertEquals(3, viewer.getTable().getItemCount());
	}
}
