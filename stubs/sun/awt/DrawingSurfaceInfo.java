/*
 * Stand-in for the JDK's old sun.awt.DrawingSurfaceInfo, which current JDKs no longer have: a
 * peer's native drawing surface, locked while its window handle is read. It has only the
 * members CanvasHandleGetter calls. It is compiled, not run: on a JDK from 9 on, the package
 * sun.awt belongs to the module java.desktop, so this class is never loaded from the classpath.
 */
package sun.awt;

public interface DrawingSurfaceInfo {
	void lock();

	void unlock();

	/** The platform's surface object, whose handle getter CanvasHandleGetter looks up by name. */
	Object getSurface();
}
