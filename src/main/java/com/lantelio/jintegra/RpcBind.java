/*
 * Holds one bind message and converts it to and from NDR. The NdrReader constructor checks the
 * header's packet type, then readBody fills the fields from the wire. The other constructor copies
 * ids from a ConnectionContext, and write emits the header, one presentation context and an
 * optional auth trailer. authLength is shared with subclasses: writeAuth sets it from the bytes
 * written, and readBody takes it from the header to decide whether a trailer follows. Subclasses
 * change the packet type, section name and auth bytes by overriding writeHeader, getName and
 * writeAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBind implements HeaderConstantsUser {
    /**
     * write always sends these constants; the maxXmitFrag and maxRecvFrag fields are set only by
     * readBody and are never sent.
     */
    private static final int MAX_XMIT_FRAG=5840;
    private static final int MAX_RECV_FRAG=5840;
    private static final Uuid NDR_SYNTAX_ID=new Uuid(decodeString(""));
    private static final int NDR_SYNTAX_VERSION=2;
    /**
     * Written as the first byte of the auth trailer.
     */
    static final int VERSION_AUTH_TYPE=10;
    private Uuid interfaceUuid;
    private int interfaceVersion;
    private long assocGroup;
    private long callId;
    private AuthVerifier authVerifier;
    private int contextId;
    /**
     * Package-visible so subclasses' writeAuth can set it; it stays 0 until writeAuth runs or
     * readBody copies it from a header.
     */
    int authLength;
    private long authContextId;
    int maxXmitFrag;
    int maxRecvFrag;
    Uuid assocUuid;
    long flags;
    
    Uuid getAssocUuid() { return assocUuid; }
    
    long getFlags() { return flags; }
    
    long getAssocGroup() { return assocGroup; }
    
     int getMaxXmitFrag() { return maxXmitFrag; }
       
     int getMaxRecvFrag() { return maxRecvFrag; }
    
    Uuid getInterfaceUuid() { return interfaceUuid; }
    
    int getInterfaceVersion() { return interfaceVersion; }
    
    long getAuthContextId() { return authContextId; }
    
    long getCallId() { return callId; }
    
   /**
    * Reads a full RpcHeader and rejects any packet whose type is not entry 3 of the common header
    * object, logging it and throwing RuntimeException; the stream is then left just past the
    * header.
    */
   RpcHeader readHeader(final NdrReader ndrReader) throws IOException {
       RpcHeader header;
       header = new RpcHeader(ndrReader);
       final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
       if (header.getPacketType() != hdr.getValue(3)) {
           Log.logError(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
           throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
       }
       return header;
   }
    
   /**
    * Reads in wire order, and each begin must pair with an end so the reader's sections stay
    * balanced. Fields read but not stored are consumed only to move the position forward.
    */
   void readBody(final NdrReader ndrReader, final RpcHeader header) throws IOException {
        boolean flag = Dispatch.controlFlag;
        callId = header.getCallId();
        authLength = header.getAuthLength();
        maxXmitFrag = ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
        maxRecvFrag = ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
        assocGroup = ndrReader.readLong(decodeString(""), decodeString(""));
        ndrReader.begin(decodeString(""));
        final int contextCount = ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
        ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
        ndrReader.begin(decodeString(""));
        this.contextId = ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
        // The first context item must carry exactly one transfer syntax; any other count is a
        // protocol error.
        if (ndrReader.readUnsignedByte(decodeString(""), decodeString("")) != 1) {
            Log.logError(Messages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(Messages.RPC_BIND_ERROR);
        }
        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
        ndrReader.begin(decodeString(""));
        this.assocUuid = ndrReader.readUuid(decodeString(""), decodeString(""));
        ndrReader.readLong(decodeString(""), decodeString(""));
        ndrReader.begin(decodeString(""));
        this.interfaceUuid = ndrReader.readUuid(decodeString(""), decodeString(""));
        this.interfaceVersion = (int)ndrReader.readLong(decodeString(""), decodeString(""));
        ndrReader.end();
        ndrReader.end();
        ndrReader.end();
        ndrReader.end();
        // index starts at 1 because the first context item was read above. With
        // Dispatch.controlFlag false, the loop reads one item whenever index is below
        // contextCount. For example, contextCount 3 reads two more items, and index ends at 3.
        int index = 1;
        int checkDone = flag ? 0 : 1;
        // Reads the remaining context items, then the optional auth trailer
        while (true) {
            int value;
            if (checkDone != 0) {
                if (index < contextCount) {
                    checkDone = 0;
                    continue;
                }
                // Once every item is read, a nonzero authLength from the header means an auth
                // trailer follows. A zero authLength returns with authContextId and flags
                // unchanged.
                value = this.authLength;
                if (!flag) {
                    if (value != 0) {
                        ndrReader.begin(decodeString(""));
                        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
                        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
                        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
                        ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
                        this.authContextId = ndrReader.readLong(decodeString(""), decodeString(""));
                        ndrReader.skipBytes(7);
                        ndrReader.align(4);
                        ndrReader.readLong(decodeString(""), decodeString(""));
                        // Bit 0x2000000 is noted and cleared from the stored flags. Bit 0x1000 and
                        // bit 0x2000 each cause a length, a second short and a long to be read.
                        // For example, flags 0x2001000 leaves 0x1000, reads the first length,
                        // skips 8 bytes, then skips 0 and domainLength bytes.
                        this.flags = ndrReader.readLong(decodeString(""), decodeString(""));
                        int hasVersion = 0;
                        if ((this.flags & 0x2000000L) != 0L) {
                            hasVersion = 1;
                            this.flags &= ~0x2000000L;
                        }
                        int domainLength = 0;
                        if ((this.flags & 0x1000L) != 0L) {
                            domainLength = ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
                            ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
                            ndrReader.readLong(decodeString(""), decodeString(""));
                        }
                        int workstationLength = 0;
                        if ((this.flags & 0x2000L) != 0L) {
                            workstationLength = ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
                            ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
                            ndrReader.readLong(decodeString(""), decodeString(""));
                        }
                        if (hasVersion != 0) {
                            ndrReader.skipBytes(8);
                        }
                        // The workstation bytes are skipped before the domain bytes, the reverse
                        // of the order their lengths were read.
                        ndrReader.skipBytes(workstationLength);
                        ndrReader.skipBytes(domainLength);
                        ndrReader.end();
                    }
                    return;
                }
            } else {
                // Extra context items are parsed for framing only; their ids and syntaxes are
                // discarded.
                ndrReader.begin(decodeString(""));
                ndrReader.readUnsignedShort(decodeString(""), decodeString(""));
                value = ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
            }
            int syntaxCount = value;
            // Each extra context item must also carry exactly one transfer syntax, or the bind is
            // rejected.
            if (syntaxCount != 1) {
                Log.logError(Messages.RPC_BIND_PROTOCOL_ERROR);
                throw new RuntimeException(Messages.RPC_BIND_ERROR);
            }
            ndrReader.readUnsignedByte(decodeString(""), decodeString(""));
            ndrReader.begin(decodeString(""));
            ndrReader.readUuid(decodeString(""), decodeString(""));
            ndrReader.readLong(decodeString(""), decodeString(""));
            ndrReader.begin(decodeString(""));
            ndrReader.readUuid(decodeString(""), decodeString(""));
            ndrReader.readLong(decodeString(""), decodeString(""));
            ndrReader.end();
            ndrReader.end();
            ndrReader.end();
            ndrReader.end();
            index++;
            checkDone = 1;
        }
    }
    
    RpcBind() {
    } 
    
    
	/**
	 * Wraps the whole message in a section named by getName. readHeader already rejects a wrong
	 * packet type, and the check is repeated before the body is parsed.
	 */
	RpcBind(final NdrReader ndrReader) throws IOException {
        ndrReader.begin(getName());
        final RpcHeader readHeader = this.readHeader(ndrReader);
        final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        if (readHeader.getPacketType() != hdr.getValue(3)) {
            Log.logError(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(readHeader.getPacketType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(readHeader.getPacketType())));
        }
        this.readBody(ndrReader, readHeader);
        ndrReader.end();
    }
    
    /**
     * authVerifier may be null, as RpcAlterContext passes it; write then emits no auth trailer,
     * and authLength stays 0.
     */
    RpcBind(final Uuid uuid, final int interfaceVersion, final ConnectionContext connectionContext, final AuthVerifier authVerifier) {
        this.interfaceUuid = uuid;
        this.interfaceVersion = interfaceVersion;
        this.callId = connectionContext.getCallId();
        this.authContextId = connectionContext.getAuthContextId();
        this.contextId = connectionContext.getContextId(uuid);
        this.assocGroup = connectionContext.getAssocGroup();
        this.authVerifier = authVerifier;
    }
    
    final int getAuthLength() {
        return this.authLength;
    }
    
    
    /**
     * Writes a header with packet type entry 3 and the given call id; subclasses override this to
     * change the type.
     */
    void writeHeader(final NdrWriter ndrWriter, final long callId) throws IOException {
        final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        final RpcHeader rpcHeader = new RpcHeader(hdr.getValue(3), 0, callId);
        rpcHeader.write(ndrWriter);
    }
    
    String getName() {
        return decodeString("");
    }
    
    /**
     * The header goes out first, then the fixed body with one context item holding one transfer
     * syntax (NDR_SYNTAX_ID version 2). It ends with the optional trailer, whose length is known
     * only after writeAuth runs.
     */
    final void write(final NdrWriter ndrWriter) throws IOException {
        ndrWriter.begin(this.getName());
        this.writeHeader(ndrWriter, this.callId);
        ndrWriter.writeShort(MAX_XMIT_FRAG, decodeString(""), decodeString(""));
        ndrWriter.writeShort(MAX_RECV_FRAG, decodeString(""), decodeString(""));
        ndrWriter.writeUnsignedInt(this.assocGroup, decodeString(""), decodeString(""));
        ndrWriter.begin(decodeString(""));
        // Context count 1, matching the single context written below; readBody would read extra
        // items if this count were higher.
        ndrWriter.writeByte(1, decodeString(""), decodeString(""));
        ndrWriter.writeByte(0, decodeString(""), decodeString(""));
        ndrWriter.writeShort(0, decodeString(""), decodeString(""));
        ndrWriter.begin(decodeString(""));
        ndrWriter.writeShort(this.contextId, decodeString(""), decodeString(""));
        ndrWriter.writeByte(1, decodeString(""), decodeString(""));
        ndrWriter.writeByte(0, decodeString(""), decodeString(""));
        ndrWriter.begin(decodeString(""));
        ndrWriter.writeUuid(this.interfaceUuid, decodeString(""));
        ndrWriter.writeUnsignedInt(this.interfaceVersion, decodeString(""), decodeString(""));
        ndrWriter.begin(decodeString(""));
        ndrWriter.writeUuid(RpcBind.NDR_SYNTAX_ID, decodeString(""));
        ndrWriter.writeUnsignedInt(NDR_SYNTAX_VERSION, decodeString(""), decodeString(""));
        ndrWriter.end();
        ndrWriter.end();
        ndrWriter.end();
        ndrWriter.end();
        // No trailer is written for a null verifier or a NullAuth, so authLength keeps its earlier
        // value.
        if (this.authVerifier != null && !(this.authVerifier instanceof NullAuth)) {
            ndrWriter.begin(decodeString(""));
            ndrWriter.writeByte(VERSION_AUTH_TYPE, decodeString(""), decodeString(""));
            // After the auth type, the trailer holds the byte 2, two zero bytes and the auth
            // context id, then the bytes from writeAuth.
            ndrWriter.writeByte(2, decodeString(""), decodeString(""));
            ndrWriter.writeByte(0, decodeString(""), decodeString(""));
            ndrWriter.writeByte(0, decodeString(""), decodeString(""));
            ndrWriter.writeUnsignedInt(this.authContextId, decodeString(""), decodeString(""));
            this.writeAuth(ndrWriter);
            ndrWriter.end();
        }
    }
    
    /**
     * Sets authLength from the bytes the verifier writes. It relies on authVerifier being
     * non-null, which write checks before calling it.
     */
    void writeAuth(final NdrWriter ndrWriter) throws IOException {
        final int offset = ndrWriter.getPosition();
        this.authVerifier.write(ndrWriter);
        this.authLength = ndrWriter.getPosition() - offset;
    }
    
    /**
     * XORs each char with a key chosen by index mod 5 (115, 51, 57, 74, 4); the output has the
     * same length as the input.
     */
    private static String decodeString(final String original) {
        char[] charArray = original.toCharArray();
        for (int i = 0, length = charArray.length; i < length; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: {
                    k = 115;
                    break;
                }
                case 1: {
                    k = 51;
                    break;
                }
                case 2: {
                    k = 57;
                    break;
                }
                case 3: {
                    k = 74;
                    break;
                }
                default: {
                    k = 4;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ k);
        }
        return new String(charArray);
  }
}
