package net.brirodor.util;

/**
 * An object whose state can be set from another object of its class.
 *
 * @param <T> the type of the source.
 */
public interface Assignable<T> {

	/**
	 * Sets the state of this object to a copy of the source's.
	 *
	 * @param pSource the object to copy from; of exactly this object's class.
	 */
	void assign(T pSource);
}
