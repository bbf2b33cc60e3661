package com.lantelio.jintegra;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	/** Flags that guard paths the runtime never takes: constant false. */
	static final boolean flowFlag = false;
	static final boolean controlFlag = false;

	static boolean legacyMode;
	static String info;
}
