package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * One parameter of a member of an interface descriptor (or one field of a structure): its name,
 * its VARIANT type and its direction flags (2 in, 4 out, 8 optional, 16 return value).
 */
public class Param
{
	String name;
	int vt;
	int flags;
	int size;
	int[] fixedArrayDimensions;
	/**
	 * A value of -1 means no parameter carries the array size.
	 */
	int arraySizeParamIndex = -1;
	Uuid assocUuid;
	int assocKind;
	Class assocClass;
	Field field;

	/**
	 * @param assoc the associated type: the Uuid of an interface or the class of a structure or interface
	 * @param dimensions the dimensions of a fixed array (an int[]), or null
	 */
	public Param(String name, int vt, int flags, int size, Object assoc, Object dimensions)
	{
		this.name = name;
		this.vt = vt;
		this.flags = flags;
		this.size = size;
		// assoc of any other type is ignored, so both fields stay null.
		if (assoc instanceof Uuid) assocUuid = (Uuid) assoc;
		if (assoc instanceof Class) assocClass = (Class) assoc;
		// dimensions other than an int[] leave the parameter a non-fixed array.
		if (dimensions instanceof int[]) fixedArrayDimensions = (int[]) dimensions;
	}

	boolean isIn()
	{
		return (flags & 2) != 0;
	}

	boolean isOut()
	{
		return (flags & 4) != 0;
	}

	boolean isRetval()
	{
		return (flags & 16) != 0;
	}

	/** A parameter that is read from the wire but not handed to the Java method. */
	boolean isSkipped()
	{
		// Bit 1 of flags.
		return (flags & 1) != 0;
	}

	boolean isArray()
	{
		// VT_ARRAY in vt, or fixed dimensions, makes a parameter an array.
		return (vt & 0x2000) != 0 || fixedArrayDimensions != null;
	}

	boolean isByRef()
	{
		// The VT_BYREF bit of vt.
		return (vt & 0x4000) != 0;
	}

	/** The local view of a remote interface pointer read for this parameter. */
	Object wrap(StdObjRef ref)
	{
		// assocUuid is null when assoc was given as a Class.
		return InterfaceDesc.createProxy(ref, assocUuid);
	}

	public String toString()
	{
		return name + ":" + vt;
	}
}
