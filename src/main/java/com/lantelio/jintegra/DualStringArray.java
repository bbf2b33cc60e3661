/*
 * Holds a list of typed string bindings and a list of security bindings (authentication service,
 * authorization service, principal name) in fixed-size arrays, filled by the add methods or read
 * from an NdrReader, and written back with an NdrWriter. A network-address binding also becomes
 * the address that drives equals, hashCode, getHost and getPort, and a port given to setPort may
 * be appended to it. toString caches its text, and both add methods clear that cache. resetCursor
 * and nextNetworkAddress walk the network-address bindings one by one.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class DualStringArray implements Serializable   {

	public String toString() {
		// Builds the text once, with each string binding's type in hex and its value, then each
		// security binding's two services in hex and its principal name.
		if(cachedString != null) return cachedString;
		cachedString = decode(""); 
		for(int i=0; i < stringCount; i++) {
			if(i != 0) cachedString += decode("");
			cachedString += decode("")+Integer.toHexString(
				stringTypes[i])+decode("")+
				stringValues[i]+"";
		}
		cachedString += decode(""); 
		for(int i=0; i < securityCount; i++) {
			if(i != 0) cachedString += decode("");
			cachedString += decode("")+Integer.toHexString(authnServices[i])+
				decode("")+Integer.toHexString(authzServices[i])+
				decode("")+principalNames[i]+
				""; 
		}
		cachedString += "";
		return cachedString;
	}
		
	/**
	 * Identity rests on the address alone, so two arrays with the same address but different
	 * bindings compare equal and hash alike.
	 */
	public boolean equals(Object o) {
		DualStringArray da = (DualStringArray) o;
		if(da == null) return false;
		return address.equals(da.address);
	}

	public int hashCode() {
		return address.hashCode();
	}

	void resetCursor() {
		cursor = -1;
	}

	/**
	 * Scans the whole array rather than stringCount; unused slots keep type 0, so they are
	 * skipped. Once the scan passes the end it returns null. The reader constructor leaves the
	 * cursor on the first address, so without resetCursor the next call starts after it.
	 */
	String nextNetworkAddress() {
		cursor++;
		while(true) {
			if(cursor >= stringValues.length) return null;
			if(stringTypes[cursor] == NETWORK_ADDRESS_TYPE) break;
			cursor++;
		}
		String s = stringValues[cursor];
		int i = s.indexOf("");
		if(i == -1) return s;
		return s.substring(0, i);
	}

	String getAddress() {
		return address;
	}

	String getHost() {
		if(address == null) return null;
		int i = address.indexOf("");
		if(i == -1) return address;
		return address.substring(0, i);
	}

	/**
	 * A port of -1 means unset; the port is appended only when an address exists, the lookup finds
	 * no match and the port is set.
	 */
	void setPort(int port) {
		this.port = port;
		if(address == null) return;
		if(address.indexOf("") == -1)
			if(this.port != -1) address += "" + this.port + "";
	}

	/**
	 * Falls back to the stored port when the address has no match, and throws if that port is
	 * still -1.
	 */
	int getPort() {
		int i = address.indexOf("");
		if(i == -1) {
			if(port == -1)
				throw new RuntimeException(decode("")+this);
			return port;
		}
		int j = address.indexOf("");
		return Integer.parseInt(address.substring(i+1, j));
	}
	static final int PRINCIPAL_TYPE = 0x8;
	static final int NETWORK_ADDRESS_TYPE = 0x7;
	static final int SEC_PACKAGE_ID = 0xe;
	static final int CLIENT_TYPE = 0xc;
	DualStringArray() {
		cursor = -1;
		port = -1;
		stringTypes = new int[MAX_BINDINGS];
		stringValues = new String[MAX_BINDINGS];
		authnServices = new int[MAX_BINDINGS];
		authzServices = new int[MAX_BINDINGS];
		principalNames = new String[MAX_BINDINGS];
	}

	void addSecurityBinding(int authnService, int authzService, String name) {
		cachedString = null;
		authnServices[securityCount] = authnService;
		authzServices[securityCount] = authzService;
		principalNames[securityCount++] = name;
	}

	void addStringBinding(int type, String s) {
		cachedString = null;
		// Here every network-address binding replaces the address, while the reader keeps only the
		// first.
		if(type == NETWORK_ADDRESS_TYPE) {
			address = s;
			if(address.indexOf("") == -1)
				if(port != -1) address += "" + port + "";
		}
		stringTypes[stringCount] = type;
		stringValues[stringCount++] = s;
	}

	DualStringArray(NdrReader r) throws IOException {
		int stringArrayLen, securityArrayLen;
		cursor = -1;
		port = -1;
		stringTypes = new int[MAX_BINDINGS];
		stringValues = new String[MAX_BINDINGS];
		authnServices = new int[MAX_BINDINGS];
		authzServices = new int[MAX_BINDINGS];
		principalNames = new String[MAX_BINDINGS];
		r.begin(decode(""));
		securityArrayLen = r.readUnsignedShort(decode(""), decode(""));
		stringArrayLen = r.readUnsignedShort(decode(""), decode(""));
		// The end positions come from the two header counts, in 2-byte units. For example, a count
		// of 10 read at position 4 gives 4 + 20 - 3 = 21, so entries are read while the position
		// is below 19.
		int stringEndIndex = r.getPosition() + stringArrayLen*2 - 3;
		int securityEndIndex = r.getPosition() + securityArrayLen*2 - 2;
		while(r.getPosition() < stringEndIndex-2) {
			r.begin(decode(""));
			stringTypes[stringCount] = r.readUnsignedShort(decode(""), decode(""));
			stringValues[stringCount] = r.readWideStringZ(decode(""));
			if(stringTypes[stringCount] == NETWORK_ADDRESS_TYPE && address == null) {
				cursor = stringCount;
				address = stringValues[stringCount];
				if(address.indexOf("") == -1)
					if(port != -1) address += "" + port + "";
			}
			// The count is checked after storing, so at most 254 entries fit before this throws.
			if(++stringCount == MAX_BINDINGS) throw new RuntimeException(Messages.TOO_MANY_STRING_BINDINGS);
			r.end();
		}
		// Consumes the short that ends the string list; the write method emits a zero there.
		r.readUnsignedShort(decode(""), decode(""));

		while(r.getPosition() < securityEndIndex-2) {
			r.begin(decode(""));
			authnServices[securityCount] = r.readUnsignedShort(decode(""), decode(""));
			authzServices[securityCount] = r.readUnsignedShort(decode(""), decode(""));
			principalNames[securityCount] = r.readWideStringZ(decode(""));
			if(++securityCount == MAX_BINDINGS) throw new RuntimeException(Messages.TOO_MANY_SECURITY_BINDINGS);
			r.end();
		}
		r.readUnsignedShort(decode(""), decode(""));
		r.end();
	}

	/**
	 * Adds 1 + chars + 1 per string binding and 2 + chars + 1 per security binding. One binding
	 * "host" and no security bindings gives 4 + 6 = 10.
	 */
	int byteLength() {
		int length = 4;
		for(int i=0; i < stringCount; i++) {
			length += 1 +
			stringValues[i].length() + 1;
		}
		for(int i=0; i < securityCount; i++) {
			length += 2 + principalNames[i].length() + 1;
		}
		return length;
	}

	private int stringBindingsLength() {
		int length = 0;
		for(int i=0; i < stringCount; i++) {
			length += 1 +
			stringValues[i].length() + 1;
		}
		return ++length;
	}

	void write(NdrWriter w) throws IOException {
		w.begin(decode(""));
		// With no string bindings, a single zero long replaces the whole structure and any
		// security bindings are dropped.
		if(stringCount == 0) {
			w.writeLong(0L, decode(""), decode(""));
			w.end();
			return;
		}
		w.writeShort(byteLength()-2, decode(""), decode(""));
		w.writeShort(stringBindingsLength(), decode(""), decode(""));
		for(int i=0; i < stringCount; i++) {
			w.begin(decode(""));
			w.writeShort(stringTypes[i], decode(""), decode(""));
			w.writeWideString(stringValues[i]+"", decode(""));
			w.end();
		}
		w.writeShort(0, decode(""), decode(""));
		for(int i=0; i < securityCount; i++) {
			w.begin(decode(""));
			w.writeShort(authnServices[i], decode(""), decode(""));
			w.writeShort(authzServices[i], decode(""), decode(""));
			w.writeWideString(principalNames[i]+"", decode(""));
			w.end();
		}
		w.writeShort(0, decode(""), decode(""));
		w.end();
	}
	/**
	 * Fixed capacity of every binding array.
	 */
	private final static int MAX_BINDINGS = 0xff;
	static final int SERVER_TYPE = 0xd;
	static final int RESERVED_FLAG = 4;
	static final int BIT_MASK = 0x1f;
	final static int MAX_UNSIGNED_SHORT = 0xffff;
	private int port;
	final static int DECIMAL_RADIX = 10;
	private String cachedString;
	/**
	 * -1 places the cursor before the first slot.
	 */
	private int cursor;
	private int stringCount;
	private int[] stringTypes;
	private String[] stringValues;
	private int securityCount;
	private int[] authnServices;
	private int[] authzServices;
	private String[] principalNames;
	private String address;

    static final int ENDPOINT_TYPE = 0x12;

	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice
	 * returns the input.
	 */
	private static String decode(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for(int i=0; i < l; i++) {
			switch(i%5) {
			case 0 : c[i] ^= 'q'; break;
			case 1 : c[i] ^= '/'; break;
			case 2 : c[i] ^= '+'; break;
			case 3 : c[i] ^= '_'; break;
			default: c[i] ^= '\t'; break;
			}
		}
		return new String(c);
	}
}
