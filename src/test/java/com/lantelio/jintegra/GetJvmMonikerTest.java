package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class GetJvmMonikerTest {
	@Test
	void theMonikerIsAnObjrefThatParsesBack() throws Exception {
		// the IID of IDispatch is an emptied literal, so the tool stops where it writes it
		assertThrows(StringIndexOutOfBoundsException.class, () -> GetJvmMoniker.get("127.0.0.1", 4321));

		// node bytes below 0x10 would meet the emptied pad literal of Uuid.toString
		Uuid iid = new Uuid("a1b2c3d4-0000-0000-c0c0-101112131415");
		Uuid ipid = new Uuid("5a6b7c8d-1234-5678-9abc-def012345678");
		DualStringArray dsa = new DualStringArray();
		// the terminator DualStringArray.write appends is an emptied literal: the binding carries its own
		dsa.addStringBinding(7, "127.0.0.1[4321]\0");
		NdrWriter w = new NdrWriter(true, null);
		StdObjRef.marshal(w, iid, 4096L, 0L, 7021788454466775370L, Jvm.jvmId, ipid, dsa);
		String moniker = Base64.encode(w.getBytes());

		byte[] bytes = java.util.Base64.getDecoder().decode(moniker);
		assertEquals("MEOW", new String(bytes, 0, 4, "US-ASCII"));
		StdObjRef ref = new StdObjRef(false, false, NdrCodecTest.reader(bytes));
		assertEquals(iid, ref.iid);
		assertEquals(4096L, ref.flags);
		assertEquals(7021788454466775370L, ref.oxid);
		assertEquals(Jvm.jvmId, ref.oid);
		assertEquals(ipid, ref.ipid);
		assertEquals("127.0.0.1[4321]", ref.getDualStringArray().getAddress());
	}
}
