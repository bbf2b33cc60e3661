package com.lantelio.jintegra;

import java.util.Vector;

/**
 * Releases objects: a proxy or reference to a remote object gives back its references, and each
 * released object is handed to the registered {@link Unreferenced} listeners.
 */
final class Cleaner {
	private static Vector listeners = new Vector();
	private static Vector objects = new Vector();

	private Cleaner() {
	}

	static void addUnreferencedListener(Unreferenced listener) {
		listeners.addElement(listener);
	}

	static void release(Object target) {
		// The object is removed before it is released, so the list no longer holds it even if the
		// release throws.
		objects.removeElement(target);
		if (target instanceof Dispatch) ((Dispatch) target).release();
		else if (target instanceof StdObjRef) ((StdObjRef) target).release(null);
		// Listeners are copied first, so a callback may add listeners without disturbing this
		// loop.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((Unreferenced) all[i]).objectUnreferenced(target);
		}
	}

	/**
	 * Drops the object without releasing it or telling the listeners.
	 */
	static void remove(Object target) {
		objects.removeElement(target);
	}

	static void releaseAll() {
		// Copied first because release removes each object from the live list.
		Object[] all = objects.toArray();
		for (int i = 0; i < all.length; i++) {
			release(all[i]);
		}
	}
}
