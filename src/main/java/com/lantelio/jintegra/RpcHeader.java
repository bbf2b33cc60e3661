/*
 * Models the common header that starts each RPC packet. Static helpers peek at fields of received
 * bytes and patch the two length fields in place, while instances are built from explicit values
 * for write or parsed from an NdrReader. The offsets follow the layout write produces: two version
 * bytes, type at 2, flags at 3, four representation bytes from 4, fragment length at 8, auth
 * length at 10 and call id at 12. Version bytes, flag masks and the packet type that omits the
 * call id come from the shared IRpcCommonHeader table.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class RpcHeader implements HeaderConstantsUser
{
	private static final int
	OFFSET_FRAG_LENGTH = 8,
	OFFSET_AUTH_LENGTH = 10,
	OFFSET_CALL_ID = 12,

	OFFSET_FLAGS = 3,
	OFFSET_DREP = 4;

	static boolean isLastFragment(byte[] data)
	throws IOException
	{
		final IRpcCommonHeader c = ((IRpcCommonHeader) InternalInstanciator.getObj(new FragFlagHeaderSource()));
		// Nonzero when the received flags byte shares any bit with the mask at table index 25.
		return (data[OFFSET_FLAGS] & c.getValue(25)) != 0;
	}

	static byte readPacketType(byte[] data)
	throws IOException
	{
		return data[2];
	}

	static int readFragLength(byte[] data, boolean littleEndian)
	throws IOException
	{
		// Only bytes 8 and 9 are wrapped, so NdrReader decodes the 16-bit length in the packet's
		// byte order.
		final ByteArrayInputStream bytes = new ByteArrayInputStream(data, OFFSET_FRAG_LENGTH, 2);
		final NdrReader reader = new NdrReader(littleEndian, bytes, null);
		return reader.readUnsignedShort(null, null);
	}

	static long readCallId(byte[] data, boolean littleEndian)
	throws IOException
	{
		return NdrReader.unpackUnsignedInt(littleEndian, data, OFFSET_CALL_ID);
	}

	/**
	 * Both shorts are encoded into a 4-byte buffer in the given byte order. Bytes 0–1 go to offset
	 * 8 and bytes 2–3 to offset 10, leaving the rest of data untouched.
	 */
	static void writeLengths(byte[] data, int fragLength, int authLength, boolean littleEndian)
	throws IOException
	{
		final NdrWriter writer = new NdrWriter(littleEndian, null);
		writer.writeShort(fragLength, null, null);
		writer.writeShort(authLength, null, null);
		final byte[] rep = writer.getBytes();
		System.arraycopy(rep, 0, data, OFFSET_FRAG_LENGTH, 2);
		System.arraycopy(rep, 2, data, OFFSET_AUTH_LENGTH, 2);
	}

	static boolean isLittleEndian(byte[] data)
	{
		if(data.length < 4)
		{
		}
		// True when the high nibble of byte 4 is nonzero; for example, the 0x10 this class writes
		// gives true.
		return (data[OFFSET_DREP] & 0xF0) != 0;
	}

	int getFragLength()
	{
		return fragLength;
	}


	static boolean hasObjectUuid(byte[] data)
	throws IOException
	{
		final IRpcCommonHeader c = ((IRpcCommonHeader) InternalInstanciator.getObj(new AuthFlagHeaderSource()));
		return (data[OFFSET_FLAGS] & c.getValue(27)) != 0;
	}

	int getAuthLength()
	{
		return authLength;
	}

	int getPacketType()
	{
		return packetType;
	}

	long getCallId()
	{
		return callId;
	}

	/**
	 * Unlike the static variant, which accepts any overlap, this requires every bit of the mask to
	 * be set.
	 */
	boolean hasObjectUuid()
	{

		final IRpcCommonHeader c = ((IRpcCommonHeader) InternalInstanciator.getObj(this));
		return (flags & c.getValue(27)) == c.getValue(27);
	}

	RpcHeader(int p, int f, long callId)
	throws IOException
	{
		// Fragment and auth lengths default to 0 through the five-argument constructor.
		this(p, f, callId, 0, 0);
	}

	RpcHeader(int p, int f, long callId, int fragLen)
	throws IOException
	{
		this(p, f, callId, fragLen, 0);
	}

	RpcHeader(int p, int f, long callId, int fragLen, int authLen)
	throws IOException
	{
		packetType = p;
		flags = f;
		fragLength = fragLen;
		authLength = authLen;
		this.callId = callId;
	}

	final void write(NdrWriter out)
	throws IOException
	{
		out.begin(decodeString(""));

		final IRpcCommonHeader c = ((IRpcCommonHeader) InternalInstanciator.getObj(this));

		out.writeByte(c.getValue(22), decodeString(""),decodeString(""));
		out.writeByte(c.getValue(23), decodeString(""),decodeString(""));

		out.writeByte(packetType, decodeString(""),decodeString(""));
		out.writeByte(flags, decodeString(""),decodeString(""));

		out.writeBytes(padding, 0, 4, decodeString("") );

		out.writeShort(fragLength, decodeString(""),decodeString(""));
		out.writeShort(authLength, decodeString(""),decodeString(""));

		// Only the type at table index 8 omits the call id, making that header 12 bytes instead of
		// 16.
		if (packetType != c.getValue(8))
			out.writeUnsignedInt(callId,decodeString(""),decodeString(""));

		out.end();
	}

	RpcHeader(NdrReader reader)
	throws IOException
	{
		reader.begin(decodeString(""));

		// version, minor version
		reader.readUnsignedByte(decodeString(""),decodeString(""));
		reader.readUnsignedByte(decodeString(""),decodeString(""));

		packetType = reader.readUnsignedByte(decodeString(""),decodeString(""));
		flags = reader.readUnsignedByte(decodeString(""),decodeString(""));

		reader.readBytes(padding, decodeString(""));

		fragLength = reader.readUnsignedShort(decodeString(""),decodeString(""));
		authLength = reader.readUnsignedShort(decodeString(""),decodeString(""));

		// The call id is read unconditionally, regardless of packet type.
		callId = reader.readLong(decodeString(""),decodeString(""));

		reader.end();
	}

	/**
	 * Written at OFFSET_DREP; the reading constructor overwrites it with the received bytes.
	 */
	private byte[] padding = {0x10, 0, 0, 0};

	private long	callId;

	private int
	fragLength = 72,
	authLength,
	packetType,
	flags;

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String input) 
	{
		char [] charArr = input.toCharArray();
		int length = charArr.length;
		for (int i = 0; i < length; i++) 
		{
			int j=charArr[i];
			switch(i%5)
			{
			case 0: j^=4;
			break;
			case 1: j^=28;
			break;
			case 2: j^=92;
			break;
			case 3: j^=42;
			break;
			default:j^=126;
			}
			charArr[i]=(char)j;
		}
		return new String(charArr);
	}
}
