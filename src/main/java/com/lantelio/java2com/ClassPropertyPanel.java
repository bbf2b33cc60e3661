package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The class tree of the name-mapping dialog (global renames, packages,
 * classes) beside the editor of the selected node. It edits a copy of the
 * name mappings, which getNameMappings returns: the dialog takes it on OK
 * and drops it on Cancel.
 */
class ClassPropertyPanel extends JPanel implements TreeSelectionListener {
	Hashtable mappings;
	JLabel messageLabel;
	DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	DefaultTreeModel treeModel = new DefaultTreeModel(root);
	JTree tree = new JTree(treeModel);
	ClassNode globalNode;
	JSplitPane splitPane;
	/* made when a node is first selected */
	MappingEditorPanel editor;

	ClassPropertyPanel(Hashtable mappings, JLabel messageLabel) {
		super(new BorderLayout());
		// Copied, so the caller's table stays untouched until the dialog takes getNameMappings.
		this.mappings = new Hashtable(mappings);
		this.messageLabel = messageLabel;
		// The global node is always child 0 of root, which is why addClass starts its package
		// search at 1.
		globalNode = new ClassNode("*", this.mappings);
		root.add(globalNode);
		treeModel.reload();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new ClassNodeRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null || !(path.getLastPathComponent() instanceof ClassNode))
					return;
				ClassNode node = (ClassNode) path.getLastPathComponent();
				Rectangle bounds = tree.getPathBounds(path);
				// a click on the check box turns the export of the class on or off
				if (node.checkable && e.getX() < bounds.x + new DirtyCheckBox().getPreferredSize().width)
					toggleExport(node);
			}
		});
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JPanel());
		splitPane.setDividerLocation(200);
		add(splitPane, BorderLayout.CENTER);
	}

	/** Adds a node for an analysed class, under the node of its package. */
	void addClass(JavaToIdlWrapperGenerator generator) {
		ClassNode node = new ClassNode(generator, mappings);
		String name = generator.sourceClass.getName();
		// Once the class has its own node, its name is taken off the global renames.
		globalNode.removeField(name);
		// Classes of the default package go straight under root.
		String pkg = name.lastIndexOf('.') == -1 ? "" : name.substring(0, name.lastIndexOf('.'));
		DefaultMutableTreeNode parent = root;
		if (pkg.length() > 0) {
			parent = null;
			for (int i = 1; i < root.getChildCount() && parent == null; i++)
				if (pkg.equals(((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()))
					parent = (DefaultMutableTreeNode) root.getChildAt(i);
			if (parent == null) {
				parent = new DefaultMutableTreeNode(pkg);
				root.add(parent);
			}
		}
		parent.add(node);
		treeModel.reload();
		// The row count grows as parents open, so this loop also reaches the rows that appear
		// while it expands.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
	}

	/** Excludes an exported class (mapping "") or exports an excluded one. */
	void toggleExport(ClassNode node) {
		// Mapping to "" is the exclusion marker that isSelected and
		// JavaToIdlWrapperGenerator.isExcluded test.
		if (node.isSelected())
			mappings.put(node.getFullClassname(), "");
		else
			mappings.remove(node.getFullClassname());
		// Refreshes the editor when it is showing the toggled class.
		if (editor != null && editor.classNode == node)
			editor.setCurrentClassNode(node);
		tree.repaint();
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Package nodes are plain tree nodes and leave the editor as it was.
		if (!(e.getPath().getLastPathComponent() instanceof ClassNode))
			return;
		if (editor == null) {
			// The editor gets the copied mappings, so its edits land in what getNameMappings
			// returns.
			editor = new MappingEditorPanel(mappings, messageLabel);
			splitPane.setRightComponent(editor);
		}
		editor.setCurrentClassNode((ClassNode) e.getPath().getLastPathComponent());
	}

	/** The edited copy of the name mappings. */
	Map getNameMappings() {
		return mappings;
	}
}
