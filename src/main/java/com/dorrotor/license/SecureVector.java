package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

class SecureVector
{
	private Vector items = null;

	/**
	 * Constructs an empty vector so that its internal data array
	 * has size <code>10</code> and its standard capacity increment is
	 * zero.
	 */
	protected SecureVector() {
		items = new Vector();
	}

	/**
	 * Constructs an empty vector with the specified initial capacity and
	 * with its capacity increment equal to zero.
	 *
	 * @param   initialCapacity   the initial capacity of the vector.
	 * @exception IllegalArgumentException if the specified initial capacity
	 *            is negative
	 */
	protected SecureVector(int initialCapacity) {
		items = new Vector(initialCapacity);
	}

	/**
	 * Constructs an empty vector with the specified initial capacity and
	 * capacity increment.
	 *
	 * @param   initialCapacity     the initial capacity of the vector.
	 * @param   capacityIncrement   the amount by which the capacity is
	 *                              increased when the vector overflows.
	 * @exception IllegalArgumentException if the specified initial capacity
	 *            is negative
	 */
	protected SecureVector(int initialCapacity, int capacityIncrement) {
		items = new Vector(initialCapacity, capacityIncrement);
	}
	
	protected int countElements(Object c) {
		checkType(c);
		return items.size();
	}
	
	protected boolean isEmpty(Object c) {
		checkType(c);
		return items.isEmpty();
	}
	
	protected Enumeration elements(Object c) {
		checkType(c);
		return items.elements();
	}
	
	protected Object elementAt(Object c,int index) {
		checkType(c);
		return items.elementAt(index);
	}
	
	protected void addElement(Object c, Object element) {
		checkType(c);
		items.addElement(element);
	}
	
	private void checkType(Object c) {
		if (!(c instanceof LicenseLoader)) {
			throw new RuntimeException(decodeString(""));
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 25:i%5 == 1? 116:i%5 == 2? 63:i%5 == 3? 17:59);
return new String(buffer);
}

}
