/*
 * Keeps a per-thread Uuid and, for each Uuid, a list of the causality ids currently active under
 * it. enter records an id under the calling thread's Uuid, or under a new Uuid if the thread has
 * none. leave removes the id and drops the list once it is empty. setCurrentUuid and
 * clearCurrentUuid bind and unbind a Uuid for the calling thread. enter never binds the Uuid it
 * creates, so a later enter on the same thread reuses it only after setCurrentUuid has been called
 * with it.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

final class CausalityContext {
	private static Hashtable uuidByThread = new Hashtable();			// Thread (current) -> UUID
	private static Hashtable causalityIdsByUuid = new Hashtable();	// UUID -> Vector of Long (causality ids)
	
	static void dump(PrintStream ps) {
		ps.println(decodeString("") + uuidByThread.size());
		ps.println(decodeString("") + causalityIdsByUuid.size());
	}
	
	/**
	 * A causality id of 0 yields a fresh Uuid that is stored nowhere. Ids are appended without a
	 * duplicate check, so entering id 7 twice on one Uuid leaves [7, 7] and needs two leave calls.
	 */
	static synchronized Uuid enter(long causalityId, String targetId) {
		if (causalityId == 0) {
			// no causality
			return new Uuid();
		}
			
		Thread thread = Thread.currentThread();
		Uuid u = (Uuid)uuidByThread.get(thread);
		if (u == null) {
			// new Uuid
			u = new Uuid();	
			Vector causalityIds = new Vector();
			causalityIds.addElement(new Long(causalityId));
			causalityIdsByUuid.put(u, causalityIds);			
			Log.log(3, decodeString("") + u + decodeString("") + thread +
					decodeString("") + causalityId + decodeString("") + targetId);
			return u;
		}
		// existing Uuid on this thread: append the causality id to its list
		Vector causalityIds = (Vector)causalityIdsByUuid.get(u);
		// The thread can still be bound to a Uuid whose list leave removed after it emptied; a new
		// list is started in that case.
		if (causalityIds == null) {
			causalityIds = new Vector();
			causalityIdsByUuid.put(u, causalityIds);
		}
		causalityIds.addElement(new Long(causalityId));
		Log.log(3, decodeString("") + u + decodeString("") +
				thread + decodeString("") + causalityId + decodeString("") + causalityIds.size() +
				decodeString("") + targetId);
		return u;
	}

	static synchronized void leave(long causalityId, String targetId, Uuid u) {
		if (causalityId == 0) {
			// no causality
			return;
		}
		Vector causalityIds = (Vector)causalityIdsByUuid.get(u);

		// A missing list is reported as a warning, not an error. This happens, for example, after
		// an earlier leave emptied and removed the list for this Uuid.
		if (causalityIds == null) {
			Log.logWarning(Messages.translate(Messages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO,
				Long.toString(causalityId), targetId));
		} else {
			// Removes only the first element equal to the Long, compared by value, so one
			// duplicate stays behind.
			causalityIds.removeElement(new Long(causalityId));
			if (causalityIds.size() == 0) {
				// remove from map
				causalityIdsByUuid.remove(u);
			}		
		}
		Log.log(3, decodeString("") + u + decodeString("") + Thread.currentThread() +
				decodeString("") + causalityId + decodeString("") + (causalityIds == null ? 0 : causalityIds.size()) + decodeString("") +
				targetId);
	}
	
	static Uuid currentUuid() {
		return (Uuid)uuidByThread.get(Thread.currentThread());
	}
	
	/**
	 * Looks up the list through the calling thread's binding, so it returns false on any thread
	 * where setCurrentUuid has not been called.
	 */
	static synchronized boolean containsCausalityId(Long causalityId) {
		Uuid u = (Uuid)uuidByThread.get(Thread.currentThread()); 
		if (u == null)
			return false;
		Vector causalityIds = (Vector)causalityIdsByUuid.get(u);	
		return (causalityIds != null && causalityIds.contains(causalityId));
	}

	static synchronized void setCurrentUuid(Uuid u) {
		uuidByThread.put(Thread.currentThread(), u);
		Log.log(3, decodeString("") + u + decodeString("") + Thread.currentThread());
	}
	
	static synchronized void clearCurrentUuid() {
		uuidByThread.remove(Thread.currentThread());
		Log.log(3, decodeString("") + Thread.currentThread());
	}
	/**
	 * Returns a string of the same length, with each char XORed by one of five values picked by
	 * its index mod 5.
	 */
	private static String decodeString(String s) {
		char[] secretChars = s.toCharArray();
		int length = secretChars.length;
		for(int i = 0; i < length; i++) {
			switch(i % 5) {
			case 0: {
				secretChars[i] = (char)(secretChars[i] ^ 0x4a);
				break;
			}
			case 1: {
				secretChars[i] = (char)(secretChars[i] ^ 0x63);
				break;
			}
			case 2: {
				secretChars[i] = (char)(secretChars[i] ^ 0x33);
				break;
			}
			case 3: {
				secretChars[i] = (char)(secretChars[i] ^ 0x45);
				break;
			}
			default: {
				secretChars[i] = (char)(secretChars[i] ^ 0x3f);
			}
			}
		}
		return new String(secretChars);
	}
}
