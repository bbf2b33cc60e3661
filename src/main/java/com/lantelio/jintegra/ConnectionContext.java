package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client side of one RPC association: the connection to an endpoint, the interfaces bound on it
 * (bind for the first, alter-context for the others), call ids, presentation context ids and the
 * negotiated fragment size. It is the PDUFeedable of its socket: the reply fragments of each call
 * are collected by call id for the caller waiting in waitForResponse.
 */
final class ConnectionContext implements PDUFeedable {
	private static Vector contexts = new Vector();
	private static Hashtable endpoints = new Hashtable();
	/**
	 * Incremented under the class lock, so contexts get distinct auth context ids starting at 1.
	 */
	private static long authContextIds = 0;

	boolean inUse;

	private DualStringArray endpoint;
	private String host;
	private int port;
	private AuthInfo authInfo;
	private AuthVerifier auth;
	private long authContextId;
	/**
	 * A timeout of 0 or less makes waitForResponse wait without a limit.
	 */
	private int timeout = (int) ConfigSettings.getConnectionTimeout();

	private OutputStream out;
	private boolean connected;
	private long callId;
	private long assocGroup;
	/**
	 * This is only a starting value: bind answers can lower it but never raise it.
	 */
	private int maxFragmentSize = 5840;
	private Uuid interfaceId;
	private Hashtable contextIds = new Hashtable();
	private Vector boundIids = new Vector();
	private Hashtable replies = new Hashtable();
	private Vector complete = new Vector();

	ConnectionContext(String host, int port, AuthInfo authInfo) {
		this.host = host;
		this.port = port;
		this.authInfo = authInfo;
		auth = AuthVerifier.get(authInfo);
		synchronized (ConnectionContext.class) {
			authContextId = ++authContextIds;
		}
	}

	/** A context to the endpoint with these credentials, reused where one is free; marked in use. */
	static ConnectionContext getContext(DualStringArray ep, Uuid iid, AuthInfo authInfo) {
		// The mapping is applied first, so a context asked for at a resolved endpoint is looked up
		// under the original one.
		DualStringArray mapped = (DualStringArray) endpoints.get(ep);
		if (mapped != null) ep = mapped;
		synchronized (contexts) {
			for (int i = 0; i < contexts.size(); i++) {
				ConnectionContext c = (ConnectionContext) contexts.elementAt(i);
				// A context is reused only when it is free, has the same endpoint and has equal
				// credentials; null credentials match only null.
				if (!c.inUse && c.endpoint.equals(ep) && (authInfo == null ? c.authInfo == null : authInfo.equals(c.authInfo))) {
					c.inUse = true;
					c.setInterfaceId(iid);
					return c;
				}
			}
			ConnectionContext c = new ConnectionContext(ep.getHost(), ep.getPort(), authInfo);
			c.endpoint = ep;
			c.inUse = true;
			c.setInterfaceId(iid);
			contexts.addElement(c);
			return c;
		}
	}

	static ConnectionContext get(DualStringArray ep, Uuid iid, AuthInfo authInfo) {
		return getContext(ep, iid, authInfo);
	}

	static void release(ConnectionContext c) {
		c.inUse = false;
	}

	/** Contexts asked for at <code>resolved</code> go to <code>original</code>, where the call went. */
	static void mapEndpoint(DualStringArray resolved, DualStringArray original) {
		if (!resolved.equals(original)) endpoints.put(resolved, original);
	}

	void setInterfaceId(Uuid iid) {
		interfaceId = iid;
	}

	/** The presentation context id of the interface, given out on first use. */
	synchronized int getContextId(Uuid iid) {
		Integer id = (Integer) contextIds.get(iid);
		if (id == null) {
			// Ids are given out in order of first use, so the first interface gets 0, the next 1.
			id = new Integer(contextIds.size());
			contextIds.put(iid, id);
		}
		return id.intValue();
	}

	/** The id of the last call started, the bind's while it binds. */
	long getCallId() {
		return callId;
	}

	synchronized long nextCallId() {
		// Starts from 0, so the first call, usually the bind, gets id 1.
		return ++callId;
	}

	long getAuthContextId() {
		return authContextId;
	}

	long getAssocGroup() {
		return assocGroup;
	}

	AuthVerifier getAuth() {
		return auth;
	}

	int getMaxFragmentSize() {
		return maxFragmentSize;
	}

	NdrWriter newWriter() {
		NdrWriter w = new NdrWriter(true, null);
		w.setAligned(true);
		return w;
	}

	NdrReader newReader(byte[] b) {
		return new NdrReader(true, new java.io.ByteArrayInputStream(b), null);
	}

	NdrReader newStubReader(byte[] b, boolean littleEndian) {
		NdrReader r = new NdrReader(littleEndian, new java.io.ByteArrayInputStream(b), null);
		r.setAligned(true);
		return r;
	}

	private synchronized void connect() throws IOException {
		// After connectionClosed, this opens a new connection and clears the bound interfaces, so
		// each one is bound again.
		if (connected) return;
		PDUManager manager = (PDUManager) Manager.get(ConnectionContext.class, PDUManager.class);
		out = manager.openConnection(host, port, -1, timeout, this);
		connected = true;
		boundIids.removeAllElements();
	}

	/**
	 * Binds the interface on first use: a bind on a new connection, an alter-context on one that has
	 * an interface bound already.
	 */
	synchronized void bind(Uuid iid) throws IOException {
		connect();
		setInterfaceId(iid);
		// An interface that is already bound sends nothing.
		if (boundIids.contains(iid)) return;
		nextCallId();
		// Only the first interface on a connection goes in a bind; every later one uses
		// alter-context.
		RpcBind b = boundIids.isEmpty() ? new RpcBind(iid, 0, this, auth) : new RpcAlterContext(iid, 0, this);
		NdrWriter w = new NdrWriter(true, null);
		b.write(w);
		byte[] pdu = w.getBytes();
		// Lengths can only be written once the whole PDU is known.
		RpcHeader.writeLengths(pdu, pdu.length, b.getAuthLength(), true);
		exchange(b, pdu);
	}

	/**
	 * Sends a bind or alter-context PDU and reads its answer: the fragment size and association
	 * group; with authentication, the server's challenge, answered by AUTH3.
	 */
	synchronized void exchange(RpcBind b, byte[] pdu) throws IOException {
		connect();
		send(pdu);
		// Only the first fragment of the answer is read.
		byte[] ack = (byte[]) waitForResponse(new Long(b.getCallId())).firstElement();
		NdrReader r = newReader(ack);
		RpcHeader h = new RpcHeader(r);
		PduMessage m = (b instanceof RpcAlterContext) ? new AlterContextMessage(r, h) : new PduMessage(r, h, auth);
		// The fragment size only ever shrinks to what the server accepts.
		if (m.maxRecvFrag < maxFragmentSize) maxFragmentSize = m.maxRecvFrag;
		assocGroup = m.getAssocGroupId();
		boundIids.addElement(b.getInterfaceUuid());
		// AUTH3 follows only a bind, never an alter-context, and only with real authentication; no
		// answer to it is awaited.
		if (!(b instanceof RpcAlterContext) && !(auth instanceof NullAuth)) {
			SpduMessage auth3 = new SpduMessage(auth, authContextId);
			NdrWriter w = new NdrWriter(true, null);
			auth3.writeTo(w);
			byte[] a = w.getBytes();
			RpcHeader.writeLengths(a, a.length, auth3.getLength(), true);
			send(a);
		}
	}

	void send(byte[] pdu) throws IOException {
		// Locking the stream keeps PDUs from different threads from interleaving.
		synchronized (out) {
			out.write(pdu);
			out.flush();
		}
	}

	void addPendingCall(Long id) {
		synchronized (replies) {
			// newPDU also creates the list when it is missing, so fragments that arrive before
			// this call are not lost.
			replies.put(id, new Vector());
		}
	}

	/** The fragments of the reply to the call, once its last one is in; throws on timeout or close. */
	Vector waitForResponse(Long id) throws IOException {
		// The deadline is fixed once, so wake-ups that don't complete the call only shorten the
		// time left.
		long end = System.currentTimeMillis() + timeout;
		synchronized (replies) {
			while (!complete.contains(id)) {
				// A closed connection ends every wait that is still open.
				if (!connected) throw new IOException(Messages.RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED);
				long left = end - System.currentTimeMillis();
				if (timeout > 0 && left <= 0) throw new InterruptedIOException(Messages.RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED);
				try {
					replies.wait(timeout > 0 ? left : 0);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			// Both entries are removed, so a later call with the same id starts fresh.
			complete.removeElement(id);
			return (Vector) replies.remove(id);
		}
	}

	public void newPDU(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Each stream holds one PDU and is read to its end.
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		byte[] pdu = buf.toByteArray();
		IRpcCommonHeader c = (IRpcCommonHeader) InternalInstanciator.getObj(new CommonHeaderFactory());
		// Fragments are filed by the call id in their header; an id with no entry gets a new list.
		Long id = new Long(RpcHeader.readCallId(pdu, true));
		synchronized (replies) {
			Vector frames = (Vector) replies.get(id);
			if (frames == null) replies.put(id, frames = new Vector());
			frames.addElement(pdu);
			int type = RpcHeader.readPacketType(pdu);
			// The last-fragment flag, or a packet type other than the header constant at index 1,
			// completes the reply.
			if (RpcHeader.isLastFragment(pdu) || (type != c.getValue(1))) {
				complete.addElement(id);
				replies.notifyAll();
			}
		}
	}

	public void connectionClosed() {
		synchronized (replies) {
			// Set under the replies lock so woken waiters see the connection as closed.
			connected = false;
			replies.notifyAll();
		}
	}
}
