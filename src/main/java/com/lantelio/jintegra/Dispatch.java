package com.lantelio.jintegra;

import com.lantelio.spi.Executor;

import java.security.AccessController;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	/** Flags that guard paths the runtime never takes: constant false. */
	static final boolean flowFlag = false;
	static final boolean controlFlag = false;
	static final boolean alternateFlow = false;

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

	/** Sets up the executor (ExecutorSetupAction) once, when the runtime is first used. */
	static {
		AccessController.doPrivileged(new ExecutorSetupAction());
	}

	static void prepare() {
	}

	/** Called once the executor is set: installs the hook that releases what is left at exit. */
	static void finishSetup() {
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}
}
