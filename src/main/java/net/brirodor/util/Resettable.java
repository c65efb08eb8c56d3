package net.brirodor.util;

/**
 * An object that can be reset to its empty state.
 */
public interface Resettable {

	/**
	 * Resets the object to its empty state.
	 */
	void reset();

	/**
	 * Tells whether the object is in its empty state.
	 *
	 * @return true if reset.
	 */
	boolean isReset();
}
