/*
 * Enumerates either the keys or the values of a chained hash table. It walks the bucket array from
 * the last index down to 0 and follows each entry's next link. hasMoreElements parks the next
 * entry in current so that nextElement returns it. nextElement also finds the next entry by itself
 * when called alone.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashtableEnumerator implements Enumeration  {
	int index;

	HashtableEnumerator(HashtableEntry[] buckets, boolean returnValues) {
		this.buckets = buckets;
		this.returnValues = returnValues;
		// Starting at the length lets the pre-decrement visit the last bucket first.
		this.index = buckets.length;
	}

	public boolean hasMoreElements() {
		if(current != null) return true;
		while(index-- > 0) {
			if((current = buckets[index]) != null) return true;
		}
		return false;
	}

	HashtableEntry current;
	boolean returnValues;
	HashtableEntry[] buckets;

	public Object nextElement() {
		// Skips empty buckets until one is found or the index drops below zero.
		if(current == null) {
			while((index-- > 0) && ((current = buckets[index]) == null)) ;
		}
		HashtableEntry entry = current;

		if(entry != null) {
			current = entry.next;
			return returnValues ? entry.value : entry.key;
		}
		throw new NoSuchElementException(decode(""));
	}

	/**
	 * XORs each character with a five-position repeating key.
	 */
	private static String decode(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for(int i=0; i < l; i++) {
			switch(i%5) {
			case 0 : c[i] ^= 'q'; break;
			case 1 : c[i] ^= '^'; break;
			case 2 : c[i] ^= 'o'; break;
			case 3 : c[i] ^= 'l'; break;
			default: c[i] ^= 'T'; break;
			}
		}
		return new String(c);
	}
}
