package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A standard OBJREF: the IID, the STDOBJREF (flags, public reference count, OXID, OID, IPID)
 * and the bindings of the object exporter.
 */
class StdObjRef
{
	/** The OBJREF signature, the bytes 'M', 'E', 'O', 'W' read as a little-endian u32. */
	static final long OBJREF_SIGNATURE = 0x574f454dL;
	static final long OBJREF_STANDARD = 1L;
	/**
	 * Any flag value other than this one is read as a standard OBJREF.
	 */
	static final long OBJREF_CUSTOM = 4L;

	Uuid iid;
	long flags;
	long cPublicRefs;
	long oxid;
	long oid;
	Uuid ipid;
	DualStringArray dualStringArray;

	/** The error a custom OBJREF of an error object carries. */
	private AutomationException automationException;
	/** The channel to the exporter of the object, once located. */
	private RemObjectExporter channel;
	private boolean released;

	/** A reference with five public references, as an exporter hands it out. */
	StdObjRef(long oid, long oxid, DualStringArray dualStringArray, Uuid ipid)
	{
		this.oid = oid;
		this.oxid = oxid;
		this.dualStringArray = dualStringArray;
		this.ipid = ipid;
		// Five public references, matching what marshalFor takes for a copy.
		this.cPublicRefs = 5;
	}

	/**
	 * Reads an OBJREF in an MInterfacePointer; where <code>referent</code> is set, the unique
	 * pointer's referent id goes before it.
	 */
	StdObjRef(boolean referent, NdrReader r) throws IOException
	{
		this(referent, true, r);
	}

	/**
	 * Reads an OBJREF; where <code>interfacePointer</code> is set it is in an MInterfacePointer
	 * (ulCntData and the conformant count go before it), otherwise it stands alone.
	 */
	StdObjRef(boolean referent, boolean interfacePointer, NdrReader r) throws IOException
	{
		r.begin(null);
		// The referent id is read and discarded.
		if (referent) r.readLong(null, null);
		if (interfacePointer)
		{
			// ulCntData and the conformant count are skipped. The OBJREF's length is not checked
			// against them.
			r.readLong(null, null);
			r.readLong(null, null);
		}
		// The signature is read but not compared with OBJREF_SIGNATURE.
		r.readLong(null, null);
		long objRefFlags = r.readLong(null, null);
		iid = r.readUuid(null, null);
		// A custom OBJREF is taken to be an error object's. It has no STDOBJREF or bindings, so
		// those fields stay unset.
		if (objRefFlags == OBJREF_CUSTOM)
		{
			readError(r);
			r.end();
			return;
		}
		readStd(r);
		dualStringArray = new DualStringArray(r);
		r.end();
	}

	/** Reads a bare STDOBJREF. */
	StdObjRef(NdrReader r) throws IOException
	{
		r.begin(null);
		readStd(r);
		r.end();
	}

	private void readStd(NdrReader r) throws IOException
	{
		flags = r.readLong(null, null);
		cPublicRefs = r.readLong(null, null);
		oxid = r.readHyper(null, null);
		oid = r.readHyper(null, null);
		ipid = r.readUuid(null, null);
	}

	/**
	 * Writes the custom OBJREF of an error object that carries <code>e</code>: the error
	 * object's CLSID, no extension, then the HRESULT, source and description.
	 */
	static void writeErrorCustomObjRef(NdrWriter w, AutomationException e) throws IOException
	{
		// Written to its own little-endian buffer first, so its length is known before it is
		// written. Its alignment starts at its own byte 0.
		NdrWriter data = new NdrWriter(true, null);
		data.writeUnsignedInt(e.getCode(), null, null);
		data.writeBstr(e.getSource(), null);
		data.writeBstr(e.getDescription(), null);
		byte[] bytes = data.getBytes();
		w.begin(null);
		w.writeUnsignedInt(OBJREF_SIGNATURE, null, null);
		w.writeUnsignedInt(OBJREF_CUSTOM, null, null);
		w.writeUuid(ComConstants.IID_IUNKNOWN, null);
		w.writeUuid(ComConstants.ERROR_HANDLER_CLSID, null);
		// The extension size is 0: no extension.
		w.writeUnsignedInt(0L, null, null);
		// The size of the data that follows.
		w.writeUnsignedInt(bytes.length, null, null);
		w.writeBytes(bytes, 0, bytes.length, null);
		w.end();
	}

	/** Reads what follows the IID in the custom OBJREF of an error object. */
	private void readError(NdrReader r) throws IOException
	{
		// Skips the CLSID, the extension size and the data size. The source that follows is read
		// and dropped.
		r.readUuid(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		long code = r.readLong(null, null);
		r.readBstr(null);
		automationException = new AutomationException(code, r.readBstr(null));
	}

	/** The error that this reference carries, if it is an error object's. */
	AutomationException getAutomationException()
	{
		return automationException;
	}

	/** Writes a standard OBJREF on its own. */
	static void marshal(NdrWriter w, Uuid iid, long flags, long cPublicRefs, long oxid, long oid, Uuid ipid, DualStringArray dualStringArray) throws IOException
	{
		w.begin(null);
		w.writeUnsignedInt(OBJREF_SIGNATURE, null, null);
		w.writeUnsignedInt(OBJREF_STANDARD, null, null);
		w.writeUuid(iid, null);
		writeStd(w, flags, cPublicRefs, oxid, oid, ipid);
		// Requires bindings: dualStringArray must not be null.
		dualStringArray.write(w);
		w.end();
	}

	private static void writeStd(NdrWriter w, long flags, long cPublicRefs, long oxid, long oid, Uuid ipid) throws IOException
	{
		w.writeUnsignedInt(flags, null, null);
		w.writeUnsignedInt(cPublicRefs, null, null);
		w.writeLong(oxid, null, null);
		w.writeLong(oid, null, null);
		w.writeUuid(ipid, null);
	}

	/**
	 * Writes this reference for <code>iid</code> as an MInterfacePointer; where
	 * <code>referent</code> is set, a unique pointer's referent id goes before it.
	 */
	void write(NdrWriter w, Uuid iid, boolean referent) throws IOException
	{
		// Marshalled ahead, because its length is written twice before the OBJREF: as ulCntData
		// and as the conformant count.
		NdrWriter objref = new NdrWriter(true, null);
		marshal(objref, iid, flags, cPublicRefs, oxid, oid, ipid, dualStringArray);
		byte[] data = objref.getBytes();
		if (referent) w.writeUnsignedInt(w.nextReferentId(), null, null);
		w.writeUnsignedInt(data.length, null, null);
		w.writeUnsignedInt(data.length, null, null);
		w.writeBytes(data, 0, data.length, null);
	}

	/** Writes the bare STDOBJREF. */
	void writeTo(NdrWriter w) throws IOException
	{
		writeStd(w, flags, cPublicRefs, oxid, oid, ipid);
	}

	/**
	 * The channel to the exporter of the object: that of its OXID at the OXID resolver of its
	 * bindings. The references this holds are counted there from then on.
	 */
	RemObjectExporter getChannel(AuthInfo authInfo) throws IOException
	{
		if (channel == null)
		{
			// The channel is found once and then cached by bind. The first caller's authInfo
			// becomes the channel's when it has none.
			RemObjectExporter ch = OxidResolver2.getInstance(dualStringArray, authInfo).getChannel(oxid);
			if (ch.authInfo == null) ch.authInfo = authInfo;
			bind(dualStringArray, ch, iid);
		}
		return channel;
	}

	/** Joins this reference, for <code>iid</code>, to its exporter's channel and counts its references there. */
	void bind(DualStringArray dualStringArray, RemObjectExporter channel, Uuid iid)
	{
		this.dualStringArray = dualStringArray;
		this.channel = channel;
		this.iid = iid;
		// From here on, the channel counts this reference's public references.
		channel.addRef(ipid, oid, (int) cPublicRefs);
	}

	/** Makes the call <code>rpc</code> on interface <code>iid</code> of the object. */
	void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException
	{
		getChannel(authInfo).invokeRpc(ipid, rpc, iid, authInfo);
	}

	/** A reference to interface <code>iid</code> of the object (RemQueryInterface), or null. */
	StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException
	{
		return getChannel(authInfo).queryInterface(ipid, iid, authInfo);
	}

	/** This reference where it serves <code>iid</code>, else the one the object gives for it. */
	StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException
	{
		// A null iid accepts this reference as it stands.
		if (iid == null || (this.iid != null && iid.equals(this.iid))) return this;
		return queryInterface(iid, authInfo);
	}

	/**
	 * A reference to interface <code>iid</code> to hand on: it carries public references of its
	 * own, taken from the object for its receiver.
	 */
	StdObjRef marshalFor(Uuid iid, AuthInfo authInfo) throws IOException
	{
		StdObjRef ref = forInterface(iid, authInfo);
		RemObjectExporter ch = ref.getChannel(authInfo);
		// Five references are taken from the object for the receiver. They are then taken off this
		// side's count, since the copy carries them.
		ch.addRefRemote(ref.ipid, ref.oid, 5, authInfo);
		ch.releaseRef(ref.ipid, ref.oid, 5);
		// The copy is not bound to a channel, so release on it does nothing here.
		StdObjRef copy = new StdObjRef(ref.oid, ref.oxid, ref.dualStringArray, ref.ipid);
		copy.iid = ref.iid;
		copy.flags = ref.flags;
		return copy;
	}

	/** Takes one more reference to the object (RemAddRef). */
	void addRef(AuthInfo authInfo) throws IOException
	{
		getChannel(authInfo).addRefRemote(ipid, oid, 1, authInfo);
		// Counted here so release gives this reference back too.
		cPublicRefs++;
	}

	/** Gives back the references this holds (RemRelease); this reference is not used after. */
	void release(AuthInfo authInfo)
	{
		// A reference never bound counted nothing at a channel, so there is nothing to give back.
		// The flag is set first, so a failed release is not retried.
		if (released || channel == null) return;
		released = true;
		try
		{
			channel.releaseRefRemote(ipid, oid, (int) cPublicRefs, false, authInfo);
		}
		catch (IOException e)
		{
		}
	}

	/** The Java object this reference refers to where it was exported by this JVM, else null. */
	Object resolve()
	{
		// Only a reference whose OXID is this JVM's can be resolved. The stub is then found by
		// OID.
		if (oxid != ObjectProxyRegistry.getOxid()) return null;
		ComStub entry = ObjectProxyRegistry.getStub(new Long(oid));
		return entry == null ? null : entry.target;
	}

	/** The local object a reference handed out by this JVM refers to. */
	Object getReferent()
	{
		return resolve();
	}

	String toLogString()
	{
		// The leading "" makes this string concatenation, so a null iid or ipid prints as "null".
		return "" + iid + ' ' + ipid + ' ' + Long.toHexString(oxid) + ' ' + Long.toHexString(oid) + ' ' + cPublicRefs;
	}

	long getCPublicRefs()
	{
		return cPublicRefs;
	}

	DualStringArray getDualStringArray()
	{
		return dualStringArray;
	}
}
