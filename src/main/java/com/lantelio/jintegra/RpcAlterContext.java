/*
 * Subclass of RpcBind that keeps its body layout for parsing and writing and changes only the
 * header packet type, the section name and the auth bytes. Parsing uses the NdrReader constructor,
 * which takes an already read header. Writing uses the inherited write, which calls the
 * writeHeader override below.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContext extends RpcBind
{
	String getName()
	{
		return decodeAlterString("");
	}
	
	void writeHeader(final NdrWriter ndrWriter, final long callId) throws IOException {
        final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The packet type is entry 6 of the common header object, where RpcBind uses entry 3; the
        // other arguments match RpcBind.
        final RpcHeader rpcHeader = new RpcHeader(hdr.getValue(6), 0, callId);
        rpcHeader.write(ndrWriter);
    }
	
	RpcAlterContext(final Uuid uuid, final int interfaceVersion, final ConnectionContext connectionContext) {
        super(uuid, interfaceVersion, connectionContext, null);
    }
	
	/**
	 * Does not call readHeader or check the packet type, so the caller must already have consumed
	 * the header and must pass it in.
	 */
	RpcAlterContext(final NdrReader ndrReader, final RpcHeader rpcHeader) throws IOException {
        ndrReader.begin(this.getName());
        this.readBody(ndrReader, rpcHeader);
        ndrReader.end();
    }
	
	void writeAuth(final NdrWriter ndrWriter) throws IOException {
        ndrWriter.begin(decodeAlterString(""));
        // authLength becomes the bytes between this offset and the end: a raw string, a byte, an
        // unsigned int and 52 bytes, all zero except index 40, which is 23.
        int offset = ndrWriter.getPosition();
        ndrWriter.writeRawString(decodeAlterString(""), decodeAlterString(""));
        ndrWriter.writeByte(0, decodeAlterString(""), decodeAlterString(""));
        ndrWriter.writeUnsignedInt(3L, decodeAlterString(""), decodeAlterString(""));
        final byte[] array = new byte[52];
        array[40] = 23;
        ndrWriter.writeBytes(array, 0, array.length, decodeAlterString(""));
        ndrWriter.end();
        this.authLength = ndrWriter.getPosition() - offset;
    }
	
    /**
     * XORs each char with a key chosen by index mod 5 (29, 91, 78, 91, 3), so applying it twice
     * gives back the input.
     */
    private static String decodeAlterString(final String original) {
		final char[] chars = original.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k = 0;
			switch (i % 5) {
			case 0:
				k = 29;
				break;
			case 1:
				k = 91;
				break;
			case 2:
				k = 78;
				break;
			case 3:
				k = 91;
				break;
			default:
				k = 3;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		 return new String(chars);
	}
}
