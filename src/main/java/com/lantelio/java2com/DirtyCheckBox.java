package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/** A check box that marks itself when the item it stands for has changes. */
class DirtyCheckBox extends JCheckBox {
	private boolean dirty;

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (dirty) {
			g.setColor(Color.red);
			// A 4-pixel dot in the top right corner, drawn after the box so it stays on top.
			g.fillOval(getWidth() - 5, 0, 4, 4);
		}
	}
}
