/*
 * Serves one inbound RPC connection: newPDU reads each fragment from the stream and picks a
 * handler by packet type, and the handlers write bind and alter-context replies straight to the
 * output stream. A bind must be handled first, because it sets maxFragmentSize and lastPdu, which
 * the credentials and request paths read. Request fragments are collected per call id in
 * fragmentBuffers until the last one arrives. The rebuilt request then goes to handleRequestPdu,
 * which routes it to the service table or to the resolver. Replies come back through sendObject
 * and sendFragments, which are synchronized so their writes to the shared output stream do not
 * interleave.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	Server side of a connection: receives PDUs, reassembles fragmented requests,
	hands them on for dispatch and writes the responses back.

*/
class RpcConnection implements PDUFeedable, ConnectionMarker {
	private String hostNames[];
	// The address reported to the connection listeners
	private InetAddress address;
	// The output stream where outgoing responses go
	private OutputStream out;
	private int port;
	private int localPort;
	// Counter handed to each outgoing bind response
	private int callId = 1;

	private PrintStream debugStream;

	/**
	 * Put in front of log lines and error arguments; it is reassigned from Messages.PRODUCT_NAME
	 * once a request is handled.
	 */
	private String productName = unscramble("");

	// The connection listeners are asked at the first call to the resolver
	private boolean connectionPending = true;

	/**
	 * Taken from the bind's maximum receive fragment; sendFragments subtracts 24 from it to get
	 * the body bytes per response fragment.
	 */
	private int maxFragmentSize;

	/**
	 * Set only by handleCredentials. Until then listeners see a null domain and user and an
	 * unauthenticated caller.
	 */
	private CallerCredentials callerCredentials;

	private Uuid activityUuid;

	/**
	 * The bind reply last sent. Its ntlmAuth handler verifies credentials and is closed and
	 * cleared at the first request packet.
	 */
	private PduMessage lastPdu;

	/**
	 * Static, so every connection notifies the same listeners, and additions affect connections
	 * already open.
	 */
	private static Vector connectionListeners = new Vector();

	// Partially reassembled requests, keyed by call id
	private Hashtable fragmentBuffers = new Hashtable();

	/**
	 * Counts every PDU read on this connection, including dropped ones, and numbers the log and
	 * error messages.
	 */
	private int pduCount;

	RpcConnection(
		OutputStream out, 
		String hostNames[], 
		int port, 
		InetAddress address,
		int localPort) {

		this.hostNames = hostNames;
		this.port = port;
		this.out = out;
		this.address = address;
		this.localPort = localPort;
	}

	/**
	 * Parses the bind, records the peer's maximum receive fragment for later response splitting,
	 * and replies. The reply is kept so a following credentials packet can be verified against its
	 * auth handler.
	 */
	private final void handleBind(NdrReader reader) throws IOException {
		RpcBind bindPdu = new RpcBind(reader);

		maxFragmentSize = bindPdu.getMaxRecvFrag();
		lastPdu = sendPdu(bindPdu);
		this.activityUuid = bindPdu.getAssocUuid();
	}

	/**
	 * Serializes the bind reply, then patches the fragment and auth lengths into the finished
	 * bytes, since they are known only after everything is written. callId is post-incremented, so
	 * the first reply carries 1 and the next 2.
	 */
	private final PduMessage sendPdu(RpcBind bindPdu) throws IOException {
		NdrWriter writer = new NdrWriter(true, debugStream);

		PduMessage pdu = new PduMessage(bindPdu, callId++, ""+port);
		pdu.write(writer);

		byte[] b = writer.getBytes();
		RpcHeader.writeLengths(b, b.length, pdu.getAuthLength(), true);
		writer.dump(b);
		out.write(b);

		return pdu;
	}

	/**
	 * Reads lastPdu, so a bind must come first. Caller credentials are recorded in both branches;
	 * authenticated is true only when the handler's verify accepts the NT and LM responses.
	 */
	private final void handleCredentials(NdrReader reader)throws IOException {
		RpcHeader hdr = new RpcHeader(reader);

		SpduMessage authPdu = new SpduMessage(reader, hdr);
		// Only verify when there is a handler and the credentials carry a nonce
		if (lastPdu.ntlmAuth != null && authPdu.ntResponse != null) {
			boolean authenticated = lastPdu.ntlmAuth.verify(authPdu.domain, authPdu.user, authPdu.ntResponse, authPdu.lmResponse);
			
			Log.log(3, unscramble("") + authPdu.domain + "" + authPdu.user + unscramble(""));
			callerCredentials = new CallerCredentialsImpl(authPdu.domain, authPdu.user, authenticated);
		}
		else {
			Log.log(3, unscramble("") + authPdu.domain + "" + authPdu.user + unscramble(""));
			callerCredentials = new CallerCredentialsImpl(authPdu.domain, authPdu.user, false);
		}
	}

	/**
	 * Replies to an alter-context on the same association and takes activityUuid from it. The
	 * reply carries no auth data, so its auth length is written as 0.
	 */
	private final void handleAlterContext(NdrReader reader) throws IOException {
		RpcHeader hdr = new RpcHeader(reader);
		RpcAlterContext alterPdu = new RpcAlterContext(reader, hdr);

		this.activityUuid = alterPdu.getAssocUuid();

		PduMessage alterContextResp = new AlterContextMessage(alterPdu, alterPdu.getAssocGroup(), ""+port);
		NdrWriter writer = new NdrWriter(true, debugStream);
		alterContextResp.write(writer);
		byte[] b = writer.getBytes();
		RpcHeader.writeLengths(b, b.length, 0, true);
		writer.dump(b);
		out.write(b);
	}

	static void printConnectionCount(PrintStream pr)
	{
		pr.println(unscramble("")+connectionListeners.size());
	}

	static void addConnectionListener(ConnectionListener cl)
	{
		connectionListeners.addElement(cl);
	}

	static void removeConnectionListener(ConnectionListener cl)
	{
		connectionListeners.removeElement(cl);
	}

	/**
	 * Asks each listener in order. On open, the first listener that returns false ends the loop
	 * with an IOException, so later listeners are not asked.
	 */
	private final void notifyConnectionListeners(boolean open) throws IOException {
		for (Enumeration en = connectionListeners.elements(); en.hasMoreElements();) {
			ConnectionListener cl = (ConnectionListener) en.nextElement();
			if (open) {
				String callerDomain = callerCredentials == null ? null : callerCredentials.getCallerDomain();
				String callerUser = callerCredentials == null ? null : callerCredentials.getCallerUser();
				boolean authenticated = callerCredentials == null ? false : callerCredentials.isCallerAuthenticated();
				boolean accepted = cl.newConnection(address, callerDomain, callerUser, authenticated);
				// See if this connection is wanted
				if (!accepted) {
					throw new IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
				}
			} else {
				cl.connectionClosed(address);
			}
		}
	}

	/**
	 * After the header it reads one long, then the context id and the opnum. An object UUID in the
	 * header routes the call to the service table: the session UUID is read from the body and the
	 * call is queued with the caller credentials. Otherwise the call goes to the resolver, with
	 * listeners notified on the first such call.
	 */
	private final void handleRequestPdu(NdrReader reader) throws IOException {

		RpcHeader hdr = new RpcHeader(reader);

		reader.readLong(unscramble(""), unscramble(""));
		int contextId = reader.readUnsignedShort(unscramble(""), unscramble(""));
		int opnum = reader.readUnsignedShort(unscramble(""), unscramble(""));
		Uuid clientUuid = null;
		Uuid sessionUuid = null;

		if (hdr.hasObjectUuid()) {
			clientUuid = reader.readUuid(unscramble(""), unscramble(""));
			reader.setAligned(true);

			sessionUuid = readUuid(reader);
		}

		reader.setAligned(true);

		if (clientUuid != null) {
			productName = Messages.PRODUCT_NAME + unscramble("");
			OxidResolver.serviceTable.scheduleCall(this, reader, opnum, hdr.getCallId(), contextId, clientUuid, sessionUuid, hdr.getAuthLength(), callerCredentials, debugStream);
			return;
		}

		if (connectionPending) {
			productName = Messages.PRODUCT_NAME + unscramble("");
			// Indicate that the client was accepted
			connectionPending = false;
			// The flag is cleared before notifying, so if a listener rejects, later requests on
			// this connection reach the resolver without asking listeners again.
			notifyConnectionListeners(true);
		}

		OxidResolver.instance.handleRequest(this, reader, opnum, hdr.getCallId(), contextId, clientUuid, sessionUuid, hdr.getAuthLength(), debugStream);
	}

	/**
	 * Walks a nested structure and drops every field except one UUID, which it returns. When the
	 * pointer read after that UUID is non-zero, refCount entries follow, each with a
	 * length-prefixed byte block that is read and discarded. The data after them is then aligned
	 * to 8 bytes.
	 */
	private final Uuid readUuid(NdrReader reader) throws IOException {
		reader.begin(unscramble(""));
		reader.begin(unscramble(""));
		reader.readUnsignedShort(unscramble(""), unscramble(""));
		reader.readUnsignedShort(unscramble(""), unscramble(""));
		reader.end();
		reader.readLong(unscramble(""), unscramble(""));
		reader.readLong(unscramble(""), unscramble(""));

		Uuid uuid = reader.readUuid(unscramble(""), unscramble(""));

		long filePointer1 = reader.readLong(unscramble(""), unscramble(""));
		if (filePointer1 != 0) {
			reader.begin(unscramble(""));
			long refCount = reader.readLong(unscramble(""), unscramble(""));
			reader.readLong(unscramble(""), unscramble(""));

			for (int i=0; i<refCount; i++) {
				reader.begin(unscramble(""));
				reader.readUuid(unscramble(""), unscramble(""));
				long len1 = reader.readLong(unscramble(""), unscramble(""));
				reader.readUuid(unscramble(""), unscramble(""));
				reader.readLong(unscramble(""), unscramble(""));

				// a length past the end of the request is not allocated
				if (len1 > reader.available()) {
					throw new EOFException();
				}
				byte[] objRefBytes = new byte[(int) len1];
				reader.readBytes(objRefBytes, unscramble(""));
			}

			// Align on 8 byte boundary
			reader.align(8);
			reader.end();
		}

		reader.end();

		return uuid;
	}

	public void connectionClosed() {
	}

	/**
	 * Reads exactly one fragment. The fixed-size header comes first (its size is ch.getValue(21)),
	 * the fragment length is taken from it, and then the rest is read. Each handler gets a fresh
	 * reader over the copied bytes, so parsing starts again at the header.
	 */
	public void newPDU(InputStream in) throws IOException {
		IRpcCommonHeader ch = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		pduCount++;
		NdrReader reader = new NdrReader(true, in, debugStream);

		// Read the header first to learn the length of the incoming fragment
		byte[] rpcHdr = new byte[ch.getValue(21)];
		reader.readBytesFully(rpcHdr, 0, rpcHdr.length, null);
		int fragmentLength = RpcHeader.readFragLength(rpcHdr, true);
		byte[] rawpdu = new byte[fragmentLength];

		// A length smaller than the header, e.g. 10 against a 16-byte header, is logged and the
		// PDU is dropped. Only the header bytes have been taken from the stream.
		if (fragmentLength < rpcHdr.length) {
			Object args[] = {productName, Integer.toString(pduCount), Integer.toString(rpcHdr.length), Integer.toString(fragmentLength)};
			Log.logError(Messages.translate(Messages.PDU_HEADER_LARGER_THAN_BODY, args));
			reader.dump(rpcHdr);
			return;
		}

		// The fragment length also includes the header bytes read previously
		System.arraycopy(rpcHdr, 0, rawpdu, 0, rpcHdr.length);
		reader.readBytesFully(rawpdu, rpcHdr.length, fragmentLength-rpcHdr.length, null);

		byte packetType = RpcHeader.readPacketType(rawpdu);

		// Packet types are compared with values from ch. Any type not matched falls to the last
		// branch, which logs and throws a RuntimeException.
		if (packetType == ch.getValue(3)) {
			reader.dump(rawpdu);
			handleBind(new NdrReader(true, new ByteArrayInputStream(rawpdu), debugStream));
		} else if (packetType == ch.getValue(6)) {
			handleAlterContext(new NdrReader(true, new ByteArrayInputStream(rawpdu), debugStream));
		} else if (packetType == ch.getValue(8)) {
			handleCredentials(new NdrReader(true, new ByteArrayInputStream(rawpdu), debugStream));
		} else if (packetType == ch.getValue(0)) {
			// Reads lastPdu, so a bind must have been handled before any request.
			if (lastPdu.ntlmAuth != null) {
				// Discard resources if not needed
				lastPdu.ntlmAuth.close();
				lastPdu.ntlmAuth = null;
			}

			boolean needToReassemble = false;
			// The call id is used as a Long key, so fragments of several calls can be in progress
			// at once.
			Long callId = new Long(RpcHeader.readCallId(rawpdu, true));
			ByteArrayOutputStream baos = (ByteArrayOutputStream) fragmentBuffers.get(callId);

			// With no record of this call id, a last fragment is a complete request;
			// anything else starts a new buffer in the hashtable
			if (baos == null) {
				if (RpcHeader.isLastFragment(rawpdu)) {
					Log.log(3, productName + pduCount + unscramble("") + callId);
					reader.dump(rawpdu);
					handleRequestPdu(new NdrReader(true, new ByteArrayInputStream(rawpdu), debugStream));
					return;
				}
				needToReassemble = true;
			}

			NdrReader reader3 = reader.forBytes(rawpdu);
			RpcHeader hdr = new RpcHeader(reader3);

			// With auth data present, packPad is the auth length plus 8, cut from the end of
			// non-final fragments; e.g. auth length 16 drops 24 bytes. Without auth data it is 0.
			int packPad = hdr.getAuthLength();
			
			if (packPad != 0) {
				packPad += 8;
			}

			// Continuation fragments skip their header, 24 bytes or 40 with an object UUID. Only
			// the first fragment is kept whole.
			int dataOffset = 24 + (hdr.hasObjectUuid() ? 16 : 0);

			if (needToReassemble) {
				Log.log(3, productName + pduCount + unscramble("") + callId);
				reader3.readLong(unscramble(""), unscramble(""));
				// The buffer grows with the fragments actually received
				baos = new ByteArrayOutputStream(rawpdu.length);
				fragmentBuffers.put(callId, baos);
				// The first fragment keeps its header, so the reassembled bytes parse like a
				// single PDU in handleRequestPdu.
				baos.write(rawpdu, 0, rawpdu.length-packPad);
			} else if (!RpcHeader.isLastFragment(rawpdu)) {
				Log.log(3, productName + pduCount + unscramble("") + callId);
				baos.write(rawpdu, dataOffset, rawpdu.length - packPad-dataOffset);
			} else {
				Log.log(3, productName + pduCount + unscramble("") + callId);
				baos.write(rawpdu, dataOffset, rawpdu.length-dataOffset);
				// The entry is removed before dispatch, so a later fragment with this call id
				// starts a new buffer.
				fragmentBuffers.remove(callId);
				byte[] postReassembly = baos.toByteArray();
				reader3.dump(postReassembly);

				handleRequestPdu(new NdrReader(true, new ByteArrayInputStream(postReassembly), debugStream));
			}

		} else {
			reader.dump(rawpdu);
			Object args[] = {productName, Integer.toString(pduCount), Integer.toString(packetType)};
			Log.logError(Messages.translate(Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER, args));
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_REQUEST_BUT_GOT, Integer.toString(packetType)));
		}
	}

	/**
	 * Sends an HResultException as one unfragmented PDU. The exception body is written first, then
	 * placed after a header built from two ch values and the call id, and the lengths are patched
	 * with no auth data.
	 */
	final synchronized void sendObject(HResultException hre, long callId, int contextId) {
		IRpcCommonHeader ch = (IRpcCommonHeader) InternalInstanciator.getObj(this);

		try {
			NdrWriter stream = new NdrWriter(true, debugStream);

			hre.writeTo(stream);

			byte out2[] = stream.getBytes();

			NdrWriter baos = new NdrWriter(true, debugStream);

			RpcHeader hdr = new RpcHeader(ch.getValue(2), ch.getValue(26), callId);
	
			hdr.write(baos);
			baos.writeBytes(out2, 0, out2.length, null);

			byte rawpdu[]= baos.getBytes();
			RpcHeader.writeLengths(rawpdu, rawpdu.length, 0, true);
			baos.dump(rawpdu);
			out.write(rawpdu);
			out.flush();
		}
		catch (IOException e) {
		}
	}

	/**
	 * A null exception gives two zero ints and closes the block. Otherwise it writes a referent id
	 * and the error object reference, preceded by its padded size.
	 */
	static final void writeFault(NdrWriter stream, AutomationException ae) throws IOException {
		stream.begin(unscramble(""));
		stream.writeUnsignedInt(0, unscramble(""), unscramble(""));

		if (ae == null) {
			stream.writeUnsignedInt(0, unscramble(""), unscramble(""));
			stream.end();
			return;
		}

		stream.writeUnsignedInt(stream.nextReferentId(), unscramble(""), unscramble(""));
		stream.begin(unscramble(""));
		stream.writeUnsignedInt(1, unscramble(""), unscramble(""));
		stream.writeUnsignedInt(0, unscramble(""), unscramble(""));
		stream.begin(unscramble(""));
		stream.writeUuid(new Uuid(unscramble("")), unscramble(""));

		// Write the objref once to a scratch stream to learn its size
		NdrWriter objRefStream = new NdrWriter(true, null);
		StdObjRef.writeErrorCustomObjRef(objRefStream, ae);

		// One int less and then padded to a multiple of 8
		int alignment1 = objRefStream.getBytes().length-4;
		int alignment2 = 8-(alignment1%8);

		stream.writeUnsignedInt(alignment1+(alignment2 == 8 ? 0 : alignment2), unscramble(""), unscramble(""));
		stream.writeUuid(new Uuid(unscramble("")), unscramble(""));
	
		NdrWriter faultStream = stream.createStream(true);
		StdObjRef.writeErrorCustomObjRef(faultStream, ae);

		byte faultBytes[] = faultStream.getBytes();
		stream.writeBytes(faultBytes, 0, faultBytes.length, null);
	}

	/**
	 * Splits the serialized response into fragments of at most maxFragmentSize-24 body bytes. Each
	 * has a header, the total body length, the context id and two zero bytes. E.g. max 5840 with
	 * 10000 body bytes gives 5816 then 4184. The first carries flag ch.getValue(24) and the last
	 * ch.getValue(25); a single fragment carries both. An empty body sends nothing.
	 */
	final synchronized void sendFragments(NdrWriter stream, long callId, int contextId, long authContextId) {
		IRpcCommonHeader ch = (IRpcCommonHeader) InternalInstanciator.getObj(this);

		int fragmentSize = maxFragmentSize-24;

		try {
			int pos = 0;

			byte obuf[] = stream.getBytes();
			while (pos < obuf.length) {
				int nextBlockSize = obuf.length-pos;

				if (nextBlockSize > fragmentSize) {
					nextBlockSize = fragmentSize;
					// Once any block is cut short, authContextId stays 0. Every fragment of a
					// split response, the first included, then goes without the auth trailer.
					authContextId = 0;
				}

				// Sort out whether it is an initial PDU and whether it is the last packet
				int extraFlags = 0;
				if (pos == 0) {
					extraFlags |= ch.getValue(24);
				}

				if (nextBlockSize == obuf.length-pos) {
					extraFlags |= ch.getValue(25);
				}

				NdrWriter baos = new NdrWriter(true, debugStream);
				RpcHeader hdr = new RpcHeader(ch.getValue(1), extraFlags, callId);
				hdr.write(baos);

				baos.writeUnsignedInt(obuf.length, unscramble(""), unscramble(""));
				baos.writeShortField(contextId, unscramble(""), unscramble(""));
				baos.writeByteField(0, unscramble(""), unscramble(""));
				baos.writeByteField(0, unscramble(""), unscramble(""));

				baos.writeBytes(obuf, pos, nextBlockSize, null);

				// Append the auth trailer when an auth context is still present
				if (authContextId != 0) {
					// The trailer pads to 16 bytes and records that pad length. It then writes 8
					// bytes of auth header and a 16-byte verifier whose first byte is 1; that 16
					// is the auth length patched in below.
					baos.begin(unscramble(""));
					int padStart = baos.getPosition();
					baos.setAligned(true);
					baos.writePadding(16);
					int padLen = baos.getPosition()-padStart;

					baos.writeByteField(10, unscramble(""), unscramble(""));
					baos.writeByteField(2, unscramble(""), unscramble(""));
					baos.writeByteField(padLen, unscramble(""), unscramble(""));
					baos.writeByteField(0, unscramble(""), unscramble(""));
					baos.writeUnsignedInt(authContextId, unscramble(""), unscramble(""));
				
					byte bytes[] = new byte[16];
					bytes[0] = 0x01;
					baos.writeBytes(bytes, 0, 16, unscramble(""));
					baos.end();
				}

				byte out2[] = baos.getBytes();
				RpcHeader.writeLengths(out2, out2.length, authContextId == 0 ? 0 : 16, true);
				baos.dump(out2);
				out.write(out2);
				out.flush();

				pos += nextBlockSize;
			}
		}
		catch (IOException e) {
		}
	}

	// Restores a string stored XOR-ed with a repeating five-value key
	private static String unscramble(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 127;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}
