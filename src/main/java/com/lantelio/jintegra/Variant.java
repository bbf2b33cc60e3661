package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A VARIANT: its type (vt) and value, and its wire form (wireVARIANT, with BSTRs, interface
 * pointers and SAFEARRAYs) in NDR.
 */
public class Variant
{
	/**
	 * VT_ARRAY and VT_BYREF are flag bits ORed onto a base type; the code strips them with &
	 * ~VT_BYREF or & 0xfff.
	 */
	static final int VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6,
		VT_DATE = 7, VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11, VT_VARIANT = 12,
		VT_UNKNOWN = 13, VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20,
		VT_UI8 = 21, VT_INT = 22, VT_UINT = 23, VT_ARRAY = 0x2000, VT_BYREF = 0x4000;
	/** DISP_E_PARAMNOTFOUND: the VT_ERROR value of a missing optional argument. */
	static final long PARAM_NOT_FOUND = 0x80020004L;

	String name;
	int vt;
	Object value;
	/** The SCODE of a VT_ERROR. */
	long returnValue;

	public Variant(String name)
	{
		this.name = name;
	}

	/** A VARIANT of type vt; VT_VARIANT takes the type from the Java value. */
	public Variant(String name, int vt, Object value)
	{
		this.name = name;
		// A Variant passed as VT_VARIANT is copied flat (type, value and SCODE), so a VT_BYREF in
		// vt is not kept.
		if (value instanceof Variant && (vt & ~VT_BYREF) == VT_VARIANT)
		{
			Variant v = (Variant) value;
			this.vt = v.vt;
			this.value = v.value;
			this.returnValue = v.returnValue;
			return;
		}
		// Otherwise VT_VARIANT takes the type of the Java value, again dropping VT_BYREF; any
		// other vt is kept as given, flags included.
		this.vt = (vt & ~VT_BYREF) == VT_VARIANT ? vtOf(value) : vt;
		this.value = value;
		// For VT_ERROR, write sends returnValue rather than value, so a Number given here must
		// fill it.
		if (this.vt == VT_ERROR && value instanceof Number) returnValue = ((Number) value).longValue();
	}

	public Variant(String name, int vt, long value)
	{
		this.name = name;
		this.vt = vt;
		this.returnValue = value;
		this.value = new Long(value);
	}

	int getVT()
	{
		return vt;
	}

	/** The Java value; null for VT_EMPTY, VT_NULL and a missing optional argument. */
	Object getVARIANT()
	{
		// DISP_E_PARAMNOTFOUND marks an omitted optional argument, so callers see null rather than
		// the SCODE.
		if (vt == VT_ERROR && returnValue == PARAM_NOT_FOUND) return null;
		return value;
	}

	/** Replaces the value, keeping the type (and VT_BYREF) where the value still fits it: a VARIANT, a number for a numeric type, or a value of that type. */
	void setValue(Object newValue)
	{
		int t = vt & ~VT_BYREF, n = vtOf(newValue);
		// Covers VT_I2 to VT_CY and VT_I1 to VT_UINT; VT_DATE through VT_DECIMAL lie between and
		// are not numeric.
		boolean numeric = (t >= VT_I2 && t <= VT_CY) || (t >= VT_I1 && t <= VT_UINT);
		// For example, VT_I2|VT_BYREF given an Integer stays as it is; given a String it becomes
		// VT_BSTR|VT_BYREF.
		if (t != VT_VARIANT && t != n && !(numeric && newValue instanceof Number)) vt = (vt & VT_BYREF) | n;
		value = newValue;
	}

	/** The VARIANT type of a Java value. */
	static int vtOf(Object o)
	{
		if (o == null) return VT_EMPTY;
		if (o instanceof Variant) return ((Variant) o).vt;
		if (o instanceof Integer) return VT_I4;
		if (o instanceof Short) return VT_I2;
		if (o instanceof Byte) return VT_UI1;
		if (o instanceof Long) return VT_I8;
		if (o instanceof Float) return VT_R4;
		if (o instanceof Double) return VT_R8;
		if (o instanceof Boolean) return VT_BOOL;
		if (o instanceof String) return VT_BSTR;
		if (o instanceof Character) return VT_UI2;
		if (o instanceof Date) return VT_DATE;
		if (o instanceof BigDecimal) return VT_DECIMAL;
		if (o.getClass().isArray())
		{
			Class c = o.getClass().getComponentType();
			// A primitive component's type comes from a boxed default element: int[] gives
			// VT_ARRAY|VT_I4 (0x2003). String[] gives VT_ARRAY|VT_BSTR, and any other object array
			// gives VT_ARRAY|VT_VARIANT.
			int e = c.isPrimitive() ? vtOf(Array.get(Array.newInstance(c, 1), 0)) : c == String.class ? VT_BSTR : VT_VARIANT;
			return VT_ARRAY | e;
		}
		// writeInterface wraps an Enumeration before exporting it as IUnknown.
		if (o instanceof java.util.Enumeration) return VT_UNKNOWN;
		return VT_DISPATCH;
	}

	/** Reads a wireVARIANT. */
	void read(NdrReader r) throws IOException
	{
		// Fields come in the order write puts them: clSize and a reserved long, vt, three reserved
		// shorts, then vt again as the union arm.
		r.align(8);
		r.readLong(null, null);
		r.readLong(null, null);
		vt = r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readLong(null, null);
		value = readValue(r, vt);
		// Keeps returnValue in step so getVARIANT can spot a missing argument.
		if (vt == VT_ERROR) returnValue = ((Long) value).longValue();
	}

	void unmarshal(NdrReader r) throws IOException
	{
		read(r);
	}

	private Object readValue(NdrReader r, int t) throws IOException
	{
		if ((t & VT_BYREF) != 0)
		{
			// A zero referent id is a null pointer with no referent after it.
			if (r.readLong(null, null) == 0) return null;
			int base = t & ~VT_BYREF;
			if (base == VT_VARIANT)
			{
				Variant inner = new Variant(name);
				inner.read(r);
				// Only the inner Java value is returned; its VARIANT type is not kept.
				return inner.getVARIANT();
			}
			return readValue(r, base);
		}
		if ((t & VT_ARRAY) != 0)
		{
			return r.readLong(null, null) == 0 ? null : unmarshalArray(r, t);
		}
		switch (t)
		{
			case VT_EMPTY:
			case VT_NULL:
				return null;
			case VT_I2:
				return new Short(r.readShort(null, name));
			case VT_UI2:
				return new Character((char) r.readUnsignedShort(null, name));
			case VT_BOOL:
				// Any nonzero VARIANT_BOOL reads as true; write sends -1.
				return new Boolean(r.readShort(null, name) != 0);
			case VT_I4:
			case VT_INT:
				return new Integer(r.readInt(null, name));
			case VT_UI4:
			case VT_UINT:
			case VT_ERROR:
				return new Long(r.readLong(null, name));
			case VT_R4:
				return new Float(r.readFloatLogged(null, name));
			case VT_R8:
				return new Double(r.readDoubleLogged(null, name));
			case VT_DATE:
				return r.readDate(name);
			case VT_CY:
			case VT_I8:
			case VT_UI8:
				// VT_CY comes back as its raw 64-bit value, which is the amount times 10,000.
				return new Long(r.readAlignedHyper(null, name));
			case VT_I1:
				return new Byte((byte) r.readByte(null, name));
			case VT_UI1:
				// Both one-byte types give Byte, so a VT_UI1 of 200 comes back as -56.
				return new Byte((byte) r.readUnsignedByte(null, name));
			case VT_DECIMAL:
				return r.readDecimal(name);
			case VT_BSTR:
				return r.readLong(null, null) == 0 ? null : r.readBstr(name);
			case VT_DISPATCH:
			case VT_UNKNOWN:
				return readInterface(r);
		}
		throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(t)));
	}

	/** Reads an interface pointer: the local object where it is one of ours, else the reference. */
	private Object readInterface(NdrReader r) throws IOException
	{
		if (r.readLong(null, null) == 0) return null;
		StdObjRef ref = new StdObjRef(false, r);
		// An OBJREF to an object exported from this runtime gives back that object, not a proxy.
		Object local = ObjectProxyRegistry.resolveObjRef(ref);
		return local != null ? local : InterfaceDesc.createProxy(ref, ref.iid);
	}

	/** Writes this VARIANT as a wireVARIANT. */
	void write(NdrWriter w) throws IOException
	{
		// The body is built on its own so that its size is known before clSize is written.
		w.writePadding(8);
		NdrWriter body = w.createStream(true);
		body.setAligned(true);
		// The body lands 8 bytes past the current position, after clSize and the reserved field;
		// giving it that offset keeps its alignment padding right.
		body.reserve(w.getPosition() + 8);
		body.writeShort(vt, null, name);
		body.writeShort(0, null, null);
		body.writeShort(0, null, null);
		body.writeShort(0, null, null);
		body.writeUnsignedInt(vt, null, null);
		writeValue(body, vt, value);
		byte[] b = body.getBytes();
		// clSize counts 8-byte units of body plus header, rounded up: a 20-byte body gives
		// (20+8+7)/8 = 4.
		w.writeUnsignedInt((b.length + 8 + 7) / 8, null, null);
		w.writeUnsignedInt(0L, null, null);
		w.writeBytes(b, 0, b.length, name);
	}

	void marshal(NdrWriter w) throws IOException
	{
		write(w);
	}

	/** Writes a VT_EMPTY VARIANT. */
	static void writeEmpty(NdrWriter w) throws IOException
	{
		new Variant(null, VT_EMPTY, null).write(w);
	}

	private void writeValue(NdrWriter w, int t, Object o) throws IOException
	{
		if ((t & VT_BYREF) != 0)
		{
			// A by-reference value always gets a nonzero referent id before the referent.
			w.writeUnsignedInt(w.nextReferentId(), null, null);
			int base = t & ~VT_BYREF;
			if (base == VT_VARIANT)
			{
				new Variant(name, VT_VARIANT, o).write(w);
				return;
			}
			writeValue(w, base, o);
			return;
		}
		if ((t & VT_ARRAY) != 0)
		{
			w.writeUnsignedInt(o == null ? 0 : w.nextReferentId(), null, null);
			if (o != null) marshalArrayData(w, name);
			return;
		}
		switch (t)
		{
			case VT_EMPTY:
			case VT_NULL:
				return;
			case VT_I2:
			case VT_UI2:
				w.writeShort(o instanceof Character ? ((Character) o).charValue() : ((Number) o).intValue(), null, name);
				return;
			case VT_BOOL:
				// VARIANT_TRUE is -1; anything but Boolean.TRUE, null included, goes out as false.
				w.writeShort(Boolean.TRUE.equals(o) ? -1 : 0, null, name);
				return;
			case VT_I4:
			case VT_INT:
			case VT_UI4:
			case VT_UINT:
				w.writeUnsignedInt(((Number) o).longValue(), null, name);
				return;
			case VT_ERROR:
				w.writeUnsignedInt(returnValue, null, name);
				return;
			case VT_R4:
				w.writeFloat(((Number) o).floatValue(), null, name);
				return;
			case VT_R8:
				w.writeDouble(((Number) o).doubleValue(), null, name);
				return;
			case VT_DATE:
				w.writePadding(8);
				w.writeDate((Date) o, name);
				return;
			case VT_CY:
			case VT_I8:
			case VT_UI8:
				w.writeAlignedLong(((Number) o).longValue(), null, name);
				return;
			case VT_I1:
			case VT_UI1:
				w.writeByte(((Number) o).intValue(), null, name);
				return;
			case VT_DECIMAL:
				w.writeDecimal((BigDecimal) o, name);
				return;
			case VT_BSTR:
				w.writeUnsignedInt(w.nextReferentId(), null, null);
				w.writeBstr((String) o, name);
				return;
			case VT_DISPATCH:
			case VT_UNKNOWN:
				writeInterface(w, t, o);
				return;
		}
		throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(t)));
	}

	/** Writes an interface pointer: a unique pointer to the OBJREF of the exported object. */
	private void writeInterface(NdrWriter w, int t, Object o) throws IOException
	{
		if (o == null)
		{
			w.writeUnsignedInt(0L, null, null);
			return;
		}
		// A plain Enumeration is wrapped so it can be exported; a wrapper is not wrapped again.
		if (o instanceof java.util.Enumeration && !(o instanceof EnumerationWrapper)) o = new EnumerationWrapper((java.util.Enumeration) o);
		Uuid iid = t == VT_DISPATCH ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN;
		ObjectProxyRegistry.marshalObject(o, iid, null).write(w, iid, true);
	}

	/** Writes a SAFEARRAY of this VARIANT's value: a unique pointer, then the array. */
	void marshalArray(NdrWriter w, String s) throws IOException
	{
		w.writeUnsignedInt(value == null ? 0 : w.nextReferentId(), null, s);
		if (value != null) marshalArrayData(w, s);
	}

	/** The SAFEARRAY union arm (SF_...) that carries elements of type t. */
	private static int arrayKind(int t)
	{
		// Groups element types by size: VT_R4 and VT_ERROR, for example, share the 4-byte VT_I4
		// arm. -1 means the type is not supported.
		switch (t)
		{
			case VT_I1: case VT_UI1: return VT_I1;
			case VT_I2: case VT_UI2: case VT_BOOL: return VT_I2;
			case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: return VT_I4;
			case VT_I8: case VT_UI8: case VT_R8: case VT_DATE: case VT_CY: return VT_I8;
			case VT_BSTR: case VT_VARIANT: case VT_DISPATCH: case VT_UNKNOWN: return t;
		}
		return -1;
	}

	private static int elementSize(int kind)
	{
		switch (kind)
		{
			case VT_I1: return 1;
			case VT_I2: return 2;
			case VT_I8: return 8;
			// A VARIANT element counts as 16 bytes; 4 covers the VT_I4 arm and the BSTR and
			// interface pointers.
			case VT_VARIANT: return 16;
		}
		return 4;
	}

	/** Writes the SAFEARRAY itself (the referent of its pointer): one dimension, lower bound 0. */
	void marshalArrayData(NdrWriter w, String s) throws IOException
	{
		// Dropping the high bits removes VT_ARRAY and VT_BYREF, leaving the element type.
		int t = vt & 0xfff;
		int kind = arrayKind(t);
		if (kind < 0 || value == null || !value.getClass().isArray())
			throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, s, Integer.toString(vt)));
		int n = Array.getLength(value);
		// 0x80 is set for every array; one more bit marks BSTR, IUnknown, IDispatch or VARIANT
		// elements.
		int features = 0x80 | (kind == VT_BSTR ? 0x100 : kind == VT_UNKNOWN ? 0x200 : kind == VT_DISPATCH ? 0x400 : kind == VT_VARIANT ? 0x800 : 0);
		w.writeUnsignedInt(1L, null, s);
		w.writeShort(1, null, null);
		w.writeShort(features, null, null);
		w.writeUnsignedInt(elementSize(kind), null, null);
		w.writeUnsignedInt(0L, null, null);
		w.writeUnsignedInt(kind, null, null);
		w.writeUnsignedInt(kind, null, null);
		// n goes out three times, around the data pointer and the zero lower bound; unmarshalArray
		// reads them in the same order.
		w.writeUnsignedInt(n, null, null);
		w.writePointer(null, null);
		w.writeUnsignedInt(n, null, null);
		w.writeInt(0, null, null);
		w.writeUnsignedInt(n, null, null);
		boolean pointers = kind == VT_BSTR || kind == VT_VARIANT || kind == VT_DISPATCH || kind == VT_UNKNOWN;
		// All element pointers precede every referent; a null element gets id 0 and no referent
		// below.
		for (int i = 0; pointers && i < n; i++)
		{
			w.writeUnsignedInt(Array.get(value, i) == null ? 0L : w.nextReferentId(), null, null);
		}
		for (int i = 0; i < n; i++)
		{
			Object e = Array.get(value, i);
			if (kind == VT_VARIANT)
			{
				if (e != null) new Variant(s, VT_VARIANT, e).write(w);
			}
			else if (kind == VT_BSTR)
			{
				if (e != null) w.writeBstr((String) e, s);
			}
			else if (kind == VT_DISPATCH || kind == VT_UNKNOWN)
			{
				if (e != null) ObjectProxyRegistry.marshalObject(e, kind == VT_DISPATCH ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN, null)
					.write(w, kind == VT_DISPATCH ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN, false);
			}
			else if (t == VT_R4)
				w.writeFloat(((Number) e).floatValue(), null, s);
			else if (t == VT_R8)
				w.writeDouble(((Number) e).doubleValue(), null, s);
			else if (t == VT_DATE)
				w.writeDouble(NDRStream.javaDateToComDate((Date) e), null, s);
			else if (t == VT_BOOL)
				w.writeShort(Boolean.TRUE.equals(e) ? -1 : 0, null, s);
			else if (kind == VT_I8)
				w.writeAlignedLong(((Number) e).longValue(), null, s);
			else if (kind == VT_I2)
				w.writeShort(e instanceof Character ? ((Character) e).charValue() : ((Number) e).intValue(), null, s);
			else if (kind == VT_I1)
				w.writeByte(((Number) e).intValue(), null, s);
			else
				w.writeUnsignedInt(((Number) e).longValue(), null, s);
		}
	}

	/** Reads a SAFEARRAY (the referent of its pointer) as a Java array; only its first dimension is kept. */
	Object unmarshalArray(NdrReader r, int t) throws IOException
	{
		int elem = t & 0xfff;
		// Fields come in the order marshalArrayData writes them; only the dimension count and the
		// arm are kept.
		r.readLong(null, name);
		int dims = r.readUnsignedShort(null, null);
		r.readUnsignedShort(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		int kind = (int) r.readLong(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		r.readLong(null, null);
		int n = 0;
		for (int d = 0; d < dims; d++)
		{
			int c = (int) r.readLong(null, null);
			// The count is the product of the dimensions, flattened: 2 by 3 gives 6 elements.
			n = d == 0 ? c : n * c;
			r.readInt(null, null);
		}
		r.readLong(null, null);
		// For VARIANT arrays the arm picks the Java type: a BSTR arm gives String[], a VARIANT arm
		// gives Object[].
		if (elem == VT_VARIANT || kind == VT_VARIANT) elem = kind;
		Class type;
		switch (elem)
		{
			case VT_I1: case VT_UI1: type = Byte.TYPE; break;
			case VT_I2: type = Short.TYPE; break;
			case VT_UI2: type = Character.TYPE; break;
			case VT_BOOL: type = Boolean.TYPE; break;
			case VT_I4: case VT_INT: case VT_ERROR: type = Integer.TYPE; break;
			case VT_UI4: case VT_UINT: case VT_I8: case VT_UI8: case VT_CY: type = Long.TYPE; break;
			case VT_R4: type = Float.TYPE; break;
			case VT_R8: type = Double.TYPE; break;
			case VT_DATE: type = Date.class; break;
			case VT_BSTR: type = String.class; break;
			default: type = Object.class;
		}
		Object result = Array.newInstance(type, n);
		boolean pointers = kind == VT_BSTR || kind == VT_VARIANT || kind == VT_DISPATCH || kind == VT_UNKNOWN;
		long[] refs = new long[n];
		for (int i = 0; pointers && i < n; i++) refs[i] = r.readLong(null, null);
		for (int i = 0; i < n; i++)
		{
			Object e = null;
			// A null pointer leaves the default element: null, or 0 or false in a primitive array.
			if (pointers && refs[i] == 0) continue;
			if (kind == VT_VARIANT)
			{
				Variant v = new Variant(name);
				v.read(r);
				e = v.getVARIANT();
			}
			else if (kind == VT_BSTR)
				e = r.readBstr(name);
			else if (kind == VT_DISPATCH || kind == VT_UNKNOWN)
			{
				StdObjRef ref = new StdObjRef(false, r);
				Object local = ObjectProxyRegistry.resolveObjRef(ref);
				e = local != null ? local : InterfaceDesc.createProxy(ref, ref.iid);
			}
			else if (elem == VT_R4)
				e = new Float(r.readFloatLogged(null, name));
			else if (elem == VT_R8)
				e = new Double(r.readDoubleLogged(null, name));
			else if (elem == VT_DATE)
				e = r.readDate(name);
			else if (elem == VT_BOOL)
				e = new Boolean(r.readShort(null, name) != 0);
			else if (elem == VT_UI2)
				e = new Character((char) r.readUnsignedShort(null, name));
			else if (kind == VT_I8)
				e = new Long(r.readAlignedHyper(null, name));
			else if (kind == VT_I2)
				e = new Short(r.readShort(null, name));
			else if (kind == VT_I1)
				e = new Byte((byte) r.readByte(null, name));
			else if (type == Long.TYPE)
				e = new Long(r.readLong(null, name));
			else
				e = new Integer(r.readInt(null, name));
			Array.set(result, i, e);
		}
		return result;
	}

	/** Copies an array into a new array of the given component type, converting each element. */
	static Object coerceArray(Object array, Class componentType)
	{
		int n = Array.getLength(array);
		Object result = Array.newInstance(componentType, n);
		for (int i = 0; i < n; i++)
		{
			Object e = Array.get(array, i);
			// Nested arrays are converted level by level; other elements are set as they are, so
			// Array.set throws where one does not fit.
			if (componentType.isArray() && e != null && e.getClass().isArray())
				e = coerceArray(e, componentType.getComponentType());
			Array.set(result, i, e);
		}
		return result;
	}

	public String toString()
	{
		return name + "(" + vt + ")=" + value;
	}
}
