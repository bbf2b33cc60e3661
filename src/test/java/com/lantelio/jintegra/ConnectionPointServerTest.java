package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.EventListener;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connection points of a Java bean with add/remove-listener methods, by request bytes. */
class ConnectionPointServerTest {
	static final Uuid EVENT_IID = new Uuid(ObjectsTestSupport.uuid(0x50));

	public interface TickListener extends EventListener {
		void tick(int n);
	}

	public static class Clock {
		public Vector listeners = new Vector();

		public void addTickListener(TickListener l) { listeners.addElement(l); }
		public void removeTickListener(TickListener l) { listeners.removeElement(l); }
	}

	/**
	 * The event proxy that the server hands the bean: the client's sink seen as a TickListener. It
	 * keeps the sink's IUnknown, so that no call goes back to the (absent) client.
	 */
	public static class TickProxy extends Dispatch implements TickListener {
		public TickProxy(Object sink) throws IOException { super(sink, ComConstants.IID_IUNKNOWN.toString()); }
		public void tick(int n) { }
	}

	@BeforeAll
	static void init() throws Exception {
		ObjectsTestSupport.init();
		// Registers TickProxy for EVENT_IID so Advise can wrap the sink as a TickListener and pass
		// it to addTickListener.
		InterfaceDesc.register(new InterfaceDesc(EVENT_IID, TickProxy.class, null, 7, new MemberDesc[0]));
	}

	@Test
	void findAdviseEnumerateUnadvise() throws Exception {
		Clock clock = new Clock();
		ComStub stub = ObjectsTestSupport.export(clock);
		Uuid container = stub.getInterfaceRef(ComConstants.IID_ICONNECTION_POINT_CONTAINER).ipid;

		// FindConnectionPoint (opnum 4) with the event IID; the reply is the point's interface
		// pointer and HRESULT 0.
		NdrWriter w = ObjectsTestSupport.writer();
		w.writeUuid(EVENT_IID, null);
		NdrReader r = ObjectsTestSupport.call(stub, container, 4, w);
		Uuid point = ObjectsTestSupport.readIpid(r, true);
		assertEquals(0, r.readLong(null, null));

		// the client's sink: an IUnknown OBJREF with empty bindings
		Uuid sink = new Uuid(ObjectsTestSupport.uuid(0x51));
		// OBJREF in order: signature, standard flag, IID, then STDOBJREF flags, 5 public refs,
		// OXID, OID and IPID.
		NdrWriter o = new NdrWriter(true, null);
		o.writeUnsignedInt(StdObjRef.OBJREF_SIGNATURE, null, null);
		o.writeUnsignedInt(StdObjRef.OBJREF_STANDARD, null, null);
		o.writeUuid(ComConstants.IID_IUNKNOWN, null);
		o.writeUnsignedInt(0, null, null);
		o.writeUnsignedInt(5, null, null);
		o.writeLong(0x1234L, null, null);
		o.writeLong(77L, null, null);
		o.writeUuid(sink, null);
		// Empty string and security bindings, each just its 0 terminator: 2 entries, the security
		// part starting at 1.
		o.writeShort(2, null, null);
		o.writeShort(1, null, null);
		o.writeShort(0, null, null);
		o.writeShort(0, null, null);
		// Advise (opnum 5) takes the sink as a unique pointer, then its length twice, as size and
		// array count, then the bytes.
		w = ObjectsTestSupport.writer();
		w.writePointer(null, null);
		w.writeUnsignedInt(o.getBytes().length, null, null);
		w.writeUnsignedInt(o.getBytes().length, null, null);
		w.writeBytes(o.getBytes(), 0, o.getBytes().length, null);
		r = ObjectsTestSupport.call(stub, point, 5, w);
		// The cookie names this connection for Unadvise and comes back in the enumeration.
		long cookie = r.readLong(null, null);
		assertEquals(0, r.readLong(null, null));
		assertEquals(1, clock.listeners.size());
		assertTrue(clock.listeners.elementAt(0) instanceof TickProxy);

		// EnumConnections (opnum 7) returns an enumerator object.
		r = ObjectsTestSupport.call(stub, point, 7, ObjectsTestSupport.writer());
		Uuid enumIpid = ObjectsTestSupport.readIpid(r, true);
		assertEquals(0, r.readLong(null, null));
		w = ObjectsTestSupport.writer();
		w.writeUnsignedInt(5, null, null);
		ComStub enumStub = ObjectProxyRegistry.lookup(enumIpid);
		NdrWriter reply = ObjectsTestSupport.writer();
		// Next for 5 connections, invoked on the stub directly so the raw reply can be read twice
		// below.
		enumStub.invokeOnInterface(ObjectsTestSupport.reader(w), reply, enumIpid, 3);
		// the client's request reads the reply behind an empty ORPCTHAT
		NdrWriter that = ObjectsTestSupport.writer();
		that.writeUnsignedInt(0, null, null);
		that.writeUnsignedInt(0, null, null);
		that.writeBytes(reply.getBytes(), 0, reply.getBytes().length, null);
		// Reads the reply as a client would, giving each connection's cookie and sink.
		ObjRefArray next = new ObjRefArray(5);
		next.readParams(ObjectsTestSupport.reader(that));
		assertEquals(cookie, next.ids[0]);
		assertEquals(sink, next.refs[0].ipid);
		r = ObjectsTestSupport.reader(reply);
		// Raw layout: maximum count 5, offset 0, actual count 1, then the one entry with its
		// cookie and the sink's interface pointer.
		assertEquals(5, r.readLong(null, null));
		assertEquals(0, r.readLong(null, null));
		assertEquals(1, r.readLong(null, null));
		r.readLong(null, null);
		assertEquals(cookie, r.readLong(null, null));
		assertEquals(sink, ObjectsTestSupport.readIpid(r, false));
		assertEquals(1, r.readLong(null, null));

		// Unadvise (opnum 6) with the cookie removes the listener from the bean.
		w = ObjectsTestSupport.writer();
		w.writeUnsignedInt(cookie, null, null);
		r = ObjectsTestSupport.call(stub, point, 6, w);
		assertEquals(0, r.readLong(null, null));
		assertEquals(0, clock.listeners.size());
	}
}
