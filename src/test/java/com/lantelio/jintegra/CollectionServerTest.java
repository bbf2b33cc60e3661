package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A java.util.List and a Vector exposed as a VB collection, and its enumerator as IEnumVARIANT. */
class CollectionServerTest {
	@BeforeAll
	static void init() throws Exception {
		ObjectsTestSupport.init();
	}

	/**
	 * Calls a dispatch member by name, each argument wrapped in a Variant of type 12; a non-zero
	 * HRESULT fails the test, naming the member.
	 */
	static Object call(ComStub stub, Uuid ipid, String name, Object[] args) throws Exception {
		Variant[] v = new Variant[args.length];
		for (int i = 0; i < args.length; i++) v[i] = new Variant("", 12, args[i]);
		int id = (int) ObjectsTestSupport.idOf(stub, ipid, name)[0];
		ObjectsTestSupport.Reply r = ObjectsTestSupport.invoke(stub, ipid, id, 3, v, new int[0]);
		assertEquals(0, r.hresult, name);
		return r.result.getVARIANT();
	}

	@Test
	void countItemAddRemoveAndNewEnum() throws Exception {
		// The same checks run on an ArrayList and a Vector, each starting as a, b.
		List[] collections = { new ArrayList(Arrays.asList(new Object[] { "a", "b" })), new Vector(Arrays.asList(new Object[] { "a", "b" })) };
		for (int c = 0; c < collections.length; c++) {
			List list = collections[c];
			ComStub stub = ObjectsTestSupport.export(list);
			Uuid ipid = stub.getInterfaceRef(ComConstants.IID_VB_COLLECTION).ipid;
			assertEquals(Integer.valueOf(2), call(stub, ipid, "Count", new Object[0]));
			// Item is 1-based: index 2 is the second element.
			assertEquals("b", call(stub, ipid, "Item", new Object[] { Integer.valueOf(2) }));
			// a late-bound Add sends only the arguments written; an omitted Key between them is VT_ERROR DISP_E_PARAMNOTFOUND
			call(stub, ipid, "Add", new Object[] { "c" });
			// Add(item, key, before): before 1 puts z first, so a, b becomes a, b, c and then z,
			// a, b, c.
			call(stub, ipid, "Add", new Object[] { "z", new Variant("", Variant.VT_ERROR, Variant.PARAM_NOT_FOUND), Integer.valueOf(1) });
			assertEquals(Arrays.asList(new Object[] { "z", "a", "b", "c" }), list);
			// Remove is 1-based: the first call takes z, the second a, leaving b, c.
			call(stub, ipid, "Remove", new Object[] { Integer.valueOf(1) });
			call(stub, ipid, "Remove", new Object[] { Integer.valueOf(1) });
			assertEquals(Arrays.asList(new Object[] { "b", "c" }), list);
			// in legacy mode a number is the element to remove, as for Add
			list.add(Integer.valueOf(1));
			// legacyMode is static, so finally restores it to keep a failing call from affecting
			// later iterations and tests.
			Dispatch.legacyMode = true;
			try {
				call(stub, ipid, "Remove", new Object[] { Integer.valueOf(1) });
			} finally {
				Dispatch.legacyMode = false;
			}
			assertEquals(Arrays.asList(new Object[] { "b", "c" }), list);
			assertSame(stub, ObjectProxyRegistry.findProxy(list), "found by identity though its hash changed");

			// _NewEnum returns a new object; its stub is found by the returned IPID to reach
			// IEnumVARIANT.
			Uuid enumerator = ObjectsTestSupport.invokeForInterface(stub, ipid, (int) ObjectsTestSupport.idOf(stub, ipid, "_NewEnum")[0], new Variant[0]);
			ComStub enumStub = ObjectProxyRegistry.lookup(enumerator);
			Uuid ienum = enumStub.getInterfaceRef(ComConstants.IID_IENUM_VARIANT).ipid;
			NdrWriter w = ObjectsTestSupport.writer();
			// Next (opnum 3) asks for 5 elements while only b and c exist.
			w.writeUnsignedInt(5, null, null);
			NdrReader r = ObjectsTestSupport.call(enumStub, ienum, 3, w);
			// the out parameters follow the 8 bytes of ORPCTHAT that Marshaller.writeReturn reserves
			r.reserve(8);
			// The VARIANT array: maximum count 2, offset (unchecked), actual count 2; after the
			// elements come the fetched count and the HRESULT.
			assertEquals(2, r.readLong(null, null));
			r.readLong(null, null);
			assertEquals(2, r.readLong(null, null));
			// no per-element markers: Marshaller writes its emptied marker literal, 0 bytes
			Variant first = new Variant("0"), second = new Variant("1");
			first.read(r);
			second.read(r);
			assertEquals("b", first.getVARIANT());
			assertEquals("c", second.getVARIANT());
			assertEquals(2, r.readLong(null, null));
			// fewer than celt: S_FALSE, and past the end none more
			assertEquals(1, r.readLong(null, null));
			// A further Next past the end returns an empty array, fetched 0 and S_FALSE (1).
			w = ObjectsTestSupport.writer();
			w.writeUnsignedInt(1, null, null);
			r = ObjectsTestSupport.call(enumStub, ienum, 3, w);
			r.reserve(8);
			assertEquals(0, r.readLong(null, null));
			r.readLong(null, null);
			assertEquals(0, r.readLong(null, null));
			assertEquals(0, r.readLong(null, null));
			assertEquals(1, r.readLong(null, null));
			// Reset, then Skip past the end: S_FALSE
			ObjectsTestSupport.call(enumStub, ienum, 5, ObjectsTestSupport.writer());
			w = ObjectsTestSupport.writer();
			w.writeUnsignedInt(3, null, null);
			r = ObjectsTestSupport.call(enumStub, ienum, 4, w);
			r.reserve(8);
			assertEquals(1, r.readLong(null, null));
		}
	}
}
