package com.lantelio.jintegra;

import static com.lantelio.jintegra.ObjectsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
	static DualStringArray bindings;

	public interface Calc {
		int mul(int a, int b);
	}

	public static class Bean implements Calc {
		String name = "first";

		public int add(int a, int b) {
			return a + b;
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

	@BeforeAll
	static void serve() throws Exception {
		init();
		String[] more = { "IID_IREM_UNKNOWN", "IID_IOXID_RESOLVER", "IID_IREMOTE_ACTIVATION" };
		for (int i = 0; i < more.length; i++) setText((Uuid) ComConstants.class.getField(more[i]).get(null), uuid(0x68 + i));
		setText((Uuid) get(RpcBind.class, null, "NDR_SYNTAX_ID"), uuid(0x6f));
		OxidResolver2.scheduled = false;
		InterfaceDesc.register(new InterfaceDesc(new Uuid(CALC_IID), Calc.class, null, 7, new MemberDesc[] {
			new MemberDesc("mul", new Class[] { Integer.TYPE, Integer.TYPE }, new Param[] {
				new Param("a", 3, 2, 4, null, null), new Param("b", 3, 2, 4, null, null), new Param("r", 3, 20, 4, null, null) }) }));
		int port = RpcConnectionTest.serve();
		bindings = OxidResolver.getBindings();
		Vector contexts = (Vector) get(ConnectionContext.class, null, "contexts");
		for (int i = 0; i < 3; i++) {
			ConnectionContext c = new ConnectionContext("127.0.0.1", port, null);
			set(ConnectionContext.class, c, "endpoint", bindings);
			set(ConnectionContext.class, c, "timeout", Integer.valueOf(5000));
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
		Dispatch d = new Dispatch(refTo(bean, BEAN_IID), BEAN_IID);
		assertEquals(5, d.invoke("add", new Object[] { 2, 3 }));
		assertEquals("first", d.get("name"));
		d.put("name", "second");
		assertEquals("second", bean.name);
		AutomationException e = assertThrows(AutomationException.class, () -> d.invoke("nothing", new Object[0]));
		assertEquals(Dispatch.DISP_E_UNKNOWNNAME, e.getCode());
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
		calc.release();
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
			resolver.lastPingTime = 0;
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
		// the descriptor's IID is an emptied literal (_CollectionProxy:63): the client looks it up under the test's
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
		// (Marshaller:292 writes an emptied literal), so the reply misreads and the enumeration ends at once
		assertTrue(e.hasMoreElements());
		assertThrows(NoSuchElementException.class, () -> e.nextElement());
		assertFalse(e.hasMoreElements());
	}
}
