package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.ListIterator;

/** A list iterator seen as an Enumeration. */
class ListIteratorAdapter implements Enumeration {
	private ListIterator iterator;

	ListIteratorAdapter(ListIterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		// Past the end this throws NoSuchElementException, as Enumeration allows.
		return iterator.next();
	}
}
