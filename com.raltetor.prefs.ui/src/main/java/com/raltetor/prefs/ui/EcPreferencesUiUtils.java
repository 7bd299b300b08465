/*
 * Holds static state that is shared across the preference UI. It keeps a registry of field
 * editors, looked up first by preference store and then by preference name. It also holds one
 * pluggable fields factory and a suppressed flag that the other classes query. setStoreToField
 * binds an editor to a store and records it at the same time, so getStoreField can later find that
 * editor.
 */
package com.raltetor.prefs.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;

public class EcPreferencesUiUtils {

	private static Map<IPreferenceStore,Map<String,FieldEditor>> editorsByStore = new HashMap<IPreferenceStore,Map<String,FieldEditor>>();
	private static IEcPreferencesFieldsFactory fieldsFactory = null;
	private static boolean suppressed;
	
	static {
		setSuppressed(false);
		fieldsFactory = null;
	}
	
	public static void setStoreToField(FieldEditor editor, IPreferenceStore store) {
		
		editor.setPreferenceStore(store);
		Map<String,FieldEditor> fields = editorsByStore.get(store);
		if (fields == null)
			fields = new HashMap<String,FieldEditor>();
		// If a second editor registers under the same preference name in the same store, it
		// replaces the earlier one.
		fields.put(editor.getPreferenceName(),editor);
		editorsByStore.put(store, fields);
	}
	public static void setPreferencesFieldsFactory(IEcPreferencesFieldsFactory factory) {
		fieldsFactory = factory;
	}
	public static IEcPreferencesFieldsFactory getPreferencesFieldsFactory() {
		return fieldsFactory;
	}
	
	/**
	 * Returns null both when the store has no registered editors and when the name is unknown for
	 * that store.
	 */
	public static FieldEditor getStoreField(IPreferenceStore store, String name) {
		
		Map<String,FieldEditor> fields = editorsByStore.get(store);
		if (fields != null) {
			return fields.get(name);
		}
		return null;
	}
	public static void setSuppressed(boolean b) {
		suppressed = b;
	}
	public static boolean isSuppressed() {
		return suppressed;
	}
	public static boolean isNotSuppressed() {
		return !isSuppressed();
	}
}
