/*
 * Asks for up to count object references and decodes the reply into two arrays of equal length.
 * writeParams sends the common header and the count. readParams checks the returned count against
 * the requested one, then reads all ids first and all references after them, so ids[i] belongs
 * with refs[i].
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ObjRefArray extends Rpc {

	/**
	 * The requested maximum, used both in the request and as the upper bound on the reply.
	 */
	int count;

	/** The cookies and references of the connections that came back. */
	long[] ids;
	StdObjRef[] refs;

	ObjRefArray(int count) throws IOException {
		super();
		this.count = count;

	}

	String getOperationName() {
		return decrypt("");
	}

	void writeParams(NdrWriter ndrs) throws IOException {
		ndrs.begin(decrypt(""));

		writeRequest(ndrs);

		ndrs.writeUnsignedInt(count, decrypt(""), decrypt("")); // count
		ndrs.end();

	}

	void readParams(NdrReader reader) throws IOException {
		reader.begin(decrypt(""));
		readResponse(reader);

		reader.readLong(decrypt(""), decrypt(""));
		reader.readLong(decrypt(""), decrypt(""));
		long count = reader.readLong(decrypt(""), decrypt(""));
		// With 4 requested, a reply of 5 throws, while 0 gives empty arrays. The MAX_VALUE test
		// keeps the int casts below from overflowing.
		if (count < 0 || count > this.count || count > Integer.MAX_VALUE) {
			throw new IOException("Object reference count " + count + " exceeds requested count " + this.count);
		}
		ids = new long[(int) count];
		refs = new StdObjRef[(int) count];
		for (int i = 0; i < count; i++) {
			// Each id is preceded by one 32-bit value that is discarded.
			reader.readLong(decrypt(""), decrypt(""));
			ids[i] = reader.readLong(decrypt(""), decrypt(""));
		}
		for (int i = 0; i < count; i++) {
			refs[i] = new StdObjRef(false, true, reader);
		}
		// Two trailing 32-bit values are discarded so that the stream ends where end() expects.
		reader.readLong(decrypt(""), decrypt(""));
		reader.readLong(decrypt(""), decrypt(""));

		reader.end();

	}

	int getOpnum() {
		return 3;
	}

	// XOR-decodes an embedded string
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 60;
				break;
			case 1:
				key = 72;
				break;
			case 2:
				key = 12;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 110;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
