package com.lantelio.spi;

/**
 * Gives the text of a message in the user's language.
 */
public interface Translate {
	/**
	 * defaultText is used where id has no translation.
	 */
	String textOf(String id, String defaultText);
}
