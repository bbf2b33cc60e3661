/*
 * Resolves an oxid. The request writes the oxid followed by constant fields, and the reply
 * supplies the bindings and a resolver ipid through the getters. Unlike the other requests, it
 * calls neither writeRequest nor readResponse, so its parameters start directly with the oxid.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxidRequest extends Rpc {
    long oxid;
    private Uuid resolverIpid;
    private DualStringArray bindings;

    @Override
    String getOperationName() {
        return decode("");
    }

    Uuid getResolverIpid() {
        return this.resolverIpid;
    }

    DualStringArray getBindings() {
        return this.bindings;
    }

    ResolveOxidRequest(final long oxid) {
        this.oxid = oxid;
    }

    @Override
    void writeParams(final NdrWriter writer) throws IOException {
        writer.begin(decode(""));
        writer.writeAlignedLong(this.oxid, decode(""), decode(""));
        writer.writeShortField(1, decode(""), decode(""));
        writer.writeUnsignedInt(1L, decode(""), decode(""));
        writer.writeShortField(7, decode(""), decode(""));
        writer.end();
    }

    @Override
    void readParams(final NdrReader reader) throws IOException {
        reader.begin(decode(""));
        // A zero pointer means the reply has no bindings; this is reported as a RuntimeException
        // before anything else is read.
        if (reader.readLong(decode(""), decode("")) == 0L) {
            throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
        }
        // The value after the pointer is read and discarded before the array itself is parsed.
        reader.readLong(decode(""), decode(""));
        this.bindings = new DualStringArray(reader);
        this.resolverIpid = reader.readUuid(decode(""), decode(""));
        reader.readLong(decode(""), decode(""));
        // The two ints in this nested block are read only to advance the stream, and their values
        // are not kept.
        reader.begin(decode(""));
        reader.readInt(decode(""), decode(""));
        reader.readInt(decode(""), decode(""));
        reader.end();
        // The trailing long is consumed but never checked.
        reader.readLong(decode(""), decode(""));
        reader.end();
    }

    @Override
    int getOpnum() {
        return 4;
    }

    // Decodes an XOR-encoded string constant.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
