package com.lantelio.jintegra;

import java.lang.reflect.Method;

/**
 * One member of an interface descriptor: its name, the Java parameter types of the method that
 * implements it, and its COM parameters (the last one the return value or void).
 */
public class MemberDesc
{
	String name;
	Class[] paramTypes;
	Param[] params;
	/**
	 * The constructor leaves this null until it is set.
	 */
	Method method;

	public MemberDesc(String name, Class[] paramTypes, Param[] params)
	{
		this.name = name;
		// The types must match the implementing Java method's parameters, in order.
		this.paramTypes = paramTypes;
		this.params = params;
	}

	public String toString()
	{
		return name;
	}
}
