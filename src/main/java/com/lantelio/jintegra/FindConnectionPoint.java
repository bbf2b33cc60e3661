/*
 * Request and response for the remote call with operation number 4, which asks an object for the
 * connection point of interface iid. writeParams sends the common request header followed by the
 * UUID. readParams reads the common response header and unmarshals the returned object reference
 * into connectionPoint, which getConnectionPoint then returns.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class FindConnectionPoint extends Rpc
{
	Uuid iid;
	StdObjRef connectionPoint;

	public String getRIIDString()
	{
		return iid+"";
	}


	StdObjRef getConnectionPoint()
	{
		return connectionPoint;
	}


	public void setConnectionPoint(StdObjRef sor)
	{
		connectionPoint = sor;
	}


	FindConnectionPoint(Uuid iid)
	{
		this.iid = iid;
	}


	String getOperationName()
	{
		return decodeString("");
	}


	void writeParams(NdrWriter w) throws IOException
	{
		w.begin(decodeString(""));
		{
			writeRequest(w);
			Log.log(3,decodeString("")+iid);
			w.writeUuid(iid,decodeString(""));
		}
		w.end();
	}


	void readParams(NdrReader reader) throws IOException
	{
		reader.begin(decodeString(""));
		{
			readResponse(reader);
			reader.begin(decodeString(""));
			// A zero referent means no object reference came back. The status after it is read if
			// possible, and 0 is kept if that read fails. The status is logged and a
			// RuntimeException is thrown, leaving connectionPoint unchanged.
			if(reader.readLong(decodeString(""),decodeString("")) == 0L)
			{
				long hresult = 0;
				try
				{
					hresult = reader.readLong(decodeString(""),decodeString(""));
				}
				catch(IOException e) {}
				Log.logInfo(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(hresult)));
				throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
			}
			connectionPoint = new StdObjRef(false,reader);
			reader.end();
		}
		reader.end();
	}


	int getOpnum()
	{
		return 4;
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
				case 0: key= 110; break;
				case 1: key= 99; break;
				case 2: key= 117; break;
				case 3: key= 53; break;
				default: key= 106; break;
			}

			data[i] ^= key;
		}
		return new String(data);
	}
}
