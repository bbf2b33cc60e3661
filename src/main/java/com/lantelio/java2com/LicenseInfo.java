package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;

/** Track the license information entered by the user: company name, contact
* email and a license code. The code is valid when it is the hexadecimal form
* of the checksum computed from the company name and email address.
*/
class LicenseInfo implements Serializable,ActionListener,TextListener {

	/** Company name, as entered by the user in the dialog. */
	String company = "";

	/** Email address, as entered by the user in the dialog. */
	String email = "";

	/** License code, as entered by the user in the dialog. We expect the
	 * 32 characters of the code to be the hexadecimal (hex) representation of
   * the checksum we generate based on the company name and email address.
	*/
	String code = "";

	/** The directory in which a license file dialog last opened. */
	transient String directory;

	/** The name of the file last chosen in a license file dialog.
	 */
	transient String fileName;

	/* buttons to load, save and close */
	transient Button loadButton, saveButton, closeButton;

	/* the control panel */
	transient Frame frame;

	/* fields for email, company, license code */
	transient TextField emailField, companyField, codeField;

	/* the verified license checksum, written out with the license */
	transient byte checksum[];

	/** Monitor user input. */
	public void textValueChanged(TextEvent e) {
		saveButton.setEnabled(isValid());
	}

	/** Verifies that the data entered in the dialog is valid.
  *
  * @return <code>true</code> if the data is valid; <code>false</code>, if not.
	 */
	boolean isValid() {
		// the values are read from the UI fields, so the UI must exist
		buildWindow();

		String currentCompany = companyField.getText().trim();
		String currentEmail = emailField.getText().trim();
		String currentCode = codeField.getText().trim();

		// no values?
		if (currentCompany.length() == 0 || currentEmail.length() == 0) {
			return false;
		}
		// the license code must be exactly 32 hex chars for the 16-byte checksum
		if (currentCode.length() != 32) {
			return false;
		}

		// fixed string to append before and after the user-entered values
		StringBuffer sb = new StringBuffer();
		sb.append(decodeString("")).append(currentCompany).append(
			decodeString("")).append(currentEmail).append(decodeString(""));
		byte licenseBytes[] = sb.toString().getBytes();

		// overwrite the last five bytes with fixed characters
		licenseBytes[licenseBytes.length-4] = 'e';
		licenseBytes[licenseBytes.length-2] = 'u';
		licenseBytes[licenseBytes.length-5] = 'x';
		licenseBytes[licenseBytes.length-3] = 'n';
		licenseBytes[licenseBytes.length-1] = '!';

		DigestEngine de = new DigestEngine();
		de.init();
		de.update(licenseBytes, licenseBytes.length);
		byte actualChecksum[] = de.digest();

		for (int i = 0; i < 16; i++) {
			// Convert a pair of characters in the hex representation into a
			// number. If they aren't hex chars, this will throw an exception.
			byte valueAsByte =((Integer.valueOf(
			   currentCode.substring(i*2, (i*2)+2),
					/* base */ 16))).byteValue();
			if (actualChecksum[i] != valueAsByte) {
				return false;
			}
		}

		// all attributes pass
		company = currentCompany;
		email = currentEmail;
		code = currentCode;
		checksum = actualChecksum;
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			frame.setVisible(false);
			return;
		}

		// check for a Save action
		if (e.getSource() == saveButton) {
			FileDialog fd =
			  new FileDialog(frame,Messages.SAVE_LICENSE_DIALOG_TITLE,FileDialog.SAVE);
			fd.setDirectory(directory);
			fd.setFile(fileName);
			fd.show();
			if (fd.getFile() == null) {
				return;
			}

			directory = fd.getDirectory();
			fileName = fd.getFile();

			try {
				File f =
					new File(fd.getDirectory(),fd.getFile());
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
				oos.writeObject(this);
				oos.close();
				return;
			}
			catch (IOException ex) {
				return;
			}
		}

		// check for a Load action
		if (e.getSource() == loadButton) {
			FileDialog fd =
			  new FileDialog(frame,Messages.LOAD_LICENSE_DIALOG_TITLE,FileDialog.LOAD);
			fd.setDirectory(directory);
			fd.setFile(fileName);
			fd.show();
			if (fd.getFile() == null) {
				return;
			}

			directory = fd.getDirectory();
			fileName = fd.getFile();

			try {
				File f = new File(directory, fileName);
				ObjectInputStream ois = new ObjectInputStream (
				  new FileInputStream(f)) {
					protected Class resolveClass(ObjectStreamClass desc)
					    throws IOException, ClassNotFoundException {
						if (!LicenseInfo.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName());
						}
						return super.resolveClass(desc);
					}

					protected Class resolveProxyClass(String[] interfaces)
					    throws IOException, ClassNotFoundException {
						throw new InvalidClassException("proxy");
					}
				};
				LicenseInfo fromFile = (LicenseInfo) ois.readObject();
				ois.close();
				// success! Update remembered values in our UI from the one that
				// we reconstructed from the file.
				company = fromFile.company;
				email = fromFile.email;
				code = fromFile.code;

				companyField.setText(company);
				emailField.setText(fromFile.email);
				codeField.setText(fromFile.code);
				return;
			}
			catch (Exception ex) {
				return;
			}
		}
	}

	/** Write out the license data.
   *
	 * @param out the stream to which to write the license data
	 * @param salt text that is mixed into the digest of the license data
	 */
	void writeLicense(PrintStream out, String salt) throws IOException {
		try {
		if (!isValid()) {
			out.println(decodeString(""));
			out.println(decodeString(""));
			out.println(decodeString(""));
			return;
		}

		out.println(new StringBuffer().append
		  (decodeString("")).append(company).append
				(decodeString("")).toString());

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte mangledSymbol[] = new StringBuffer().append(
		  decodeString("")).append(company).append(
				decodeString("")).
		  append(salt).append(decodeString("")).
		  toString().getBytes();
		mangledSymbol[0] = 7;  // mangle the start of the string...

		DigestEngine de = new DigestEngine();
		de.init();
		de.update(mangledSymbol, mangledSymbol.length);
		de.update(// hash the license checksum, too
		  checksum, 16);
		byte digest[] = de.digest();

		out.print(decodeString(""));
		for (int i = 0; i < digest.length; i++) {
			out.print(new StringBuffer().append(digest[i]).append(decodeString("")).toString());
		}
		out.println(decodeString(""));
		out.print(decodeString(""));
		for (int i = 0; i < checksum.length; i++) {
			out.print(new StringBuffer().append
			  (checksum[i]).append(decodeString("")).toString());
		}
		out.println(decodeString(""));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Build a small AWT-based UI for getting the company name, contact email
   * address, and license code.
	 */
	void buildWindow() {
		if (loadButton != null) {
			return;
		}
		loadButton = new Button(Messages.LOAD);
		saveButton = new Button(Messages.SAVE);
		closeButton = new Button(Messages.CLOSE);
		frame =
		  new Frame(Messages.LICENSE_INFORMATION);
		emailField = new TextField(email,40);
		companyField = new TextField(company,40);
		codeField = new TextField(code,40);

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		frame.setLayout(gb);

		frame.add(new Label(Messages.COMPANY));
		frame.add(companyField);
		gb.setConstraints(companyField,c);

		frame.add(new Label(Messages.CONTACT_EMAIL));
		frame.add(emailField);
		gb.setConstraints(emailField,c);

		frame.add(new Label(Messages.LICENSE_CODE));
		frame.add(codeField);
		gb.setConstraints(codeField,c);

		Panel p = new Panel();
		p.add(loadButton,decodeString(""));
		p.add(saveButton,decodeString(""));
		p.add(closeButton,decodeString(""));

		frame.add(p);
		gb.setConstraints(p,c);

		frame.pack();

		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		closeButton.addActionListener(this);

		emailField.addTextListener(this);
		companyField.addTextListener(this);
		codeField.addTextListener(this);
	}

	/** Show the license window to the user. If the window isn't created yet,
   * create it.
	 */
	void showWindow() {
		buildWindow();
		saveButton.setEnabled(isValid());
		frame.setVisible(true);
	}
static private String decodeString(String source) {
char[] chars = source.toCharArray();
int[] xors = new int[] { 0x6b, 0x0d, 0x6f, 0x15, 0x2e };
for (int i = 0, n = chars.length; i < n; i++) {
chars[i] = (char) (chars[i] ^ xors[i % xors.length]);
}
return new String(chars);
}

}
