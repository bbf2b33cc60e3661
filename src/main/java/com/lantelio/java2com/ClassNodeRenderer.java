/*
 * Draws each row of a class tree as a check box plus a label, for nodes that are a CheckableNode
 * whose checkable flag is set; every other value goes to a stock DefaultTreeCellRenderer. One
 * panel instance serves every row, so getTreeCellRendererComponent resets the check state, dirty
 * mark, text and icon on each call. With a null layout, getPreferredSize and doLayout alone size
 * the two children, putting the box at the left and the label to its right, both centred
 * vertically.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class ClassNodeRenderer extends JPanel implements TreeCellRenderer
{
	protected DirtyCheckBox check;  
	protected JLabel label;  
	protected ImageIcon classIcon = null;
   
	/**
	 * Draws rows that are not checkable, so they get the stock look.
	 */
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();  

	public ClassNodeRenderer() 
	{  
		super();
		// With a null layout, only the explicit bounds set in doLayout position the check box and
		// label.
		setLayout(null);  
		check = new DirtyCheckBox();
		add(check);  
		label = new JLabel();  
		add(label);  
		
		check.setBackground(UIManager.getColor(
			xorDecode("")));
		classIcon = new ImageIcon(getClass().getResource(xorDecode("")));
	}  
	
/**
 * Only the icon depends on the row's shape: leaves get classIcon and expanded nodes get a tree
 * icon from UIManager. When GenNetClassLoader.flag is zero, the first matching branch sets the
 * icon and returns. For any other flag value, execution falls through, and the icon set last is
 * the one kept.
 */
public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		int flag = GenNetClassLoader.flag;
		if(!(obj instanceof CheckableNode) || !((CheckableNode)obj).checkable)
			return defaultRenderer.getTreeCellRendererComponent(tree,obj,selected,expanded,leaf,row,hasFocus);

		CheckableNode checkableNode = (CheckableNode)obj;
		setEnabled(tree.isEnabled());
		check.setSelected(checkableNode.isSelected());  
		check.setDirty(checkableNode.isDirty());
		
		// Uses the tree's own text conversion, so the label shows the same text a default renderer
		// would.
		String text = tree.convertValueToText(checkableNode, selected,
                expanded, leaf, row, hasFocus);

		label.setFont(tree.getFont());  
		label.setText(text);  

		if (leaf)
		{
			label.setIcon(classIcon);
			if (flag == 0)
				return this;
		}
		if (expanded)
		{
			label.setIcon(UIManager.getIcon(xorDecode("")));
			if (flag == 0)
				return this;
		}
		label.setIcon(UIManager.getIcon(xorDecode("")));
		return this;
	}  
   
	public Dimension getPreferredSize() 
	{  
		Dimension d_check = check.getPreferredSize();  
		Dimension d_label = label.getPreferredSize();  
		// Width is the sum and height the larger of the two, so a 20x18 box with a 100x16 label
		// gives 120x18.
		return new Dimension(d_check.width+d_label.width,
			(d_check.height<d_label.height ? d_label.height : d_check.height));  
	}  
   
	public void doLayout() 
	{  
		Dimension d_check = check.getPreferredSize();  
		Dimension d_label = label.getPreferredSize();  
		int y_check = 0;  
		int y_label = 0;
		
		// The shorter child is moved down by half the height difference: an 18-high box beside a
		// 24-high label gets y_check = 3.
		if (d_check.height < d_label.height) 
		{  
		   y_check = (d_label.height-d_check.height)/2;
			if(GenNetClassLoader.flag != 0)
				y_label = (d_check.height-d_label.height)/2;
		}else 
		   y_label = (d_check.height-d_label.height)/2;
		   

		check.setLocation(0,y_check);  
		check.setBounds(0,y_check,d_check.width,d_check.height);  
		label.setLocation(d_check.width,y_label);  
		label.setBounds(d_check.width,y_label,d_label.width,d_label.height);  
	}  
	
	/**
	 * Look-and-feel colours are dropped to null, so the panel takes its parent's background
	 * instead of a theme default; explicitly chosen colours still apply.
	 */
	public void setBackground(Color color) 
	{  
		if (color instanceof ColorUIResource)  
	  		color = null;  
		super.setBackground(color);  
	}  

	/**
	 * XORs each character with one of five fixed keys, chosen by the index modulo 5; index 7, for
	 * example, uses the key from case 2.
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
				xorm = 68;
				break;
			case 1:
				xorm = 36;
				break;
			case 2:
				xorm = 101;
				break;
			case 3:
				xorm = 4;
				break;
			default:
				xorm = 103;
			}
			chars[i] = (char) (chars[i] ^ xorm);
		}
		return new String(chars);
	}
}
