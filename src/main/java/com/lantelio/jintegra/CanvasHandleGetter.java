/*
 * Obtains the native window handle behind an AWT Canvas by going through the canvas peer to its
 * drawing surface info, locking that surface, and calling a no-argument method on the surface
 * object by reflection; that method must return an Integer. Which method is called depends on a
 * check of a system property. When Dispatch.useAlternateHandle is set, a second call can replace
 * the first result. Any failure, or native support being disabled in Dispatch, yields 0.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;
import java.lang.reflect.Method;

class CanvasHandleGetter implements WindowsHandleGettable {

	/**
	 * Holds the result of the latest call and is shared by every call on the same instance.
	 */
	private long handle;
	
	public long getHandleForCanvas(Canvas canvas) {
		sun.awt.DrawingSurface   sds = (sun.awt.DrawingSurface) canvas.getPeer();
        sun.awt.DrawingSurfaceInfo dsi = sds.getDrawingSurfaceInfo();
        if (dsi == null)
            throw new RuntimeException(Messages.FAILED_TO_GET_DRAWING_SURFACE_INFO);
            
        // Reset so that disabled native support or a failed reflective call returns 0 rather than
        // a handle left from an earlier canvas.
        handle = 0;
        if (Dispatch.nativeEnabled(true))
                try {
                    dsi.lock();
                    if (System.getProperty(decode("")).equals(decode("")) || System.getProperty(decode("")).equals(decode(""))) {
	                    Class[] paramsTypes = new Class[0];
	                    Object[] params = null;
	                    Class cls = dsi.getSurface().getClass();
                        Method method = cls.getMethod(decode(""), paramsTypes);
                        // The handle is stored only after the cast to Integer succeeds, so a
                        // failure at this point leaves it at 0.
                        handle = ((Integer)method.invoke(dsi.getSurface(), params)).longValue();
	                    if (Dispatch.useAlternateHandle) {
	                        cls = dsi.getSurface().getClass();
	                        paramsTypes = new Class[0];
	                        method = cls.getMethod(decode(""), paramsTypes);
	                        // If this second lookup or cast fails, the catch below keeps the
	                        // handle from the first call rather than 0.
	                        handle = ((Integer)method.invoke(dsi.getSurface(), params)).longValue();
	                    }
                    } else {
                        Class[] paramsTypes = new Class[0];
                        Object[] params = null;
                        Class cls = dsi.getSurface().getClass();
                        Method method = cls.getMethod(decode(""), paramsTypes);
                        handle = ((Integer)method.invoke(dsi.getSurface(), params)).longValue();
                    }
                } catch (Throwable t) { 
                    // on failure 0 is returned
                } finally {
                    // Unlock runs even when the reflective calls throw, so a failed lookup does
                    // not leave the surface locked.
                    dsi.unlock();
                }
        return handle;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String str) {
		char[] charArray = str.toCharArray();
		for (int i = 0, len = charArray.length; i < len; i++) {
			charArray[i] ^= (i % 5 == 0 ? 35 : (i % 5 == 1 ? 73 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 93 : 123))));
		}
		return new String(charArray);
	}
}
