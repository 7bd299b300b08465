package com.raltetor.prefs.ui.tests;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.raltetor.prefs.ui.EcPreferencesUiUtils;

public class FieldRegistryTest {

	@Test
	public void storeFieldIsFoundByStoreAndName() {
		Shell shell = new Shell();
		try {
			PreferenceStore store = new PreferenceStore();
			BooleanFieldEditor editor = new BooleanFieldEditor("flag", "Flag", shell);
			EcPreferencesUiUtils.setStoreToField(editor, store);
			assertSame(store, editor.getPreferenceStore());
			assertSame(editor, EcPreferencesUiUtils.getStoreField(store, "flag"));
			assertNull(EcPreferencesUiUtils.getStoreField(store, "other"));
			assertNull(EcPreferencesUiUtils.getStoreField(new PreferenceStore(), "flag"));
		} finally {
			shell.dispose();
		}
	}
}
