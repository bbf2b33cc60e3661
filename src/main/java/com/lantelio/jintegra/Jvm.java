package com.lantelio.jintegra;

/**
 * This JVM as a COM object.
 */
public class Jvm {
	/** The OID of this JVM's well-known object, which its moniker names. */
	static final long jvmId = 1L;
}
