package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class MappingDialogTest {
	/**
	 * deposit is overloaded so member keys must carry parameter types, and balance matches the
	 * global rename "balance".
	 */
	public static class Account {
		public static final int LIMIT = 500;
		public void deposit(int amount) {
		}
		public void deposit(String amount) {
		}
		public int balance() {
			return 0;
		}
	}

	/**
	 * A second class, so two classes share a tree node and their order and check boxes can be
	 * tested.
	 */
	public static class Teller {
		public Account open(String owner) {
			return null;
		}
	}

	/* the dialog's private buttons have no listener yet (line 77 is behind the stop): press them directly */
	static void press(MappingDialog dialog, String button) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the named button field is renamed.
		java.lang.reflect.Field f = MappingDialog.class.getDeclaredField(button);
		f.setAccessible(true);
		dialog.actionPerformed(new ActionEvent(f.get(dialog), ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	void editsExportAndMemberNameOkHandsThemBackCancelDoesNot() throws Exception {
		// Static generator state, reset so classes analysed by other tests do not leak into this
		// one.
		JavaToIdlWrapperGenerator.workList = new Vector();
		JavaToIdlWrapperGenerator.analyzedTable = new Hashtable();
		Hashtable analysed = new Hashtable();
		analysed.put(Account.class, new JavaToIdlWrapperGenerator(Account.class, "DemoLib"));
		analysed.put(Teller.class, new JavaToIdlWrapperGenerator(Teller.class, "DemoLib"));
		Hashtable mappings = new Hashtable();
		mappings.put("balance", "Saldo");
		// A copy taken before the dialog runs, to show that Cancel changes nothing.
		Hashtable before = new Hashtable(mappings);

		// MappingDialog.java:73 adds the class panel under an emptied BorderLayout constraint, so the
		// constructor stops there; the dialog, built up to that line, stays owned by its frame
		Frame owner = new Frame();
		System.gc();
		IllegalArgumentException stop = assertThrows(IllegalArgumentException.class,
			() -> new MappingDialog(owner, analysed, mappings));
		assertTrue(stop.getMessage().contains("constraint"));
		// The dialog is in getOwnedWindows although its constructor threw, since a Window joins
		// its owner when constructed; index 0 holds because the new Frame owns nothing else.
		MappingDialog dialog = (MappingDialog) owner.getOwnedWindows()[0];
		// MappingEditorPanel.java:144 does the same: selecting a node cannot open the editor
		assertThrows(IllegalArgumentException.class, () -> new MappingEditorPanel(new Hashtable(), new JLabel()));

		// behind the stop: the classes go in as lines 103-112 put them
		ClassPropertyPanel panel = dialog.propertyPanel;
		Vector wrappers = new Vector(analysed.values());
		// Sorting fixes the order in which addClass puts the classes in the tree, which the
		// getChildAt indices below rely on.
		Collections.sort(wrappers, new ClassNameComparator(dialog));
		JFrame view = new JFrame();
		Shots.onEdt(() -> {
			for (Object w : wrappers)
				panel.addClass((JavaToIdlWrapperGenerator) w);
			view.add(panel);
			view.setSize(420, 240);
			view.setVisible(true);
		});
		// Root child 0 holds global members; child 1 holds both classes, Account before Teller in
		// sorted order.
		ClassNode global = (ClassNode) panel.root.getChildAt(0);
		ClassNode account = (ClassNode) panel.root.getChildAt(1).getChildAt(0);
		ClassNode teller = (ClassNode) panel.root.getChildAt(1).getChildAt(1);
		assertEquals(Teller.class.getName(), teller.getFullClassname());
		assertEquals(Collections.singletonList("balance"), global.fieldNames);

		// a click on Teller's check box stops its export
		Shots.onEdt(() -> {
			// getPathBounds needs the tree laid out, so this runs on the event thread after the
			// frame is visible; 3 pixels in lands on the check box at the row's left edge.
			Rectangle r = panel.tree.getPathBounds(new TreePath(teller.getPath()));
			panel.tree.dispatchEvent(new MouseEvent(panel.tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 3, r.y + 3, 1, false));
		});
		assertFalse(teller.isSelected());
		// Account's deposit(int) renamed in the member table; balance shows its global rename
		MappingTableModel table = new MappingTableModel((Hashtable) panel.getNameMappings());
		table.setCurrentClassNode(account);
		int deposit = account.fieldNames.indexOf("deposit(int)");
		table.setValueAt("Pay", deposit, MappingTableModel.mappingColumn);
		int balance = account.fieldNames.indexOf("balance()");
		assertEquals("Saldo", table.getValueAt(balance, MappingTableModel.mappingColumn));
		assertFalse(table.isCellEditable(balance, MappingTableModel.mappingColumn));
		assertTrue(account.isDirty());
		Shots.onEdt(() -> panel.tree.setSelectionRow(-1));
		Shots.take(view, "mapping-dialog");

		// Cancel leaves the caller's mappings as they were
		press(dialog, "cancelButton");
		assertEquals(before, mappings);
		// OK hands the edits back
		press(dialog, "okButton");
		// A class whose export was switched off maps to an empty string.
		assertEquals("", mappings.get(Teller.class.getName()));
		assertEquals("Pay", mappings.get(Account.class.getName() + ".deposit(int)"));
		assertEquals("Saldo", mappings.get("balance"));
		// Three entries: the switched-off class, the renamed overload and the untouched global
		// rename.
		assertEquals(3, mappings.size());
		Shots.onEdt(view::dispose);
		owner.dispose();
	}
}
