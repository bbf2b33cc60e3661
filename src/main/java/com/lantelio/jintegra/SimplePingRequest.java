/*
 * Sends a ping that carries one pingId. writeParams writes the id as an aligned long inside a
 * single block, and readParams reads nothing from the reply. Like ResolveOxidRequest, it skips
 * writeRequest, so the id is the first parameter.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SimplePingRequest extends Rpc {
    long pingId;

    SimplePingRequest(final long pingId) {
        this.pingId = pingId;
    }

    String getOperationName() {
        return decode("");
    }

    @Override
    void writeParams(final NdrWriter writer) throws IOException {
        writer.begin(decode(""));
        writer.writeAlignedLong(this.pingId, decode(""), decode(""));
        writer.end();
    }

    /**
     * Left empty, so nothing is parsed from the reply and a ping returns no data to its caller.
     */
    @Override
    void readParams(final NdrReader reader) throws IOException {
    }

    @Override
    int getOpnum() {
        return 1;
    }

    // Decodes an XOR-encoded string constant.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        // Each char is XORed with the key for its index mod 5; for example, index 6 uses the key
        // for 1, which is 49.
        for (int i = 0; i < length; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
