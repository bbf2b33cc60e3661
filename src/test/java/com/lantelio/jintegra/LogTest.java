package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.lantelio.spi.Logger;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class LogTest {
	@Test
	void reopeningAtTheFlushThresholdNeitherFailsOnStandardErrorNorRecurses() throws Exception {
		Field logger = Log.class.getDeclaredField("logger");
		logger.setAccessible(true);
		File file = File.createTempFile("log", ".txt");
		file.deleteOnExit();
		Log.flushThreshold = 1;
		try {
			// logging to standard error: no file to reopen
			Log.logFileName = null;
			assertDoesNotThrow(() -> Log.log(1, "to stderr"));
			// a threshold of one: the reopening logs a line of its own
			Log.logFileName = file.getPath();
			assertDoesNotThrow(() -> Log.log(1, "to a file"));
		} finally {
			Log.flushThreshold = 0;
			Log.logFileName = null;
			((Logger) logger.get(null)).suggestOutput(null);
		}
	}
}
