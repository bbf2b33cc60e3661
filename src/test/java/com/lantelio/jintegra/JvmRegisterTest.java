package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.dorrotor.license.LicenseException;
import org.junit.jupiter.api.Test;

/** Jvm.register stops at the licence gate (each test class runs in a JVM of its own; this one opens nothing). */
class JvmRegisterTest {
	@Test
	void registerRefusesAtTheLicenceGate() {
		Throwable e = assertThrows(Throwable.class, () -> Jvm.register("gated"));
		while (e.getCause() != null) e = e.getCause();
		assertEquals(LicenseException.class, e.getClass(), e.toString());
		assertNull(Jvm.lookup("gated"));
		assertNull(Jvm.current());
	}
}
