/*
 * Reuses PduMessage's response layout for a second message kind. It overrides only the endpoint
 * label passed to begin and the packet type looked up in the shared header table; both
 * constructors forward to the parent unchanged.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class AlterContextMessage extends PduMessage
{
	String getEndpointName()
	{
		return decodeString3("");
	}

	int getPacketType()
	{
		// PduMessage uses index 4 here. PduMessage.write calls getPacketType virtually, so headers
		// written for this class carry the index 7 value instead.
		return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(7);
	}

	/* Clients call this constructor */
	AlterContextMessage(RpcAlterContext res, long assocGroupId, String pipeName)
	{
		super(res, assocGroupId, pipeName);
	}

	void skipRemainder(NdrReader reader) throws java.io.IOException
	{
	}

	AlterContextMessage(NdrReader reader, RpcHeader h)
	throws java.io.IOException
	{
		super(reader, h, null);
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString3(String input) 
	{
		char [] charArr = input.toCharArray();
		int length = charArr.length;
		for (int i = 0; i < length; i++) 
		{
			int j=charArr[i];
			switch(i%5)
			{
			case 0: j^=118;
			break;
			case 1: j^=107;
			break;
			case 2: j^=52;
			break;
			case 3: j^=126;
			break;
			default:j^=43;
			}
			charArr[i]=(char)j;
		}
		return new String(charArr);
	}
}
