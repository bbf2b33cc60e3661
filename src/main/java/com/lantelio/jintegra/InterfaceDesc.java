package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a COM interface implemented by Java classes: its IID, the Java class whose objects
 * implement it, its base and its members in vtable order. Descriptors are registered by IID.
 */
public class InterfaceDesc
{
	/** The registered descriptors, by IID. */
	static Hashtable registry = new Hashtable();
	/** The IIDs registered as known interfaces. */
	static Vector knownIids = new Vector();

	Uuid iid;
	Class targetClass;
	Object baseInterface;
	/** 7: a dispinterface, whose first own member follows IDispatch's at opnum 7. */
	int dispatchMode;
	Object dispatchObject;
	MemberDesc[] members;

	public InterfaceDesc(Uuid iid, Class targetClass, Object baseInterface, int dispatchMode, MemberDesc[] members)
	{
		this.iid = iid;
		this.targetClass = targetClass;
		this.baseInterface = baseInterface;
		this.dispatchMode = dispatchMode;
		this.members = members;
	}

	/** The opnum of the first member: after IDispatch's methods for a dispinterface, else after IUnknown's. */
	int firstOpnum()
	{
		return dispatchMode == 7 ? 7 : 3;
	}

	MemberDesc getMember(int opnum)
	{
		int i = opnum - firstOpnum();
		return i >= 0 && i < members.length ? members[i] : null;
	}

	static InterfaceDesc forIid(Uuid iid)
	{
		return (InterfaceDesc) registry.get(iid);
	}

	static MemberDesc getMember(Uuid iid, int opnum)
	{
		InterfaceDesc d = forIid(iid);
		return d == null ? null : d.getMember(opnum);
	}

	static void registerIid(Uuid iid)
	{
		if (!knownIids.contains(iid)) knownIids.addElement(iid);
	}

	static void register(InterfaceDesc desc)
	{
		registry.put(desc.iid, desc);
		registerIid(desc.iid);
	}

	/** The local view of a remote interface pointer: the reference itself. */
	static Object createProxy(StdObjRef ref, Uuid iid)
	{
		return ref;
	}
}
