package com.lantelio.java2com;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node that ClassNodeRenderer draws with a check box. */
class CheckableNode extends DefaultMutableTreeNode {
	boolean checkable;
	private boolean selected = true;
	private boolean dirty;

	CheckableNode(Object userObject, boolean checkable) {
		super(userObject);
		this.checkable = checkable;
	}

	boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	boolean isDirty() {
		return dirty;
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
