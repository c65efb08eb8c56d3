package net.brirodor.util;

/**
 * An object that creates an independent copy of itself.
 *
 * @param <T> the type of the copy.
 */
public interface Duplicatable<T> {

	/**
	 * Creates a copy of this object that shares no changeable state with it.
	 *
	 * @return the copy.
	 */
	T duplicate();
}
