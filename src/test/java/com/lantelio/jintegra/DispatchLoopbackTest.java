package com.lantelio.jintegra;

import static com.lantelio.jintegra.ObjectsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Hashtable;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.EventListener;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.io.EOFException;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The client half against this runtime's server half on 127.0.0.1, behind the licence gate:
 * the test runs the accept loop on its own socket. The IIDs that ComConstants hides carry test
 * values (as data); contexts to the listener are handed to the pool, as the bindings carry no
 * port separator (emptied literal).
 */
@Timeout(60)
class DispatchLoopbackTest {
	static final String BEAN_IID = uuid(0x60);
	static final String CALC_IID = uuid(0x61);
	static final String EVENT_IID = uuid(0x62);
	static DualStringArray bindings;

	public interface Calc {
		int mul(int a, int b);
	}

	public static class Bean implements Calc {
		String name = "first";

		public int add(int a, int b) {
			return a + b;
		}

		public void fail() {
			throw new IllegalStateException("refused");
		}

		public int mul(int a, int b) {
			return a * b;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public interface TickListener extends EventListener {
		void tick(int n);
	}

	public static class Clock {
		Vector listeners = new Vector();

		public void addTickListener(TickListener l) {
			listeners.addElement(l);
		}

		public void removeTickListener(TickListener l) {
			listeners.removeElement(l);
		}

		void fire(int n) {
			for (int i = 0; i < listeners.size(); i++) ((TickListener) listeners.elementAt(i)).tick(n);
		}
	}

	/** The event proxy the server hands the clock: the client's sink, called late-bound. */
	public static class TickProxy extends Dispatch implements TickListener {
		public TickProxy(Object sink) throws IOException {
			super(sink, EVENT_IID);
		}

		public void tick(int n) {
			try {
				invoke("tick", new Object[] { n });
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static class Listener implements TickListener {
		Vector ticks = new Vector();

		public void tick(int n) {
			ticks.addElement(n);
		}
	}

	@BeforeAll
	static void serve() throws Exception {
		init();
		String[] more = { "IID_IREM_UNKNOWN", "IID_IOXID_RESOLVER", "IID_IREMOTE_ACTIVATION" };
		for (int i = 0; i < more.length; i++) setText((Uuid) ComConstants.class.getField(more[i]).get(null), uuid(0x68 + i));
		setText((Uuid) get(RpcBind.class, null, "NDR_SYNTAX_ID"), uuid(0x6f));
		OxidResolver2.scheduled = false;
		InterfaceDesc.register(new InterfaceDesc(new Uuid(EVENT_IID), TickProxy.class, null, 7, new MemberDesc[0]));
		InterfaceDesc.register(new InterfaceDesc(new Uuid(CALC_IID), Calc.class, null, 7, new MemberDesc[] {
			new MemberDesc("mul", new Class[] { Integer.TYPE, Integer.TYPE }, new Param[] {
				new Param("a", 3, 2, 4, null, null), new Param("b", 3, 2, 4, null, null), new Param("r", 3, 20, 4, null, null) }) }));
		int port = RpcConnectionTest.serve();
		bindings = OxidResolver.getBindings();
		Vector contexts = (Vector) get(ConnectionContext.class, null, "contexts");
		for (int i = 0; i < 3; i++) {
			ConnectionContext c = new ConnectionContext("127.0.0.1", port, null);
			set(ConnectionContext.class, c, "endpoint", bindings);
			set(ConnectionContext.class, c, "timeout", Integer.valueOf(2000));
			contexts.addElement(c);
		}
		// ResolveOxid2 reaches the server, but its answer's bindings do not parse: DualStringArray writes
		// no string terminators (emptied literal); the channel takes what the server answers
		RemObjectExporter channel = OxidResolver2.getInstance(bindings, null).getChannel(ObjectProxyRegistry.getOxid());
		assertThrows(java.io.EOFException.class, () -> OxidResolver2.getInstance(bindings, null).resolveChannel(channel, null));
		channel.updateEndpoint(ObjectProxyRegistry.getIpid(), bindings);
	}

	/** The client's reference to obj for iid, as the server hands it out. */
	static StdObjRef refTo(Object obj, String iid) throws Exception {
		StdObjRef server = ObjectProxyRegistry.marshalObject(obj, null, null);
		StdObjRef ref = new StdObjRef(server.oid, server.oxid, bindings, server.ipid);
		ref.iid = new Uuid(iid);
		ref.cPublicRefs = server.cPublicRefs;
		return ref;
	}

	@Test
	void lateBound() throws Exception {
		Bean bean = new Bean();
		StdObjRef ref = refTo(bean, BEAN_IID);
		// an OBJREF this runtime writes does not read back: its bindings lack their string terminators
		NdrWriter objref = new NdrWriter(true, null);
		StdObjRef.marshal(objref, ref.iid, 0, 5, ref.oxid, ref.oid, ref.ipid, ref.getDualStringArray());
		assertThrows(EOFException.class, () -> new Dispatch(objref.getBytes(), BEAN_IID));
		Dispatch d = new Dispatch(ref, BEAN_IID);
		assertEquals(5, d.invoke("add", new Object[] { 2, 3 }));
		assertEquals("first", d.get("name"));
		d.put("name", "second");
		assertEquals("second", bean.name);
		AutomationException e = assertThrows(AutomationException.class, () -> d.invoke("nothing", new Object[0]));
		assertEquals(Dispatch.DISP_E_UNKNOWNNAME, e.getCode());
		// a method's exception comes back in EXCEPINFO
		e = assertThrows(AutomationException.class, () -> d.invoke("fail", new Object[0]));
		assertEquals(0x80020009L, e.getCode());
		assertTrue(e.getDescription().endsWith("refused"));
	}

	@Test
	void vtableQueryInterfaceAndCounts() throws Exception {
		Bean bean = new Bean();
		Dispatch d = new Dispatch(refTo(bean, BEAN_IID), BEAN_IID);
		ComStub stub = ObjectProxyRegistry.lookup(d.getObjRef().ipid);
		assertEquals(5, stub.refCount);

		Dispatch calc = new Dispatch(d, CALC_IID);
		calc.queryInterface();
		assertNotSame(d.getObjRef(), calc.getObjRef());
		assertEquals(10, stub.refCount);
		int[] product = new int[1];
		calc.vtblInvoke("mul", 7, new Object[] { 6, 7, product });
		assertEquals(42, product[0]);

		d.addRef();
		assertEquals(11, stub.refCount);
		// an asynchronous release goes out from the executor (ReleaseTask through the channel as ReleaseOwner),
		// though another channel gave back all its references
		new RemObjectExporter(1L, OxidResolver2.getInstance(bindings, null)).releaseAll();
		RemObjectExporter.asyncRelease = true;
		calc.release();
		RemObjectExporter.asyncRelease = false;
		for (int i = 0; i < 100 && stub.refCount != 6; i++) Thread.sleep(20);
		assertEquals(6, stub.refCount);
		d.release();
		assertEquals(0, stub.refCount);
		assertNull(ObjectProxyRegistry.findProxy(bean));
		assertNull(ObjectProxyRegistry.lookup(d.getObjRef().ipid));
	}

	@Test
	void pingingKeepsTheObjectAlive() throws Exception {
		Bean bean = new Bean();
		Dispatch d = new Dispatch(refTo(bean, BEAN_IID), BEAN_IID);
		assertEquals("first", d.get("name"));
		ComStub stub = ObjectProxyRegistry.lookup(d.getObjRef().ipid);
		OxidResolver2 resolver = OxidResolver2.getInstance(bindings, null);
		for (int i = 0; i < 2; i++) {
			set(ComStub.class, stub, "lastAccessTime", Long.valueOf(0));
			// the second ping comes one interval after the first
			resolver.lastPingTime = i == 0 ? 0 : resolver.lastPingTime - 120000;
			resolver.execute();
			assertTrue(stub.getLastAccessTime() > 0, "ping " + i);
		}
		ObjectProxyRegistry.ageEntries();
		assertSame(stub, ObjectProxyRegistry.findProxy(bean));
		d.release();
	}

	@Test
	void collectionAndEnumeration() throws Exception {
		List list = new ArrayList(Arrays.asList(new Object[] { "a", "b" }));
		_CollectionProxy c = new _CollectionProxy();
		c.objRef = refTo(list, BEAN_IID);
		// the descriptor's IID is an emptied literal (_CollectionProxy:66): the client looks it up under the test's
		c.iid = ComConstants.IID_VB_COLLECTION;
		InterfaceDesc.registry.put(c.iid, _CollectionProxy.interfaceDesc);
		c.queryInterface();
		assertEquals(2, c.get("Count"));
		assertEquals("b", c.invoke("Item", new Object[] { 2 }));
		c.invoke("Add", new Object[] { "c" });
		c.invoke("Remove", new Object[] { 1 });
		assertEquals(Arrays.asList(new Object[] { "b", "c" }), list);
		// _NewEnum's interface pointer does not parse: its bindings carry no string terminators (emptied literal)
		assertThrows(EOFException.class, () -> c.invoke("_NewEnum", new Object[0]));
		ComStub stub = ObjectProxyRegistry.lookup(c.getObjRef().ipid);
		Uuid enumIpid = invokeForInterface(stub, c.getObjRef().ipid, stub.getIdOfName("_NEWENUM"), new Variant[0]);
		ComStub enumStub = ObjectProxyRegistry.lookup(enumIpid);
		VariantEnumeration e = new VariantEnumeration(
			new StdObjRef(((Long) get(ComStub.class, enumStub, "id")).longValue(), ObjectProxyRegistry.getOxid(), bindings, enumIpid));
		// VariantEnumeration hands Dispatch an emptied IID (VariantEnumeration:40): the test's IEnumVARIANT IID
		e.iid = ComConstants.IID_IENUM_VARIANT;
		e.queryInterface();
		// IEnumVARIANT::Next goes out and is answered, but its VARIANTs come without the marker before each
		// (Marshaller:292 writes an emptied literal), so the reply misreads and the enumeration ends at once:
		// hasMoreElements says so before nextElement is called
		assertFalse(e.hasMoreElements());
		assertThrows(NoSuchElementException.class, () -> e.nextElement());
		// Skip past the end: S_FALSE comes back in a reply of its own, without an error extension
		AutomationException end = assertThrows(AutomationException.class, () -> e.vtblInvoke("", 4, new Object[] { 5, null }));
		assertEquals(1, end.getCode());
	}

	@Test
	void events() throws Exception {
		Clock clock = new Clock();
		ConnectionPointContainer cpc = new ConnectionPointContainer(refTo(clock, BEAN_IID), null);
		// ConnectionPointProxy's first construction looks up a class by an emptied name (ConnectionPointProxy:16,
		// NoClassDefFoundError) for the licence check: the test starts behind that check
		assertThrows(NoClassDefFoundError.class, () -> cpc.findConnectionPoint(new Uuid(EVENT_IID), null));
		set(ConnectionPointProxy.class, null, "needsInit", Boolean.FALSE);
		ConnectionPointProxy cp = cpc.findConnectionPoint(new Uuid(EVENT_IID), null);
		Listener listener = new Listener();
		// Advise hands out the sink's OBJREF, whose bindings the server cannot read back (DualStringArray
		// writes no string terminators, emptied literal): ComStub.advise fails, the call goes unanswered (or its connection closes)
		assertThrows(IOException.class, () -> cp.advise(listener, listener, null));
		// behind it, the server's side of Advise with the sink's reference as it would have read it
		StdObjRef sink = ObjectProxyRegistry.marshalObject(listener, ComConstants.IID_IUNKNOWN, null);
		StdObjRef read = new StdObjRef(sink.oid, sink.oxid, bindings, sink.ipid);
		read.iid = ComConstants.IID_IUNKNOWN;
		ComStub clockStub = (ComStub) ObjectProxyRegistry.findProxy(clock);
		ObjectExporter exporter = (ObjectExporter) clockStub.connectionPointsByIid.get(new Uuid(EVENT_IID));
		Long cookie = new Long(exporter.export(read));
		assertTrue(clock.listeners.elementAt(0) instanceof TickProxy);
		clock.fire(7);
		assertEquals(Arrays.asList(new Object[] { 7 }), listener.ticks);
		cp.unadvise(cookie, listener, null);
		assertEquals(0, clock.listeners.size());
		clock.fire(8);
		assertEquals(1, listener.ticks.size());
	}

	/** A DUALSTRINGARRAY as a DCOM server writes it: one TCP binding, one security binding, terminators. */
	static void dsa(NdrWriter w, String address, boolean conformant) throws IOException {
		int strings = address.length() + 3, total = strings + 4;
		if (conformant) w.writeUnsignedInt(total, null, null);
		w.writeShort(total, null, null);
		w.writeShort(strings, null, null);
		w.writeShort(7, null, null);
		for (int i = 0; i < address.length(); i++) w.writeShort(address.charAt(i), null, null);
		int[] rest = { 0, 0, 10, 0xffff, 0, 0 };
		for (int i = 0; i < rest.length; i++) w.writeShort(rest[i], null, null);
	}

	/** A responder on its own socket: answers one bind, then one IRemoteActivation request with stub. */
	static int responder(final byte[] stub, final byte[][] request) throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				OutputStream out = c.getOutputStream();
				byte[] bind = RpcConnectionTest.readPdu(in);
				ByteBuffer b = RpcConnectionTest.header(12, 3, RpcConnectionTest.le(bind).getInt(12));
				b.putShort((short) 5840).putShort((short) 5840).putInt(1).putShort((short) 0).putShort((short) 0);
				b.put((byte) 1).put((byte) 0).putShort((short) 0).putInt(0).put(new byte[16]).putInt(2);
				out.write(RpcConnectionTest.done(b, 0));
				request[0] = RpcConnectionTest.readPdu(in);
				b = RpcConnectionTest.header(2, 3, RpcConnectionTest.le(request[0]).getInt(12));
				b.putInt(stub.length).putShort((short) 0).putShort((short) 0).put(stub);
				out.write(RpcConnectionTest.done(b, 0));
				out.flush();
				c.getInputStream().read();
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	@Test
	void remoteActivation() throws Exception {
		Bean bean = new Bean();
		StdObjRef exported = ObjectProxyRegistry.marshalObject(bean, null, null);
		String address = bindings.getAddress();
		NdrWriter objref = new NdrWriter(true, null);
		objref.writeUnsignedInt(StdObjRef.OBJREF_SIGNATURE, null, null);
		objref.writeUnsignedInt(StdObjRef.OBJREF_STANDARD, null, null);
		objref.writeUuid(new Uuid(BEAN_IID), null);
		objref.writeUnsignedInt(0, null, null);
		objref.writeUnsignedInt(5, null, null);
		objref.writeLong(exported.oxid, null, null);
		objref.writeLong(exported.oid, null, null);
		objref.writeUuid(exported.ipid, null);
		dsa(objref, address, false);
		byte[] o = objref.getBytes();

		// the answer of a DCOM server: OXID, its bindings, IRemUnknown's IPID, COMVERSION 5.1, the OBJREF
		NdrWriter w = writer();
		w.writeUnsignedInt(0, null, null);
		w.writeUnsignedInt(0, null, null);
		w.writeAlignedLong(exported.oxid, null, null);
		w.writePointer(null, null);
		dsa(w, address, true);
		w.writeUuid(ObjectProxyRegistry.getIpid(), null);
		w.writeUnsignedInt(0, null, null);
		w.writeShort(5, null, null);
		w.writeShort(1, null, null);
		w.writeUnsignedInt(0, null, null);
		w.writeUnsignedInt(1, null, null);
		w.writePointer(null, null);
		w.writeUnsignedInt(o.length, null, null);
		w.writeUnsignedInt(o.length, null, null);
		w.writeBytes(o, 0, o.length, null);
		w.writeUnsignedInt(1, null, null);
		w.writeUnsignedInt(0, null, null);
		w.writeUnsignedInt(0, null, null);
		byte[][] request = new byte[1][];
		int port = responder(w.getBytes(), request);

		DualStringArray activator = new DualStringArray();
		activator.addStringBinding(7, "127.0.0.1 activator");
		ConnectionContext c = new ConnectionContext("127.0.0.1", port, null);
		set(ConnectionContext.class, c, "endpoint", activator);
		((Vector) get(ConnectionContext.class, null, "contexts")).addElement(c);
		Uuid clsid = new Uuid(uuid(0x63));
		StdObjRef ref = OxidResolver2.getInstance(activator, null).activate(clsid, new Uuid(BEAN_IID), null);
		// calls to the object's bindings would go where the activation went: the object is this runtime's
		((Hashtable) get(ConnectionContext.class, null, "endpoints")).remove(bindings);

		assertEquals(0, RpcConnectionTest.le(request[0]).getShort(22), "opnum");
		assertEquals(exported.ipid, ref.ipid);
		assertEquals(1, OxidResolver2.getInstance(bindings, null).getMinorVersion());
		assertEquals(5, new Dispatch(ref, BEAN_IID).invoke("add", new Object[] { 2, 3 }));
		// a Dispatch straight from an OBJREF as a DCOM server writes it
		assertEquals(12, new Dispatch(o, BEAN_IID).invoke("add", new Object[] { 5, 7 }));
	}
}
