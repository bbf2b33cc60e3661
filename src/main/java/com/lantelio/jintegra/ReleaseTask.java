/*
 * Defers the release of a reference held by a ReleaseOwner and carries the object id, handle and
 * count to pass on when it runs. execute holds the lock on the ReleaseOwner class during the check
 * and the release, so tasks for any owner run one at a time. It skips owners already released and
 * calls beginRelease before finishRelease with the same arguments. Exceptions are logged and not
 * rethrown.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class ReleaseTask implements Executable {

    private ReleaseOwner owner;
    private Uuid objectId = null;
    private long handle;
    private int count;
    
    ReleaseTask(ReleaseOwner owner, Uuid objectId, long handle, int count) {
        this.owner = owner;
        this.objectId = objectId;
        this.handle = handle;
        this.count = count;
    }
    
    public void execute() {
        try {
            synchronized (ReleaseOwner.class) {
            	// The check sits inside the lock, so no other task's release can run between this
            	// check and the release calls.
            	if(owner.isReleased()) return;
            	owner.beginRelease(objectId, handle, count);
            	owner.finishRelease(objectId, handle, count);
            }
        } catch (Exception e) {
            // Only Exception is caught; Errors still propagate out of execute.
            Log.logInfo(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, e, objectId));
        }
    }
    
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	// XOR-decodes an obfuscated string literal
	private static String decode(String str) {
		char[] charArray = str.toCharArray();
		for (int i = 0, len = charArray.length; i < len; i++) {
			charArray[i] ^= (i % 5 == 0 ? '[' : (i % 5 == 1 ? 'T' : (i % 5 == 2 ? '|' : (i % 5 == 3 ? '\b' : 11))));
		}
		return new String(charArray);
	}
}
