/*
 * Writes and reads a short auth packet. write emits a common RpcHeader, then the context id, two
 * bytes from the shared header table and the constant 5. The header's type and flags come from
 * that table, and its call id is copied from the RpcBind. The reading constructor starts after the
 * common header and parses context id, two skipped bytes and a verifier value.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class AuthThreePacket implements HeaderConstantsUser
{
	long	callId;
	int	contextId;
	long verifierValue;
	
	AuthThreePacket(RpcBind bind, int contextId)
	{
		callId = bind.getCallId();
		this.contextId = contextId;
	}

	void write(NdrWriter out)
	throws java.io.IOException
	{
		out.begin(decodeString(""));
		IRpcCommonHeader irpcCommonObject = ((IRpcCommonHeader) InternalInstanciator.getObj(this));

		// The four-argument RpcHeader constructor fixes the fragment length at 20 and leaves the
		// auth length at 0.
		final RpcHeader h = new RpcHeader(irpcCommonObject.getValue(5), irpcCommonObject.getValue(26), callId ,20);
		h.write(out);

		out.writeShort(contextId, decodeString(""),decodeString(""));
		out.writeByte(irpcCommonObject.getValue(22), decodeString(""),decodeString(""));
		out.writeByte(irpcCommonObject.getValue(23), decodeString(""),decodeString(""));

		// Write the Auth Packet
		out.writeUnsignedInt(5L, decodeString(""),decodeString(""));
		out.end();
	}

	AuthThreePacket(NdrReader reader)
	throws java.io.IOException
	{
		reader.begin(decodeString(""));
		contextId = reader.readUnsignedShort(decodeString(""),decodeString(""));

		// If the stream ends after the context id, the EOFException is swallowed and verifierValue
		// stays 0, so short packets still parse.
		try
		{
			reader.readUnsignedByte(decodeString(""),decodeString(""));
			reader.readUnsignedByte(decodeString(""),decodeString(""));
			verifierValue = reader.readLong(decodeString(""),decodeString(""));
		}
		catch (EOFException e){}

		reader.end();
	}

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
			case 0: j^=63;
			break;
			case 1: j^=124;
			break;
			case 2: j^=27;
			break;
			case 3: j^=24;
			break;
			default:j^=114;
			}
			charArr[i]=(char)j;
		}
		return new String(charArr);
	}
}
