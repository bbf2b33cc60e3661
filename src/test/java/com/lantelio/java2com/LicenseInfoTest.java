package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LicenseInfoTest {
	@Test
	void windowRefusesACodeThatDoesNotMatch() throws Exception {
		LicenseInfo info = new LicenseInfo();
		info.company = "Example Ltd";
		info.email = "admin@example.com";
		info.code = "0123456789abcdef0123456789abcdef";
		Shots.onEdt(info::showWindow);
		Shots.take(info.frame, "license");
		assertTrue(info.frame.isShowing());
		assertFalse(info.saveButton.isEnabled());
		assertNull(info.checksum);

		// a code of the wrong length is refused before any digest; so is a missing email
		Shots.onEdt(() -> info.codeField.setText("0123456789abcdef"));
		assertFalse(info.isValid());
		Shots.onEdt(() -> { info.codeField.setText("0123456789abcdef0123456789abcdef"); info.emailField.setText(" "); });
		assertFalse(info.isValid());

		// refused data: writeLicense writes its three placeholder lines (emptied literals)
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		info.writeLicense(new PrintStream(out, true), "demo.Salt");
		assertEquals(String.format("%n%n%n"), out.toString());
		Shots.onEdt(info.frame::dispose);
	}
}
