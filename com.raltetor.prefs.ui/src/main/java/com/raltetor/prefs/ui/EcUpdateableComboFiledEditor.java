/*
 * Abstract combo-box field editor. Its subclasses must let callers insert entries at an index,
 * read the selected text, set it with a success flag, and reach the Combo control.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public abstract class EcUpdateableComboFiledEditor extends FieldEditor {

	abstract public void addNewDatatoCombo(String[] entry,int index);
	abstract public String getSelectedItem();
	abstract public boolean setSelectedItem(String s);
	abstract public Combo getComboBoxControl(Composite c) ;
}
