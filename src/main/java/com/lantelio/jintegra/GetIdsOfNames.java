/*
 * Remote call with operation number 5, which looks up the numeric id of one member name.
 * writeParams marshals the name as a single-element array, and readParams stores the returned id.
 * A wrong count or a nonzero status sets failed instead of throwing, so callers should check
 * isFailed before using getId.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** Map a method name to a member, id */

class GetIdsOfNames extends Rpc
{
	public String name;
	public int id;
	public boolean failed = false;

	boolean isFailed()
	{
		return failed;
	}
	
	int getId()
	{
		return id;
	}


	void setId(int value)
	{
		id = value;
	}


	String getName()
	{
		return name;
	}


	GetIdsOfNames(String value)
	{
		name = value;
	}


	String getOperationName()
	{
		return decodeString("");
	}


	void writeParams(NdrWriter writer) throws IOException
	{
		writer.begin(decodeString(""));
		{
			writeRequest(writer);
			// After a null UUID, the request gives the name count of 1 and then a referent id for
			// the single name pointer.
			writer.writeUuid(ComConstants.NULL_UUID,decodeString(""));
			writer.writeUnsignedInt(1L,decodeString(""),decodeString(""));

			{
				writer.writeUnsignedInt(writer.nextReferentId(),decodeString(""),decodeString(""));
				// Example: "Foo" becomes "Foo\0", so 4 is written as the maximum count and as the
				// actual count, with an offset of 0 between them. An empty name makes charAt(-1)
				// throw StringIndexOutOfBoundsException.
				String tempString = name;
				// the name is sent null-terminated
				if (name.charAt(name.length()-1)!='\0') tempString = tempString+'\0';
				writer.writeUnsignedInt(tempString.length(),decodeString(""),decodeString(""));
				writer.writeUnsignedInt(0L,decodeString(""),decodeString(""));
				writer.writeUnsignedInt(tempString.length(),decodeString(""),decodeString(""));
				writer.writeWideString(tempString,decodeString(""));
			}
			writer.writeUnsignedInt(1L,decodeString(""),decodeString(""));
			writer.writeUnsignedInt(1033L,decodeString(""),decodeString(""));
		}
		writer.end();
	}


	void readParams(NdrReader reader) throws IOException
	{
		reader.begin(decodeString(""));
		{
			readResponse(reader);
			long actualCount = reader.readLong(decodeString(""),decodeString(""));
			// Exactly one id is expected back; any other count marks failure and returns before
			// the id and status are read, leaving id unchanged.
			if (actualCount != 1)
			{
				Log.logInfo(Messages.translate(Messages.RESPONSE_LENGTH_WAS_NOT_ONE, name, Long.toString(actualCount)));
				failed = true;
				return;
			}
			{
				id = reader.readInt(decodeString(""),decodeString(""));
			}
			long statusCode = reader.readLong(decodeString(""),decodeString(""));
			// A nonzero status also sets failed, although id has already been overwritten with the
			// returned value.
			if (statusCode != 0)
			{
				Log.logInfo(Messages.translate(Messages.RESPONSE_STATUS_NOT_OK, name, Long.toString(statusCode)));
				failed = true;
				return;
			}
			Log.log(3,decodeString("")+name+decodeString("")+id);
		}
	}


	int getOpnum()
	{
		return 5;
	}

	/**
	 * Decode the string by xoring each char with a key that repeats every five chars.
	 * @param encodedString the string to be decoded.
	 * @return the decoded string.
	 */
	private static String decodeString(String encodedString)
	{
		char[] data = encodedString.toCharArray();
		int length = data.length;
		for (int i=0;i<length;i++)
		{
			int key;
			switch (i % length %5)
			{
				case 0: key= 15; break;
				case 1: key= 44; break;
				case 2: key= 13; break;
				case 3: key= 38; break;
				default: key= 32; break;
			}

			data[i] ^= key;
		}
		return new String(data);
	}
}
