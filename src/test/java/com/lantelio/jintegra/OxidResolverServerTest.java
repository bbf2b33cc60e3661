package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** IObjectExporter (the OXID resolver): ResolveOxid2, SimplePing and ComplexPing, and the ager. */
class OxidResolverServerTest {
	@BeforeAll
	static void init() throws Exception {
		ObjectsTestSupport.init();
	}

	/** Runs opnum on the resolver and returns the stub data of its response PDU. */
	static byte[] resolver(int opnum, NdrWriter request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RpcConnection conn = new RpcConnection(out, new String[] { "127.0.0.1" }, 4999, null, 0);
		ObjectsTestSupport.set(RpcConnection.class, conn, "maxFragmentSize", Integer.valueOf(5840));
		OxidResolver.instance.handleRequest(conn, ObjectsTestSupport.reader(request), opnum, 7, 0, null, null, 0, null);
		byte[] pdu = out.toByteArray();
		assertEquals(2, pdu[2], "a response PDU");
		return Arrays.copyOfRange(pdu, 24, pdu.length);
	}

	static long ping(long setId, long addOid) throws Exception {
		NdrWriter w = ObjectsTestSupport.writer();
		w.writeAlignedLong(setId, null, null);
		w.writeShort(1, null, null);
		w.writeShort(addOid == 0 ? 0 : 1, null, null);
		w.writeShort(0, null, null);
		// both arrays with non-null pointers, as ChangeSet.writeParams sends them
		w.writePointer(null, null);
		w.writeUnsignedInt(addOid == 0 ? 0 : 1, null, null);
		if (addOid != 0) w.writeAlignedLong(addOid, null, null);
		w.writePointer(null, null);
		w.writeUnsignedInt(0, null, null);
		NdrReader r = ObjectsTestSupport.reader(resolver(2, w));
		long id = r.readAlignedHyper(null, null);
		r.readUnsignedShort(null, null);
		assertEquals(0, r.readLong(null, null));
		return id;
	}

	static void backdate(ComStub stub) throws Exception {
		ObjectsTestSupport.set(ComStub.class, stub, "lastAccessTime", Long.valueOf(System.currentTimeMillis() - 400000L));
	}

	@Test
	void resolveOxid2GivesBindingsAndIpid() throws Exception {
		NdrWriter w = ObjectsTestSupport.writer();
		w.writeAlignedLong(OxidResolver.localOxid, null, null);
		w.writeShort(1, null, null);
		w.writeUnsignedInt(1, null, null);
		w.writeShort(7, null, null);
		byte[] b = resolver(4, w);
		String text = new String(b, "UTF-16LE");
		assertTrue(text.contains("127.0.0.1[4999]"), text);
		NdrReader tail = ObjectsTestSupport.reader(Arrays.copyOfRange(b, b.length - 28, b.length));
		assertEquals(ObjectProxyRegistry.getExporterIpid(), tail.readUuid(null, null));
		tail.readLong(null, null);
		assertEquals(5, tail.readUnsignedShort(null, null));
		assertEquals(2, tail.readUnsignedShort(null, null));
		assertEquals(0, tail.readLong(null, null));
	}

	@Test
	void pingsKeepAnObjectAliveAndTheAgerReleasesItWithout() throws Exception {
		final Executable[] job = new Executable[1];
		final long[] period = new long[1];
		Executor real = Dispatch.getExecutor();
		Dispatch.setExecutor(new Executor() {
			public boolean executeOnce(Executable e, Object key, CallerCredentials c) { return false; }
			public void executeRepeatedly(Executable e, long p) { job[0] = e; period[0] = p; }
			public Object getCurrentThreadContext() { return null; }
			public void setCurrentThreadContext(Object c) { }
			public void clearCurrentThreadContext() { }
			public void releaseThreadContext(Object c) { }
			public boolean isThreadingAvailable() { return false; }
			public void setIdleThreadTimeout(long t) { }
		});
		try {
			new ObjectProxyRegistry(OxidResolver.getBindings());
		} finally {
			Dispatch.setExecutor(real);
		}
		assertEquals(ComConstants.PONG_SLEEP_INTERVAL_MILLIS, period[0]);

		Object pinged = new Object(), forgotten = new Object();
		ComStub a = ObjectsTestSupport.export(pinged), b = ObjectsTestSupport.export(forgotten);
		long oidA = ((Long) ObjectsTestSupport.get(ComStub.class, a, "id")).longValue();
		long setId = ping(0, oidA);
		assertTrue(setId != 0);

		backdate(a);
		backdate(b);
		NdrWriter w = ObjectsTestSupport.writer();
		w.writeAlignedLong(setId, null, null);
		assertEquals(0, ObjectsTestSupport.reader(resolver(1, w)).readLong(null, null));
		assertEquals(setId, ping(setId, 0));
		job[0].execute();
		assertSame(a, ObjectProxyRegistry.findProxy(pinged));
		assertNull(ObjectProxyRegistry.findProxy(forgotten));

		backdate(a);
		job[0].execute();
		assertNull(ObjectProxyRegistry.findProxy(pinged));
	}
}
