package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The tool's main window: the Java classes or archive to export, the output
 * directory and the name of the type library; Names... opens the name-mapping
 * dialog over the analysed classes, Generate writes the type library (as Main
 * does for a settings file). Settings are loaded and saved in the file format
 * that XmlElement and NameMapping read: input, library, options, renames,
 * details and classpath, in this order.
 */
class MainDialog extends Frame implements ActionListener {
	/**
	 * The three input fields are read at each Names... and Generate, so edits take effect without
	 * reloading.
	 */
	TextField inputField = new TextField(40);
	TextField dirField = new TextField(40);
	TextField nameField = new TextField(40);
	TextField statusField = new TextField(60);
	Button namesButton = new Button(Messages.NAMES);
	Button browseButton = new Button();
	Button generateButton = new Button(Messages.GENERATE);
	Button loadButton = new Button(Messages.LOAD_SETTINGS);
	Button saveButton = new Button(Messages.SAVE_SETTINGS);
	Button aboutButton = new Button(Messages.ABOUT);
	Button licenseButton = new Button(Messages.LICENSE_INFORMATION);
	Checkbox autoSaveBox = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);

	/* the name mappings (NameMapping.renames), the IDs kept per class (NameMapping.details) */
	Hashtable mappings = new Hashtable();
	Hashtable details = new Hashtable();
	/* the library's LIBID and the classpath entries, as the settings file gave them */
	String libid = null;
	String classpath = "";
	File settingsFile = null;
	LicenseInfo licenseInfo = new LicenseInfo();

	/**
	 * One constraints object serves every row: fill and insets are set once in the constructor,
	 * and addRow resets gridwidth and weightx on each call.
	 */
	GridBagConstraints gbc = new GridBagConstraints();

	MainDialog(String title) {
		super(title);
		setLayout(new GridBagLayout());
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 4, 2, 4);
		addRow(Messages.JAVA_CLASSES_AND_INTERFACES, inputField, namesButton);
		addRow(Messages.OUTPUT_DIRECTORY, dirField, browseButton);
		addRow(Messages.NAME_OF_GENERATED_IDL_FILE, nameField, null);
		addRow(null, autoSaveBox, null);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		Button[] all = { loadButton, saveButton, aboutButton, licenseButton, generateButton };
		for (int i = 0; i < all.length; i++)
			buttons.add(all[i]);
		addRow(null, buttons, null);
		statusField.setEditable(false);
		addRow(null, statusField, null);
		Button[] listened = { namesButton, browseButton, generateButton, loadButton, saveButton, aboutButton, licenseButton };
		for (int i = 0; i < listened.length; i++)
			listened[i].addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Auto-save only writes to a file that was loaded or saved before; until then
				// settingsFile is null and closing saves nothing.
				if (autoSaveBox.getState() && settingsFile != null)
					saveSettings(settingsFile);
				dispose();
			}
		});
	}

	/** Adds a row of the form: a label (if any), a field and a button (if any). */
	void addRow(String label, Component field, Component button) {
		gbc.gridwidth = 1;
		// Labels and buttons get no weight, so extra width goes to the field.
		gbc.weightx = 0;
		if (label != null)
			add(new Label(label), gbc);
		gbc.weightx = 1;
		// With no button, the field ends the row; otherwise RELATIVE leaves the last cell of the
		// row for the button.
		gbc.gridwidth = button == null ? GridBagConstraints.REMAINDER : GridBagConstraints.RELATIVE;
		add(field, gbc);
		if (button != null) {
			gbc.weightx = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(button, gbc);
		}
	}

	static void main(String[] args) {
		MainDialog dialog = new MainDialog(Messages.MAIN_DIALOG_TITLE);
		dialog.pack();
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		try {
			if (source == namesButton) {
				String name = checkedName();
				if (name == null)
					return;
				// The classpath, kept IDs and LIBID from the settings must be in place before the
				// classes are analysed or the library is generated.
				prepareClasses();
				Hashtable analysed = Main.analyzeClasses(inputField.getText(), statusField, name, mappings);
				MappingDialog dialog = new MappingDialog(this, analysed, mappings);
				dialog.setTitle(Messages.NAMES_DIALOG_TITLE);
				dialog.setVisible(true);
			}
			else if (source == generateButton) {
				String name = checkedName();
				if (name == null)
					return;
				prepareClasses();
				Main.createTypeLibrary(dirField.getText().trim(), inputField.getText(), name, statusField, mappings);
			}
			else if (source == browseButton) {
				FileDialog fd = new FileDialog(this, Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.LOAD);
				fd.setVisible(true);
				// A cancelled dialog gives a null directory, which leaves the field as it was.
				if (fd.getDirectory() != null)
					dirField.setText(fd.getDirectory());
			}
			else if (source == loadButton || source == saveButton) {
				FileDialog fd = new FileDialog(this, source == loadButton ? Messages.LOAD_SETTINGS_DIALOG_TITLE
					: Messages.SAVE_SETTINGS_DIALOG_TITLE, source == loadButton ? FileDialog.LOAD : FileDialog.SAVE);
				fd.setVisible(true);
				if (fd.getFile() == null)
					return;
				File file = new File(fd.getDirectory(), fd.getFile());
				if (source == loadButton)
					loadSettings(file);
				else
					saveSettings(file);
			}
			else if (source == aboutButton)
				showAbout();
			else if (source == licenseButton)
				licenseInfo.showWindow();
		}
		catch (Exception ex) {
			// Any exception from an action ends up in the status field rather than on the event
			// thread.
			statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
		}
	}

	/** The library name, or null (with a message) when it is missing or has whitespace. */
	String checkedName() {
		// Surrounding spaces are trimmed and only inner whitespace is refused: " Lib " gives
		// "Lib", "My Lib" gives null.
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
			return null;
		}
		for (int i = 0; i < name.length(); i++) {
			if (Character.isWhitespace(name.charAt(i))) {
				statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
				return null;
			}
		}
		return name;
	}

	/** As Main does for a settings file: the class loader, the kept IDs and the LIBID. */
	void prepareClasses() throws IOException {
		Vector entries = new Vector();
		// Entries may be split by the platform's path separator or by line breaks, so one entry
		// per line also works; blank entries are skipped.
		StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator + "\r\n");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken().trim();
			if (entry.length() > 0)
				entries.addElement(entry);
		}
		// With no entries, no class loader is created here.
		if (entries.size() > 0)
			GenNetClassLoader.createClassLoader((String[]) entries.toArray(new String[0]));
		JavaToIdlWrapperGenerator.setUuidMappings(details);
		// Without a LIBID, Main.typelibUuid keeps whatever value it had.
		if (libid != null)
			Main.typelibUuid = libid;
	}

	void loadSettings(File file) {
		try {
			PushbackReader reader = new PushbackReader(new InputStreamReader(new FileInputStream(file)), 2);
			XmlElement elem = new XmlElement(reader);
			reader.close();
			NameMapping nm = new NameMapping(elem);
			inputField.setText(nm.inputElement.text);
			// The LIBID stays null when the attribute is absent, unlike directory and name, which
			// become empty text.
			libid = (String) nm.libraryElement.attributes.get("libid");
			dirField.setText(attribute(nm.libraryElement, "directory"));
			nameField.setText(attribute(nm.libraryElement, "name"));
			autoSaveBox.setState("true".equals(nm.optionsElement.attributes.get("autosave")));
			// The file's renames and details replace the current ones; nothing is merged.
			mappings = nm.renames;
			details = nm.details;
			// A file without a classpath element gives an empty classpath.
			classpath = nm.classpathElement == null ? "" : nm.classpathElement.text;
			settingsFile = file;
			statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, file));
		}
		catch (Exception e) {
			// Every read or parse failure gives this one message; fields set before the failure
			// keep their new values.
			statusField.setText(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
		}
	}

	static String attribute(XmlElement elem, String name) {
		Object value = elem.attributes.get(name);
		// Absent attributes become "" so the text fields never get null.
		return value == null ? "" : (String) value;
	}

	void saveSettings(File file) {
		try {
			PrintStream ps = new PrintStream(new FileOutputStream(file));
			ps.println("<?xml version=\"1.0\"?>");
			ps.println("<settings>");
			ps.println("<input>" + inputField.getText() + "</input>");
			// The libid attribute is written only when known, so a file without one is saved
			// without one.
			ps.println("<library" + (libid == null ? "" : " libid=\"" + libid + "\"") + " directory=\""
				+ dirField.getText() + "\" name=\"" + nameField.getText() + "\"/>");
			ps.println("<options autosave=\"" + autoSaveBox.getState() + "\"/>");
			ps.println("<renames>");
			for (Enumeration e = mappings.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				ps.println("<rename java=\"" + key + "\" com=\"" + mappings.get(key) + "\"/>");
			}
			ps.println("</renames>");
			ps.println("<details>");
			for (Enumeration e = details.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				String[] ids = (String[]) details.get(key);
				// Each details value is a flat array of triples (member, name, description): a
				// length of 7 writes two lines, and the last element is left out.
				for (int i = 0; i + 2 < ids.length; i += 3)
					ps.println("<detail class=\"" + key + "\" member=\"" + ids[i] + "\" name=\"" + ids[i + 1]
						+ "\" description=\"" + ids[i + 2] + "\"/>");
			}
			ps.println("</details>");
			ps.println("<classpath>" + classpath + "</classpath>");
			ps.println("</settings>");
			ps.close();
			// After a successful save, this becomes the file that auto-save writes on close.
			settingsFile = file;
			statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, file));
		}
		catch (IOException e) {
			statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e));
		}
	}

	void showAbout() {
		// The dialog is modal, so setVisible below blocks until it is disposed.
		final Dialog about = new Dialog(this, Messages.ABOUT_DIALOG_TITLE, true);
		about.setLayout(new GridLayout(0, 1));
		about.add(new Label(Messages.ABOUT_PRODUCT_NAME));
		about.add(new Label(Messages.ABOUT_TOOL_NAME));
		about.add(new Label(Messages.translate(Messages.PRODUCT_VERSION, Version.getVersion())));
		about.add(new Label(Messages.ABOUT_COPYRIGHT_1));
		about.add(new Label(Messages.ABOUT_COPYRIGHT_2));
		Button close = new Button(Messages.CLOSE);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				about.dispose();
			}
		});
		about.add(close);
		// The close box disposes the dialog just as the Close button does.
		about.addWindowListener(new WindowCloser(about));
		about.pack();
		about.setVisible(true);
	}
}
