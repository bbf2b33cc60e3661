/*
 * Serves the fields of the current ClassNode as table rows, with four columns: enabled, name,
 * mapping and icon. Every value is read from or written to the shared mappings Hashtable, keyed by
 * field signature. A separate global entry, keyed by the field name without its parameter list,
 * takes precedence. Rows covered by a global entry show mappedIcon and are read-only in ordinary
 * nodes. With no node set, there are no rows.
 */
package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

class MappingTableModel extends DefaultTableModel
{
	/**
	 * Column indices that the editor panel and header renderer also use.
	 */
	static final int enabledColumn = 0;
	static final int nameColumn = 1;
	static final int mappingColumn = 2;
	static final int iconColumn = 3;

	static final ImageIcon mappedIcon = new ImageIcon(
			MappingTableModel.class.getResource(xorDecode("")));

	private ClassNode currentNode;
	private Hashtable mappings = null;
	
	public ClassNode getCurrentNode()
	{
		return currentNode;
	}

	public MappingTableModel(Hashtable mappings)
	{
		super();
		this.mappings = mappings;
	}

	/**
	 * Updates both the shared table and the node's field list, then refreshes the whole table.
	 */
	public void addGlobalMapping(String name, String mapping)
	{
		mappings.put(name, mapping);
		currentNode.addField(name);
		fireTableDataChanged();
	}

	public void removeGlobalMapping(String name)
	{
		mappings.remove(name);
		currentNode.removeField(name);
		fireTableDataChanged();
	}

	public void setCurrentClassNode(ClassNode node)
	{
		currentNode = node;
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return currentNode == null ? 0 : currentNode.getFieldCount();
	}

	public int getColumnCount()
	{
		return 4;
	}

	public String getColumnName(int column)
	{
		switch (column)
		{
		case enabledColumn:
			return xorDecode("");
		case nameColumn:
			return xorDecode("");
		case mappingColumn:
			return xorDecode("");
		case iconColumn:
			return " "; // Don't delete the space!
		default:
			return null;

		}
	}
	public Class getColumnClass(int column)
	{
		if (column == enabledColumn)
			return Boolean.class;
		if (column == iconColumn)
			return ImageIcon.class;
		return String.class;
	}

	/**
	 * In a global-mapping node, the enabled column and any row whose global entry is not an empty
	 * string are editable; a row with no entry counts as editable. Elsewhere, rows covered by a
	 * global entry are locked. The mapping cell is editable unless the stored value is empty,
	 * which marks a switched-off field.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if(currentNode.isGlobalMapping())
			if(column == enabledColumn || !"".equals(getGlobalMapping(row)))
				return true;
		if(getGlobalMapping(row) != null)
			return false;
		if(column == mappingColumn)
		{
			if(getMappedName(row) == null)
				return true;
			if(getMappedName(row).equals(""))
				return false;
			else return true;
		}
		if(column == enabledColumn)
			return true;
		return false;	
	}

	/**
	 * Prefers the global entry and otherwise looks up the field's own signature.
	 */
	private String getMappedName(int row)
	{
			return getGlobalMapping(row) != null ? getGlobalMapping(row) :
				(String)mappings.get(currentNode.getFieldSignature(row));
	}

	public Object getValueAt(int row, int column)
	{
		if(column == nameColumn)
			return currentNode.getFieldName(row);

		if(column == iconColumn)
		{
			if(getGlobalMapping(row) != null && !currentNode.isGlobalMapping())
				return mappedIcon;
			else
				return null;
		}

		String sig = currentNode.getFieldSignature(row);
		String mapping = (String)mappings.get(sig);
		
		if(column == mappingColumn)
		{
			if(getGlobalMapping(row) != null)
				return getGlobalMapping(row);
			else 
				return mapping == null ? "" : mapping;
		}
		// An empty entry shows as unticked; a missing entry shows as ticked.
		if(column == enabledColumn)
		{
			if(getGlobalMapping(row) != null)
				return new Boolean(!"".equals(getGlobalMapping(row)));
			if(mapping != null)
				return new Boolean(!"".equals(mapping));
			return new Boolean(true);


		}
		return null;
	}

	/**
	 * Strips the parameter list before the lookup, so a field named foo(int) is looked up as foo.
	 */
	public String getGlobalMapping(int row)
	{			
		String field = currentNode.getFieldName(row);

		if(field.indexOf('(') != -1)
			field = field.substring(0, field.indexOf('('));
		return (String)mappings.get(field);
	}



	/**
	 * Non-name columns write under the field's signature. A non-empty mapping is stored with any
	 * parameter list cut off, while an empty one stores nothing. Ticking enabled removes the
	 * entry, and unticking it stores an empty string. Name edits apply only in a global-mapping
	 * node: they move any mapping from the old name to the new one and rename the field in the
	 * node.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		int flag = GenNetClassLoader.flag;
		if(column != nameColumn)
		{
			String sig = currentNode.getFieldSignature(row);
			String newValue;
			
			if(column  == mappingColumn && !value.equals(""))
			{
				newValue = (String)value;
				if(newValue.indexOf('(') != -1)
					newValue = newValue.substring(0, newValue.indexOf('('));
				
				mappings.put(sig, newValue);
				if(flag == 0)
					return;
			}
			if(column != enabledColumn) 
				return;
			if(((Boolean)value).booleanValue())
			{		
				mappings.remove(sig);
				if(flag == 0)
					return;
			}
			mappings.put(sig, "");
			if(flag == 0)
				return;
		}

		if(currentNode.isGlobalMapping())
		{
			String mapping = (String)mappings.get(currentNode.getFieldName(row));
			String oldField = currentNode.getFieldName(row);
			if(mapping != null)
			{
				mappings.remove(oldField);
				mappings.put(value, mapping);
			}
			currentNode.updateFieldName(oldField , (String)value);
			fireTableRowsUpdated(row, row);
			
		}
	}
	

	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
	 * message.
	 */
	static Class classForName(String clsName)
	{
		try
		{
			return Class.forName(clsName);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

/**
 * XORs each character with one of five fixed keys, chosen by the index modulo 5.
 */
private static String xorDecode(String encoded) {
	char[] chars = encoded.toCharArray();
	int iLen = chars.length;
	int iKLen = 5;
	for (int i = 0; i < iLen; i++) {
		int iNDX = i % iKLen;
		int xorm;
		switch (iNDX) {
		case 0:
			xorm = 126;
			break;
		case 1:
			xorm = 23;
			break;
		case 2:
			xorm = 109;
			break;
		case 3:
			xorm = 64;
			break;
		default:
			xorm = 17;
		}
		chars[i] = (char) (chars[i] ^ xorm);
	}
	return new String(chars);
}

}
