package org.jd.j;

/**
 * The game's side of the offer wall: ChildService hands the points the wall returns on to the
 * native engine.
 */
public class JInterface {
	/**
	 * Implemented natively, so the engine's library must be loaded before the first call.
	 */
	public static native void setP(int point);
}
