package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Windows-only entry points without their native library, as on this host. */
class NativeInitTest {
	static volatile boolean started;

	public static void main(String[] args) {
		started = true;
	}

	@Test
	@Timeout(10)
	void initCOMEndsItsWaitWhenTheNativeCallFails() throws Exception {
		// NativeObjRef.initializeCOM does not link: the init thread logs it, signals and stays alive
		assertNull(NativeInitThread.initCOM(0, true));
		assertTrue(NativeInitThread.comInitDone);
		assertNull(NativeInitThread.initCOMWithFlags(0, false, true, true, true, true));
		// COM is not initialised, so objects still go through the pure-Java registry
		assertFalse(Dispatch.isNativeMode());
	}

	@Test
	@Timeout(10)
	void initInprocFailsAtTheLibraryLoadAndTheThunkWaitEndsAtRegister() throws Exception {
		String start = NativeInitTest.class.getName() + " a b";
		// System.loadLibrary of the emptied name fails: no start class runs, nothing registers
		assertNull(NativeInitInproc.init(start, "inproc"));
		assertFalse(started);
		assertNull(Jvm.lookup("inproc"));
		assertFalse(Dispatch.isNativeMode());
		// COM counts as initialised from then on: a second init answers its (emptied) message
		assertEquals("", NativeInitInproc.init(start, "inproc", null));

		// registering a JVM behind the licence gate: the registry comes up without a socket
		ObjectsTestSupport.init();
		// with a start class, the thunk waits for the JVM to be registered by name
		Thread registrar = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Jvm.register("started");
		});
		registrar.start();
		// the wait ends at Jvm.register; the native thunk then fails to link, so 0
		assertEquals(0L, NativeInitInproc.getThunkForJvm(start, "started"));
		assertNotNull(Jvm.lookup("started"));
		assertFalse(started);
		// without a start class it registers the JVM itself
		assertEquals(0L, NativeInitInproc.getThunkForJvm("", "own"));
		assertNotNull(Jvm.lookup("own"));
	}

	@Test
	void canvasHandleStopsAtGetPeerGoneFromThisJdk() {
		assertThrows(NoSuchMethodError.class, () -> new CanvasHandleGetter().getHandleForCanvas(new Canvas()));
	}
}
