/*
 * Builds the client side of an NTLM-style handshake. write emits the type-1 negotiate message.
 * read parses the server's reply into the charset flag, the 8-byte challenge and the domain name.
 * writeTo then uses that stored challenge, with the NT and LM hashes from the AuthInfo, to emit
 * the type-3 message. Each 24-byte response comes from computeNtResponse, which runs three DES
 * encryptions of the challenge keyed from slices of the hash, so read must run before writeTo.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.DES;
import com.lantelio.spi.Manager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PureAuth extends AuthVerifier {
    /**
     * True when the server's flags lack the Unicode bit. writeTo then sends the domain as one byte
     * per char and sizes its field and the later offsets to match.
     */
    private boolean oemCharset;

    /**
     * Set only by read and null until then, so writeTo depends on read having run first.
     */
    private byte[] serverChallenge;

    private String domainName;

    String workstation;

    private AuthInfo authInfo;

    private static final long FLAG_UNICODE = 0x01L;

    private static final long FLAG_OEM = 0x02L;

    static final long MESSAGE_TYPE_3 = 0x03L;

    static final long LM_LEVEL_1 = 0x01L;

    static final long LM_LEVEL_2 = 0x02L;

    static final long LM_LEVEL_4 = 0x04L;

    private static final long FLAG_SIGN = 0x10L;

    private static final long FLAG_SEAL = 0x20L;

    private static final long FLAG_NTLM = 0x40L;

    private static final long FLAG_LM_KEY = 0x80L;

    private static final long FLAG_DATAGRAM = 0x100L;

    private static final long FLAG_KEY_EXCHANGE = 0x200L;

    static final long FLAG_TARGET_INFO = 0x1000L;

    static final long FLAG_VERSION = 0x2000;

    private static final long FLAG_128BIT = 0x4000L;
    private static final long FLAG_56BIT = 0x8000L;
    static final long FLAG_ALWAYS_SIGN = 0x10000L;

    static final long FLAG_TARGET_TYPE = 0x02000000L;

    /**
     * Returns an empty array rather than null when the AuthInfo has no NT hash, so callers can
     * always use its length.
     */
    public byte[] ntResponseForChallenge(byte[] challenge) {
        byte[] ntResponse = new byte[0];

        byte[] ntHash = authInfo.getNtHash();

        if (ntHash != null) {
            ntResponse = computeNtResponse(challenge, ntHash);
        }
        return ntResponse;
    }

    /**
     * Passes the LM hash through the same 24-byte DES construction as the NT response, and returns
     * an empty array when no LM hash is present.
     */
    byte[] lmResponse(byte[] challenge) {
        byte[] lmResponse = new byte[0];

        byte[] lmHash = authInfo.getLmHash();

        if (lmHash != null) {
            lmResponse = computeNtResponse(challenge, lmHash);
        }
        return lmResponse;
    }

    /**
     * Consumes the server's challenge message in wire order. The domain length taken from the
     * header is needed later to read the domain string that follows the challenge.
     */
    void read(NdrReader nr) throws IOException {
        nr.begin(decodeString(""));

        nr.readFixedString(7, decodeString(""));

        nr.align(4);

        nr.readLong(decodeString(""), decodeString(""));

        int domainNameLen = nr.readUnsignedShort(decodeString(""), decodeString(""));

        // This second length and the 32-bit value after it are read and discarded only to keep the
        // stream position right.
        nr.readUnsignedShort(decodeString(""), decodeString(""));

        nr.readLong(decodeString(""), decodeString(""));

        long flags = nr.readLong(decodeString(""), decodeString(""));

        // A clear 0x01 bit marks the OEM charset, and the result steers how writeTo encodes and
        // measures the domain.
        oemCharset = (flags & FLAG_UNICODE) == 0;

        // 8-byte challenge from the server
        serverChallenge = new byte[8];
        nr.readBytes(serverChallenge, decodeString(""));

        domainName = nr.readFixedString(domainNameLen, decodeString(""));
        nr.end();
    }

    void writeTo(NdrWriter nw) throws IOException {
        // compute the required hashes

        byte[] ntHash = authInfo.getNtHash();
        byte[] lmHash = authInfo.getLmHash();

        // The responses stay empty arrays when a hash is missing, giving zero-length fields whose
        // offsets still line up.
        byte[] ntResponse = new byte[0];
        byte[] lmResponse = new byte[0];

        if (ntHash != null) {
            ntResponse = computeNtResponse(serverChallenge, ntHash);
        }
        if (lmHash != null) {
            lmResponse = computeNtResponse(serverChallenge, lmHash);
        }

        String username = authInfo.getUser();
        String domain = authInfo.getDomain();
        String workstation = AuthInfo.getWorkstation();

        nw.begin(decodeString(""));

        nw.writeRawString(decodeString(""), decodeString(""));
        nw.writeByteField(0, decodeString(""), decodeString(""));

        nw.writeUnsignedInt(MESSAGE_TYPE_3, decodeString(""), decodeString(""));

        // Each security buffer is a length written twice, followed by a 32-bit offset into the
        // message.
        nw.writeShortField(lmResponse.length, decodeString(""), decodeString(""));

        nw.writeShortField(lmResponse.length, decodeString(""), decodeString(""));

        // the strings follow the 64-byte header, the responses follow the strings
        int lmResponseOffset = 64 + 2 * username.length() + (oemCharset ? domain.length() : 2 * domain.length()) + 2 * workstation.length();

        // Example: user "bob", domain "CORP" in Unicode and workstation "WS1" give 64 + 6 + 8 + 6
        // = 84. The LM response therefore starts at byte 84 and the NT response at 84 + 24 = 108.
        nw.writeUnsignedInt(lmResponseOffset, decodeString(""), decodeString(""));

        nw.writeShortField(ntResponse.length, decodeString(""), decodeString(""));

        nw.writeShortField(ntResponse.length, decodeString(""), decodeString(""));

        int ntResponseOffset = lmResponseOffset + lmResponse.length;
        nw.writeUnsignedInt(ntResponseOffset, decodeString(""), decodeString(""));

        // The domain's byte length is its char count under OEM and twice that under Unicode,
        // matching how the domain is written below.
        nw.writeShortField(oemCharset ? domain.length() : 2 * domain.length(), decodeString(""), decodeString(""));

        nw.writeShortField(oemCharset ? domain.length() : 2 * domain.length(), decodeString(""), decodeString(""));

        // The domain is the first payload item, right after the 64-byte header, followed by user,
        // workstation and the two responses.
        int domainOffset = 64;
        nw.writeUnsignedInt(domainOffset, decodeString(""), decodeString(""));

        // User and workstation are always written as wide strings, so their lengths are doubled
        // regardless of oemCharset.
        nw.writeShortField(username.length() * 2, decodeString(""), decodeString(""));

        nw.writeShortField(username.length() * 2, decodeString(""), decodeString(""));

        int userOffset = domainOffset + (oemCharset ? domain.length() : 2 * domain.length());
        nw.writeUnsignedInt(userOffset, decodeString(""), decodeString(""));

        nw.writeShortField(workstation.length() * 2, decodeString(""), decodeString(""));

        nw.writeShortField(workstation.length() * 2, decodeString(""), decodeString(""));

        int workstationOffset = userOffset + 2 * username.length();
        nw.writeUnsignedInt(workstationOffset, decodeString(""), decodeString(""));

        // empty session field, placed after the responses
        nw.writeShortField(0, decodeString(""), decodeString(""));

        nw.writeShortField(0, decodeString(""), decodeString(""));

        int sessionOffset = ntResponseOffset + ntResponse.length;
        nw.writeUnsignedInt(sessionOffset, decodeString(""), decodeString(""));

        // The flags word ORs 0x8200 with the charset bit chosen from oemCharset, echoing the
        // server's choice back.
        nw.writeUnsignedInt(0x8200 | (oemCharset ? FLAG_OEM : FLAG_UNICODE), decodeString(""), decodeString(""));

        // The payload order must match the offsets computed above: domain, user, workstation, LM
        // response, NT response.
        if (!oemCharset) {
            nw.writeWideString(domain, decodeString(""));
        } else {
            nw.writeRawString(domain, decodeString(""));
            if (Dispatch.flowFlag) {
                nw.writeWideString(domain, decodeString(""));
            }
        }

        nw.writeWideString(username, decodeString(""));

        nw.writeWideString(workstation, decodeString(""));

        nw.writeBytes(lmResponse, 0, lmResponse.length, decodeString(""));

        nw.writeBytes(ntResponse, 0, ntResponse.length, decodeString(""));

        nw.end();
    }

    /**
     * Example: a 16-byte hash is padded with five zero bytes to 21. The key slices are bytes 0-6,
     * 7-13 and 14-20, and each 8-byte DES output lands at offset 0, 8 or 16 of the result. A hash
     * longer than 21 bytes makes arraycopy throw.
     */
    private byte[] computeNtResponse(byte[] serverChallenge, byte[] hash) {
        // the hash is zero-padded to 21 bytes and split into three 7-byte DES keys
        byte[] padded = new byte[21];
        System.arraycopy(hash, 0, padded, 0, hash.length);

        byte[] r1 = desEncryptChunk(serverChallenge, padded, 0);
        byte[] r2 = desEncryptChunk(serverChallenge, padded, 7);
        byte[] r3 = desEncryptChunk(serverChallenge, padded, 14);

        byte[] result = new byte[24];
        System.arraycopy(r1, 0, result, 0, r1.length);
        System.arraycopy(r2, 0, result, 8, r1.length);
        System.arraycopy(r3, 0, result, 16, r1.length);
        return result;
    }

    /**
     * Looks up a DES implementation from Manager for this class and throws with
     * Messages.NO_SPI_DES if none is found. The fresh int[32] receives the key schedule from
     * setKey before ecbEncrypt uses it.
     */
    static byte[] desEncryptChunk(byte[] serverChallenge, byte[] padded, int offset) {
        boolean flowFlag = Dispatch.flowFlag;
        DES des;
        des = (DES) Manager.get(PureAuth.class, DES.class);

        if (des == null) throw new RuntimeException(Messages.NO_SPI_DES);
        int[] key = new int[32];

        byte[] out = new byte[8];
        byte[] keyBytes = new byte[8];
        int[] temp = new int[7];

        // spread the 56 key bits over 8 bytes, 7 bits each, leaving the low bit free
        ByteArrayInputStream s = new ByteArrayInputStream(padded, offset, 7);
        for (int i = 0; flowFlag || i < 7; i++) {
            temp[i] = s.read();
        }

        // Each output byte takes the next seven bits of the 56-bit slice. For example, keyBytes[1]
        // joins the low bit of temp[0] with the top six bits of temp[1].
        keyBytes[0] = (byte) (temp[0] >> 1);
        keyBytes[1] = (byte) (((temp[0] & 0x01) << 6 & 0xFF) | (temp[1] >> 2));
        keyBytes[2] = (byte) (((temp[1] & 0x03) << 5 & 0xFF) | (temp[2] >> 3));
        keyBytes[3] = (byte) (((temp[2] & 0x07) << 4 & 0xFF) | (temp[3] >> 4));
        keyBytes[4] = (byte) (((temp[3] & 0x0F) << 3 & 0xFF) | (temp[4] >> 5));
        keyBytes[5] = (byte) (((temp[4] & 0x1F) << 2 & 0xFF) | (temp[5] >> 6));
        keyBytes[6] = (byte) (((temp[5] & 0x3F) << 1 & 0xFF) | (temp[6] >> 7));
        keyBytes[7] = (byte) (temp[6] & 0x7F);

        // The shift moves each 7-bit group into the high bits, leaving bit 0 as the position DES
        // treats as parity.
        for (int i = 0; flowFlag || i < 8; i++) {
            keyBytes[i] <<= 1;
        }

        des.setKey(keyBytes, key);
        des.ecbEncrypt(serverChallenge, out, key);

        return out;
    }

    void release() {
    }

    public String toString() {
        return authInfo + "";
    }

    /**
     * Two instances are equal when their AuthInfo objects are equal or both are null, and hashCode
     * delegates to the same AuthInfo to stay consistent.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PureAuth)) return false;

        PureAuth pp = (PureAuth) o;

        if (pp.authInfo == null && authInfo == null) return true;

        return authInfo.equals(pp.authInfo);
    }

    public int hashCode() {
        return authInfo.hashCode();
    }

    AuthInfo getAuthInfo() {
        return authInfo;
    }

    public PureAuth(AuthInfo i) {
        this.authInfo = i;
    }

    /**
     * Writes a signature string, a zero byte, message type 1 and a fixed flags word, then user and
     * workstation buffers with one byte per char. Example: workstation "WS1" and user "bob" put
     * the workstation at offset 32 and the user at 35.
     */
    void write(NdrWriter nw) throws IOException {
        nw.begin(decodeString(""));

        String username = authInfo.getUser();
        String workstation = AuthInfo.getWorkstation();

        nw.writeRawString(decodeString(""), decodeString(""));
        nw.writeByteField(0, decodeString(""), decodeString(""));

        nw.writeUnsignedInt(0x01L, decodeString(""), decodeString(""));

        nw.writeUnsignedInt(0xB203L, decodeString(""), decodeString(""));

        nw.writeShortField(username.length(), decodeString(""), decodeString(""));

        nw.writeShortField(username.length(), decodeString(""), decodeString(""));

        // the strings follow the 32-byte header, workstation first
        nw.writeUnsignedInt(32 + workstation.length(), decodeString(""), decodeString(""));

        nw.writeShortField(workstation.length(), decodeString(""), decodeString(""));

        nw.writeShortField(workstation.length(), decodeString(""), decodeString(""));

        nw.writeUnsignedInt(32L, decodeString(""), decodeString(""));
        nw.writeRawString(workstation, decodeString(""));
        nw.writeRawString(username, decodeString(""));

        nw.end();
    }

    int getAuthnLevel() {
        return authInfo.getAuthLevel();
    }

    /**
     * Wraps the checked lookup so callers get a NoClassDefFoundError carrying the original
     * message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ee) {
            throw new NoClassDefFoundError(ee.getMessage());
        }
    }

    /**
     * Turns a string back into text by XOR-ing each char with a repeating 5-value table; applying
     * it twice returns the input.
     */
    private static String decodeString(String s) {
        int xor[] = {0x0d, 0x01, 0x3a, 0x78, 0x17};

        char[] chars = s.toCharArray();

        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= xor[i % xor.length];

        return new String(chars);
    }
}
