package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

final class NdrWriter extends NDRStream {
    ByteArrayOutputStream buffer;
    static long referentIdCounter;
    static Object counterLock;

    byte[] getBytes() {
        return buffer.toByteArray();
    }

    long nextReferentId() {
        synchronized (counterLock) {
            if (referentIdCounter == 65535L)
                referentIdCounter = 1L;
            return referentIdCounter++;
        }
    }

    NdrWriter copyStream() {
        NdrWriter writer = new NdrWriter(littleEndian, NDRStream.traceStream);
        writer.alignData = alignData;
        return writer;
    }

    NdrWriter createStream(boolean singlePDU) {
        if (!singlePDU) {
            return copyStream();
        } else {
            NdrWriter writer = copyStream();
            writer.sharedContext = sharedContext;
            return writer;
        }
    }

    NdrWriter(boolean littleEndian, PrintStream protocolTrace) {
        super(littleEndian, protocolTrace);
        buffer = new ByteArrayOutputStream();
    }


    //============================
    // Section: The core
    //============================


    final void writePadding(int alignment) throws IOException {
        if (!alignData)
            return;

        int length = paddingFor(alignment);

        if (length > 0) {
            byte dummy[] = new byte[length];
            writeBytes(dummy, 0, length, decodeString("") + alignment + decodeString(""));
        }
    }

    final void flushBuffer() throws IOException {
        buffer.flush();
    }

    static void putShort(byte[] b, int off, int val, boolean littleEndian) {
        if (littleEndian) {
            b[off] = (byte) ((val >>> 0) & 255);
            b[off + 1] = (byte) ((val >>> 8) & 255);
            if (!Dispatch.flowFlag)
                return;
        }
        b[off] = (byte) ((val >>> 8) & 255);
        b[off + 1] = (byte) ((val >>> 0) & 255);
    }

    /** Writes the referent id of a non-null unique pointer. */
    final void writePointer(String type, String value2) throws IOException {
        writeUnsignedInt(nextReferentId(), type, value2);
    }

    final void writeBytes(byte data[], int offset, int length, String comment) throws IOException {
        buffer.write(data, offset, length);
        byteCount += length;

        if (tracing && comment != null) {
            byte copy[] = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            trace(decodeString(""), comment, copy);
        }
    }

    final void writeRawString(String string, String comment) throws IOException {
        byte data[] = string.getBytes();
        buffer.write(data, 0, data.length);
        byteCount += data.length;
        if (tracing) {
            trace(decodeString(""), comment + "" + data.length + "", string);
        }
    }


    //============================
    // Section: Simple scalars
    //============================


    final void writeBoolean(boolean value) throws IOException {
        buffer.write(value ? 1 : 0);
        byteCount++;
    }

    final void writeLongRaw(long value) throws IOException {
        OutputStream stream = buffer;

        if (littleEndian) {
            stream.write((int)(value >>> 0) & 255);
            stream.write((int)(value >>> 8) & 255);
            stream.write((int)(value >>> 16) & 255);
            stream.write((int)(value >>> 24) & 255);
            stream.write((int)(value >>> 32) & 255);
            stream.write((int)(value >>> 40) & 255);
            stream.write((int)(value >>> 48) & 255);
            stream.write((int)(value >>> 56) & 255);
            if (!Dispatch.flowFlag) {
                byteCount += 8;
                return;
            }
        }

        stream.write((int)(value >>> 56) & 255);
        stream.write((int)(value >>> 48) & 255);
        stream.write((int)(value >>> 40) & 255);
        stream.write((int)(value >>> 32) & 255);
        stream.write((int)(value >>> 24) & 255);
        stream.write((int)(value >>> 16) & 255);
        stream.write((int)(value >>> 8) & 255);
        stream.write((int)(value >>> 0) & 255);
        byteCount += 8;
    }

    final void writeAlignedLongRaw(long value) throws IOException {
        writePadding(8);
        writeLongRaw(value);
    }

    final void writeDecimal(BigDecimal value, String comment) throws IOException {
        begin(decodeString("") + comment);
        long lower;
        long upper;

        if (alignData) {
            writePadding(8);
        }

        // a DECIMAL's scale is 0 to 28: a negative one goes into the magnitude
        if (value.scale() < 0) {
            value = value.setScale(0);
        }

        writeShort(14, decodeString(""), decodeString(""));
        writeByte(value.scale(), decodeString(""), decodeString(""));

        if (value.signum() < 0) {
            writeByte(128, decodeString(""), decodeString(""));
            if (Dispatch.flowFlag) {
                writeByte(0, decodeString(""), decodeString(""));
            }
        } else {
            writeByte(0, decodeString(""), decodeString(""));
        }

        // Next we need 96bit magnitude, 12 bytes
        // Get absolute value of bits as 12 byte array

        BigInteger bigInt = value.toBigInteger();
        BigDecimal bigDec = value.movePointRight(value.scale());
        bigInt = bigDec.toBigInteger();
        bigInt = bigInt.abs();

        byte intBytes[] = bigInt.toByteArray();

        if (intBytes.length > 12) {
            if (!(intBytes.length == 13 && intBytes[0] == 0)) {
                throw new NumberFormatException(Messages.translate(Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, value, Integer.toString(intBytes.length)));
            }
        }

        byte rawValue[] = new byte[12];
        byte rawValue1[] = rawValue;
        int start  = intBytes[0] == 0 ? 1 : 0;
        int length = intBytes.length - start;
        int offset = 12 - length;

        if (length != 0)
            System.arraycopy(intBytes, start, rawValue, offset, length);

        lower = NdrReader.unpackUnsignedInt(false, rawValue1, 0);
        upper = NdrReader.unpackUnsignedInt(false, rawValue1, 4)
                  << 32 | NdrReader.unpackUnsignedInt(false, rawValue1, 8);

        writeUnsignedInt(lower, decodeString(""), decodeString(""));
        writeAlignedLong(upper, decodeString(""), decodeString(""));

        end();
    }

    final void writeInt(int value, String type, String value2)
                    throws IOException {

        OutputStream stream = buffer;
        writePadding(4);

        if (littleEndian) {
            stream.write((value >>> 0) & 255);
            stream.write((value >>> 8) & 255);
            stream.write((value >>> 16) & 255);
            stream.write((value >>> 24) & 255);
            if (Dispatch.flowFlag) {
                stream.write((value >>> 24) & 255);
                stream.write((value >>> 16) & 255);
                stream.write((value >>> 8) & 255);
                stream.write((value >>> 0) & 255);
            }
        } else {
            stream.write((value >>> 24) & 255);
            stream.write((value >>> 16) & 255);
            stream.write((value >>> 8) & 255);
            stream.write((value >>> 0) & 255);
        }

        byteCount += 4;

        if (tracing) {
            trace(type, value2, value);
        }
    }

    final void writeShort(int value, String type, String value2)
                      throws IOException {

        OutputStream stream = buffer;
        writePadding(2);

        if (littleEndian) {
            stream.write((value >>> 0) & 255);
            stream.write((value >>> 8) & 255);
            if (Dispatch.flowFlag) {
                stream.write((value >>> 8) & 255);
                stream.write((value >>> 0) & 255);
            }
        } else {
            stream.write((value >>> 8) & 255);
            stream.write((value >>> 0) & 255);
        }

        byteCount += 2;

        if (tracing) {
            trace(type, value2, value);
        }
    }

    final void writeByte(int value, String type, String value2)
                     throws IOException {

        buffer.write(value);
        byteCount++;

        if (tracing) {
            trace(type, value2, value);
        }
    }

    final void writeUnsignedInt(long value, String type, String value2)
                            throws IOException {

        OutputStream stream = buffer;
        writePadding(4);

        if (littleEndian) {
            stream.write((int)((value >>> 0) & 255));
            stream.write((int)((value >>> 8) & 255));
            stream.write((int)((value >>> 16) & 255));
            stream.write((int)((value >>> 24) & 255));
            if (Dispatch.flowFlag) {
                stream.write((int)((value >>> 24) & 255));
                stream.write((int)((value >>> 16) & 255));
                stream.write((int)((value >>> 8) & 255));
                stream.write((int)((value >>> 0) & 255));
            }
        } else {
            stream.write((int)((value >>> 24) & 255));
            stream.write((int)((value >>> 16) & 255));
            stream.write((int)((value >>> 8) & 255));
            stream.write((int)((value >>> 0) & 255));
        }
        byteCount += 4;

        if (tracing) {
            trace(type, value2, value);
        }
    }

    final void writeLong(long value, String type, String value2)
                     throws IOException {

        OutputStream stream = buffer;

        if (littleEndian) {
            stream.write((int)((value >>> 0) & 255));
            stream.write((int)((value >>> 8) & 255));
            stream.write((int)((value >>> 16) & 255));
            stream.write((int)((value >>> 24) & 255));
            stream.write((int)((value >>> 32) & 255));
            stream.write((int)((value >>> 40) & 255));
            stream.write((int)((value >>> 48) & 255));
            stream.write((int)((value >>> 56) & 255));
            if (Dispatch.flowFlag) {
                stream.write((int)((value >>> 56) & 255));
                stream.write((int)((value >>> 48) & 255));
                stream.write((int)((value >>> 40) & 255));
                stream.write((int)((value >>> 32) & 255));
                stream.write((int)((value >>> 24) & 255));
                stream.write((int)((value >>> 16) & 255));
                stream.write((int)((value >>> 8) & 255));
                stream.write((int)((value >>> 0) & 255));
            }
        } else {
            stream.write((int)((value >>> 56) & 255));
            stream.write((int)((value >>> 48) & 255));
            stream.write((int)((value >>> 40) & 255));
            stream.write((int)((value >>> 32) & 255));
            stream.write((int)((value >>> 24) & 255));
            stream.write((int)((value >>> 16) & 255));
            stream.write((int)((value >>> 8) & 255));
            stream.write((int)((value >>> 0) & 255));
        }
        byteCount += 8;

        if (tracing) {
            trace(type, value2, value);
        }
    }

    final void writeAlignedLong(long value, String type, String value2)
                        throws IOException {

        writePadding(8);
        writeLong(value, type, value2);
    }

    final void writeShortField(int value, String type, String value2)
                           throws IOException {

        writeShort(value, type, value2);
    }

    final void writeByteField(int value, String type, String value2)
                          throws IOException {

        writeByte(value, type, value2);
    }

    final void writeFloat(float value, String type, String value2)
                      throws IOException {

        writeInt(  Float.floatToIntBits(value), type, value2);
    }

    final void writeDouble(double value, String type, String value2)
                       throws IOException {

        writeAlignedLong(Double.doubleToLongBits(value), type, value2);
    }

    final void writeShortRaw(int value) throws IOException {

        OutputStream stream = buffer;
        writePadding(2);

        if (littleEndian) {
            stream.write((value >>> 0) & 255);
            stream.write((value >>> 8) & 255);
            if (Dispatch.flowFlag) {
                stream.write((value >>> 8) & 255);
                stream.write((value >>> 0) & 255);
            }
        } else {
            stream.write((value >>> 8) & 255);
            stream.write((value >>> 0) & 255);
        }

        byteCount += 2;
    }

    // Writes every character as a 16-bit unit, then traces the whole string
    final void writeWideString(String string, String comment)
                           throws IOException {
        boolean flag = Dispatch.flowFlag;
        ByteArrayOutputStream stream = buffer;
        int length = string.length();
        int index = 0;
        boolean checkBounds = !flag;

        while (true) {
            int value;
            if (checkBounds) {
                if (index < length) {
                    checkBounds = false;
                    continue;
                }
                value = tracing ? 1 : 0;
                if (!flag) {
                    if (value != 0) {
                        trace(decodeString(""), comment, string);
                    }
                    return;
                }
            } else {
                value = string.charAt(index);
            }
            writeShortRaw(value);
            index++;
            checkBounds = true;
        }
    }

    // Writes a 2-byte length followed by the modified UTF-8 encoding of the string
    final void writeUtf8(String string) throws IOException {
        boolean flag = Dispatch.flowFlag;
        OutputStream stream = buffer;
        int length = string.length();
        int utfLength = 0;
        int index = 0;
        boolean checkBounds = !flag;

        while (true) {
            int ch;
            if (checkBounds) {
                if (index < length) {
                    checkBounds = false;
                    continue;
                }
                ch = utfLength;
                if (!flag) {
                    if (ch > 65535) {
                        throw new UTFDataFormatException();
                    }
                    stream.write(utfLength >>> 8 & 255);
                    stream.write(utfLength >>> 0 & 255);
                    int pos = 0;
                    boolean checkEnd = !flag;
                    while (true) {
                        if (checkEnd) {
                            if (pos >= length) {
                                byteCount += length + 2;
                                return;
                            }
                            checkEnd = false;
                            continue;
                        }
                        char current = string.charAt(pos);
                        encode: {
                            if (current >= '\u0001' && current <= '\u007f') {
                                stream.write(current);
                                if (!flag) {
                                    break encode;
                                }
                            }
                            if (current > '\u07ff') {
                                stream.write(224 | current >> 12 & 15);
                                stream.write(128 | current >> 6 & 63);
                                stream.write(128 | current >> 0 & 63);
                                byteCount += 2;
                                if (flag) {
                                    stream.write(192 | current >> 6 & 31);
                                    stream.write(128 | current >> 0 & 63);
                                    byteCount++;
                                }
                            } else {
                                stream.write(192 | current >> 6 & 31);
                                stream.write(128 | current >> 0 & 63);
                                byteCount++;
                            }
                        }
                        pos++;
                        checkEnd = true;
                    }
                }
            } else {
                ch = string.charAt(index);
            }
            count: {
                if (ch >= 1 && ch <= 127) {
                    utfLength++;
                    if (!flag) {
                        break count;
                    }
                }
                if (ch > 2047) {
                    utfLength += 3;
                    if (flag) {
                        utfLength += 2;
                    }
                } else {
                    utfLength += 2;
                }
            }
            index++;
            checkBounds = true;
        }
    }

    void writeUuid(Uuid value, String comment) throws IOException {
        value.writeTo(this);
        if (tracing)
            trace(decodeString(""), comment, value.toString());
    }

    final void writeBstr(String value, String comment) throws IOException {
        begin(decodeString("") + comment);

        if (value != null) {
            writeUnsignedInt(value.length(), decodeString(""), decodeString(""));
            writeUnsignedInt(value.length() * 2, decodeString(""), decodeString(""));
            writeUnsignedInt(value.length(), decodeString(""), decodeString(""));
            writeWideString(value, decodeString(""));
            if (!Dispatch.flowFlag) {
                end();
                return;
            }
        }

        writeUnsignedInt(0L, decodeString(""), decodeString(""));
        writeUnsignedInt(-1L, decodeString(""), decodeString(""));
        writeUnsignedInt(0L, decodeString(""), decodeString(""));
        writeWideString("", decodeString(""));

        end();
    }

    final void writeDate(Date date, String comment) throws IOException {
        writeDouble(NDRStream.javaDateToComDate(date), null, null);
        trace(decodeString(""),
                comment, date + "");
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    static {
        referentIdCounter = 1L;
        counterLock = new Object();
    }
}
