/*
 * Abstract JFace field editor contract for a combo box paired with a button, exposing both widgets
 * plus tooltip and value setters.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

abstract public
class EcComboFieldWithButtonEditor extends FieldEditor {

	abstract public void setToolTipText(String aToolTip);

	abstract public
	void setStringValue(String aStringValue);

	abstract public Combo getComboBox();

	abstract public Button getComboButton();

}
