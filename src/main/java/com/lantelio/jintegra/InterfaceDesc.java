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

	/** IDispatch: a dispinterface with no members of its own. */
	static InterfaceDesc idispatch;
	/** IEnumVARIANT (Next, Skip, Reset, Clone), implemented by EnumerationWrapper. */
	static InterfaceDesc ienumVariant;

	static {
		registerBuiltins();
	}

	/** Registers the descriptors of IDispatch and IEnumVARIANT. */
	static void registerBuiltins()
	{
		// Built once; later calls only register the same two descriptors again.
		if (idispatch == null)
		{
			idispatch = new InterfaceDesc(ComConstants.IID_IDISPATCH, Object.class, null, 7, new MemberDesc[0]);
			Param fetched = new Param("pCeltFetched", 19, 4, 4, null, null);
			Param values = new Param("rgVar", 12, 4, 16, Object.class, null);
			// The length of rgVar is given by parameter 2, pCeltFetched.
			values.arraySizeParamIndex = 2;
			// In vtable order after IUnknown's three: next is opnum 3, skip 4, reset 5, _clone 6;
			// each ends with its return slot.
			MemberDesc[] m = {
				new MemberDesc("next", new Class[] { Integer.TYPE, Object[][].class, int[].class },
					new Param[] { new Param("celt", 19, 2, 4, null, null), values, fetched, new Param("", 24, 0, 0, null, null) }),
				new MemberDesc("skip", new Class[] { Integer.TYPE },
					new Param[] { new Param("celt", 19, 2, 4, null, null), new Param("", 24, 0, 0, null, null) }),
				new MemberDesc("reset", new Class[0], new Param[] { new Param("", 24, 0, 0, null, null) }),
				new MemberDesc("_clone", new Class[] { Object[].class },
					new Param[] { new Param("ppEnum", 13, 4, 4, ComConstants.IID_IENUM_VARIANT, null), new Param("", 24, 0, 0, null, null) }) };
			ienumVariant = new InterfaceDesc(ComConstants.IID_IENUM_VARIANT, EnumerationWrapper.class, ComConstants.IID_IUNKNOWN, 0, m);
		}
		// Replaces any descriptor registered for these IIDs, including one a caller put there.
		register(idispatch);
		register(ienumVariant);
	}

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
		// Only 7 marks a dispinterface; any other value counts as based on IUnknown.
		return dispatchMode == 7 ? 7 : 3;
	}

	MemberDesc getMember(int opnum)
	{
		int i = opnum - firstOpnum();
		// Opnums below the first member or past the last give null, not an exception; for
		// IEnumVARIANT, opnum 6 is index 3, _clone.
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
		// Keeps each IID once; contains compares with Uuid.equals.
		if (!knownIids.contains(iid)) knownIids.addElement(iid);
	}

	public static void register(InterfaceDesc desc)
	{
		// A later descriptor for the same IID replaces the earlier one.
		registry.put(desc.iid, desc);
		registerIid(desc.iid);
	}

	/** The local view of a remote interface pointer: a Dispatch proxy over the reference. */
	static Object createProxy(StdObjRef ref, Uuid iid)
	{
		// The proxy stands for ref's own interface; iid plays no part here.
		return new Dispatch(ref);
	}
}
