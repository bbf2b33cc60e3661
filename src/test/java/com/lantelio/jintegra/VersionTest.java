package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
	@Test
	void printsBannerThenStopsAtTheFirstEmptiedPropertyKey() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			Version.main(new String[0]);
		} finally {
			// Restored in finally so that a throwing main does not leave later output going into
			// the buffer.
			System.setOut(out);
		}
		// The limit -1 keeps trailing empty strings, so the final line break shows up as the last
		// "".
		String[] lines = bytes.toString().split("\r?\n", -1);
		// banner from the pom, an empty line, then the catch of the first getProperty("")
		assertArrayEquals(new String[] {"Lantelio jintegra " + Version.getVersion(), "", Messages.CANNOT_GET_JVM_VERSION_INFO, ""}, lines);
	}
}
