package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class MainDialogTest {
	/**
	 * Builds a settings document with two input classes and dir as both library directory and
	 * classpath; renames goes in verbatim, so it must be whole elements ending in a newline, or
	 * empty.
	 */
	static String settings(String renames, File dir) {
		return "<?xml version=\"1.0\"?>\n<settings>\n<input>demo.Account demo.Teller</input>\n<library directory=\""
			+ dir + "\" name=\"DemoLib\"/>\n<options autosave=\"true\"/>\n<renames>\n" + renames
			+ "</renames>\n<details>\n</details>\n<classpath>" + dir + "</classpath>\n</settings>\n";
	}

	/**
	 * Runs start on the event thread, then takes the first showing frame of exactly this class
	 * (subclasses do not match) and loads and packs it on that thread; throws AssertionError if
	 * none shows.
	 */
	static MainDialog open(Class type, Runnable start, File settings) throws Exception {
		Shots.onEdt(start);
		for (Frame f : Frame.getFrames())
			if (f.getClass() == type && f.isShowing()) {
				MainDialog d = (MainDialog) f;
				Shots.onEdt(() -> { d.loadSettings(settings); d.pack(); });
				return d;
			}
		throw new AssertionError("no window");
	}

	/**
	 * Calls the handler directly with button as the event source, as a click would, on the calling
	 * thread.
	 */
	static void press(MainDialog d, Object button) {
		d.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	void mainDialogSavesAndReloadsSettingsThenGenerateStopsInMain(@TempDir File dir) throws Exception {
		File file = new File(dir, "settings.xml");
		// Two details of the same class, to check that saving keeps both rather than one per
		// class.
		Files.write(file.toPath(), settings("", dir).replace("<details>\n", "<details>\n<detail class=\"demo.Account\" member=\"open\"/>\n"
			+ "<detail class=\"demo.Account\" member=\"close\"/>\n").getBytes());
		MainDialog d = open(MainDialog.class, () -> MainDialog.main(new String[0]), file);
		Shots.take(d, "main-dialog");
		assertEquals("demo.Account demo.Teller", d.inputField.getText());
		assertEquals(dir.toString(), d.dirField.getText());
		assertEquals("DemoLib", d.nameField.getText());
		assertTrue(d.autoSaveBox.getState());

		File saved = new File(dir, "saved.xml");
		// Changed before saving, so the saved file must hold the current field value, not the
		// loaded one.
		d.nameField.setText("OtherLib");
		d.saveSettings(saved);
		// both details of one class are kept (their emptied attribute names read the class as "null")
		assertEquals(2, Files.readAllLines(saved.toPath()).stream().filter(l -> l.startsWith("<detail class=\"null\"")).count());
		// Cleared first, so the reload, not leftover state, must supply each asserted value.
		d.inputField.setText("");
		d.nameField.setText("");
		d.classpath = "";
		d.loadSettings(saved);
		assertEquals("demo.Account demo.Teller", d.inputField.getText());
		assertEquals("OtherLib", d.nameField.getText());
		assertEquals(dir.toString(), d.classpath);
		assertEquals(saved, d.settingsFile);

		// a settings file with a rename stops in NameMapping (its attribute names are emptied): nothing is taken
		Files.write(file.toPath(), settings("<rename java=\"demo.Account\" com=\"Konto\"/>\n", dir).getBytes());
		d.nameField.setText("Kept");
		d.loadSettings(file);
		assertEquals("Kept", d.nameField.getText());
		assertEquals(saved, d.settingsFile);

		// no name, or one with whitespace: Generate stops at its check, before Main
		d.nameField.setText(" ");
		// Neither press throws: blank names and names with a space are rejected before Main is
		// touched.
		press(d, d.generateButton);
		d.nameField.setText("Demo Lib");
		press(d, d.generateButton);
		// a valid name reaches Main, whose static initializer reads a property with an emptied name (Main.java:32)
		d.nameField.setText("DemoLib");
		// The first use of Main fails its class initialization with ExceptionInInitializerError, a
		// LinkageError, which wraps the IllegalArgumentException.
		LinkageError stop = assertThrows(LinkageError.class, () -> press(d, d.generateButton));
		assertTrue(stop instanceof ExceptionInInitializerError);
		assertTrue(stop.getCause() instanceof IllegalArgumentException);
		// After a failed static initializer the JVM reports later uses of Main as
		// NoClassDefFoundError, also a LinkageError, so only that supertype is checked.
		assertThrows(LinkageError.class, () -> press(d, d.namesButton));
		Shots.onEdt(d::dispose);
	}

	@Test
	void classicDialogOpensAndEditsTheNameList(@TempDir File dir) throws Exception {
		File file = new File(dir, "settings.xml");
		Files.write(file.toPath(), settings("", dir).getBytes());
		ClassicMainDialog d = (ClassicMainDialog) open(ClassicMainDialog.class, () -> ClassicMainDialog.main(new String[] { "" }), file);
		assertEquals("DemoLib", d.nameField.getText());
		d.classField.setText("demo.Account");
		d.comNameField.setText("Konto");
		press(d, d.addClassButton);
		d.memberField.setText("deposit(int)");
		d.newNameField.setText("Pay");
		press(d, d.addMemberButton);
		// An empty class field stores the member key on its own, and an empty new name is kept as
		// an empty mapping rather than refused.
		d.classField.setText("");
		d.memberField.setText("balance");
		d.newNameField.setText("");
		press(d, d.addMemberButton);
		Shots.take(d, "classic-dialog");
		assertEquals("Konto", d.mappings.get("demo.Account"));
		assertEquals("Pay", d.mappings.get("demo.Account.deposit(int)"));
		assertEquals("", d.mappings.get("balance"));
		assertEquals(3, d.changesList.getItemCount());

		d.changesList.select(d.changesList.getItemCount() - 1);
		// List entries read "key = value"; the removed key is the text before " = ".
		String removed = d.changesList.getSelectedItem();
		press(d, d.removeButton);
		assertEquals(2, d.mappings.size());
		assertFalse(d.mappings.containsKey(removed.substring(0, removed.indexOf(" = "))));
		Shots.onEdt(d::dispose);
	}
}
