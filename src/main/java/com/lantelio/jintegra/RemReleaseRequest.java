/*
 * Builds a release call for a set of references, where each refCounts entry maps a Uuid key to a
 * RefCountEntry whose count is sent with it. writeParams writes the table size twice and then one
 * record per entry inside a nested block. readParams reads only the base response inside its
 * block.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class RemReleaseRequest extends Rpc {
    Hashtable refCounts;

    RemReleaseRequest(final Hashtable refCounts) {
        this.refCounts = refCounts;
    }

    /**
     * Wraps a single uuid and count in a new one-entry table, so writeParams handles both
     * constructors the same way.
     */
    RemReleaseRequest(final Uuid uuid, final int count) {
        this.refCounts = new Hashtable();
        this.refCounts.put(uuid, new RefCountEntry(count));
    }

    String getOperationName() {
        return decode("");
    }

    @Override
    void writeParams(final NdrWriter writer) throws IOException {
        final boolean flag = Dispatch.controlFlowFlag;
        writer.begin(decode(""));
        this.writeRequest(writer);
        final int size = this.refCounts.size();
        // The size goes out as a short field and again as an unsigned int, so three entries write
        // 3 and then 3 before the records.
        writer.writeShortField(size, decode(""), decode(""));
        writer.writeUnsignedInt(size, decode(""), decode(""));
        writer.begin(decode(""));
        Log.log(3, new StringBuffer().append(decode("")).append(size).append(decode("")).toString());
        final Enumeration keys = this.refCounts.keys();
        // With the flag clear, checkNext starts at 1, so hasMoreElements is tested before every
        // nextElement call. Records follow the Hashtable's enumeration order, which is
        // unspecified.
        int checkNext = flag ? 0 : 1;
        // Writes one record (ipid, count, 0) per entry.
        while (true) {
            Object next;
            if (checkNext != 0) {
                if (keys.hasMoreElements()) {
                    checkNext = 0;
                    continue;
                }
                // Once the keys run out, these two end calls close the inner and then the outer
                // block opened at the start of the method.
                writer.end();
                next = writer;
                if (!flag) {
                    ((NDRStream) next).end();
                    return;
                }
            } else {
                next = keys.nextElement();
            }
            final Uuid uuid = (Uuid) next;
            final int count = ((RefCountEntry) this.refCounts.get(uuid)).count;
            Log.log(3, new StringBuffer().append(decode("")).append(count).append(decode("")).append(uuid).toString());
            writer.writeUuid(uuid, decode(""));
            writer.writeUnsignedInt(count, decode(""), decode(""));
            // Each record is the key, its count, and a trailing zero.
            writer.writeUnsignedInt(0L, decode(""), decode(""));
            checkNext = 1;
        }
    }

    @Override
    void readParams(final NdrReader reader) throws IOException {
        reader.begin(decode(""));
        this.readResponse(reader);
        reader.end();
    }

    @Override
    int getOpnum() {
        return 5;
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
                    key = 67;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
