package com.lantelio.java2com;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Disposes a window when its close box is used. */
class WindowCloser extends WindowAdapter {
	private Window window;

	WindowCloser(Window window) {
		this.window = window;
	}

	/**
	 * Only disposes the window; the application is not exited here.
	 */
	public void windowClosing(WindowEvent e) {
		window.dispose();
	}
}
