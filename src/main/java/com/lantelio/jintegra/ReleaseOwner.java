package com.lantelio.jintegra;

/**
 * What a {@link ReleaseTask} releases references through: it first drops its own count of the
 * references, then tells the remote object.
 */
interface ReleaseOwner
{
	void beginRelease(Uuid ipid, long oid, int count) throws java.io.IOException;

	/**
	 * Called after beginRelease for the same ipid, oid and count.
	 */
	void finishRelease(Uuid ipid, long oid, int count) throws java.io.IOException;

	/** Whether all its references were given back at once: a queued release then does nothing. */
	boolean isReleased();
}
