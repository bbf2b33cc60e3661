package com.lantelio.java2com;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;

import javax.imageio.ImageIO;

/** Test helper: screenshots of open windows (needs a display, e.g. Xvfb), and work on the AWT thread. */
class Shots {
	/**
	 * Waits for pending events plus 300 ms for painting, then saves the window's screen area as
	 * PNG; call it off the event thread, since Robot.waitForIdle cannot run on it.
	 */
	static void take(Window w, String name) throws Exception {
		Robot robot = new Robot();
		robot.waitForIdle();
		robot.delay(300);
		File dir = new File("target/screenshots");
		dir.mkdirs();
		ImageIO.write(robot.createScreenCapture(w.getBounds()), "png", new File(dir, name + ".png"));
	}

	/**
	 * Blocks until r has run; an exception from r arrives as InvocationTargetException.
	 */
	static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}
}
