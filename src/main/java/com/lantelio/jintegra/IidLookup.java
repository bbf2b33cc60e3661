/*
 * Sends a Uuid after the common request header, then records whether the 32-bit result code in the
 * reply is zero. The caller reads that outcome through getSucceeded after readParams.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class IidLookup extends Rpc {

	Uuid uuid;

	/**
	 * Stays false until readParams has run.
	 */
	boolean succeeded;

	boolean getSucceeded() {
		return succeeded;
	}

	IidLookup(Uuid uuid) {

		this.uuid = uuid;

	}

	String getOperationName() {
		return decrypt("");
	}

	void writeParams(NdrWriter ndrs) throws IOException {

		ndrs.begin(decrypt(""));
		writeRequest(ndrs);

		ndrs.writeUuid(uuid, decrypt(""));
		ndrs.end();
	}

	void readParams(NdrReader reader) throws IOException {
		reader.begin(decrypt(""));
		readResponse(reader);
		long hr = reader.readLong(decrypt(""), decrypt(""));
		// Any nonzero code yields false without throwing, for example 1 or a negative value.
		succeeded = hr == 0;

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
				key = 88;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 113;
				break;
			default:
				key = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
