package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MappingDialog extends Dialog implements ActionListener {

	/* The output of this dialog - the name mappings that we edit */
	private Hashtable mappings;

	/* Buttons */
	private JButton okButton = new JButton(decodeString("")),
	    cancelButton = new JButton(Messages.CANCEL);

	/* table of name mappings, which we create */
	ClassPropertyPanel propertyPanel;

	/* a label so we can tell the user when the mapped name isn't valid */
	JLabel messageLabel = null;

	ImageIcon messageIcon = new ImageIcon (
	    MappingDialog.class
			.getResource(decodeString(""))
	);

	/** Create a property editing dialog for editing the names of exported
  * Java classes.
  *
  * @param parent the parent frame for this dialog, used for modality
  * @param java2IdlMappings table of {@link JavaToIdlWrapperGenerator} objects
  * describing the exported Java classes
  * @param mappings name mapping Hashtable that we will populate with entries
  * representing what the user wants to do.
  */
	MappingDialog
	  (Frame parent
  , Hashtable java2IdlMappings
  , Hashtable mappings) {
		super (parent, true);
		setTitle(decodeString(""));

		this.mappings = mappings;

		setLayout(new BorderLayout());

		// the titled area
		JPanel topPanel = new JPanel();
		topPanel.setBorder(BorderFactory.createTitledBorder(
		  decodeString("")));

		messageLabel = new JLabel("", null, JLabel.LEFT);
		messageLabel.setAlignmentX(0);
		messageLabel.setFont(new Font(decodeString(""), Font.BOLD, 10));

		propertyPanel = new ClassPropertyPanel(mappings, messageLabel);
		topPanel.setLayout(new BorderLayout());
		topPanel.add(propertyPanel, decodeString(""));
		add(topPanel, decodeString(""));

		// buttons and our message label
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.insets = new Insets(2,2,2,2);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2,10,2,2);
		buttonPanel.add(messageLabel, gbc);

		gbc.gridx++;
		gbc.weightx=0;
		gbc.insets = new Insets(2,2,2,2);
		gbc.anchor = GridBagConstraints.EAST;
		buttonPanel.add(cancelButton, gbc);

		gbc.gridx++;
		buttonPanel.add(okButton, gbc);
		add(buttonPanel, decodeString(""));



		setSize(600,400);

		Vector wrappers = new Vector(java2IdlMappings.values());
		Collections.sort(wrappers,new ClassNameComparator(this));



		for (int i = 0; i < wrappers.size(); i++) {
			propertyPanel.addClass (
			  ((JavaToIdlWrapperGenerator) wrappers.get(i))
			);
		}
		addWindowListener(new WindowCloser (this));

	}

	/** Display an alert message to the user.
	 *
   * @param toDisplay a string containing the alert message
	 */
	public void displayMessage(String toDisplay) {
		messageLabel.setText(toDisplay);
		messageLabel.setIcon(messageIcon);
	}

	/** Clears the contents of the validation alert message. */
	public void clearMessage() {
		messageLabel.setText("");
		messageLabel.setIcon(null);
	}

	/** Monitor button pushes.
  * OK stores the edited name mappings and closes the dialog; Cancel only
  * closes it.
  */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			mappings.clear();
			mappings.putAll(propertyPanel.getNameMappings());
			dispose();
		}
		else if (e.getSource() == cancelButton) {
			dispose();
		}
	}
static Class loadClass(String name) {
try {
return java.lang.Class.forName(name);
} catch(ClassNotFoundException e) {
throw new NoClassDefFoundError(e.getMessage());
}
}
static private String decodeString(String source) {
char[] chars = source.toCharArray();
int[] xors = new int[] { 0x17, 0x48, 0x03, 0x18, 0x33 };
for (int i = 0, n = chars.length; i < n; i++) {
chars[i] = (char) (chars[i] ^ xors[i % xors.length]);
}
return new String(chars);
}

}
