package com.lantelio.spi;

import java.io.PrintStream;

/**
 * Where the runtime's log lines go.
 */
public interface Logger {
	/**
	 * Offers a stream to write to; the logger may ignore it.
	 */
	void suggestOutput(PrintStream out);

	void println(int level, String message);

	void flush();
}
