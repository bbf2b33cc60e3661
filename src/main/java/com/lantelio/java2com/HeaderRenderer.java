/*
 * Renders every header cell of the mapping table with one reused panel holding a bold label.
 * getTableCellRendererComponent stores the column and text; doLayout then centres the label only
 * for the enabled column and left-aligns it elsewhere. paint draws a light grey divider 5 pixels
 * in from the right edge on every column except the icon column.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class HeaderRenderer extends JPanel implements TableCellRenderer 
{
	/**
	 * Column from the most recent render call; doLayout reads it to choose the alignment.
	 */
	int column = 0;
	JLabel textLabel = new JLabel();
	boolean drawSeparator = false;

	public HeaderRenderer(Color bgColor) 
	{  
		super();
		add(textLabel);
		textLabel.setFont(new Font(
			xorDecode(""), Font.BOLD, 12));
		setBackground(bgColor);
	}


	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) 
	{  
		drawSeparator = (column !=  MappingTableModel.iconColumn);
		this.column = column;
		// The header value must be a String, since it comes from the model's getColumnName.
		textLabel.setText((String) obj);
		return this;
	}  
   
	public void doLayout() 
	{  
		int x = 0;
		if(column == MappingTableModel.enabledColumn)
			x = getWidth() / 2 - textLabel.getPreferredSize().width / 2;
		textLabel.setLocation(x, 0);
		textLabel.setBounds(x, 0, textLabel.getPreferredSize().width, textLabel.getPreferredSize().height);  
	}  

	public Dimension getPreferredSize() 
	{  
		return textLabel.getPreferredSize();  
	}  

	/**
	 * Overriding paint skips paintComponent, so this panel fills no background of its own; only
	 * the divider, border and label are drawn.
	 */
	public void paint(Graphics g)
	{
		if(drawSeparator)
		{
			g.setColor(Color.lightGray);
			g.drawLine(getWidth() - 5, 0, getWidth() - 5 , getHeight());
		}
		paintBorder(g);
		paintChildren(g);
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
				xorm = 110;
				break;
			case 1:
				xorm = 7;
				break;
			case 2:
				xorm = 80;
				break;
			case 3:
				xorm = 112;
				break;
			default:
				xorm = 59;
			}
			chars[i] = (char) (chars[i] ^ xorm);
		}
		return new String(chars);
	}
}
