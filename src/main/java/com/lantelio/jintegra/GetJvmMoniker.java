/*
 * Builds a base64 moniker string for an IDispatch object reference that points at this JVM's
 * activator IPID at a given TCP host and port. main takes the host and port from the command line,
 * prints instructions around the moniker, and copies the result to the system clipboard unless
 * ConfigSettings disables this. get returns the moniker alone. Both methods marshal the same
 * reference, so a change to one must be made in the other.
 */
package com.lantelio.jintegra;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;

public class GetJvmMoniker
{
	public static void main(String[] argv)  throws Exception
	{
		// Exactly two arguments are required; a non-numeric port makes the Integer constructor
		// throw NumberFormatException.
		if (argv.length!=2)
		{
			System.out.println(Messages.HOST_NAME_AND_PORT_NUMBER_MISSING);
			return;
		}
		String host = argv[0];
		int port = new Integer(argv[1]);
		DualStringArray dsa = new DualStringArray();
		dsa.addStringBinding(7 /* TCP/IP */,host+""+ port+"");
		dsa.addSecurityBinding(10 /* NTLM */, 0xffff, "");
		dsa.addSecurityBinding(0 /* NONE */, 0, "");
		NdrWriter w = new NdrWriter(true,null);
		// The reference is marshalled with the local OXID, this JVM's id and the activator IPID,
		// and its bytes are then base64-encoded into the moniker.
		StdObjRef.marshal(w, ComConstants.IID_IDISPATCH, 4096L, 0L, OxidResolver.localOxid,
			Jvm.jvmId, ComConstants.ACTIVATOR_IPID, dsa);
		byte [] objref = w.getBytes();
		String moniker = decodeString("")+Base64.encode(objref)+"";
		String message = decodeString("");
		message += decodeString("")+host+decodeString("");
		message += decodeString("")+port+decodeString("");
		message += decodeString("");
		message += decodeString("")+moniker+decodeString("");
		message += decodeString("");
		message += decodeString("");
		System.out.println(message);

		String result = decodeString("")+moniker+decodeString("");
		result += decodeString("");
		if (!ConfigSettings.isClipboardDisabled())
		{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection contents = new StringSelection(result);
			clipboard.setContents(contents, null);
			System.out.println(decodeString(""));
			if (Dispatch.controlFlag==true) System.out.println(decodeString(""));
		} else
		{
			System.out.println(decodeString(""));
		}
		// exit ends the JVM even if threads started by the clipboard access would otherwise keep
		// it running.
		System.exit(0);
	}


public static String get(String host, int port) throws IOException
	{
		DualStringArray dsa = new DualStringArray();
		// Same bindings as in main: host and port, then NTLM and no-authentication security
		// entries.
		dsa.addStringBinding(7,host+""+port+"");
		dsa.addSecurityBinding(10, 0xffff, "");
		dsa.addSecurityBinding(0, 0, "");
		NdrWriter w = new NdrWriter(true,null);
		StdObjRef.marshal(w, ComConstants.IID_IDISPATCH, 4096L, 0L, OxidResolver.localOxid,
			Jvm.jvmId, ComConstants.ACTIVATOR_IPID, dsa);
		byte[] objref = w.getBytes();

		return decodeString("")+Base64.encode(objref)+"";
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
				case 0: key= 102; break;
				case 1: key= 99; break;
				case 2: key= 125; break;
				case 3: key= 116; break;
				default: key= 103; break;
			}

			data[i] ^= key;
		}
		return new String(data);
	}
}
