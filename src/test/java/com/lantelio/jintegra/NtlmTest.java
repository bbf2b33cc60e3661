package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class NtlmTest {
	// MS-NLMP 4.2.2, NTLMv1: password "Password", server challenge 0123456789abcdef
	static final byte[] CHALLENGE = hex("0123456789abcdef");

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** A CHALLENGE message: 8 signature bytes (placeholder), type 2, no target name, flags, challenge, reserved. */
	static byte[] challengeMessage(long flags, byte[] challenge) {
		ByteBuffer b = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[8]).putInt(2).putShort((short) 0).putShort((short) 0).putInt(40).putInt((int) flags).put(challenge).put(new byte[8]);
		return b.array();
	}

	static NdrReader reader(byte[] b) {
		return new NdrReader(true, new ByteArrayInputStream(b), null);
	}

	/** A message PureAuth writes, its signature bytes put back (PureAuth:125,285 write only the last one). */
	static ByteBuffer signed(NdrWriter w) {
		byte[] m = w.getBytes();
		byte[] full = new byte[m.length + 7];
		System.arraycopy(m, 0, full, 7, m.length);
		return ByteBuffer.wrap(full).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteBuffer authenticate(PureAuth pa, byte[] challenge) throws Exception {
		pa.read(reader(challengeMessage(0xB203L, challenge)));
		NdrWriter w = new NdrWriter(true, null);
		pa.writeTo(w);
		return signed(w);
	}

	/** The field whose length and offset stand at byte at: in AUTHENTICATE 12 LM, 20 NT, 28 domain, 36 user, 44 workstation. */
	static byte[] field(ByteBuffer m, int at) {
		int len = m.getShort(at), off = m.getInt(at + 4);
		byte[] b = new byte[len];
		for (int j = 0; j < len; j++)
			b[j] = m.get(off + j);
		return b;
	}

	static String text(ByteBuffer m, int at) throws Exception {
		return new String(field(m, at), "UTF-16LE");
	}

	/** The server's reading of an AUTH3 PDU carrying the AUTHENTICATE message m. */
	static SpduMessage auth3(ByteBuffer m) throws Exception {
		ByteBuffer pdu = ByteBuffer.allocate(28 + m.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		pdu.put(new byte[] { 5, 0, 16, 3, 0x10, 0, 0, 0 }).putShort((short) pdu.capacity()).putShort((short) m.capacity()).putInt(1);
		pdu.putInt(0).put(new byte[] { 10, 2, 0, 0 }).putInt(0).put(m.array());
		NdrReader r = reader(pdu.array());
		return new SpduMessage(r, new RpcHeader(r));
	}

	@Test
	void hashesAndResponsesMatchTheSpecification() {
		AuthInfo info = new AuthInfo("Domain", "User", "Password");
		assertArrayEquals(hex("a4f49c406510bdcab6824ee7c30fd852"), info.getNtHash());
		assertArrayEquals(hex("e52cac67419a9a224a3b108f3fa6cb6d"), info.getLmHash());
		PureAuth pa = new PureAuth(info);
		assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), pa.ntResponseForChallenge(CHALLENGE));
		assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), pa.lmResponse(CHALLENGE));
	}

	@Test
	void negotiateThenAuthenticateWithDomainUserAndResponses() throws Exception {
		PureAuth pa = new PureAuth(new AuthInfo("Domain", "User", "Password"));
		NdrWriter w = new NdrWriter(true, null);
		pa.write(w);
		ByteBuffer n = signed(w);
		assertEquals(1, n.getInt(8));
		assertEquals(AuthInfo.getWorkstation(), new String(field(n, 24), "US-ASCII"));

		ByteBuffer m = authenticate(pa, CHALLENGE);
		assertEquals(3, m.getInt(8));
		assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), field(m, 12));
		assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), field(m, 20));
		assertEquals("Domain", text(m, 28));
		assertEquals("User", text(m, 36));
		assertEquals(AuthInfo.getWorkstation(), text(m, 44));
	}

	@Test
	void serverReadsDomainAndUserAndVerifiesOnlyTheConfiguredAccount() throws Exception {
		NTLMAuthenticate server = new NTLMAuthenticate("Domain\\User:Password");
		assertEquals("Domain", server.getDomain());
		SpduMessage good = auth3(authenticate(new PureAuth(new AuthInfo("Domain", "User", "Password")), server.getServerChallenge()));
		assertEquals("Domain", good.domain);
		assertEquals("User", good.user);
		assertTrue(server.verify(good.domain, good.user, good.ntResponse, good.lmResponse));
		SpduMessage wrong = auth3(authenticate(new PureAuth(new AuthInfo("Domain", "User", "Passwort")), server.getServerChallenge()));
		assertFalse(server.verify(wrong.domain, wrong.user, wrong.ntResponse, wrong.lmResponse));
		assertFalse(server.verify("Domain", "Other", good.ntResponse, good.lmResponse));
	}

	@Test
	void nativeLibraryDoesNotLoadSoPureAuthServesGivenCredentials() {
		assertFalse(NativeAuth.loadNativeLibrary());
		assertTrue(AuthVerifier.get(new AuthInfo("Domain", "User", "Password")) instanceof PureAuth);
		assertTrue(AuthVerifier.get(null) instanceof NullAuth);
	}
}
