package com.lantelio.java2com;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node that ClassNodeRenderer draws with a check box. */
class CheckableNode extends DefaultMutableTreeNode {
	boolean checkable;

	CheckableNode(Object userObject, boolean checkable) {
		super(userObject);
		this.checkable = checkable;
	}

	/**
	 * Defaults for nodes without state: shown selected and unchanged. ClassNode overrides both.
	 */
	boolean isSelected() {
		return true;
	}

	boolean isDirty() {
		return false;
	}
}
