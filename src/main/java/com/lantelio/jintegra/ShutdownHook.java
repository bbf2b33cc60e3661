/*
 * Releases everything held by Cleaner, through Cleaner.releaseAll, when its run method executes.
 * It logs an info message before and after, so the release step is bracketed in the log.
 */
package com.lantelio.jintegra;

class ShutdownHook extends Thread {
	public void run() {
		Log.logInfo(decodeString(""));
		Cleaner.releaseAll();
		Log.logInfo(decodeString(""));
	}
	private static String decodeString(String s) {
		char[] secretChars = s.toCharArray();
		int length = secretChars.length;
		for(int i = 0; i < length; i++) {
			switch(i % 5) {
			case 0: {
				secretChars[i] = (char)(secretChars[i] ^ 0x05);
				break;
			}
			case 1: {
				secretChars[i] = (char)(secretChars[i] ^ 0x7d);
				break;
			}
			case 2: {
				secretChars[i] = (char)(secretChars[i] ^ 0x6c);
				break;
			}
			case 3: {
				secretChars[i] = (char)(secretChars[i] ^ 0x7e);
				break;
			}
			default: {
				secretChars[i] = (char)(secretChars[i] ^ 0x22);
			}
			}
		}
		return new String(secretChars);
	}
}
