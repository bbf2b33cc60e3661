package com.lantelio.jintegra;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	static boolean legacyMode;
	static String info;
}
