package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** IDispatch on an exported Java object, by request bytes through ComStub.invokeOnInterface. */
class IDispatchServerTest {
	public static class Calc {
		private String name = "calc";

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void setItem(int i, String v) { name = i + v; }
		public String describe(int i, double d, String s, boolean b, short sh) { return i + "/" + d + "/" + s + "/" + b + "/" + sh; }
		public void twice(int[] value) { value[0] *= 2; }
		public Date day(Date d) { return d; }
		public int fail() { throw new IllegalStateException("no such luck"); }
		public void fetchCount(int[] out) { out[0] = 3; }
		public void widen(long[] l) { l[0] *= 2; }
		public String label(String a, String b) { return "two"; }
		public String label(String a) { return "one"; }
	}

	@BeforeAll
	static void init() throws Exception {
		ObjectsTestSupport.init();
	}

	@Test
	void namesMethodsPropertiesByRefAndErrors() throws Exception {
		ComStub stub = ObjectsTestSupport.export(new Calc());
		Uuid ipid = ObjectProxyRegistry.marshalObject(stub.target, null, null).ipid;

		long[] describe = ObjectsTestSupport.idOf(stub, ipid, "Describe");
		long[] name = ObjectsTestSupport.idOf(stub, ipid, "name");
		assertEquals(0, describe[1]);
		assertEquals(0, name[1]);
		assertNotEquals(describe[0], name[0]);
		assertArrayEquals(new long[] { -1, 0x80020006L }, ObjectsTestSupport.idOf(stub, ipid, "Nothing"));

		Variant[] args = { new Variant("", 3, Integer.valueOf(7)), new Variant("", 5, Double.valueOf(2.5)),
			new Variant("", 8, "x"), new Variant("", 11, Boolean.TRUE), new Variant("", 2, Short.valueOf((short) -4)) };
		ObjectsTestSupport.Reply r = ObjectsTestSupport.invoke(stub, ipid, (int) describe[0], 1, args, new int[0]);
		assertEquals(0, r.hresult);
		assertEquals("7/2.5/x/true/-4", r.result.getVARIANT());

		r = ObjectsTestSupport.invoke(stub, ipid, (int) name[0], 4, new Variant[] { new Variant("", 8, "renamed") }, new int[0]);
		assertEquals(0, r.hresult);
		r = ObjectsTestSupport.invoke(stub, ipid, (int) name[0], 2, new Variant[0], new int[0]);
		assertEquals("renamed", r.result.getVARIANT());
		// an indexed property put: the index stays first, the named value goes last
		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "item")[0], 4,
			new Variant[] { new Variant("", 3, Integer.valueOf(2)), new Variant("", 8, "x") }, new int[0]);
		assertEquals(0, r.hresult);
		assertEquals("2x", ((Calc) stub.target).name);

		Date when = new Date(1700000000000L);
		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "DAY")[0], 1, new Variant[] { new Variant("", 7, when) }, new int[0]);
		assertEquals(when, r.result.getVARIANT());

		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "twice")[0], 1,
			new Variant[] { new Variant("", 3, Integer.valueOf(21)) }, new int[] { 0 });
		assertEquals(0, r.hresult);
		assertEquals(Integer.valueOf(42), r.byRef[0].getVARIANT());

		// an uninitialised VB variable by reference: the out value comes back in it
		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "fetchCount")[0], 1,
			new Variant[] { new Variant("", 0, null) }, new int[] { 0 });
		assertEquals(0, r.hresult);
		assertEquals(Integer.valueOf(3), r.byRef[0].getVARIANT());
		// a by-ref argument goes back in the type the caller gave
		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "widen")[0], 1,
			new Variant[] { new Variant("", 3, Integer.valueOf(21)) }, new int[] { 0 });
		assertEquals(0, r.hresult);
		assertEquals(Variant.VT_I4, r.byRef[0].getVT());
		assertEquals(Integer.valueOf(42), r.byRef[0].getVARIANT());

		// an overload is chosen by the number of arguments, though the one with more is listed first
		Variant[] x = { new Variant("", 8, "x") };
		assertEquals("one", ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "label")[0], 1, x, new int[0]).result.getVARIANT());

		r = ObjectsTestSupport.invoke(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "fail")[0], 1, new Variant[0], new int[0]);
		assertEquals(0x80020009L, r.hresult);
		assertTrue(r.description.contains("no such luck"), r.description);
	}

	@Test
	void registeredJvmAnswersOnTheActivatorIpidAndIsNeverAged() throws Exception {
		Jvm.register("objects");
		assertSame(Jvm.lookup("objects"), Jvm.current());
		Uuid ipid = ComConstants.ACTIVATOR_IPID;
		ComStub stub = ObjectProxyRegistry.lookup(ipid);
		assertSame(Jvm.current(), stub.target);
		int id = (int) ObjectsTestSupport.idOf(stub, ipid, "instanciate")[0];
		Uuid created = ObjectsTestSupport.invokeForInterface(stub, ipid, id, new Variant[] { new Variant("", 8, "java.util.Vector") });
		assertTrue(ObjectProxyRegistry.lookup(created).target instanceof java.util.Vector);

		ObjectsTestSupport.set(ComStub.class, stub, "lastAccessTime", Long.valueOf(0));
		ObjectProxyRegistry.ageEntries();
		assertSame(stub, ObjectProxyRegistry.lookup(ipid));
	}
}
