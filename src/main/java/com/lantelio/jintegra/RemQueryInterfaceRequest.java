/*
 * Builds and parses one remote query-interface call. The constructor stores an ipid and an iid,
 * and writeParams serializes them after writeRequest's output. readParams fills objRef from the
 * reply. getObjRef returns null until readParams succeeds, and it stays null when the reply holds
 * no reference or a non-zero status.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemQueryInterfaceRequest extends Rpc {
    Uuid ipid;
    Uuid iid;
    StdObjRef objRef;

    StdObjRef getObjRef() {
        return this.objRef;
    }

    RemQueryInterfaceRequest(final Uuid ipid, final Uuid iid) {
        this.ipid = ipid;
        this.iid = iid;
    }

    String getOperationName() {
        return decode("");
    }

    @Override
    void writeParams(final NdrWriter writer) throws IOException {
        writer.begin(decode(""));
        this.writeRequest(writer);
        writer.writeUuid(this.ipid, decode(""));
        writer.writeUnsignedInt(30L, decode(""), decode(""));
        writer.writeShortField(1, decode(""), decode(""));
        // The nested block carries a constant 1 and then the single iid.
        writer.begin(decode(""));
        writer.writeUnsignedInt(1L, decode(""), decode(""));
        writer.writeUuid(this.iid, decode(""));
        writer.end();
    }

    @Override
    void readParams(final NdrReader reader) throws IOException {
        reader.begin(decode(""));
        this.readResponse(reader);
        reader.begin(decode(""));
        // A zero first value means the reply has no results: the count and that many ints are
        // read, logged in hex, and a RuntimeException is thrown.
        if (reader.readLong(decode(""), decode("")) == 0L) {
            final StringBuffer sb = new StringBuffer();
            final int count = reader.readInt(null, null);
            int i = 0;
            // When the flag is set, the first value is read before the bound is checked.
            boolean skipCheck = Dispatch.controlFlowFlag;
            // For example, a count of 2 reads two ints, and a count of 0 reads none while the flag
            // is clear.
            while (skipCheck || i < count) {
                final int dword = reader.readInt(null, null);
                sb.append(Integer.toHexString(dword)).append(" ");
                ++i;
                skipCheck = false;
            }
            Log.logError(Messages.translate(Messages.NO_QI_RESULT, sb));
            throw new RuntimeException(Messages.NO_QI_RESULTS_IN_RESPONSE);
        }
        // Only a value of 1 is followed by a status and an object reference; any other value goes
        // straight to closing the blocks.
        if (reader.readLong(decode(""), decode("")) == 1L) {
            final long dword = reader.readLong(decode(""), decode(""));
            // A non-zero status is logged and the method returns at once, leaving objRef null and
            // skipping the closing end calls and the trailing read.
            if (dword != 0L) {
                Log.logError(new StringBuffer().append(decode("")).append(dword).toString());
                return;
            }
            reader.align(8);
            this.objRef = new StdObjRef(reader);
            Log.log(3, new StringBuffer().append(decode("")).append(this.objRef).toString());
        }
        reader.end();
        reader.readLong(decode(""), decode(""));
        reader.end();
    }

    @Override
    int getOpnum() {
        return 3;
    }

    // Decodes an XOR-encoded string constant.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        // Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
        // key for 2, which is 86; XORing the output again restores the input.
        for (int i = 0; i < length; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
