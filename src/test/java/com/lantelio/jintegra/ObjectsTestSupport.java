package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

/**
 * Shared set-up of the object-layer tests, behind the licence gate: the IIDs that ComConstants
 * hides get test values (as data), and the listener set-up is marked done with a loopback
 * binding, so that the OXID resolver and the registry come up without a socket.
 */
final class ObjectsTestSupport {
	private static boolean ready;

	static synchronized void init() throws Exception {
		if (ready) return;
		ready = true;
		String[] names = { "IID_IDISPATCH", "IID_IUNKNOWN", "IID_ISUPPORT_ERROR_INFO", "IID_ICONNECTION_POINT_CONTAINER",
			"IID_ICONNECTION_POINT", "IID_IENUM_CONNECTIONS", "IID_VB_COLLECTION", "IID_IENUM_VARIANT", "ACTIVATOR_IPID", "NULL_UUID" };
		for (int i = 0; i < names.length; i++) {
			setText((Uuid) ComConstants.class.getField(names[i]).get(null), uuid(0x40 + i));
		}
		InterfaceDesc.registry.clear();
		InterfaceDesc.registerBuiltins();
		set(LocalConnectionHandler.class, null, "initialized", Boolean.TRUE);
		set(LocalConnectionHandler.class, null, "bindings", new String[] { "127.0.0.1[4999]" });
	}

	/** A test Uuid whose node bytes are all 0x10 or more. */
	static String uuid(int n) {
		return "10000000-1111-2222-3333-4444444444" + Integer.toHexString(n);
	}

	static void setText(Uuid u, String text) throws Exception {
		set(Uuid.class, u, "text", text.intern());
		set(Uuid.class, u, "hashValue", Integer.valueOf(text.hashCode()));
	}

	static void set(Class c, Object o, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object get(Class c, Object o, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	static NdrWriter writer() {
		NdrWriter w = new NdrWriter(true, null);
		w.setAligned(true);
		return w;
	}

	static NdrReader reader(NdrWriter w) {
		return reader(w.getBytes());
	}

	static NdrReader reader(byte[] b) {
		NdrReader r = new NdrReader(true, new ByteArrayInputStream(b), null);
		r.setAligned(true);
		return r;
	}

	/** Exports obj and returns its stub, through the registry as a marshalled reference would. */
	static ComStub export(Object obj) throws Exception {
		StdObjRef ref = ObjectProxyRegistry.marshalObject(obj, null, null);
		return ObjectProxyRegistry.lookup(ref.ipid);
	}

	/** Calls opnum on the interface ipid of the stub with the request bytes and returns a reader over the reply. */
	static NdrReader call(ComStub stub, Uuid ipid, int opnum, NdrWriter request) throws Exception {
		NdrWriter reply = writer();
		AutomationException e = stub.invokeOnInterface(reader(request), reply, ipid, opnum);
		if (e != null) throw e;
		return reader(reply);
	}

	/** IDispatch::GetIDsOfNames for one name; returns {dispid, hresult}. */
	static long[] idOf(ComStub stub, Uuid ipid, String name) throws Exception {
		NdrWriter w = writer();
		w.writeUuid(new Uuid(uuid(0x20)), null);
		w.writeUnsignedInt(1, null, null);
		w.writePointer(null, null);
		w.writeUnsignedInt(name.length() + 1, null, null);
		w.writeUnsignedInt(0, null, null);
		w.writeUnsignedInt(name.length() + 1, null, null);
		w.writeWideString(name + "\0", null);
		w.writeUnsignedInt(1, null, null);
		w.writeUnsignedInt(1033, null, null);
		NdrReader r = call(stub, ipid, 5, w);
		r.readLong(null, null);
		return new long[] { r.readInt(null, null), r.readLong(null, null) };
	}

	/**
	 * IDispatch::Invoke with positional args (first first), a named DISPID_PROPERTYPUT for a
	 * property put, and by-reference args at the given positions; returns the reply.
	 */
	static Reply invoke(ComStub stub, Uuid ipid, int dispid, int flags, Variant[] args, int[] byRef) throws Exception {
		NdrReader r = invokeRequest(stub, ipid, dispid, flags, args, byRef);
		Reply reply = new Reply();
		r.readLong(null, null);
		r.readLong(null, null);
		reply.result = new Variant("result");
		reply.result.read(r);
		return reply.rest(r);
	}

	/** The IPID of an interface pointer result of Invoke, from the reply. */
	static Uuid invokeForInterface(ComStub stub, Uuid ipid, int dispid, Variant[] args) throws Exception {
		NdrReader r = invokeRequest(stub, ipid, dispid, 1, args, new int[0]);
		r.readLong(null, null);
		r.readLong(null, null);
		r.align(8);
		r.readLong(null, null);
		r.readLong(null, null);
		int vt = r.readUnsignedShort(null, null);
		if (vt != 9 && vt != 13) throw new AssertionError("not an interface: " + vt);
		r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readLong(null, null);
		Uuid result = readIpid(r, true);
		if (new Reply().rest(r).hresult != 0) throw new AssertionError("failed");
		return result;
	}

	/**
	 * The IPID of an MInterfacePointer. Its OBJREF is taken apart by offset: the bindings after
	 * the IPID cannot be parsed, as DualStringArray writes no string terminators (emptied literal).
	 */
	static Uuid readIpid(NdrReader r, boolean referent) throws Exception {
		if (referent) r.readLong(null, null);
		byte[] objref = new byte[(int) r.readLong(null, null)];
		r.readLong(null, null);
		r.readBytes(objref, null);
		NdrReader o = reader(objref);
		o.readBytes(new byte[48], null);
		return o.readUuid(null, null);
	}

	static NdrReader invokeRequest(ComStub stub, Uuid ipid, int dispid, int flags, Variant[] args, int[] byRef) throws Exception {
		NdrWriter w = writer();
		int n = args.length;
		boolean put = (flags & 4) != 0;
		w.writeInt(dispid, null, null);
		w.writeUuid(new Uuid(uuid(0x20)), null);
		w.writeUnsignedInt(1033, null, null);
		w.writeUnsignedInt(flags, null, null);
		w.writePointer(null, null);
		w.writeUnsignedInt(put ? 1 : 0, null, null);
		w.writeUnsignedInt(n, null, null);
		w.writeUnsignedInt(put ? 1 : 0, null, null);
		w.writeUnsignedInt(n, null, null);
		for (int i = 0; i < n; i++) w.writeUnsignedInt(0x72657355L, null, null);
		for (int i = n - 1; i >= 0; i--) {
			boolean isRef = false;
			for (int j = 0; j < byRef.length; j++) isRef |= byRef[j] == i;
			(isRef ? new Variant("", 0, null) : args[i]).write(w);
		}
		w.writePadding(w.paddingFor(8) >= 4 ? 4 : 8);
		if (put) {
			w.writeUnsignedInt(1, null, null);
			w.writeInt(-3, null, null);
		}
		w.writeUnsignedInt(byRef.length, null, null);
		w.writeUnsignedInt(byRef.length, null, null);
		for (int j = 0; j < byRef.length; j++) w.writeUnsignedInt(n - 1 - byRef[j], null, null);
		w.writeUnsignedInt(byRef.length, null, null);
		// a marker for each by-ref VARIANT, and the one more 4 bytes ComStub reads where it compares the
		// first with its emptied marker literal (ComStub readVariantArgs)
		for (int j = 0; j < byRef.length + (byRef.length > 0 ? 1 : 0); j++) w.writeUnsignedInt(0x72657355L, null, null);
		for (int j = 0; j < byRef.length; j++) args[byRef[j]].write(w);
		return call(stub, ipid, 6, w);
	}

	static final class Reply {
		Variant result;
		Variant[] byRef;
		long scode;
		long hresult;
		String source;
		String description;

	/** Reads the reply after its result: EXCEPINFO, the by-reference arguments and the HRESULT. */
	Reply rest(NdrReader r) throws Exception {
		Reply reply = this;
		r.readLong(null, null);
		r.readLong(null, null);
		r.readShort(null, null);
		r.readShort(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		reply.scode = r.readLong(null, null);
		reply.source = r.readBstr(null);
		reply.description = r.readBstr(null);
		r.readBstr(null);
		r.readLong(null, null);
		int refs = (int) r.readLong(null, null);
		reply.byRef = new Variant[refs];
		long[] ptrs = new long[refs];
		for (int j = 0; j < refs; j++) ptrs[j] = r.readLong(null, null);
		if (refs > 0) r.align(8);
		for (int j = 0; j < refs; j++) {
			if (ptrs[j] == 0) continue;
			reply.byRef[j] = new Variant("ref");
			reply.byRef[j].read(r);
		}
		reply.hresult = r.readLong(null, null);
		return reply;
	}
	}
}
