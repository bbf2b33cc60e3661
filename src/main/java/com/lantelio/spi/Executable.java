package com.lantelio.spi;

/**
 * A piece of work that an {@link Executor} runs.
 */
public interface Executable {
	/**
	 * Runs the work on the thread the Executor chooses.
	 */
	void execute();
}
