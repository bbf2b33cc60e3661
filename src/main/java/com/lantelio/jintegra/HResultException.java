/*
 * Holds a numeric error code inside an IOException, so any caller that catches IOException also
 * catches it. writeTo emits a fixed record in which every field is zero except the code. The
 * reading constructor skips the leading fields and keeps only the fifth, the code.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class HResultException
    extends IOException
{
    private long code;
    long getCode()
    {
        return code;
    }
    HResultException(long errCode)
    {
        code = errCode;
    }
    void writeTo(NdrWriter w)
        throws IOException
    {
        // Field order is unsigned int, short, byte, byte, the code, then a trailing unsigned int;
        // the reading constructor follows the same order for the first five fields.
        w.begin(decryptString(""));
        w.writeUnsignedInt(0, decryptString(""), decryptString(""));
        w.writeShort(0, decryptString(""), decryptString(""));
        w.writeByte(0, decryptString(""), decryptString(""));
        w.writeByte(0, decryptString(""), decryptString(""));
        w.writeUnsignedInt(code, decryptString(""), decryptString(""));
        w.writeUnsignedInt(0, decryptString(""), decryptString(""));
        w.end();
    }
    HResultException(NdrReader r)
        throws IOException
    {
        r.begin(decryptString(""));
        r.readLong(decryptString(""), decryptString(""));
        r.readUnsignedShort(decryptString(""), decryptString(""));
        r.readByte(decryptString(""), decryptString(""));
        r.readByte(decryptString(""), decryptString(""));
        code = r.readLong(decryptString(""), decryptString(""));
        r.end();
    }

/**
 * Each character is XORed with one of five constants chosen by its index modulo 5.
 */
private static String decryptString(String code) {
                                        char[] chars = code.toCharArray();
                                        for (int i = 0, l = chars.length; i < l; i++) {
                                                switch (i%5) {
                                                        case 0:chars[i] ^= 114;
                                                                break;
case 1:chars[i] ^= 111;
                                                                break;
case 2:chars[i] ^= 17;
                                                                break;
case 3:chars[i] ^= 56;
                                                                break;
default:chars[i] ^= 120;
                                                                break;
}
                                        }
                                         return new String(chars);
                                }
}
