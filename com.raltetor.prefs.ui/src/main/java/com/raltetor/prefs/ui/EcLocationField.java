/*
 * Abstract JFace field editor contract for a location value, with tooltip and value setters plus
 * history loaded from and saved to IDialogSettings.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.FieldEditor;

abstract public
class EcLocationField extends FieldEditor {


	
	abstract public void setToolTipText(String aToolTip);
	
	abstract public
	void setStringValue(String aStringValue);

	abstract public
	String getLocationValue();
	
	abstract
	public
	void
	saveHistory(
		IDialogSettings	aSettings, boolean appendSelected
	);

	abstract
	public
	void
	loadHistory(
		IDialogSettings	aSettings
	);

}
