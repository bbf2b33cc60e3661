package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * This JVM as a COM object. Registering it by name starts the listener and exports the JVM's
 * well-known object, which its moniker names; COM clients create Java objects through it.
 */
public class Jvm {
	/** The OID of this JVM's well-known object, which its moniker names. */
	static final long jvmId = 1L;

	private static Hashtable registered = new Hashtable();
	private static Jvm current;

	private String name;

	private Jvm(String name) {
		this.name = name;
	}

	/**
	 * Registers this JVM under the given name: starts the listener and exports the well-known
	 * object, which keeps a reference that never drops.
	 */
	public static void register(String name) {
		registerName(name);
		// ends NativeInitInproc's wait for this name; outside this class's lock, which that wait takes in lookup
		NativeInitInproc.notifyWaiters();
	}

	private static synchronized void registerName(String name) {
		// A name already registered is left as it is, and current does not change.
		if (registered.get(name) != null)
			return;
		// setting up the OXID resolver starts the listener, behind the licence check
		OxidResolver.getBindings();
		Jvm jvm = new Jvm(name);
		ComStub stub = new ComStub(jvm, jvmId, jvm);
		stub.addRef(1);
		// Clients reach the JVM object at ACTIVATOR_IPID, through IDispatch.
		stub.registerInterface(ComConstants.ACTIVATOR_IPID, ComConstants.IID_IDISPATCH);
		ObjectProxyRegistry.putExported(jvm, stub);
		// Recorded only after setup; if anything above throws, the name stays free and can be
		// registered again.
		registered.put(name, jvm);
		current = jvm;
	}

	/** Creates an instance of the named Java class for a COM client, through its public no-argument constructor. */
	public Object instanciate(String className) throws AutomationException {
		// Refused unless this very JVM is still the one registered under its name.
		if (registered.get(name) != this)
			throw new AutomationException(0x80004005L, Messages.translate(Messages.INSTANCIATE_CLASS_IN_UNREGISTERED_JVM, name));
		if (className == null || className.length() == 0)
			throw new AutomationException(0x80070057L, Messages.JAVA_CLASS_NOT_SPECIFIED);
		try {
			// A missing class or constructor, or one that throws, comes back as DISP_E_EXCEPTION
			// with the cause's text.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new AutomationException(0x80020009L, e.toString());
		}
	}

	/** The JVM registered under the given name, or null. */
	public static synchronized Jvm lookup(String name) {
		return (Jvm) registered.get(name);
	}

	/** The JVM registered last, or null. */
	public static synchronized Jvm current() {
		return current;
	}

	public String toString() {
		return name;
	}
}
