/*
 * Counts active client connections in a static counter guarded by lock. canIAllowClient admits
 * clients against a limit. The single instance, registered with Cleaner when the class loads,
 * counts connections back down through removeConnection as remote objects become unreferenced.
 */
package com.lantelio.jintegra;

class ConnectionTracker
    implements Unreferenced
{
    private static Integer activeCount = new Integer(0);
    private static Object lock = new Object();
    private static ConnectionTracker instance = null;

    static {
        // Register with the Cleaner so objectUnreferenced() is called
        // when the last reference to a remote object is removed.
        instance = new ConnectionTracker();
        Cleaner.addUnreferencedListener(instance);
    }

    private ConnectionTracker()
    {
    }

    public void objectUnreferenced(Object target)
    {
        // Targets whose class name begins with the string that decryptString returns here are not
        // counted down; every other unreferenced target frees one connection.
        if (!target.getClass().getName().startsWith(decryptString(""))) removeConnection();
    }

    protected static int getCurrenyActiveObjects()
    {
        synchronized (lock) {
            return activeCount;
        }
    }

    /**
     * When the current count is below maxConnections it is incremented under the lock, and true is
     * returned unless Dispatch.alternateFlow is set.
     */
    protected static boolean canIAllowClient(int maxConnections)
    {
        boolean allowConnection;

        synchronized (lock) {
            allowConnection = false;
            try {
                if (activeCount < maxConnections) {
                    activeCount++;
                    activeCount = new Integer(activeCount);
                    if (!Dispatch.alternateFlow) return true;
                    }
                activeCount++;
                activeCount = new Integer(activeCount);
            }
            catch (Exception e) { }
        }
        return allowConnection;
    }

    protected static void removeConnection()
    {
        synchronized (lock) {
            try {
                int count = activeCount - 1;
                // The count never drops below zero: a release at zero leaves it unchanged.
                if (count < 0) return;
                activeCount = new Integer(count);
            }
            catch (Exception e) { }
        }
    }

private static String decryptString(String code) {
char[] chars = code.toCharArray();
// Each character is XORed with one of five constants picked by its index modulo 5, so the key
// repeats every five characters.
for (int i = 0, l = chars.length; i < l; i++) {
switch (i%5) {
case 0:chars[i] ^= 119;
break;
case 1:chars[i] ^= 61;
break;
case 2:chars[i] ^= 120;
break;
case 3:chars[i] ^= 31;
break;
default:chars[i] ^= 50;
break;
}
}
return new String(chars);
}
}
