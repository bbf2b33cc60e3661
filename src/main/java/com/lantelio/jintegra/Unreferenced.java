package com.lantelio.jintegra;

/**
 * Told by the {@link Cleaner} when an object is released.
 */
interface Unreferenced {
	/**
	 * Receives the object that the Cleaner has released.
	 */
	void objectUnreferenced(Object target);
}
