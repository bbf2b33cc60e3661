/*
 * Edits the COM name mappings for the class node chosen with setCurrentClassNode. It shows the
 * class name as a title, a toolbar and a JTable over MappingTableModel. Both this panel and the
 * table model read and write the same mappings Hashtable: the check box and name field change the
 * entry for the class name, and the add and remove buttons go through the model. The toolbar swaps
 * between add/remove buttons for global-mapping nodes and the check box and name field for
 * ordinary nodes. The action and selection handlers use classNode, so setCurrentClassNode is
 * expected to run first.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MappingEditorPanel extends JPanel implements ActionListener, FocusListener, ListSelectionListener{

	static final Color textColor = Color.black;
	static final Color gridColor =  new Color(186, 216, 246);
	static final Color headerColor = new Color(194, 228, 248);
	static final Color toolbarColor = new Color(0xEAF4FA);
	static final Color titleColor = new Color(0x1FA3FF);
	static final Color borderColor = new Color(0x45B9FB);
	
	/**
	 * Null until setCurrentClassNode runs.
	 */
	ClassNode classNode = null;
	/**
	 * Shared with the table model. An empty string as a value marks an entry as switched off; a
	 * missing key means the default name applies.
	 */
	Hashtable mappings = null;
	JLabel infoLabel = null;

	JTable table = null;
	MappingTableModel tableModel = null;
	HeaderRenderer headerRenderer = null;
	JScrollPane scrollPane;

	JLabel titleLabel = null;
	JPanel titlePanel = null;

	JToolBar globalToolBar = null;
	JButton addButton = null;
	JButton removeButton = null;


	JToolBar fieldToolBar = null;

	JCheckBox checkBox = null;
	JTextField nameField = null;
	JLabel hintLabel = null;

	/**
	 * Incremented before each add, so generated global entries get the suffixes 1, 2, 3 and so on.
	 */
	int addCount = 0;

	/**
	 * Shown in infoLabel next to the selected field's name.
	 */
	ImageIcon fieldIcon = new ImageIcon(getClass().getResource(xorDecode("")));

	MappingEditorPanel(Hashtable mappings, JLabel infoLabel)
	{
		super();
		this.mappings = mappings;
		this.infoLabel = infoLabel;

		setLayout(new BorderLayout());
	

		// --- GLOBAL EDITOR ---------------------------------
		globalToolBar = new JToolBar();
		globalToolBar.setFloatable(false);

		addButton = new JButton(xorDecode(""),
			new ImageIcon(getClass().getResource(xorDecode(""))));
		removeButton = new JButton(xorDecode(""),
			new ImageIcon(getClass().getResource(xorDecode(""))));

		globalToolBar.add(addButton);
		globalToolBar.add(removeButton);

		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		styleButton(addButton, null, toolbarColor, 1, null, 1);
		styleButton(removeButton, null, toolbarColor, 1, null, 1);
		styleComponent(globalToolBar, null, toolbarColor, 2, null);


		// --- FIELD EDITOR ---------------------------------
		fieldToolBar = new JToolBar();
		fieldToolBar.setFloatable(false);

		nameField = new JTextField();
		checkBox = new JCheckBox(xorDecode(""));

		hintLabel = new JLabel(xorDecode(""));
		
		styleComponent(fieldToolBar, null, toolbarColor, 2, null);
		styleComponent(checkBox, null, toolbarColor, 2, null);
		styleComponent(hintLabel, null, null, -1, null);
		styleComponent(nameField, null, null, 1, headerColor);


		fieldToolBar.add(checkBox);
		fieldToolBar.addSeparator();
		fieldToolBar.add(hintLabel);
		fieldToolBar.add(nameField);

		nameField.addActionListener(this);
		nameField.addFocusListener(this);
		checkBox.addActionListener(this);


		//---- TABLE --------------------------------------------
		tableModel = new MappingTableModel(mappings);
		table = new JTable(tableModel);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setGridColor(gridColor);
		// Single selection lets the remove button and valueChanged each act on one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleComponent(table, null, Color.white, -1, null);			
		table.getSelectionModel().addListSelectionListener(this);

		styleComponent(table.getTableHeader(), null, headerColor, -1, null);
		headerRenderer = new HeaderRenderer(headerColor);
		table.getTableHeader().setDefaultRenderer(headerRenderer);


		// A minimum width of 1 and a preferred width of 35 keep the check box column narrow next
		// to the name columns.
		table.getColumnModel().getColumn(MappingTableModel.enabledColumn).setMinWidth(1);
		table.getColumnModel().getColumn(MappingTableModel.enabledColumn).setPreferredWidth(35);
		
		styleComponent(this, null, Color.white, -1, null);
		scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		styleComponent(scrollPane, null, headerColor, 0, null);
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, xorDecode(""));

		// --- TITLE PANEL ------------------------------------------------
		titleLabel = new JLabel();
		styleComponent(titleLabel, titleColor, Color.white, -1, null);
		titleLabel.setFont(new Font(
			xorDecode(""), Font.PLAIN, 20));
		titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

		titlePanel = new JPanel(new BorderLayout());
		styleComponent(titlePanel, null, Color.white, 1, borderColor);
		titlePanel.add(titleLabel, xorDecode(""));
	
		add(titlePanel, xorDecode(""));

	}

	/**
	 * Sets colours only when given and always sets the font, then picks a border. A width of -1
	 * means no border; a null colour means an empty border of that width; otherwise a line border
	 * is used. When GenNetClassLoader.flag is zero, the first matching case returns. For other
	 * flag values the later cases also run, and the last setBorder call wins.
	 */
	private void styleComponent(JComponent comp, Color fgColor, Color bgColor, int borderWidth, Color borderColor)
	{
		int flag = GenNetClassLoader.flag;
		if(fgColor != null)
			comp.setForeground(fgColor);
		if(bgColor != null)
			comp.setBackground(bgColor);
		comp.setFont(new Font(
			xorDecode(""), Font.PLAIN, 10));

		if(borderWidth == -1)
		{
			comp.setBorder(null);
			if(flag == 0)
				return;
		}
		if(borderColor == null)
		{
			comp.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
			if(flag == 0)
				return;
		}
		comp.setBorder(BorderFactory.createLineBorder(borderColor, borderWidth));
	}

	/**
	 * Passing -1 as borderWidth also stops the button from painting its border.
	 */
	private void styleButton(AbstractButton button, Color fgColor, Color bgColor, int borderWidth, Color borderColor, int margin)
	{
		styleComponent(button, fgColor, bgColor, borderWidth, borderColor);
		button.setMargin(new Insets(margin, margin, margin, margin));
		if(borderWidth == -1)
			button.setBorderPainted(false);
	}

	public void setCurrentClassNode(ClassNode classNode)
	{
		// Commits any cell still being edited while the model points at the old node, so the value
		// is not written into the new one.
		if(table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
		// Clears the selection so a stale row index is not read against the new node's field list.
		table.getSelectionModel().clearSelection();
		this.classNode = classNode;
		tableModel.setCurrentClassNode(classNode);
		titleLabel.setText(classNode.getFullClassname());
		
		// Only one toolbar sits in the title panel at a time: the needed one is added and the
		// other removed, with visibility set to match.
		titlePanel.add(this.classNode.isGlobalMapping() ? globalToolBar : fieldToolBar, xorDecode(""));
		titlePanel.remove(this.classNode.isGlobalMapping() ? fieldToolBar : globalToolBar);
		globalToolBar.setVisible(this.classNode.isGlobalMapping());
		fieldToolBar.setVisible(!this.classNode.isGlobalMapping());

	
		// For a class, a missing entry means the default COM name with the box ticked, and an
		// empty entry means the class is switched off. Any other entry is shown in the field as
		// the custom name. Editing stays enabled unless the entry is empty, so a missing entry
		// still enables it.
		if(this.classNode.isClass())
		{
			String mapping = (String)mappings.get(classNode.getFullClassname());

			if(mapping != null)
			{
				nameField.setText(mapping);
				checkBox.setSelected(!mapping.equals(""));

				if(GenNetClassLoader.flag != 0)
				{
					checkBox.setSelected(true);
					nameField.setText(this.classNode.getCOMName());
				}
			}
			else
			{
				checkBox.setSelected(true);
				nameField.setText(this.classNode.getCOMName());
			}
			setEnabled(!"".equals(mapping));
		}
		repaint();
	}

	/**
	 * Dispatches on the event source. Ticking the check box removes the class entry, restoring the
	 * default COM name; unticking it stores an empty string. When GenNetClassLoader.flag is zero,
	 * each matched branch returns at once.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int flag = GenNetClassLoader.flag;
		if(e.getSource() == checkBox)
		{
			setEnabled(checkBox.isSelected());
			if(checkBox.isSelected())
			{
				mappings.remove(classNode.getFullClassname());
				nameField.setText(classNode.getCOMName());
				if(flag == 0)
					return;
			}
			mappings.put(classNode.getFullClassname(), "");
			if(flag == 0)
				return;
		}
		if(e.getSource() == addButton)
		{
			addCount++;
			tableModel.addGlobalMapping(
				xorDecode("") + addCount, 
				xorDecode("") + addCount);
			
			// Asks the table to show a rectangle below the current view spanning the table's
			// height, which scrolls toward the bottom.
			table.scrollRectToVisible(new Rectangle((int)table.getVisibleRect().getWidth(), (int)table.getVisibleRect().getHeight(), 0, table.getHeight()));
			if(flag == 0)
				return;
		}
		if(e.getSource() == removeButton)
		{
			// With no row selected, the remove button does nothing.
			if(table.getSelectedRow() == -1)
				return;
			tableModel.removeGlobalMapping(
				(String)tableModel.getValueAt(table.getSelectedRow(), MappingTableModel.nameColumn));
			if(flag == 0)
				return;
		}
		if(e.getSource() == nameField)
		{
			storeMapping(nameField.getText());
		}
	}

	/**
	 * Greys out or restores the table, header, hint label and name field. super.setEnabled is not
	 * called, so the panel's own enabled state is left unchanged.
	 */
	public void setEnabled(boolean enable)
	{
		if(enable)
		{
			table.setEnabled(true);
			table.setForeground(textColor);
			table.setGridColor(gridColor);
			headerRenderer.setBackground(headerColor);
			table.getTableHeader().repaint();
			nameField.setEnabled(true);
			hintLabel.setForeground(Color.black);
			if(GenNetClassLoader.flag == 0)
				return;
		}
		nameField.setEnabled(false);
		table.setEnabled(false);
		table.setForeground(Color.lightGray);
		table.setGridColor(Color.lightGray);
		headerRenderer.setBackground(Color.lightGray);
		hintLabel.setForeground(Color.lightGray);
		table.getTableHeader().repaint();
	}

	/**
	 * Removes the old entry first, then stores the new name only if it differs from the default.
	 * If the default COM name is Foo, typing Foo leaves no entry, while typing Bar stores Bar.
	 */
	private void storeMapping(String newName)
	{
		String classname = classNode.getFullClassname();
		mappings.remove(classname);
		if(!newName.equals(classNode.getCOMName()))
			mappings.put(classname, newName);
	}

	/**
	 * Losing focus commits the name just as pressing Enter does through actionPerformed.
	 */
	public void focusLost(FocusEvent e)
	{
		if(e.getSource() == nameField)
			storeMapping(nameField.getText());	
	}

	public void focusGained(FocusEvent e)
	{

	}

	/**
	 * Shows the selected field in infoLabel only when that row has a global mapping and the
	 * current node is not the global-mapping node. Any parameter list is cut off first, so
	 * get(int) shows as get; every other case clears the label and icon.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if(table.getSelectedRow() != -1 && tableModel.getGlobalMapping(table.getSelectedRow()) != null &&
				!tableModel.getCurrentNode().isGlobalMapping())
		{
			String field = tableModel.getCurrentNode().getFieldName(table.getSelectedRow());

			if(field.indexOf('(') != -1)
				field = field.substring(0, field.indexOf('('));
			infoLabel.setText(xorDecode("")+ field + xorDecode(""));
			infoLabel.setIcon(fieldIcon);
			if(GenNetClassLoader.flag == 0)
				return;
		}
		infoLabel.setText("");
		infoLabel.setIcon(null);
	}
	
	private static String xorDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		int iLen = chars.length;
		int iKLen = 5;
		for (int i = 0; i < iLen; i++) {
			int iNDX = i % iKLen;
			int xorm;
			switch (iNDX) {
			case 0:
				xorm = 35;
				break;
			case 1:
				xorm = 90;
				break;
			case 2:
				xorm = 120;
				break;
			case 3:
				xorm = 38;
				break;
			default:
				xorm = 39;
			}
			chars[i] = (char) (chars[i] ^ xorm);
		}
		return new String(chars);
	}
	

}
