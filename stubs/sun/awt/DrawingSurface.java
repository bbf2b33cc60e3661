/*
 * Stand-in for the JDK's old sun.awt.DrawingSurface, which current JDKs no longer have: the
 * interface an AWT peer implemented to hand out its native drawing surface. It has only the
 * member CanvasHandleGetter calls. It is compiled, not run: on a JDK from 9 on, the package
 * sun.awt belongs to the module java.desktop, so this class is never loaded from the classpath.
 */
package sun.awt;

public interface DrawingSurface {
	DrawingSurfaceInfo getDrawingSurfaceInfo();
}
