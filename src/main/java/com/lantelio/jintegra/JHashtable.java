package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A hash table keyed by identity: exported objects are their own keys, and an object's
 * hashCode and equals (a list's change as it changes) must not decide which entry it is.
 */
class JHashtable {
	/**
	 * 101 buckets to start; each rehash takes n to 2n+1, giving 203 and then 407.
	 */
	private HashtableEntry[] buckets = new HashtableEntry[101];
	private int count;

	private int indexOf(Object key) {
		// Masking the sign bit keeps the index non-negative; a null key hashes to bucket 0 and is
		// stored like any other.
		return (System.identityHashCode(key) & 0x7fffffff) % buckets.length;
	}

	synchronized Object get(Object key) {
		for (HashtableEntry e = buckets[indexOf(key)]; e != null; e = e.next) {
			// Compared with ==, not equals, so two equal lists stay two separate entries.
			if (e.key == key) return e.value;
		}
		return null;
	}

	synchronized Object put(Object key, Object value) {
		int i = indexOf(key);
		for (HashtableEntry e = buckets[i]; e != null; e = e.next) {
			if (e.key == key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// Grows before adding once count reaches three quarters: at 75 entries of 101 (101*3/4 =
		// 75).
		if (count >= buckets.length * 3 / 4) {
			rehash();
			// The index depends on the table length, so it is taken again after growing.
			i = indexOf(key);
		}
		HashtableEntry e = new HashtableEntry();
		e.key = key;
		e.value = value;
		e.next = buckets[i];
		buckets[i] = e;
		count++;
		return null;
	}

	synchronized Object remove(Object key) {
		int i = indexOf(key);
		for (HashtableEntry e = buckets[i], prev = null; e != null; prev = e, e = e.next) {
			if (e.key == key) {
				if (prev == null) buckets[i] = e.next;
				else prev.next = e.next;
				count--;
				return e.value;
			}
		}
		return null;
	}

	synchronized int size() {
		return count;
	}

	/**
	 * Runs only under put's lock.
	 */
	private void rehash() {
		HashtableEntry[] old = buckets;
		buckets = new HashtableEntry[old.length * 2 + 1];
		for (int j = 0; j < old.length; j++) {
			for (HashtableEntry e = old[j]; e != null; ) {
				HashtableEntry next = e.next;
				int i = indexOf(e.key);
				e.next = buckets[i];
				buckets[i] = e;
				e = next;
			}
		}
	}

	/** The values, over a copy of the table, so that entries may leave while it runs. */
	synchronized Enumeration elements() {
		return new HashtableEnumerator(snapshot(), true);
	}

	synchronized Enumeration keys() {
		return new HashtableEnumerator(snapshot(), false);
	}

	/**
	 * Copies the entries, so a later put or remove does not change what an enumeration returns;
	 * the array is exactly count long.
	 */
	private HashtableEntry[] snapshot() {
		HashtableEntry[] copy = new HashtableEntry[count];
		int n = 0;
		for (int j = 0; j < buckets.length; j++) {
			for (HashtableEntry e = buckets[j]; e != null; e = e.next) {
				HashtableEntry c = new HashtableEntry();
				c.key = e.key;
				c.value = e.value;
				copy[n++] = c;
			}
		}
		return copy;
	}
}
