/*
 * Carries two lists of 64-bit ids, one of additions and one of deletions, with a set id (the
 * cookie) and a sequence number, and moves them through NDR streams. writeParams and readBody use
 * the same layout: id, sequence, the two counts, then each list as two 32-bit values followed by
 * its elements. readParams reads back a reply of id, flags and result code. writeRelease writes a
 * shorter message that holds a cookie supplied by the caller.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class ChangeSet extends Rpc {

	/**
	 * Holds Long elements only, because writeParams casts each element to Long.
	 */
	Vector addIds;

	Vector delIds;

	long setId;

	/**
	 * Written as a short and read back as an unsigned short, so only values 0 to 65535 survive a
	 * round trip.
	 */
	int seq;

	/**
	 * Set only by readParams.
	 */
	long hresult;

	int flags;

	public Vector getAdd() {
		return addIds;
	}

	public Vector getDel() {
		return delIds;
	}

	long getCookie() {
		return setId;
	}

	void setCookie(long cookie) {
		setId = cookie;
	}

	/**
	 * The given vectors are stored as they are, so later changes to them show up in what
	 * writeParams sends.
	 */
	ChangeSet(Vector addIds, Vector delIds, long cookie, int seq) {
		super();
		this.addIds = addIds;
		this.delIds = delIds;
		setId = cookie;
		this.seq = seq;
	}

	/**
	 * Starts with empty lists, so getAdd and getDel are non-null before readBody runs.
	 */
	ChangeSet() {
		super();
		addIds = new Vector();
		delIds = new Vector();
	}

	String getOperationName() {
		return decrypt("");
	}

	void readBody(NdrReader reader) throws IOException {
		reader.setAligned(true);
		reader.begin(decrypt(""));
		// Fresh lists replace any earlier contents rather than appending to them.
		addIds = new Vector();
		delIds = new Vector();

		setId = reader.readAlignedHyper(decrypt(""), decrypt(""));

		seq = reader.readUnsignedShort(decrypt(""), decrypt(""));
		// Both counts are read before either list, and they set the loop bounds below; a count of
		// 0 skips the loop, but its begin and end still run.
		int nadd = reader.readUnsignedShort(decrypt(""), decrypt(""));
		int ndel = reader.readUnsignedShort(decrypt(""), decrypt(""));
		// These two 32-bit values are discarded; writeParams puts a referent id and the list size
		// in these positions.
		reader.readLong(decrypt(""), decrypt(""));
		reader.readLong(decrypt(""), decrypt(""));
		reader.begin(decrypt(""));
		for (int i = 0; i < nadd; i++) {
			long id = reader.readAlignedHyper(decrypt(""), decrypt(""));
			addIds.addElement(new Long(id));
		}
		reader.end();

		reader.readLong(decrypt(""), decrypt(""));
		reader.readLong(decrypt(""), decrypt(""));
		reader.begin(decrypt(""));
		// Deletions sit two levels deep, and the two ends below close both levels.
		reader.begin(decrypt(""));
		for (int i = 0; i < ndel; i++) {
			long id = reader.readAlignedHyper(decrypt(""), decrypt(""));
			delIds.addElement(new Long(id));
		}
		reader.end();
		reader.end();
	}

	void writeParams(NdrWriter writer) throws IOException {
		writer.begin(decrypt("")); 
		writer.writeAlignedLong(setId, decrypt(""), decrypt("")); 
		writer.writeShort(seq, decrypt(""), decrypt("")); 
		writer.writeShort(addIds.size(), decrypt(""), decrypt("")); 
		writer.writeShort(delIds.size(), decrypt(""), decrypt("")); 
		// Each list is preceded by a new referent id from the writer and then its own size.
		writer.writeUnsignedInt(writer.nextReferentId(), decrypt(""), decrypt("")); 
		writer.writeUnsignedInt(addIds.size(), decrypt(""), decrypt(""));
		writer.begin(decrypt("")); 
		Enumeration elements = addIds.elements();
		while (elements.hasMoreElements())
			writer.writeAlignedLong(((Long) elements.nextElement()).longValue(), decrypt(""), decrypt("")); 
		writer.end();

		writer.writeUnsignedInt(writer.nextReferentId(), decrypt(""), decrypt("")); 
		writer.writeUnsignedInt(delIds.size(), decrypt(""), decrypt(""));
		writer.begin(decrypt("")); 
		elements = delIds.elements();
		while (elements.hasMoreElements())
			writer.writeAlignedLong(((Long) elements.nextElement()).longValue(), decrypt(""), decrypt("")); 
		writer.end();
		writer.end();
	}

	void readParams(NdrReader reader) throws IOException {
		reader.begin(decrypt(""));
		// Overwrites the cookie with the replied value, so getCookie returns the reply's id
		// afterwards.
		this.setId = reader.readAlignedHyper(decrypt(""), decrypt(""));
		flags = reader.readUnsignedShort(decrypt(""), decrypt(""));
		hresult = reader.readLong(decrypt(""), decrypt(""));
		reader.end();

	}

	void writeRelease(NdrWriter writer, long cookie) throws IOException {
		writer.begin(decrypt("")); 
		writer.writeAlignedLong(setId, decrypt(""), decrypt("")); 
		// The field setId goes first, followed by a zero short; the cookie parameter comes last as
		// an unsigned int.
		writer.writeShort(0, decrypt(""), decrypt("")); 
		writer.writeUnsignedInt(cookie, decrypt(""), decrypt("")); 
		writer.end();
	}

	int getOpnum() {
		return 2;
	}

	// XOR-decodes an embedded string
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 5;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
