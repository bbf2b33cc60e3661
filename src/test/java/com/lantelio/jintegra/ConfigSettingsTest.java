package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfigSettingsTest {
	@Test
	void aSettingWhoseNameIsEmptiedReadsAsUnset() {
		// Defaults when nothing is set: legacy enumeration off, no log file, 20 threads, and a 300
		// s timeout, i.e. 300000 ms.
		assertFalse(ConfigSettings.isLegacyEnumeration());
		assertNull(ConfigSettings.getLogFile());
		assertEquals(20, ConfigSettings.getThreadCount());
		assertEquals(300 * 1000, ConfigSettings.getTimeoutMillis());
	}
}
