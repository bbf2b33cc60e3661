package com.lantelio.jintegra;

/** Decides whether a Java object may be exported to COM clients. */
public interface ObjectExportChecker {
	/**
	 * Returns false to keep the given object from being exported.
	 */
	boolean exportAllowed(Object object);
}
