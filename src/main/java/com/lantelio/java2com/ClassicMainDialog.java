package com.lantelio.java2com;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;

/**
 * The older main window: the same form as MainDialog, with the name mappings
 * edited in place through a list instead of the name-mapping dialog. A class
 * mapped to an empty COM name is left out; a member mapped without a class
 * is renamed in every class.
 */
class ClassicMainDialog extends MainDialog {
	TextField classField = new TextField(30);
	TextField comNameField = new TextField(30);
	TextField memberField = new TextField(30);
	TextField newNameField = new TextField(30);
	Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
	Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
	Button removeButton = new Button(Messages.REMOVE_SELECTED);
	List changesList = new List(6);

	ClassicMainDialog(String title) {
		super(title);
		Panel editor = new Panel(new GridLayout(0, 3, 4, 2));
		Object[] cells = {
			new Label(Messages.JAVA_CLASS_INTERFACE), new Label(Messages.COM_NAME), new Label(),
			classField, comNameField, addClassButton,
			new Label(Messages.MEMBER), new Label(Messages.NEW_NAME), new Label(),
			memberField, newNameField, addMemberButton };
		for (int i = 0; i < cells.length; i++)
			editor.add((java.awt.Component) cells[i]);
		addRow(null, editor, null);
		addRow(Messages.EXISTING_NAME_CHANGES, changesList, removeButton);
		addClassButton.addActionListener(this);
		addMemberButton.addActionListener(this);
		removeButton.addActionListener(this);
	}

	static void main(String[] args) {
		ClassicMainDialog dialog = new ClassicMainDialog(Messages.CLASS_DIALOG_TITLE);
		dialog.pack();
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addClassButton)
			mappings.put(classField.getText().trim(), comNameField.getText().trim());
		else if (e.getSource() == addMemberButton) {
			String cls = classField.getText().trim();
			String member = memberField.getText().trim();
			// With no class, the key is the bare member name, which applies to every class;
			// otherwise the key is "class.member".
			mappings.put(cls.length() == 0 ? member : cls + "." + member, newNameField.getText().trim());
		}
		else if (e.getSource() == removeButton) {
			if (changesList.getSelectedItem() == null)
				return;
			// The key is the list text before " = ", as showChanges writes it.
			mappings.remove(changesList.getSelectedItem().substring(0, changesList.getSelectedItem().indexOf(" = ")));
		}
		else {
			super.actionPerformed(e);
			return;
		}
		showChanges();
	}

	void loadSettings(File file) {
		super.loadSettings(file);
		// Refreshes the list so it shows the loaded mappings.
		showChanges();
	}

	/** Lists the name mappings as "key = new name". */
	void showChanges() {
		changesList.removeAll();
		// Lists the entries in Hashtable order, so the list is unsorted.
		for (Enumeration e = mappings.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			changesList.add(key + " = " + mappings.get(key));
		}
	}
}
