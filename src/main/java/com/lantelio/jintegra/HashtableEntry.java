package com.lantelio.jintegra;

/** One entry of a JHashtable bucket chain. */
class HashtableEntry {
	Object key;
	Object value;
	/**
	 * The next entry in the same bucket; null ends the chain.
	 */
	HashtableEntry next;
}
