package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server-side view of an exported Java object: IDispatch on it by reflection (the ids of its
 * public methods and bean properties, calls and property get/put by the invoke flags, VARIANTs
 * to and from Java values), the look-up of its event sources, and its release delay.
 */
class ObjectProxy
{
	/**
	 * Put-by-reference is handled just like a plain property put.
	 */
	static final int DISPATCH_PROPERTYPUTREF = 8;
	/** The dispatch id of _NewEnum. */
	static final int DISPID_NEWENUM = -4;

	/** Milliseconds that the last reference is kept after the count would reach zero; 0 for none. */
	static long releaseDelay = 0;

	Object target;
	/** The object linked to the target: the listener that a sink's events go to. */
	Object linkedObject;
	/** When the delayed last reference is due for release; 0 while none is pending, -1 never. */
	long countZeroTime;
	/** The connection points made so far, by event IID. */
	Hashtable connectionPointsByIid = new Hashtable();

	private Object context;
	/** Objects that implement an interface on behalf of the target, by IID. */
	private Hashtable intermediaries = new Hashtable();
	/** The names handed out as dispatch ids: the id of a name is its index plus one. */
	private Vector dispatchNames = new Vector();

	ObjectProxy(Object target, Object context)
	{
		this.target = target;
		this.context = context;
	}

	/** The thread context that calls on the target are scheduled in. */
	Object getThreadContext()
	{
		return context;
	}

	/** Drops the last reference that the release delay kept. */
	void discard()
	{
		release();
	}

	void release()
	{
	}

	void setListener(Object listener)
	{
		linkedObject = listener;
	}

	/** Routes calls on the interface iid, and names not found on the target, to handler. */
	void addIntermediary(Uuid iid, Object handler)
	{
		intermediaries.put(iid, handler);
	}

	/** Loads the classes of the target's interfaces, whose descriptors register themselves when loaded. */
	void prepareInterface(Uuid iid)
	{
		// Nothing is loaded once a descriptor for iid is registered, or when there is no target.
		if (InterfaceDesc.forIid(iid) != null || target == null) return;
		// getInterfaces gives only the interfaces a class declares itself, so the superclasses are
		// walked too.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
			{
				try
				{
					// Passing true runs static initialisers, which is where the descriptors
					// register. Each interface uses its own loader.
					Class.forName(interfaces[i].getName(), true, interfaces[i].getClassLoader());
				}
				catch (Throwable e)
				{
					// A failing interface is logged and skipped, and the rest still load.
					Log.log(3, e.toString());
				}
			}
		}
	}

	// ---------------------------------------------------------------- IDispatch by reflection

	/** The dispatch id of a member or property name (upper case), or -1 if the target has none. */
	synchronized int getIdOfName(String name)
	{
		// Names are compared with equals, so the same name in another case would get a second id.
		// Callers pass upper case.
		int i = dispatchNames.indexOf(name);
		// Ids start at 1: the name at index 0 has id 1.
		if (i >= 0) return i + 1;
		// Only names that resolve to a method get an id. Ids are never removed, so a given id
		// keeps its name.
		if (findMethods(name).size() == 0) return -1;
		dispatchNames.addElement(name);
		return dispatchNames.size();
	}

	/** The objects whose methods a name may resolve to: the intermediaries first, then the target. */
	private Vector receivers()
	{
		Vector v = new Vector();
		// Hashtable order is unspecified, so intermediaries are tried in no set order. A handler
		// registered under several IIDs is listed once.
		for (Enumeration e = intermediaries.elements(); e.hasMoreElements(); )
		{
			Object o = e.nextElement();
			if (!v.contains(o)) v.addElement(o);
		}
		// The target comes last, so an intermediary's method of a name hides the target's.
		if (target != null) v.addElement(target);
		return v;
	}

	/** The public methods, or bean accessors (get/is/set), of the receivers with the given name, as {receiver, method} pairs. */
	private Vector findMethods(String name)
	{
		Vector found = new Vector();
		Vector receivers = receivers();
		for (int r = 0; r < receivers.size(); r++)
		{
			Object receiver = receivers.elementAt(r);
			Method[] methods = receiver.getClass().getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				String m = methods[i].getName();
				// Example: the name "COUNT" matches count(), getCount(), isCount() and
				// setCount(..), regardless of case.
				if (m.equalsIgnoreCase(name) || m.equalsIgnoreCase("get" + name) || m.equalsIgnoreCase("is" + name) || m.equalsIgnoreCase("set" + name))
				{
					found.addElement(new Object[] { receiver, methods[i] });
				}
			}
			// Later receivers are not searched once one receiver matches, even if none of its
			// matches can take the arguments.
			if (found.size() > 0) break;
		}
		return found;
	}

	/**
	 * Calls the member with the given dispatch id. A property get takes the method of that name or
	 * its getter, a property put its setter with the value last; arguments are in positional order,
	 * and Java array parameters of one element carry by-reference arguments in and out.
	 */
	Variant performIDispatchInvoke(int dispid, long wFlags, Variant[] args) throws AutomationException
	{
		String name;
		synchronized (this)
		{
			// _NewEnum needs no id from getIdOfName. An id outside 1..size raises 0x80020003. The
			// name is read under the lock, but the call is made outside it.
			if (dispid == DISPID_NEWENUM) name = "_NEWENUM";
			else if (dispid < 1 || dispid > dispatchNames.size()) throw new AutomationException(0x80020003L);
			else name = (String) dispatchNames.elementAt(dispid - 1);
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			// A null argument stays null and may fill any non-primitive parameter.
			values[i] = args[i] == null ? null : args[i].getVARIANT();
		}
		// Both put flags select a setter. Without either one, only the PROPERTYGET flag lets a
		// getter match.
		boolean put = (wFlags & (Dispatch.DISPATCH_PROPERTYPUT | DISPATCH_PROPERTYPUTREF)) != 0;
		Vector candidates = findMethods(name);
		// an exact parameter count first, across all candidates; then more parameters, null for the omitted trailing ones
		for (int pass = 0; pass < 4; pass++)
		{
			// Pass 0 takes the kind of member the flags ask for, with an exact count. Pass 1 takes
			// the same-named method, with an exact count. Passes 2 and 3 repeat these, padded.
			for (int i = 0; i < candidates.size(); i++)
			{
				Object[] pair = (Object[]) candidates.elementAt(i);
				Method m = (Method) pair[1];
				String mName = m.getName();
				boolean setter = mName.equalsIgnoreCase("set" + name);
				// A method named exactly like the name is neither setter nor getter, so only the
				// odd passes take it.
				boolean getter = mName.equalsIgnoreCase("get" + name) || mName.equalsIgnoreCase("is" + name);
				// even passes: the exact kind of member the flags ask for; odd: the method of that name
				if (pass % 2 == 0 ? (put ? !setter : !(getter && (wFlags & Dispatch.DISPATCH_PROPERTYGET) != 0)) : !mName.equalsIgnoreCase(name))
					continue;
				// Padding is used only from pass 2 on, so an exact parameter count always wins
				// over a padded one.
				Object[] javaArgs = convertArgs(m.getParameterTypes(), values, pass >= 2);
				if (javaArgs == null) continue;
				// The first candidate that fits is called. getMethods has no set order, so among
				// overloads that fit in the same pass, which one runs is not defined.
				Object result = invoke(pair[0], m, javaArgs);
				for (int j = 0; j < args.length && j < javaArgs.length; j++)
				{
					// Only holders made for non-array values are by-reference arguments. Their
					// element 0 is copied back into the caller's Variant.
					if (args[j] != null && javaArgs[j] != null && javaArgs[j].getClass().isArray() && (values[j] == null || !values[j].getClass().isArray()))
						args[j].setValue(Array.get(javaArgs[j], 0));
				}
				// A method that returns a Variant controls the result type itself. A void method
				// gives a Variant with a null value.
				if (result instanceof Variant) return (Variant) result;
				return new Variant(name, Variant.VT_VARIANT, m.getReturnType() == Void.TYPE ? null : result);
			}
		}
		throw new AutomationException(0x80020003L);
	}

	/** Calls a member of an interface descriptor on the target, or on the intermediary of that interface. */
	Object invokeMember(InterfaceDesc desc, int opnum, Object[] args) throws AutomationException
	{
		MemberDesc member = desc.getMember(opnum);
		// A registered intermediary for the interface receives the call in place of the target.
		Object receiver = intermediaries.get(desc.iid);
		if (receiver == null) receiver = target;
		Method m = member == null ? null : member.method;
		// Without a resolved Method, the method is looked up on the receiver by name and parameter
		// types. If that fails, 0x80004001 follows.
		if (m == null && member != null)
		{
			try
			{
				m = receiver.getClass().getMethod(member.name, member.paramTypes);
			}
			catch (NoSuchMethodException e)
			{
				Log.logError(e.toString());
			}
		}
		if (m == null) throw new AutomationException(0x80004001L);
		return invoke(receiver, m, args);
	}

	private static Object invoke(Object receiver, Method m, Object[] args) throws AutomationException
	{
		try
		{
			// Without this, a public method of a non-public class throws IllegalAccessException.
			if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) m.setAccessible(true);
			return m.invoke(receiver, args);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			// An AutomationException thrown by the target keeps its own code. Any other throwable
			// becomes 0x80020009 with its text.
			if (t instanceof AutomationException) throw (AutomationException) t;
			throw new AutomationException(0x80020009L, t.toString());
		}
		catch (IllegalAccessException e)
		{
			throw new AutomationException(0x80020009L, e.toString());
		}
	}

	/** Converts argument values to the parameter types, or returns null where their number or a value does not fit; padded, fewer values fill the leading parameters. */
	private static Object[] convertArgs(Class[] types, Object[] values, boolean padded)
	{
		// Padded requires strictly fewer values than parameters, so a padded pass never repeats an
		// exact match. Example: 2 values for 3 parameters leave the third as null.
		if (padded ? values.length >= types.length : values.length != types.length) return null;
		Object[] result = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			Object v = i < values.length ? values[i] : null;
			Class t = types[i];
			// An array parameter given a non-array value gets a one-element holder, which carries
			// a by-reference argument in and out.
			if (t.isArray() && (v == null || !v.getClass().isArray()))
			{
				// a holder for a by-reference argument
				Object holder = Array.newInstance(t.getComponentType(), 1);
				Object e = convert(t.getComponentType(), v);
				if (e == NO_FIT) return null;
				// A null is not stored into a primitive holder, so an omitted by-reference
				// primitive stays 0.
				if (e != null || !t.getComponentType().isPrimitive()) Array.set(holder, 0, e);
				result[i] = holder;
				continue;
			}
			Object c = convert(t, v);
			// An omitted or null value cannot fill a plain primitive parameter, so padding fits
			// only non-primitive trailing parameters.
			if (c == NO_FIT || (c == null && t.isPrimitive())) return null;
			result[i] = c;
		}
		return result;
	}

	/**
	 * This is a sentinel distinct from null, because null is a valid converted value.
	 */
	private static final Object NO_FIT = new Object();

	private static Object convert(Class t, Object v)
	{
		// Values already of the parameter type, and nulls, pass unchanged.
		if (v == null || t.isInstance(v)) return v;
		if (t.isArray() && v.getClass().isArray()) return Variant.coerceArray(v, t.getComponentType());
		if (v instanceof Number)
		{
			Number n = (Number) v;
			// Java's narrowing is used without a range check: 300 becomes the byte 44.
			if (t == Integer.TYPE || t == Integer.class) return new Integer(n.intValue());
			if (t == Long.TYPE || t == Long.class) return new Long(n.longValue());
			if (t == Short.TYPE || t == Short.class) return new Short(n.shortValue());
			if (t == Byte.TYPE || t == Byte.class) return new Byte(n.byteValue());
			if (t == Double.TYPE || t == Double.class) return new Double(n.doubleValue());
			if (t == Float.TYPE || t == Float.class) return new Float(n.floatValue());
			// Uses intValue, so 0.5 converts to false.
			if (t == Boolean.TYPE || t == Boolean.class) return new Boolean(n.intValue() != 0);
			if (t == String.class) return n.toString();
		}
		if (v instanceof Boolean && (t == Boolean.TYPE)) return v;
		if (v instanceof Character && t == Character.TYPE) return v;
		// A Date becomes a double as its OLE day count.
		if (v instanceof Date && t == Double.TYPE) return new Double(NDRStream.javaDateToComDate((Date) v));
		// Any other value fits a String parameter through toString.
		if (t == String.class) return v.toString();
		return NO_FIT;
	}

	// ---------------------------------------------------------------- event sources

	/** The name of the class that carries events of the interface eventIid: that of its registered descriptor. */
	static String getSourcesName(Uuid eventIid)
	{
		InterfaceDesc desc = InterfaceDesc.forIid(eventIid);
		// Null when the interface has no registered descriptor, or that descriptor has no target
		// class.
		return desc == null || desc.targetClass == null ? null : desc.targetClass.getName();
	}

	/** Loads the class that carries events, or returns null. */
	Class loadSourcesClass(String name)
	{
		if (name == null) return null;
		try
		{
			// Uses the target's class loader. Any failure, a null target included, gives null.
			return Class.forName(name, true, target.getClass().getClassLoader());
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	/** The listener interface that the event class implements, or null. */
	Class eventSourceTarget(Class sourcesClass)
	{
		if (sourcesClass == null) return null;
		Class[] interfaces = sourcesClass.getInterfaces();
		// Only the first declared interface is taken as the listener type.
		return interfaces.length == 0 ? null : interfaces[0];
	}

	/**
	 * The target's method that adds a listener: a public add... method of one parameter, of the
	 * listener interface, or else of the type named by the event class's name.
	 */
	Method findEventSourceMethod(String sourcesName, Class listenerClass)
	{
		if (target == null) return null;
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class[] p = methods[i].getParameterTypes();
			// The first add method in getMethods order wins.
			if (!methods[i].getName().startsWith("add") || p.length != 1) continue;
			// With a listener class, the parameter type must be exactly that class. Otherwise only
			// its name must equal sourcesName.
			if (listenerClass != null ? p[0] == listenerClass : p[0].getName().equals(sourcesName)) return methods[i];
		}
		return null;
	}

	/** The remove... method that matches an add... method, or null. */
	Method findEventDispatchMethod(Method addMethod)
	{
		if (addMethod == null) return null;
		try
		{
			// Example: addFooListener pairs with removeFooListener taking the same parameter
			// types.
			return target.getClass().getMethod("remove" + addMethod.getName().substring(3), addMethod.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}
}
