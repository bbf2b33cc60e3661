package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * Gives the native window handle of an AWT canvas, so that a control can be embedded in it.
 */
interface WindowsHandleGettable {
	/**
	 * The handle comes back as a long, wide enough for any pointer.
	 */
	long getHandleForCanvas(Canvas canvas);
}
