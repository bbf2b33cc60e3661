package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * Exposes a Java collection as a VB collection (_Collection): Item, Add, Count, Remove and
 * _NewEnum, with 1-based indexes.
 */
public interface Collectionable {
	/**
	 * Indexes start at 1, as in VB collections; the same holds for remove.
	 */
	Object item(Object index) throws AutomationException;

	void add(Object item, Object key, Object before, Object after) throws AutomationException;

	int count() throws AutomationException;

	void remove(Object index) throws AutomationException;

	Enumeration _NewEnum() throws AutomationException;

	/** Takes the object on and returns true where this handler can expose it. */
	boolean canHandle(Object collection);
}
