package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * Describes how a Java class is marshalled as an NDR structure: its fields in wire order.
 */
class StructDesc
{
	/**
	 * Keyed by Java class; each constructor call registers itself, so a newer descriptor for a
	 * class replaces the older one.
	 */
	static Hashtable registry = new Hashtable();

	Class targetClass;
	Param[] fields;

	StructDesc(Class targetClass, Param[] fields)
	{
		this.targetClass = targetClass;
		this.fields = fields;
		registry.put(targetClass, this);
	}

	static StructDesc forClass(Class c)
	{
		StructDesc d = (StructDesc) registry.get(c);
		// An unknown class gets an empty descriptor, registered too, whose alignment is 1.
		return d != null ? d : new StructDesc(c, null);
	}

	/** The alignment of the structure: that of its most aligned field. */
	int alignment()
	{
		int a = 1;
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			a = Math.max(a, Marshaller.alignmentOf(fields[i]));
		}
		return a;
	}

	static int alignmentOf(Class c)
	{
		return forClass(c).alignment();
	}
}
