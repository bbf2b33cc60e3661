package com.lantelio.jintegra;

import com.lantelio.spi.Executor;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	/** Flags that guard paths the runtime never takes: constant false. */
	static final boolean flowFlag = false;
	static final boolean controlFlag = false;

	static boolean legacyMode;
	static String info;

	/** The runtime's thread pool. */
	private static Executor executor;

	static Executor getExecutor() {
		return executor;
	}

	static void setExecutor(Executor newExecutor) {
		executor = newExecutor;
	}
}
