/*
 * Holds one authentication message in either direction. The reading constructor parses an incoming
 * message of type 3, keeping the domain, user, workstation and the LM and NT response bytes. The
 * other constructor, together with writeTo, produces an outgoing message whose body the
 * AuthVerifier target writes. writeTo stores in length how many bytes the target wrote, so
 * getLength is meaningful only after writeTo.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class SpduMessage implements HeaderConstantsUser {
	AuthVerifier target;
	long authContextId;
	int length;
	byte[] lmResponse;
	byte[] ntResponse;
	String domain;
	String user;
	String workstation;

	int getLength() {
		return length;
	}
	SpduMessage(AuthVerifier target, long authContextId) {
		this.target = target;
		this.authContextId = authContextId;
	}
	SpduMessage(NdrReader reader, RpcHeader header) throws IOException {
		reader.begin(decodeString(""));
		reader.readBytes(new byte[4], decodeString(""));

		// These four bytes and the 32-bit id line up with the four byte fields and authContextId
		// that writeTo emits; here they are read and discarded.
		reader.begin(decodeString(""));
		reader.readByte(decodeString(""), decodeString(""));
		reader.readByte(decodeString(""), decodeString(""));
		reader.readByte(decodeString(""), decodeString(""));
		reader.readByte(decodeString(""), decodeString(""));
		reader.readLong(decodeString(""), decodeString(""));
		reader.begin(decodeString(""));

		reader.readBytes(new byte[8], decodeString(""));
		long messageType = reader.readLong(decodeString(""), decodeString(""));
		// Any other type logs a warning and leaves every parsed field null.
		if (messageType != 3) {
			Log.logWarning(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(messageType)));
			return;
		}

		int lmResponseLength = reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readLong(decodeString(""), decodeString(""));
		int ntResponseLength = reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readLong(decodeString(""), decodeString(""));
		int domainMaxCnt = reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readUnsignedShort(decodeString(""), decodeString(""));
		long domainOffset = reader.readLong(decodeString(""), decodeString(""));
		int userMaxCnt = reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readLong(decodeString(""), decodeString(""));
		int workstationLength = reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readUnsignedShort(decodeString(""), decodeString(""));
		reader.readLong(decodeString(""), decodeString(""));
		// The 8 signature bytes, the 4-byte type and five 8-byte descriptors (two shorts and a
		// 32-bit offset each) end at offset 52. A domain offset of 52 therefore means the string
		// data starts right after them, with no session-key descriptor or flags field.
		boolean noKeyExch = (domainOffset == 52);
		if (noKeyExch)
			Log.log(3, decodeString(""));
		int sessionKeyLength;
		long ntlmFlags = 0;
		boolean useOem = true;
		sessionKeyLength = 0;
		// Without a flags field, useOem stays true and ntlmFlags stays 0, so strings are read one
		// byte per char and the extra 8-byte field is not read.
		if(!noKeyExch) {
			sessionKeyLength = reader.readUnsignedShort(decodeString(""), decodeString(""));
			reader.readUnsignedShort(decodeString(""), decodeString(""));
			reader.readLong(decodeString(""), decodeString(""));
			ntlmFlags = reader.readLong(decodeString(""), decodeString(""));

			// bit 0 of the flags selects the counted string form
			useOem = ((ntlmFlags & 1) == 0);
		}
		// an extra 8-byte field is present when this flag is set
		if((ntlmFlags & 0x2000000L) != 0) {
			reader.readFixedString(8, decodeString(""));
		}
		// In the wide form each char takes two bytes, so a count of 12 bytes reads 6 chars.
		domain = useOem ? reader.readFixedString(domainMaxCnt, decodeString("")) :
			reader.readWideFixedString(decodeString(""), domainMaxCnt/2);
		user = useOem ? reader.readFixedString(userMaxCnt, decodeString("")) :
			reader.readWideFixedString(decodeString(""), userMaxCnt/2);
		workstation = useOem ? reader.readFixedString(workstationLength, decodeString("")) :
			reader.readWideFixedString(decodeString(""), workstationLength/2);
		
		// The response blobs follow the strings in declared order. The session key bytes are read
		// only to move the reader past them.
		lmResponse = readCountedBytes(reader, lmResponseLength, decodeString(""));

		ntResponse = readCountedBytes(reader, ntResponseLength, decodeString(""));

		if(!noKeyExch)
			readCountedBytes(reader, sessionKeyLength, decodeString(""));
			
		reader.end();
		reader.end();
		reader.end();
	}
	final void writeTo(NdrWriter writer) throws IOException {
		writer.begin(decodeString(""));
		IRpcCommonHeader constants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		new RpcHeader(constants.getValue(8), 0, 0L).write(writer);
		// Eight zero bytes, then four fixed byte fields and authContextId, come before the body
		// that target writes.
		writer.writeBytes(new byte[8], 0, 8, decodeString(""));
		writer.begin(decodeString(""));
		writer.writeByteField(10, decodeString(""), decodeString(""));
		writer.writeByteField(2, decodeString(""), decodeString(""));
		writer.writeByteField(0, decodeString(""), decodeString(""));
		writer.writeByteField(0, decodeString(""), decodeString(""));
		writer.writeUnsignedInt(authContextId, decodeString(""), decodeString(""));
		// The position is taken just before target writes, so length counts only the target's
		// bytes and not the header or prefix.
		int position = writer.getPosition();
		this.target.writeTo(writer);
		length = writer.getPosition() - position;
		writer.end();
		writer.end();
	}
	// reads count bytes in pieces so that storage grows only as data actually arrives
	private static byte[] readCountedBytes(NdrReader reader, int count, String name) throws IOException {
		if (count < 0)
			throw new IOException("Invalid byte count: " + count);
		// With a count of 10000 the chunk is 4096 bytes: two full reads reuse chunk, then a new
		// 1808-byte array takes the rest. A count of 0 skips the loop and returns an empty array.
		int chunkSize = Math.min(count, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = count;
		while (remaining > 0) {
			int n = Math.min(remaining, chunkSize);
			byte[] part = (n == chunk.length) ? chunk : new byte[n];
			reader.readBytes(part, name);
			out.write(part, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	private static String decodeString(String s) {
		char[] secretChars = s.toCharArray();
		int length = secretChars.length;
		for(int i = 0; i < length; i++) {
			switch(i % 5) {
			case 0: {
				secretChars[i] = (char)(secretChars[i] ^ 0x3d);
				break;
			}
			case 1: {
				secretChars[i] = (char)(secretChars[i] ^ 0x31);
				break;
			}
			case 2: {
				secretChars[i] = (char)(secretChars[i] ^ 0x04);
				break;
			}
			case 3: {
				secretChars[i] = (char)(secretChars[i] ^ 0x4c);
				break;
			}
			default: {
				secretChars[i] = (char)(secretChars[i] ^ 0x3a);
			}
			}
		}
		return new String(secretChars);
	}
}
