package com.lantelio.jintegra;

import com.lantelio.spi.Executor;

import java.io.IOException;
import java.security.AccessController;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	/** Flags that guard paths the runtime never takes: constant false. */
	static final boolean flowFlag = false;
	static final boolean controlFlag = false;
	static final boolean controlFlowFlag = false;
	static final boolean alternateFlow = false;
	/** The one debug switch, read under two names: constant false. */
	static final boolean DEBUG = false;
	static final boolean debugMode = DEBUG;

	static boolean legacyMode;
	static String info;
	static boolean useAlternateHandle;

	/** Whether COM is reached through the native library rather than DCOM; off here. */
	private static boolean nativeMode = false;

	/** The reference to the remote object for this proxy's interface. */
	StdObjRef objRef;

	/** The interface this proxy stands for. */
	Uuid iid;

	/** A proxy whose reference is set later. */
	protected Dispatch() {
	}

	/** A proxy for the object that <code>objRef</code> refers to, for its own interface. */
	Dispatch(StdObjRef objRef) {
		this.objRef = objRef;
		this.iid = objRef.iid;
	}

	static boolean isNativeMode() {
		return nativeMode;
	}

	/** Whether native COM may be used; asking for it changes nothing where no native library is loaded. */
	static boolean nativeEnabled(boolean wanted) {
		return wanted && nativeMode;
	}

	/** Whether references held to remote objects are pinged; DCOM reaps unpinged objects. */
	static boolean isPingEnabled() {
		return true;
	}

	/** Whether releases of remote references are sent from the executor rather than the caller. */
	static boolean getAsyncRelease() {
		return ConfigSettings.isAsync();
	}

	/** The version of the runtime a generated proxy was written for. */
	protected String getJintegraVersion() {
		return Messages.INTERNAL_VERSION;
	}

	/** The reference to the remote object. */
	StdObjRef getObjRef() {
		return objRef;
	}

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
