package com.raltetor.prefs.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class EcTableEditor extends FieldEditor {

	/**
	 * The table widget; <code>null</code> if none
	 * (before creation or after disposal).
	 */
	private Table listTable;

	/**
	 * The button box containing the Add, Insert, Remove, Up, and Down buttons;
	 * <code>null</code> if none (before creation or after disposal).
	 */
	private Composite buttonBox;

	/**
	 * The Add button.
	 */
	private Button addButton;

	/**
	 * The Insert button.
	 */
	private Button insertButton;
	
	/**
	 * The Remove button.
	 */
	private Button removeButton;

	/**
	 * The Up button.
	 */
	private Button moveUpButton;

	/**
	 * The Down button.
	 */
	private Button moveDownButton;
	
	/**
	 * The selection listener.
	 */
	private SelectionListener selectionListener;

	/**
	 * The in-place editor for the table cells.
	 */
	private TableEditor tableEditor;

	private static final String[] strings;
	// decodes the obfuscated string table, in two blocks with different keys
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "#^f/t5:\u001bXguP57\u000f#^f/t5:\u001bXguU>$\u0001";
		int length = "#^f/t5:\u001bXguP57\u000f#^f/t5:\u001bXguU>$\u0001".length();
		char chunkLength = '\u000e';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(122, toChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length)
				break;
			chunkLength = encoded.charAt(pos);
		}
		encoded = "~\u007fV\u0002y\u000e^,\u007fOVl\u001d\n*$\u0007dSV\u0005y\u000e\n\u0011\u000esK\u0002Y\u0018\u00176uJXn\u0019\u0013-l]\u000e\u000esK\u0002Y\u0018\u00176uJX}\u0018\u001a\u0010~\u007fV\u0002y\u000e^,\u007fOVl\u001d\n*$\r\u000esK\u0002Y\u0018\u00176uJXi\u000c";
		length = "~\u007fV\u0002y\u000e^,\u007fOVl\u001d\n*$\u0007dSV\u0005y\u000e\n\u0011\u000esK\u0002Y\u0018\u00176uJXn\u0019\u0013-l]\u000e\u000esK\u0002Y\u0018\u00176uJX}\u0018\u001a\u0010~\u007fV\u0002y\u000e^,\u007fOVl\u001d\n*$\r\u000esK\u0002Y\u0018\u00176uJXi\u000c".length();
		chunkLength = '\u0010';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(87, toChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length)
				break;
			chunkLength = encoded.charAt(pos);
		}
		strings = decoded;
	}
	

	/**
	 * Creates a new list field.
	 *
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	protected EcTableEditor(String name, String labelText, Composite parent) {
		
		init(name, labelText);
		createControl(parent);
	}
	protected EcTableEditor() {
	}

	/**
	 * Notifies that the Add button has been pressed.
	 */
	private void addItem() {
		boolean notSuppressed = EcPreferencesUiUtils.isNotSuppressed();
		setPresentsDefaultValue(false);
		String input = getNewItemText();
		if (input != null) {
			int idx = listTable.getSelectionIndex();
			boolean inserted = false;
			if (idx >= 0) {
				TableItem item = new TableItem(listTable, SWT.NONE, idx+1);
				item.setText(new String[]{input});
				inserted = notSuppressed;
			}
			if (!inserted) {
				TableItem item = new TableItem(listTable, SWT.NONE,0);
				item.setText(new String[]{input});
			}
			
			updateButtons();
		}
	}

	/**
	 * Adjusts the horizontal span of this field editor's basic controls
	 * within the given parent.
	 * <p>
	 * This is used by <code>doFillIntoGrid</code>.
	 * </p>
	 *
	 * @param numColumns the number of columns
	 */
	protected void adjustForNumColumns(int numColumns) {

		Control control = getLabelControl();
		((GridData) control.getLayoutData()).horizontalSpan = numColumns;
		
		((GridData) listTable.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	/**
	 * Creates the Add, Insert, Remove, Up, and Down button in the given button box.
	 *
	 * @param box the box for the buttons
	 */
	private void createButtons(Composite box) {
		
		addButton = createButton(box, strings[0]);
		insertButton = createButton(box, strings[5]);
		removeButton = createButton(box, strings[4]);
		moveUpButton = createButton(box, strings[7]);
		moveDownButton = createButton(box, strings[1]);
		insertButton.setText(strings[3]);
	}

	/**
	 * Combines the given list of item strings into a single string.
	 * This method is the converse of <code>splitValue</code>.
	 * <p>
	 * Subclasses must implement this method.
	 * </p>
	 *
	 * @param items the list of item strings
	 * @return the combined string
	 * @see #splitValue
	 */
	protected abstract String joinItemTexts(TableItem[] items);

	/**
	 * Helper method to create a push button.
	 *
	 * @param parent the parent control
	 * @param key the resource name used to supply the button's label text
	 * @return Button
	 */
	private Button createButton(Composite parent, String key) {
		
		Button button = new Button(parent, SWT.PUSH);
		button.setText(JFaceResources.getString(key));
		button.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.addSelectionListener(getSelectionListener());
		return button;
	}
	/**
	 * Creates a selection listener.
	 */
	public void createSelectionListener() {
		
		selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				boolean suppressed = EcPreferencesUiUtils.isSuppressed();
				Widget widget = event.widget;
				if (widget == addButton) {
					addItem();
					if(!suppressed)
					 return;
				}
				if (widget == removeButton) {
					removeSelectedItem();
					if(!suppressed)
					 return;
				}
				if (widget == insertButton) {
					insertItem();
					if(!suppressed)
					 return;
				}
				if (widget == moveUpButton) {
					moveItemUp();
					if(!suppressed)
					 return;
				}
				if (widget == moveDownButton) {
					moveItemDown();
					if(!suppressed)
					 return;
				}
				if (widget == listTable) {
					updateButtons();
				}
			}
		};
	}
	/**
	 * Creates the list field editor's top level control
	 * and its button box containing the Add, Insert, Remove, Up, and Down buttons.
	 * 
	 * @param parent the parent control
	 * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		
		Control control = getLabelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		control.setLayoutData(gd);
		listTable = getListControl(parent);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = numColumns - 1;
		gd.grabExcessHorizontalSpace = true;
		listTable.setLayoutData(gd);
		boolean notSuppressed = EcPreferencesUiUtils.isNotSuppressed();
		buttonBox = getButtonBoxControl(parent);
		gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		buttonBox.setLayoutData(gd);
		if(!notSuppressed) {
			EcPreferencesPage.setPages(new EcPreferencesPage[3]);
		}
	}

	/**
	 * Loads this list field editor's value from the preference store.
	 */
	protected void doLoad() {
		boolean notSuppressed = EcPreferencesUiUtils.isNotSuppressed();
		if (listTable != null) {
			String s = getPreferenceStore().getString(getPreferenceName());
			String[] array = splitValue(s);
			int ln = array.length;
			int i = 0;
			// when suppressed, the first item is added before the bounds check
			boolean checkBounds = notSuppressed;
			while (true) {
				if (checkBounds) {
					if (i >= ln)
						return;
					checkBounds = false;
				} else {
					String item = array[i++];
					TableItem tItem = new TableItem(listTable, SWT.NONE);
					tItem.setText(new String[]{item});
					checkBounds = true;
				}
			}
		}
	}

	/**
	 * Loads the default value for this field editor's preference.
	 */
	protected void doLoadDefault() {
		boolean notSuppressed = EcPreferencesUiUtils.isNotSuppressed();
		if (listTable != null) {
			Control oldEditor = tableEditor.getEditor();
			if (oldEditor != null) oldEditor.dispose();
			listTable.removeAll();
			String defaultValue = getPreferenceStore()
					.getDefaultString(getPreferenceName());
			String[] items = splitValue(defaultValue);
			int len = items.length, i = 0; String item;
			// when suppressed, the first item is added before the bounds check
			boolean checkBounds = notSuppressed;
			while (true) {
				if (checkBounds) {
					if (i >= len)
						return;
					checkBounds = false;
				} else {
					item = items[i++];
					new TableItem(listTable, SWT.NONE).setText(new String[]{item});
					checkBounds = true;
				}
			}
		}
	}

	/**
	 * Stores this field editor's value back into the preference store.
	 */
	protected void doStore() {
		
		String items = joinItemTexts(listTable.getItems());
		if (items != null) {
			getPreferenceStore().setValue(getPreferenceName(), items);
		}
	}

	/**
	 * Notifies that the Down button has been pressed.
	 */
	private void moveItemDown() {
		moveSelectedItem(false);
	}

	/**
	 * Notifies that the Insert button has been pressed.
	 */
	private void insertItem() {
		boolean notSuppressed = EcPreferencesUiUtils.isNotSuppressed();
		setPresentsDefaultValue(false);
		int idx = listTable.getSelectionIndex();
		if (idx >= 0) {
			TableItem item = new TableItem(listTable, SWT.NONE, idx +1);
			item.setText(new String[]{strings[6]});
			if(notSuppressed) {
				updateButtons();
				return;
			}
		}
		TableItem item = new TableItem(listTable, SWT.NONE,0);
		item.setText(new String[]{strings[2]});
		
		updateButtons();
	}

	/**
	 * Returns this field editor's button box containing the Add, Insert, Remove, Up,
	 * and Down button.
	 *
	 * @param parent the parent control
	 * @return the button box
	 */
	public Composite getButtonBoxControl(Composite parent) {
		boolean suppressed =EcPreferencesUiUtils.isSuppressed();
		if (buttonBox == null) {
			 
				buttonBox = new Composite(parent, SWT.NULL);
				GridLayout layout = new GridLayout();
				layout.marginWidth = 0;
				buttonBox.setLayout(layout);
				createButtons(buttonBox);
				buttonBox.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						addButton = null;
						insertButton = null;
						removeButton = null;
						moveUpButton = null;
						moveDownButton = null;
						buttonBox = null;
					}
				});
				if(suppressed)
				 checkParent(buttonBox, parent);
		} else {
			checkParent(buttonBox, parent);
		}
		updateButtons();
		return buttonBox;
	}

	/**
	 * Returns this field editor's list control.
	 *
	 * @param parent the parent control
	 * @return the list control
	 */
	public Table getListControl(Composite parent) {
		boolean suppressed = EcPreferencesUiUtils.isSuppressed();
		if (listTable == null) {
			listTable = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
			final TableColumn column = new TableColumn(listTable,16);
			column.setWidth(700);
			listTable.setFont(parent.getFont());
			tableEditor = new TableEditor(listTable);
			tableEditor.horizontalAlignment = SWT.LEFT;
			tableEditor.grabHorizontal = true;
			tableEditor.minimumWidth = 700;
			listTable.addSelectionListener(getSelectionListener());
			listTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Control oldEditor = tableEditor.getEditor();
				if (oldEditor != null) oldEditor.dispose();
				TableItem item = (TableItem) e.item;
				if (item == null) return;
				Text newEditor = new Text(listTable, SWT.NONE);
				newEditor.setText(item.getText(0));
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent me) {
						Text text = (Text) tableEditor.getEditor();
						setPresentsDefaultValue(false);
						tableEditor.getItem().setText(0, text.getText());
					}
				});
				newEditor.selectAll();
				newEditor.setFocus();
				tableEditor.setEditor(newEditor, item, 0);
			}
		});
		listTable.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent event) {
				Point size = listTable.getSize();
				
				column.setWidth(size.x-10);
			}});
			
			if(suppressed)
			 checkParent(listTable, parent);
		} else {
			checkParent(listTable, parent);
		}
		return listTable;
	}

	/**
	 * Returns this field editor's selection listener.
	 * The listener is created if necessary.
	 *
	 * @return the selection listener
	 */
	private SelectionListener getSelectionListener() {
		
		if (selectionListener == null)
			createSelectionListener();
		return selectionListener;
	}
	/**
	 * Returns this field editor's shell, or <code>null</code> if the
	 * buttons have not been created.
	 * 
	 * @return the shell
	 */
	protected Shell getShell() {
		if (addButton == null)
			return null;
		return addButton.getShell();
	}

	/**
	 * Splits the given string into a list of strings.
	 * This method is the converse of <code>joinItemTexts</code>.
	 * <p>
	 * Subclasses must implement this method.
	 * </p>
	 *
	 * @param s the string to split
	 * @return an array of <code>string</code> -- one for each item
	 */
	protected abstract String[] splitValue(String s);

	/**
	 * Notifies that the Remove button has been pressed.
	 */
	private void removeSelectedItem() {
		
		
		setPresentsDefaultValue(false);
		int index = listTable.getSelectionIndex();
		if (index >= 0) {
			listTable.remove(index);
			updateButtons();
		}
		Control oldEditor = tableEditor.getEditor();
		if (oldEditor != null) oldEditor.dispose();
	}

	/**
	 * Enables/disables the button depending on whether a selection exists and
	 * if it is at a legal position to be moved. 
	 */
	protected void updateButtons() {
		int index = listTable.getSelectionIndex();

		int size = listTable.getItemCount();
		removeButton.setEnabled(index >= 0);
		moveUpButton.setEnabled(size > 1 && index > 0);
		moveDownButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
	}

	public void setFocus() {
		if (listTable != null) {
			listTable.setFocus();
		}
	}

	/**
	 * Move the currently selected item up or down.
	 * 
	 * @param up <code>true</code> if the item should move up, 
	 *           and <code>false</code> if it should move down
	 */
	private void moveSelectedItem(boolean up) {
		int idx = listTable.getSelectionIndex();
		int nextIdx =  up ? idx - 1 : idx + 1;
		setPresentsDefaultValue(false);
		if(idx>=0) {
			TableItem item = listTable.getSelection()[0];
			String itemText = item.getText();
			listTable.remove(idx);

			TableItem newItem = new TableItem(listTable, SWT.NONE,nextIdx);
			newItem.setText(new String[]{itemText});
			listTable.setSelection(nextIdx);
		}
		updateButtons();
		Control oldEditor = this.tableEditor.getEditor();
		if (oldEditor != null) oldEditor.dispose();
		listTable.setSelection(nextIdx);
		
	}
	/**
	 * Notifies that the Up button has been pressed.
	 */
	private void moveItemUp() {
		moveSelectedItem(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean, org.eclipse.swt.widgets.Composite)
	 */
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		getListControl(parent).setEnabled(enabled);
		addButton.setEnabled(enabled);
		insertButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		moveUpButton.setEnabled(enabled);
		moveDownButton.setEnabled(enabled);
	}
	/**
	 * Returns the text of a new item to add, or <code>null</code> to add none.
	 */
	protected abstract String getNewItemText();

	protected Button getAddButton() { return addButton; }
	protected Button getRemoveButton() { return removeButton; }
	protected Button getMoveUpButton() { return moveUpButton; }
	protected Button getMoveDownButton() { return moveDownButton; }
	protected Table getTable() { return listTable; }
	/**
	 * Returns the number of basic controls this field editor consists of.
	 *
	 * @return the number of controls
	 */
	public int getNumberOfControls() { return 2; }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single characters get an extra mask
		if (chars.length < 2)
			chars[0] ^= 0x29;
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
