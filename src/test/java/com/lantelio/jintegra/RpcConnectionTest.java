package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The server side of the transport, behind the licence gate: the test runs the accept loop itself. */
class RpcConnectionTest {
	/** Test data standing in for emptied literals (node bytes >= 0x10). */
	static final Uuid NDR = new Uuid("8a885d04-1ceb-11c9-9fe8-08002b104860");
	static final Uuid IID1 = new Uuid("11223344-5566-7788-99aa-bbccddeeff10");
	static final Uuid IID2 = new Uuid("21223344-5566-7788-99aa-bbccddeeff10");
	static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

	static int port;
	static RpcConnection last;

	/** Serves 127.0.0.1 as a listener that passed the gate would: accept loop, local bindings. */
	static synchronized int serve() throws Exception {
		if (port != 0) return port;
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final LocalConnectionHandler handler = new LocalConnectionHandler();
		// registering the handler starts listening: the gate refuses that, the handler stays
		assertThrows(LicenseException.class, () -> new PDUManagerImpl().registerConnectionHandler(
				(out, address, p) -> (PDUFeedable) (last = (RpcConnection) handler.newConnection(out, address, p))));
		Constructor<PDUManagerImpl> loop = PDUManagerImpl.class.getDeclaredConstructor(ServerSocket.class);
		loop.setAccessible(true);
		Thread accept = new Thread(loop.newInstance(server));
		accept.setDaemon(true);
		accept.start();
		port = server.getLocalPort();
		LocalConnectionHandler.initialized = true;
		LocalConnectionHandler.setLocalHosts(new String[] {"127.0.0.1"});
		LocalConnectionHandler.setLocalPort(port);
		Field bindings = LocalConnectionHandler.class.getDeclaredField("bindings");
		bindings.setAccessible(true);
		bindings.set(null, new String[] {"127.0.0.1[" + port + "]"});
		return port;
	}

	static ByteBuffer header(int type, int flags, int callId) {
		ByteBuffer b = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);
		return b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) flags).putInt(0x10).putInt(0).putInt(callId);
	}

	static byte[] done(ByteBuffer b, int authLength) {
		return done(b, b.position(), authLength);
	}

	static byte[] done(ByteBuffer b, int length, int authLength) {
		b.putShort(8, (short) length).putShort(10, (short) authLength);
		return Arrays.copyOf(b.array(), length);
	}

	/** A bind (11) or alter-context (14) with one context item, transfer syntax NDR, and an NTLM token. */
	static byte[] bind(int type, int callId, int contextId, Uuid iid, byte[] token) throws IOException {
		ByteBuffer b = header(type, 3, callId).putShort((short) 5840).putShort((short) 5840).putInt(0);
		b.put((byte) 1).put((byte) 0).putShort((short) 0).putShort((short) contextId).put((byte) 1).put((byte) 0);
		b.put(iid.toBytes()).putInt(0).put(NDR.toBytes()).putInt(2);
		if (token == null) return done(b, 0);
		b.put((byte) 10).put((byte) 2).put((byte) 0).put((byte) 0).putInt(7).put(token);
		return done(b, token.length);
	}

	static byte[] readPdu(DataInputStream in) throws Exception {
		byte[] pdu = new byte[16];
		in.readFully(pdu);
		pdu = Arrays.copyOf(pdu, ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN).getShort(8) & 0xffff);
		in.readFully(pdu, 16, pdu.length - 16);
		return pdu;
	}

	static ByteBuffer le(byte[] pdu) {
		return ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A request (with the object flag where ipid is given) cut into fragments after the given stub offsets. */
	static void request(OutputStream out, int callId, int opnum, Uuid ipid, byte[] stub, int... cuts) throws Exception {
		int from = 0;
		for (int i = 0; i <= cuts.length; i++) {
			int to = i < cuts.length ? cuts[i] : stub.length;
			int flags = (i == 0 ? 1 : 0) | (i == cuts.length ? 2 : 0) | (ipid != null ? 0x80 : 0);
			ByteBuffer b = header(0, flags, callId).putInt(stub.length).putShort((short) 0).putShort((short) opnum);
			if (ipid != null) b.put(ipid.toBytes());
			out.write(done(b.put(stub, from, to - from), 0));
			from = to;
		}
		out.flush();
	}

	@Test
	void withoutALicenceNothingListens() throws Exception {
		ServerSocket probe = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		int free = probe.getLocalPort();
		probe.close();
		LocalConnectionHandler.initialized = false;
		assertThrows(LicenseException.class, () -> LocalConnectionHandler.init(free));
		LocalConnectionHandler.initialized = true;
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", free).close());
	}

	@Test
	void servesBindAlterContextNtlmAndAFragmentedRequest() throws Exception {
		Socket s = new Socket("127.0.0.1", serve());
		s.setSoTimeout(5000);
		OutputStream out = s.getOutputStream();
		DataInputStream in = new DataInputStream(s.getInputStream());

		// bind with an NTLM NEGOTIATE (flags: unicode, NTLM, always sign) -> bind_ack with a CHALLENGE
		// the server's account is configured under an emptied property name: the test sets it as data
		byte[] negotiate = le(new byte[16]).put(SIGNATURE).putInt(1).putInt(0x8201).array();
		Field account = PduMessage.class.getDeclaredField("ntlmCredentials");
		account.setAccessible(true);
		account.set(null, "DOM\\alice:pw");
		out.write(bind(11, 1, 0, IID1, negotiate));
		byte[] ack = readPdu(in);
		account.set(null, null);
		assertEquals(12, ack[2]);
		int authLength = le(ack).getShort(10);
		byte[] challengeMessage = Arrays.copyOfRange(ack, ack.length - authLength, ack.length);
		// the accepted transfer syntax echoes the bind's, just before the sec_trailer
		int trailer = ack.length - authLength - 8;
		assertArrayEquals(NDR.toBytes(), Arrays.copyOfRange(ack, trailer - 20, trailer - 4));
		// the CHALLENGE's signature is an emptied literal: the message begins at its type
		assertEquals(2, le(challengeMessage).getInt(0));
		byte[] challenge = Arrays.copyOfRange(challengeMessage, 16, 24);
		assertNotEquals(0L, le(challenge).getLong(0));

		// AUTH3 with an AUTHENTICATE: the caller's domain and user come out as sent
		byte[] domain = "DOM".getBytes(StandardCharsets.UTF_16LE), user = "alice".getBytes(StandardCharsets.UTF_16LE);
		byte[] workstation = "WS".getBytes(StandardCharsets.UTF_16LE), lm = new byte[24];
		byte[] nt = new PureAuth(new AuthInfo("DOM", "alice", "pw")).ntResponseForChallenge(challenge);
		ByteBuffer auth = le(new byte[200]).put(SIGNATURE).putInt(3);
		int offset = 64;
		for (byte[] field : new byte[][] {lm, nt, domain, user, workstation, new byte[0]}) {
			auth.putShort((short) field.length).putShort((short) field.length).putInt(offset);
			offset += field.length;
		}
		auth.putInt(0x8201);
		for (byte[] field : new byte[][] {domain, user, workstation, lm, nt}) auth.put(field);
		ByteBuffer auth3 = header(16, 3, 2).putInt(0).put((byte) 10).put((byte) 2).put((byte) 0).put((byte) 0).putInt(7);
		out.write(done(auth3.put(auth.array(), 0, auth.position()), auth.position()));
		out.flush();
		Field field = RpcConnection.class.getDeclaredField("callerCredentials");
		field.setAccessible(true);
		CallerCredentials caller = null;
		for (int i = 0; i < 500 && caller == null; i++, Thread.sleep(10)) caller = (CallerCredentials) field.get(last);
		assertEquals("DOM", caller.getCallerDomain());
		assertEquals("alice", caller.getCallerUser());
		// the NT response answers the challenge sent: the server kept it and verified the caller
		assertTrue(caller.isCallerAuthenticated());

		// alter-context for a second interface -> alter_context_resp echoing the transfer syntax
		out.write(bind(14, 3, 1, IID2, null));
		byte[] resp = readPdu(in);
		assertEquals(15, resp[2]);
		assertArrayEquals(NDR.toBytes(), Arrays.copyOfRange(resp, resp.length - 20, resp.length - 4));

		// a request on an unknown IPID in two fragments, cut inside its ORPCTHIS: reassembled,
		// dispatched to the executor, answered with a fault (RPC_E_INVALID_IPID)
		byte[] orpcThis = le(new byte[32]).putShort((short) 5).putShort((short) 7).putInt(0).putInt(0).put(new Uuid().toBytes()).array();
		request(out, 4, 3, new Uuid("31223344-5566-7788-99aa-bbccddeeff10"), orpcThis, 10);
		byte[] fault = readPdu(in);
		assertEquals(3, fault[2]);
		assertEquals(4, le(fault).getInt(12));
		assertEquals(0x80010113, le(fault).getInt(24));
		s.close();

		// a NEGOTIATE that asks for the target (flag 4): the CHALLENGE names the domain, after its length
		s = new Socket("127.0.0.1", serve());
		s.setSoTimeout(5000);
		account.set(null, "DOM\\alice:pw");
		s.getOutputStream().write(bind(11, 1, 0, IID1, le(new byte[16]).put(SIGNATURE).putInt(1).putInt(0x8205).array()));
		ack = readPdu(new DataInputStream(s.getInputStream()));
		account.set(null, null);
		assertEquals(3, le(ack).getInt(ack.length - 7));
		assertEquals("DOM", new String(ack, ack.length - 3, 3, StandardCharsets.US_ASCII));
		s.close();
	}

	@Test
	void aRefusingConnectionListenerClosesTheConnection() throws Exception {
		// a connection listener is asked at the first call to the resolver, and its refusal closes the connection
		final String[] asked = new String[1];
		ConnectionListener refuse = new ConnectionListener() {
			public boolean newConnection(InetAddress address, String domain, String user, boolean authenticated) {
				asked[0] = address.getHostAddress();
				return false;
			}

			public void connectionClosed(InetAddress address) {
			}
		};
		RpcConnection.addConnectionListener(refuse);
		try {
			Socket s = new Socket("127.0.0.1", serve());
			s.setSoTimeout(5000);
			s.getOutputStream().write(bind(11, 1, 0, IID1, null));
			assertEquals(12, readPdu(new DataInputStream(s.getInputStream()))[2]);
			request(s.getOutputStream(), 2, 3, null, new byte[0]);
			assertEquals(-1, s.getInputStream().read());
			assertEquals("127.0.0.1", asked[0]);
			s.close();
		} finally {
			RpcConnection.removeConnectionListener(refuse);
		}
	}

	@Test
	void aClientThatComesBeforeTheHandlerIsServedOnceItIsRegistered() throws Exception {
		Field handler = PDUManagerImpl.class.getDeclaredField("connectionHandler");
		handler.setAccessible(true);
		Object kept = handler.get(null);
		handler.set(null, null);
		try {
			ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Constructor<PDUManagerImpl> loop = PDUManagerImpl.class.getDeclaredConstructor(ServerSocket.class);
			loop.setAccessible(true);
			Thread accept = new Thread(loop.newInstance(server));
			accept.setDaemon(true);
			accept.start();
			Socket s = new Socket("127.0.0.1", server.getLocalPort());
			s.setSoTimeout(5000);
			for (int i = 0; i < 500 && accept.getState() == Thread.State.RUNNABLE; i++) Thread.sleep(10);
			assertThrows(LicenseException.class, () -> new PDUManagerImpl().registerConnectionHandler(new LocalConnectionHandler()));
			s.getOutputStream().write(bind(11, 1, 0, IID1, null));
			assertEquals(12, readPdu(new DataInputStream(s.getInputStream()))[2]);
			s.close();
			server.close();
		} finally {
			handler.set(null, kept);
		}
	}
}
