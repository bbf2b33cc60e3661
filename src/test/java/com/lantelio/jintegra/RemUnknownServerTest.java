package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** IRemUnknown on the object exporter: RemQueryInterface, RemAddRef, RemRelease, by request bytes. */
class RemUnknownServerTest {
	public static class Job implements Runnable {
		public void run() {
		}
	}

	@BeforeAll
	static void init() throws Exception {
		ObjectsTestSupport.init();
	}

	static NdrReader refs(int opnum, Uuid ipid, int count) throws Exception {
		NdrWriter w = ObjectsTestSupport.writer();
		w.writeUnsignedInt(1, null, null);
		w.writeUnsignedInt(1, null, null);
		w.writeUuid(ipid, null);
		w.writeUnsignedInt(count, null, null);
		w.writeUnsignedInt(0, null, null);
		NdrWriter reply = ObjectsTestSupport.writer();
		if (opnum == 4) OxidResolver.serviceTable.remAddRef(ObjectsTestSupport.reader(w), reply);
		else OxidResolver.serviceTable.remRelease(ObjectsTestSupport.reader(w), reply);
		return ObjectsTestSupport.reader(reply);
	}

	@Test
	void queryInterfaceThenCountToZero() throws Exception {
		Job job = new Job();
		Uuid runnableIid = new Uuid(ObjectsTestSupport.uuid(0x30));
		InterfaceDesc.register(new InterfaceDesc(runnableIid, Runnable.class, null, 0, new MemberDesc[0]));
		StdObjRef ref = ObjectProxyRegistry.marshalObject(job, null, null);
		ComStub stub = ObjectProxyRegistry.lookup(ref.ipid);

		NdrWriter w = ObjectsTestSupport.writer();
		w.writeUuid(ref.ipid, null);
		w.writeUnsignedInt(5, null, null);
		w.writeUnsignedInt(2, null, null);
		w.writeUnsignedInt(2, null, null);
		w.writeUuid(runnableIid, null);
		w.writeUuid(new Uuid(ObjectsTestSupport.uuid(0x31)), null);
		NdrWriter reply = ObjectsTestSupport.writer();
		OxidResolver.serviceTable.remQueryInterface(ObjectsTestSupport.reader(w), reply);
		NdrReader r = ObjectsTestSupport.reader(reply);
		r.readLong(null, null);
		assertEquals(2, r.readLong(null, null));
		long[] hr = new long[2];
		Uuid[] ipids = new Uuid[2];
		for (int i = 0; i < 2; i++) {
			hr[i] = r.readLong(null, null);
			r.readLong(null, null);
			r.readLong(null, null);
			r.readLong(null, null);
			r.readAlignedHyper(null, null);
			r.readAlignedHyper(null, null);
			ipids[i] = r.readUuid(null, null);
		}
		assertEquals(1, r.readLong(null, null), "S_FALSE: one of two found");
		assertEquals(0, hr[0]);
		assertSame(stub, ObjectProxyRegistry.lookup(ipids[0]));
		assertEquals(0x80004002L, hr[1]);

		// the client holds five public refs from the reference and five from the QI; two more, then all twelve go
		r = refs(4, ref.ipid, 2);
		assertEquals(1, r.readLong(null, null));
		assertEquals(0, r.readLong(null, null));
		r = refs(5, ref.ipid, 12);
		assertEquals(0, r.readLong(null, null));
		assertEquals(0, r.readLong(null, null));
		assertNull(ObjectProxyRegistry.lookup(ref.ipid));
		assertNull(ObjectProxyRegistry.lookup(ipids[0]));
		assertNull(ObjectProxyRegistry.findProxy(job));
	}

	@Test
	void exportCheckerRefuses() throws Exception {
		final Object refused = new Object();
		ObjectProxyRegistry.setExportChecker(new ObjectExportChecker() {
			public boolean exportAllowed(Object o) { return o != refused; }
		});
		assertThrows(HResultException.class, () -> ObjectProxyRegistry.marshalObject(refused, null, null));
		assertNull(ObjectProxyRegistry.findProxy(refused));
		assertNotNull(ObjectProxyRegistry.marshalObject(new Object(), null, null));
	}
}
