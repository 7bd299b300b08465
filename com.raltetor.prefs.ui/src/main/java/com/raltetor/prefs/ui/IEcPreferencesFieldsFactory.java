/*
 * Creates the custom preference field editors, each tied to a preference id and a parent
 * composite. It also sets context help and resets dialog extension history. An implementation is
 * registered through EcPreferencesUiUtils.setPreferencesFieldsFactory and read back with
 * getPreferencesFieldsFactory.
 */
package com.raltetor.prefs.ui;

import org.eclipse.swt.widgets.Composite;

public interface IEcPreferencesFieldsFactory {

	public EcLocationField createLocationField(String id,String name,Composite parent,String ext,boolean directory,boolean emptyAllowed,int maxLength);
	public EcComboFieldWithButtonEditor createComboFieldWithButtonField(String id,String message, Composite parent,String extId,boolean caseSensitive, int controls);
	public EcUpdateableComboFiledEditor createUpdateableComboFiledEditor(String id, String text, String[][] params, boolean caseSensitive, Composite parent);
	public EcTableEditor createMultiPathsField(String id, String text, Composite parent);
	public void setContextHelp(Composite control,String id);
	public void resetDialogExtensionHistory();

}
