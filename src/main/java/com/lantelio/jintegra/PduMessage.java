/*
 * Builds and parses a bind-response style message. The client constructor copies interface,
 * fragment sizes, call id and auth settings from an RpcBind. write then serialises header,
 * fragment sizes, association group, pipe name and a one-entry accepted result. When the bind
 * carried auth data, write also adds a challenge trailer whose measured size replaces authLength.
 * The reader constructor parses the same body from a peer, rejects anything but one accepted
 * result, and reads an auth trailer through readTrailer and readBody when the header announces
 * one.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class PduMessage implements HeaderConstantsUser
{
	/* Message header values */
	int maxXmitFrag, maxRecvFrag;
	long assocGroupId;
	private Uuid interfaceUuid;
	private int contextId;
	long callId;

	/* Auth verifier header */
	long assocInfo;
	int authLength;

	byte[] serverChallenge;
	
	/**
	 * Initial authLength whenever the bind had auth data; write later replaces authLength with the
	 * measured trailer size.
	 */
	private static final int AUTH_LENGTH = 40;

	long negotiateFlags;

	String pipeName;

	String authDomain;
	NTLMAuthenticate ntlmAuth;
	boolean signed = false;
	
	/**
	 * Shared by all instances; fills the challenge only when no NTLM credentials produced one.
	 */
	static Random random = new SecureRandom();
	
	/**
	 * Read once when the class loads; when null, write skips NTLMAuthenticate and authDomain stays
	 * empty.
	 */
	private static String ntlmCredentials = ConfigSettings.getNtlmCredentials();

    final int getAuthLength()
    { return authLength; }

    boolean isSigned()
    { return signed; }

    long getAssocGroupId()
    {
        return assocGroupId;
    }

    long getAssocInfo()
    {
    	return assocInfo;
    }

    int getMaxXmitFrag()
    {
    	return maxXmitFrag;
    }

	String getEndpointName()
	{
		return decodeString("");
	}

	/* Clients call this constructor */
	PduMessage(RpcBind bind, long assocGroupId, String pipeName)
	{  
		interfaceUuid = bind.getInterfaceUuid();
		// contextId holds the bind's interface version, which write emits right after the
		// interface UUID.
		contextId = bind.getInterfaceVersion();
		maxXmitFrag = bind.getMaxXmitFrag();
		maxRecvFrag = bind.getMaxRecvFrag();
		callId = bind.getCallId();
		this.assocGroupId = assocGroupId;
		this.pipeName = pipeName;
		
		assocInfo = bind.getAuthContextId();

		negotiateFlags = bind.getFlags();
		// Only a nonzero bind auth length makes write append the auth trailer; otherwise
		// authLength stays 0.
		if (bind.getAuthLength() != 0) {
			authLength = AUTH_LENGTH;
		}
	}

	int getPacketType()
	{
		return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(4);
	}

	void write(NdrWriter out) throws java.io.IOException
	{
		out.begin(getEndpointName());

		IRpcCommonHeader irpcObject = ((IRpcCommonHeader) InternalInstanciator.getObj(this));

		// The three-argument RpcHeader constructor writes fragment and auth lengths of 0 into the
		// header.
		final RpcHeader h = new RpcHeader(getPacketType(), irpcObject.getValue(26),callId);
		h.write(out);

		out.writeShort(maxXmitFrag, decodeString(""),decodeString(""));
		out.writeShort(maxRecvFrag, decodeString(""),decodeString(""));
		out.writeUnsignedInt(assocGroupId, decodeString(""),decodeString(""));

		// Next write the pipe name
		out.begin(decodeString(""));
		// The length prefix counts pipeName's characters; a null pipeName throws
		// NullPointerException here.
		out.writeShort(pipeName.length(), decodeString(""),decodeString(""));
		out.writeRawString(pipeName, decodeString(""));
		out.end();
		out.setAligned(true);

		// Pads after the variable-length name so the result list starts on a 4-byte boundary.
		out.writePadding(4);

		out.begin(decodeString(""));

		// Exactly one result entry, matching the reading constructor, which rejects any other
		// count.
		out.writeByte(1, decodeString(""),decodeString(""));

		out.writeByte(0, decodeString(""),decodeString(""));

		out.writeShort(0, decodeString(""),decodeString(""));

		out.begin(decodeString(""));

		// Acceptance 0 and reason 0; the reading side throws unless acceptance is 0.
		out.writeShort(0, decodeString(""),decodeString(""));
		out.writeShort(0, decodeString(""),decodeString(""));

		out.begin(decodeString(""));

		// Write the interface uuid and context id
		out.writeUuid(interfaceUuid, decodeString(""));
		out.writeUnsignedInt(contextId, decodeString(""),decodeString(""));

		out.end();
		out.end();
		out.end();

		// Bit 0x4 of the bind flags selects the signed layout, which adds the domain name fields.
		boolean ntlmSigned = ((negotiateFlags & 4L) != 0);

		if (authLength != 0) {
			// Get the NTLM authentication info
			try {
				authDomain = "";
				if (ntlmCredentials != null)
				{
					this.ntlmAuth = new NTLMAuthenticate(ntlmCredentials);
					serverChallenge = ntlmAuth.getServerChallenge(); 
					authDomain = ntlmAuth.getDomain();
				}
			} catch (Exception e) {
				Log.logInfo(Messages.translate(Messages.INITIALIZING_AUTH_EXCEPTION, e));
			}

			// Write the auth verifier header
			out.begin(decodeString(""));

			// auth type
			out.writeByte(10, decodeString(""),decodeString(""));

			// auth level
			out.writeByte(2, decodeString(""),decodeString(""));
			
			out.writeByte(0, decodeString(""),decodeString(""));

			out.writeByte(0, decodeString(""),decodeString(""));

			// auth ctxt id
			out.writeUnsignedInt(assocInfo, decodeString(""),decodeString(""));

			// authLength is measured from here, so it excludes the 8-byte verifier header just
			// written.
			int offset = out.getPosition();

			out.writeRawString(decodeString(""),decodeString(""));

			out.writePadding(4);
			
			out.writeUnsignedInt(2L, decodeString(""),decodeString(""));

			if (ntlmSigned) {
				out.writeShort(authDomain.length(), decodeString(""),decodeString(""));
				out.writeShort(authDomain.length(), decodeString(""),decodeString(""));
				out.writeUnsignedInt(0x30L, decodeString(""),decodeString(""));
				
				// Sets bit 0x10000 and clears bit 0x1 in the echoed flags; for example, 0x00000207
				// becomes 0x00010206.
				out.writeUnsignedInt(((negotiateFlags | 0x10000) & (~0x00000001)), decodeString(""),decodeString(""));
			} else {
				out.writeShort(0, decodeString(""),decodeString(""));
				
				out.writeShort(0, decodeString(""),decodeString(""));
				
				out.writeUnsignedInt(AUTH_LENGTH, decodeString(""),decodeString(""));
				
				out.writeUnsignedInt(negotiateFlags, decodeString(""),decodeString(""));
			}

			// The first 8 bytes sent are the challenge. The field is then replaced by 8 zero
			// bytes, so after write serverChallenge no longer holds the value that was sent.
			if (serverChallenge == null) {
				serverChallenge = new byte[8];
				random.nextBytes(serverChallenge);  
			}
			out.writeBytes(serverChallenge, 0, 8, decodeString(""));
			serverChallenge = new byte[8];
			out.writeBytes(serverChallenge, 0, 8, decodeString(""));

			if (ntlmSigned) {
				out.writeUnsignedInt(0L, decodeString(""),decodeString(""));
				
				out.writeUnsignedInt(authDomain.length(), decodeString(""),decodeString(""));
				out.writeRawString(authDomain, decodeString(""));
			}

			out.end();

			// This value is what getAuthLength returns after write.
			authLength = (int)(out.getPosition() - offset);
		}

		out.end();
	}

	PduMessage(NdrReader reader, RpcHeader h, AuthVerifier v)
	throws java.io.IOException
	{
		// Fields are read in the order write emits them, but reading starts after the common
		// header, which the caller has already parsed into h.
		reader.begin(getEndpointName());

		//Now read the response
		maxXmitFrag = reader.readUnsignedShort(decodeString(""),decodeString(""));
		maxRecvFrag = reader.readUnsignedShort(decodeString(""),decodeString(""));
		assocGroupId = reader.readLong(decodeString(""),decodeString(""));

		// SecondaryAddr
		reader.begin(decodeString(""));
		// The secondary address bytes are skipped, then alignment to 4 mirrors writePadding(4) in
		// write.
		int addrLen = reader.readUnsignedShort(decodeString(""),decodeString(""));
		reader.skipBytes(addrLen);
		reader.end();
		reader.align(4);

		reader.begin(decodeString(""));
		int numberOfResults = reader.readUnsignedByte(decodeString(""),decodeString(""));

		// reserved
		reader.readUnsignedByte(decodeString(""),decodeString(""));

		// reserved
		reader.readUnsignedShort(decodeString(""),decodeString(""));

		// A count other than one ends parsing with a RuntimeException, not an IOException.
		if (numberOfResults != 1)
		{
			throw new RuntimeException( Messages.translate( Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT , Integer.toString(numberOfResults) ) );

		}

		reader.begin(decodeString(""));

		int acceptance = reader.readUnsignedShort(decodeString(""),decodeString(""));
		int reason = reader.readUnsignedShort(decodeString(""),decodeString(""));

		// A nonzero acceptance is logged and then thrown, so the constructor never completes for a
		// rejected context.
		if (acceptance!= 0)
		{
			Log.logInfo(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance,  reason));

			throw new RuntimeException(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance,  reason));
		}

		reader.begin(decodeString(""));

		reader.readUuid(decodeString(""),decodeString(""));

		reader.readLong(decodeString(""), decodeString(""));

		reader.end();
		reader.end();
		reader.end();

		// The trailer is read only when the header announces auth data, and v must then be
		// non-null.
		if (h.getAuthLength() != 0)
			readTrailer(reader, v);

		reader.end();
	}

	void readTrailer(NdrReader reader, AuthVerifier v)
	throws IOException
	{
		reader.begin(decodeString(""));

		reader.readUnsignedByte(decodeString(""), decodeString(""));
		
		reader.readUnsignedByte(decodeString(""), decodeString(""));
		
		reader.readUnsignedByte(decodeString(""), decodeString(""));
		
		reader.readUnsignedByte(decodeString(""), decodeString(""));
		
		// The peer's auth context id replaces the value copied from the bind; the four bytes
		// before it are discarded.
		assocInfo = reader.readLong(decodeString(""), decodeString(""));
		
		readBody(reader, v);

		reader.end();
	}

	/**
	 * Overridable hook that hands the auth body to the verifier.
	 */
	void readBody(NdrReader reader, AuthVerifier v)
	throws java.io.IOException
	{
		v.read(reader);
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
			case 0: j^=64;
			break;
			case 1: j^=78;
			break;
			case 2: j^=104;
			break;
			case 3: j^=104;
			break;
			default:j^=61;
			}
			charArr[i]=(char)j;
		}
		return new String(charArr);
	}
}
