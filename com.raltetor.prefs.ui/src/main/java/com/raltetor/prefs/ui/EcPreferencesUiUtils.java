package com.raltetor.prefs.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class EcPreferencesUiUtils {

	private static Map<org.eclipse.jface.preference.IPreferenceStore,Map<String,org.eclipse.jface.preference.FieldEditor>> editorsByStore = new HashMap<org.eclipse.jface.preference.IPreferenceStore,Map<String,org.eclipse.jface.preference.FieldEditor>>();
	private static IEcPreferencesFieldsFactory fieldsFactory = null;
	private static boolean suppressed;
	
	static {
		setSuppressed(false);
		fieldsFactory = null;
	}
	
	public static void setStoreToField(org.eclipse.jface.preference.FieldEditor editor, org.eclipse.jface.preference.IPreferenceStore store) {
		
		editor.setPreferenceStore(store);
		Map<String,org.eclipse.jface.preference.FieldEditor> fields = editorsByStore.get(store);
		if (fields == null)
			fields = new HashMap<String,org.eclipse.jface.preference.FieldEditor>();
		fields.put(editor.getPreferenceName(),editor);
		editorsByStore.put(store, fields);
	}
	public static void setPreferencesFieldsFactory(IEcPreferencesFieldsFactory factory) {
		fieldsFactory = factory;
	}
	public static IEcPreferencesFieldsFactory getPreferencesFieldsFactory() {
		return fieldsFactory;
	}
	
	public static org.eclipse.jface.preference.FieldEditor getStoreField(IPreferenceStore store, String name) {
		
		Map<String,org.eclipse.jface.preference.FieldEditor> fields = editorsByStore.get(store);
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
