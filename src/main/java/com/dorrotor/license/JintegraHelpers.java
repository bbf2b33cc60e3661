package com.dorrotor.license;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.StringTokenizer;

import com.lantelio.jintegra.Log;

/**
 * Helpers of the licence classes: logging, digest, signature check, path look-ups and the
 * stored data of the licence file (among it the date of the last check).
 */
class JintegraHelpers {
	static final String fileSeparator = File.separator;

	// the stored data of the licence file, as the parser decrypted it
	static String cryptoData = null;

	private static Properties stored = new Properties();

	private JintegraHelpers() {
	}

	static void logFailure(Throwable t) {
		Log.printStackTrace(t);
	}

	static void logException(Exception e) {
		Log.printStackTrace(e);
	}

	/**
	 * The SHA-1 digest of the text's UTF-8 bytes, in hex.
	 */
	static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// Or-ing 0x100 gives three hex digits, so substring(1) always keeps two, with a
				// leading zero: byte 0x0A gives "10a" and then "0a".
				hex.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			// A missing SHA-1 provider reaches callers as a licence refusal.
			throw new LicenseException(e.toString());
		}
	}

	/**
	 * Checks the signature of the licence file. The key that verifies it is not part of
	 * this source, so no signature verifies: every one is refused.
	 *
	 * @exception LicenseException always
	 */
	static void checkSignature(String signature) {
		throw new LicenseException(signature);
	}

	/**
	 * Reads the stored data of the licence file, if the parser found any, for lookup.
	 */
	static void restoreSerialized(Object caller) {
		// Only licence classes may load the stored data.
		if (!(caller instanceof LicenseLoader)) {
			throw new LicenseException("");
		}
		// When nothing was decrypted, the previously stored properties stay in place.
		if (cryptoData == null) {
			return;
		}
		Properties read = new Properties();
		try {
			read.load(new StringReader(cryptoData));
		} catch (IOException e) {
			throw new LicenseException(e.toString());
		}
		// Replaced only after a complete read, so a failed load leaves lookup on the old data.
		stored = read;
	}

	/**
	 * A value of the stored data, such as the date of the last check in ms; null if none.
	 */
	static String lookup(String name) {
		return stored.getProperty(name);
	}

	/**
	 * The number the text starts with; 0 if it starts with no digit.
	 */
	static int parseLeadingInt(String text) {
		int end = 0;
		// At most 9 digits are read, so the number always fits an int: "1234567890x" gives
		// 123456789.
		while (end < text.length() && end < 9 && Character.isDigit(text.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
	}

	/**
	 * The file a name stands for: the value of the system property of that name, the file
	 * of that path, or the classpath entry of that file name; null if none.
	 */
	static String resolvePath(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		// A system property wins over a file path, and a file path wins over a classpath entry.
		String value = System.getProperty(name);
		if (value != null) {
			return value;
		}
		if (new File(name).exists()) {
			return name;
		}
		StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
		while (st.hasMoreTokens()) {
			File entry = new File(st.nextToken());
			// Only the last name component of an entry is compared: name "x.jar" matches the entry
			// "lib/x.jar".
			if (entry.getName().equals(name) && entry.exists()) {
				return entry.getPath();
			}
		}
		return null;
	}

	/**
	 * The classpath directory (or directory of a classpath jar) that holds the file; null if none.
	 */
	static String findDirectoryContaining(String fileName) {
		StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
		while (st.hasMoreTokens()) {
			// The entry is made absolute first, so getParentFile is not null for a bare jar name.
			// A jar counts through its parent directory.
			File entry = new File(st.nextToken()).getAbsoluteFile();
			File dir = entry.isDirectory() ? entry : entry.getParentFile();
			if (dir != null && fileName.length() > 0 && new File(dir, fileName).isFile()) {
				return dir.getPath();
			}
		}
		return null;
	}
}
