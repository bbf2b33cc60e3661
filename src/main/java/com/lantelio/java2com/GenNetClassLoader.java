package com.lantelio.java2com;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes that the generator analyses: through a class loader
 * over the classpath entries of the settings file once one is created,
 * else through the loader of the tool itself.
 */
class GenNetClassLoader
{
	/* switch that the dialogs read; it stays zero */
	static final int flag = 0;

	static ClassLoader loader = null;

	/**
	 * Creates the class loader over the given classpath entries
	 * (directories or archives).
	 */
	static void createClassLoader(String[] entries) throws MalformedURLException
	{
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++)
			urls[i] = new File(entries[i]).toURI().toURL();
		// The tool's own loader is the parent, so classes it can load come from it first.
		loader = new URLClassLoader(urls, GenNetClassLoader.class.getClassLoader());
	}

	static Class getClassForName(String name) throws ClassNotFoundException
	{
		// Before createClassLoader, only classes visible to this class's loader are found. Both
		// calls initialise the class, which runs its static initialiser.
		if (loader == null)
			return Class.forName(name);
		return Class.forName(name, true, loader);
	}
}
