package com.lantelio.spi;

/**
 * Runs the runtime's work on threads.
 */
public interface Executor {
	/**
	 * Runs executable once for the caller described by credentials, reporting the outcome as a
	 * boolean.
	 */
	boolean executeOnce(Executable executable, Object key, CallerCredentials credentials);

	void executeRepeatedly(Executable executable, long periodMillis);

	Object getCurrentThreadContext();

	void setCurrentThreadContext(Object context);

	void clearCurrentThreadContext();

	void releaseThreadContext(Object contextKey);

	boolean isThreadingAvailable();

	void setIdleThreadTimeout(long timeout);
}
