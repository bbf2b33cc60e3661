/*
 * Sends a request that carries only the common Rpc header, and decodes a reply holding one object
 * reference. readParams reads a 32-bit pointer value: zero means the reply has no reference, and
 * anything else means a StdObjRef follows and is kept for getRef.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointsResponse extends Rpc {

	StdObjRef ref;

	StdObjRef getRef() {
		return ref;
	}

	String getOperationName() {
		return decrypt("");
	}

	void writeParams(NdrWriter writer) throws IOException {
        writer.begin(decrypt(""));
		writeRequest(writer);
		writer.end();
	}

	void readParams(NdrReader reader) throws IOException {
        reader.begin(decrypt(""));
		readResponse(reader);

		reader.begin(decrypt(""));
		// On a zero pointer it tries to read a result code for the log, falling back to 0 if that
		// read throws. It then raises a RuntimeException, which leaves ref null.
		if (reader.readLong(decrypt(""), decrypt("")) == 0) {
			long hresult = 0;
			try{
			 hresult = reader.readLong(decrypt(""), decrypt(""));
			}catch(IOException e){}
			String error = Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(hresult));
			Log.error(error);
			throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);
		}

		ref = new StdObjRef(false, reader);

		// These two ends close the begins opened at the start of readParams.
		reader.end();

		reader.end();

	}

	int getOpnum() {
		return 7;
	}

	// XOR-decodes an embedded string
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
