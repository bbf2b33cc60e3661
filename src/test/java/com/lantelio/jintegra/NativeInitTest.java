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
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void initInprocFailsAtTheLibraryLoadAndTheThunkWaitEndsAtRegister() throws Exception {
		String start = NativeInitTest.class.getName() + " a b";
		// System.loadLibrary of the emptied name fails: no start class runs, nothing registers
		assertNull(NativeInitInproc.init(start, "inproc"));
		assertFalse(started);
		assertNull(Jvm.lookup("inproc"));
		assertFalse(Dispatch.isNativeMode());
		// a failed init is no success: a second init tries again and fails again
		assertNull(NativeInitInproc.init(start, "inproc", null));
		// with a start class the thunk does not wait for a JVM that nothing will register
		assertEquals(0L, NativeInitInproc.getThunkForJvm(start, "never"));
		assertNull(Jvm.lookup("never"));

		// registering a JVM behind the licence gate: the registry comes up without a socket
		ObjectsTestSupport.init();
		// the wait for a JVM by name ends at Jvm.register
		Thread registrar = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Jvm.register("started");
		});
		registrar.start();
		NativeInitInproc.waitForJvm("started");
		assertNotNull(Jvm.lookup("started"));
		assertFalse(started);
		// without a start class it registers the JVM itself; the native thunk fails to link, so 0
		assertEquals(0L, NativeInitInproc.getThunkForJvm("", "own"));
		assertNotNull(Jvm.lookup("own"));
	}

	@Test
	void canvasHandleStopsAtGetPeerGoneFromThisJdk() {
		assertThrows(NoSuchMethodError.class, () -> new CanvasHandleGetter().getHandleForCanvas(new Canvas()));
	}
}
