/*
 * Builds a remote activation call for a class id and an interface id, then parses the reply into
 * an oxid, an ipid, optional extra bindings, the server version and a StdObjRef. writeParams picks
 * one of two request layouts from debugEnabled, which is fixed once when the class loads. The
 * getters return only defaults until readParams has run. A non-zero status in the reply stops
 * parsing with an AutomationException before the object reference is read.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemoteActivation extends Rpc {
    /**
     * Copied from ConfigSettings.isStrictMode() by the static block, so later changes to that
     * setting do not affect this class.
     */
    private static boolean debugEnabled;
    private long oxid;
    private Uuid clsId;
    private Uuid iid;
    private Uuid ipid;
    private StdObjRef stdObjRef;
    /**
     * Stays null unless the pointer value read just before it in the reply is non-zero.
     */
    private DualStringArray extraInfo;
    /**
     * Filled from the reply's version block; both stay 0 until readParams reaches that block.
     */
    int serverMajorVersion;
    int serverMinorVersion;

    long getOxid() {
        return this.oxid;
    }

    Uuid getIpid() {
        return this.ipid;
    }

    StdObjRef getObjRef() {
        return this.stdObjRef;
    }

    DualStringArray getExtraInfo() {
        return this.extraInfo;
    }

    RemoteActivation(final Uuid clsId, final Uuid iid) {
        this.clsId = clsId;
        this.iid = iid;
    }

    String getOperationName() {
        return decode("");
    }

    // Alternative request layout, used by writeParams when debugEnabled is set.
    void writeTrace(final NdrWriter writer) throws IOException {
        writer.begin(decode(""));
        this.writeRequest(writer);
        writer.writeUuid(this.clsId, decode(""));
        writer.begin(decode(""));
        writer.writeUnsignedInt(0L, decode(""), decode(""));
        writer.writeUnsignedInt(0L, decode(""), decode(""));
        writer.end();
        writer.begin(decode(""));
        writer.writeUnsignedInt(0L, decode(""), decode(""));
        writer.writeUnsignedInt(0L, decode(""), decode(""));
        writer.end();
        final AuthVerifier auth = AuthVerifier.getCurrent();
        // When there is no current AuthVerifier, the level written is 1.
        writer.writeUnsignedInt((auth == null) ? 1 : auth.getAuthnLevel(), decode(""), decode(""));
        writer.writeUnsignedInt(-1L, decode(""), decode(""));
        writer.writeUnsignedInt(1L, decode(""), decode(""));
        writer.writeUuid(this.iid, decode(""));
        writer.writeShortField(1, decode(""), decode(""));
        writer.begin(decode(""));
        writer.writeUnsignedInt(1L, decode(""), decode(""));
        writer.writeShortField(7, decode(""), decode(""));
        writer.end();
    }

    @Override
    void writeParams(final NdrWriter writer) throws IOException {
        if (RemoteActivation.debugEnabled) {
            Log.log(3, decode(""));
            this.writeTrace(writer);
        } else {
            writer.begin(decode(""));
            this.writeRequest(writer);
            writer.writeUuid(this.clsId, decode(""));
            writer.writeUnsignedInt(0L, decode(""), decode(""));
            writer.writeUnsignedInt(0L, decode(""), decode(""));
            final AuthVerifier auth = AuthVerifier.getCurrent();
            // Here the level is 1 when the current verifier is a NullAuth; otherwise it is that
            // verifier's own level.
            writer.writeUnsignedInt((auth instanceof NullAuth) ? 1 : auth.getAuthnLevel(), decode(""), decode(""));
            writer.writeUnsignedInt(0L, decode(""), decode(""));
            writer.writeUnsignedInt(1L, decode(""), decode(""));
            writer.writeUnsignedInt(writer.nextReferentId(), decode(""), decode(""));
            writer.writeUnsignedInt(1L, decode(""), decode(""));
            writer.writeUuid(this.iid, decode(""));
            writer.writeShortField(1, decode(""), decode(""));
            writer.writeUnsignedInt(1L, decode(""), decode(""));
            writer.writeUnsignedInt(7L, decode(""), decode(""));
            writer.end();
        }
    }

    @Override
    void readParams(final NdrReader reader) throws IOException, AutomationException {
        reader.begin(decode(""));
        this.readResponse(reader);
        this.oxid = reader.readAlignedHyper(decode(""), decode(""));
        // A non-zero value marks a DualStringArray as present; the long after it is read and
        // dropped before the array is parsed.
        if (reader.readLong(decode(""), decode("")) != 0L) {
            reader.readLong(decode(""), decode(""));
            this.extraInfo = new DualStringArray(reader);
        }
        this.ipid = reader.readUuid(decode(""), decode(""));
        reader.readLong(decode(""), decode(""));
        reader.begin(decode(""));
        this.serverMajorVersion = reader.readUnsignedShort(decode(""), decode(""));
        this.serverMinorVersion = reader.readUnsignedShort(decode(""), decode(""));
        Log.log(3, new StringBuffer().append(decode("")).append(this.serverMajorVersion).append("").append(this.serverMinorVersion).toString());
        reader.end();
        // The status comes after the version block. For example, a status of 5 throws
        // AutomationException(5) and leaves stdObjRef null.
        final long status = reader.readLong(decode(""), decode(""));
        if (status != 0L) {
            throw new AutomationException(status);
        }
        reader.readLong(decode(""), decode(""));
        reader.readLong(decode(""), decode(""));
        this.stdObjRef = new StdObjRef(false, reader);
        reader.readLong(decode(""), decode(""));
        reader.readLong(decode(""), decode(""));
        reader.end();
    }

    @Override
    int getOpnum() {
        return 0;
    }

    // Decodes an XOR-encoded string constant.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        // Same cycling XOR as the other request classes but with this class's own keys; for
        // example, index 5 wraps back to the key 125.
        for (int i = 0; i < length; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }

    static {
        RemoteActivation.debugEnabled = ConfigSettings.isStrictMode();
    }
}
