package com.lantelio.jintegra;

import com.lantelio.spi.Logger;

import java.io.PrintStream;

/**
 * The default Logger: silent until Log suggests an output, then one line per message there.
 */
class LoggerImpl implements Logger {
	private PrintStream out;

	public synchronized void suggestOutput(PrintStream out) {
		// A null output silences the logger again.
		this.out = out;
	}

	public synchronized void println(int level, String message) {
		// Every level is printed alike; until an output is suggested, messages are dropped.
		if (out != null) out.println(message);
	}

	public synchronized void flush() {
		if (out != null) out.flush();
	}
}
