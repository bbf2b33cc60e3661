package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An Enumeration exported as IEnumVARIANT: Next, Skip, Reset and Clone. The elements read so far
 * are kept, so that Reset and Clone can go over them again.
 */
public class EnumerationWrapper implements Enumeration {
	private Enumeration source;
	/**
	 * Shared with clones, so each element is drawn from source once and replayed to all of them.
	 */
	private Vector seen;
	private int position;

	public EnumerationWrapper(Enumeration source) {
		this(source, new Vector(), 0);
	}

	private EnumerationWrapper(Enumeration source, Vector seen, int position) {
		this.source = source;
		this.seen = seen;
		this.position = position;
	}

	public synchronized boolean hasMoreElements() {
		// Seen is locked too, because clones share it but not this object's lock.
		synchronized (seen) {
			return position < seen.size() || source.hasMoreElements();
		}
	}

	public synchronized Object nextElement() {
		synchronized (seen) {
			// Source is advanced only at the end of what was seen; otherwise the kept element is
			// replayed.
			if (position == seen.size()) seen.addElement(source.nextElement());
			return seen.elementAt(position++);
		}
	}

	/** IEnumVARIANT::Next: up to celt elements into values[0], their number into fetched[0]; S_FALSE where fewer than celt. */
	public synchronized void next(int celt, Object[][] values, int[] fetched) throws AutomationException {
		Vector v = new Vector();
		while (v.size() < celt && hasMoreElements()) v.addElement(nextElement());
		// Set even when empty; a celt of zero or less gives an empty array and no S_FALSE.
		values[0] = v.toArray();
		fetched[0] = v.size();
		// Thrown only after the out values are set, so they still go back with S_FALSE.
		if (v.size() < celt) throw new AutomationException(S_FALSE);
	}

	/** IEnumVARIANT::Skip: S_FALSE where fewer than celt elements were left. */
	public synchronized void skip(int celt) throws AutomationException {
		int i = 0;
		for (; i < celt && hasMoreElements(); i++) nextElement();
		if (i < celt) throw new AutomationException(S_FALSE);
	}

	/** The success code that ends an enumeration; the out values are still sent. */
	static final long S_FALSE = 1;

	public synchronized void reset() {
		// Only this enumerator goes back; clones keep their positions and the kept elements stay.
		position = 0;
	}

	/** IEnumVARIANT::Clone: a second enumerator at the same position. */
	public synchronized void _clone(Object[] enumerator) {
		enumerator[0] = new EnumerationWrapper(source, seen, position);
	}
}
