package com.lantelio.spi;

/**
 * Finds the implementation of a service interface.
 */
public final class Manager {
	private Manager() {
	}

	/**
	 * Returns a new instance of the default implementation of <code>spi</code>: the class named
	 * after the interface with "Impl" added, in the package of <code>owner</code>; or null where
	 * there is none.
	 */
	public static Object get(Class owner, Class spi) {
		String ownerName = owner.getName();
		String spiName = spi.getName();
		// For example, owner a.b.C and spi x.y.Logger give a.b.LoggerImpl.
		String implName = ownerName.substring(0, ownerName.lastIndexOf('.') + 1)
				+ spiName.substring(spiName.lastIndexOf('.') + 1) + "Impl";
		Class impl;
		try {
			impl = Class.forName(implName, true, owner.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
		try {
			java.lang.reflect.Constructor constructor = impl.getDeclaredConstructor(new Class[0]);
			// Lets a non-public implementation class or constructor be used.
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[0]);
		} catch (Exception e) {
			// Only a missing class returns null; any failure to construct throws unchecked.
			throw new RuntimeException(e.toString());
		}
	}
}
