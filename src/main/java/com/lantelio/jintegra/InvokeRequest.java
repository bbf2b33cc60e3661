package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IDispatch::Invoke (opnum 6): calls a member by DISPID with positional arguments (and named
 * ones, such as the value of a property put), and reads the result, the EXCEPINFO and the HRESULT
 * in the layout ComStub.writeInvokeResult answers with.
 */
class InvokeRequest extends Rpc
{
	/** DISPID_PROPERTYPUT: the named argument that carries the value of a property put. */
	static final int DISPID_PROPERTYPUT = -3;

	private int dispId;
	private int flags;
	private Object[] args;
	private int[] namedArgs;
	private Object result;

	/** A call of <code>dispId</code> with wFlags <code>flags</code>; <code>args</code> in their own order. */
	InvokeRequest(int dispId, int flags, Object[] args, int[] namedArgs)
	{
		this.dispId = dispId;
		this.flags = flags;
		// Null arrays become empty ones, so the counts below need no null checks.
		this.args = args == null ? new Object[0] : args;
		this.namedArgs = namedArgs == null ? new int[0] : namedArgs;
	}

	Object getResult()
	{
		return result;
	}

	String getOperationName()
	{
		return getClass().getName();
	}

	void writeParams(NdrWriter w) throws IOException
	{
		w.begin(null);
		writeRequest(w);
		// DISPID, then riid as IID_NULL, as IDispatch::Invoke requires, then the lcid and wFlags.
		w.writeUnsignedInt(dispId, null, null);
		w.writeUuid(ComConstants.NULL_UUID, null);
		w.writeUnsignedInt(1033L, null, null);
		w.writeUnsignedInt(flags, null, null);
		// DISPPARAMS: rgvarg, rgdispidNamedArgs, cArgs, cNamedArgs, then the arrays
		w.writeUnsignedInt(w.nextReferentId(), null, null);
		w.writeUnsignedInt(namedArgs.length == 0 ? 0 : w.nextReferentId(), null, null);
		w.writeUnsignedInt(args.length, null, null);
		w.writeUnsignedInt(namedArgs.length, null, null);
		// The conformant array's count comes before its elements.
		w.writeUnsignedInt(args.length, null, null);
		for (int i = 0; i < args.length; i++)
		{
			// Each VARIANT is sent by pointer, so each gets its own referent before the values
			// follow.
			w.writeUnsignedInt(w.nextReferentId(), null, null);
		}
		// rgvarg holds the arguments last first
		for (int i = args.length - 1; i >= 0; i--)
		{
			new Variant(null, Variant.VT_VARIANT, args[i]).write(w);
		}
		if (namedArgs.length > 0)
		{
			// The named DISPIDs follow only when their pointer above was non-null.
			w.writeUnsignedInt(namedArgs.length, null, null);
			for (int i = 0; i < namedArgs.length; i++)
			{
				w.writeUnsignedInt(namedArgs[i], null, null);
			}
		}
		// no by-reference arguments: cVarRef, rgVarRefIdx, rgVarRef
		w.writeUnsignedInt(0L, null, null);
		w.writeUnsignedInt(0L, null, null);
		w.writeUnsignedInt(0L, null, null);
		w.end();
	}

	void readParams(NdrReader r) throws IOException
	{
		r.begin(null);
		readResponse(r);
		r.readLong(null, null);
		r.readLong(null, null);
		Variant v = new Variant(null);
		v.read(r);
		result = v.getVARIANT();
		r.readLong(null, null);
		r.readLong(null, null);
		// EXCEPINFO
		r.readShort(null, null);
		r.readShort(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		// The code from EXCEPINFO; it is preferred over the HRESULT when nonzero.
		long code = r.readLong(null, null);
		r.readBstr(null);
		// Of the three strings, only this one is kept, as the exception's description.
		String description = r.readBstr(null);
		r.readBstr(null);
		r.readLong(null, null);
		r.readLong(null, null);
		long hresult = r.readLong(null, null);
		r.end();
		// Thrown only after end(), so the whole response is read; the server's own code wins when
		// it gave one.
		if (hresult != 0) throw new AutomationException(code != 0 ? code : hresult, description);
	}

	int getOpnum()
	{
		return 6;
	}
}
