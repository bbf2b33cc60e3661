/*
 * Asks the remote side to add refCount references to the object identified by uuid, and fails if
 * the reply reports an error. writeParams sends the common header, then a single-entry array
 * holding the uuid, the count and a zero. readParams checks the one result code that comes back.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemAddRef extends Rpc {

	Uuid uuid;

	int refCount;

	RemAddRef(Uuid uuid, int refCount) {
		super();
		this.uuid = uuid;
		this.refCount = refCount;
	}

	String getOperationName() {
		return decrypt("");
	}

	void writeParams(NdrWriter writer) throws IOException {
		writer.begin(decrypt(""));

		writeRequest(writer);

		// Both values are 1, matching the single entry written inside the nested block.
		writer.writeInt(1, decrypt(""), decrypt(""));
		writer.writeUnsignedInt(1L, decrypt(""), decrypt(""));

		writer.begin(decrypt(""));
		// Logged at level 3 before the entry is written.
		Log.log(3, decrypt("") + refCount + decrypt("") + uuid);

		writer.writeUuid(uuid, decrypt(""));
		writer.writeUnsignedInt(refCount, decrypt(""), decrypt(""));
		writer.writeUnsignedInt(0L, decrypt(""), decrypt(""));

		writer.end();
		writer.end();
		
	}

	void readParams(NdrReader reader) throws IOException {
		reader.begin(decrypt(""));

		readResponse(reader);
		// One 32-bit value ahead of the result block is discarded.
		reader.readLong(decrypt(""), decrypt(""));

		reader.begin(decrypt(""));
		long hre = reader.readLong(decrypt(""), decrypt(""));
		// A nonzero code is logged and thrown as an AutomationException carrying that code, so the
		// two ends below run only when the code is zero.
		if (hre != 0) {
			String error = Messages.translate(Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(hre));
			Log.error(error);
			throw new AutomationException(hre);
		}

		reader.end();

		reader.end();
	}

	int getOpnum() {
		return 4;
	}

	// XOR-decodes an embedded string
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 51;
				break;
			case 1:
				key = 115;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
