package net.brirodor.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p>
 * Interface for any kind of container that stores CoreTypeSpecs
 * by a unique name.
 * </p>
 *
 */
public interface CoreTypeSpecContainer {
	// public members-----------------------------------------------------------

	boolean isSpecNameKnown(String pName);

	/**
	 * Returns the number of spec this container currently contains.
	 *
	 * @return the number of spec
	 */
	int getSpecCount();

	/**
	 * Returns an iterator to the (unique) names of all spec
	 * currently stored.
	 *
	 * @return the iterator to all spec names
	 */
	Iterator getSpecNames();

	/**
	 * Returns the CoreTypeSpec with the name passed.
	 * If the name passed is not known, it throws
	 * an <code> NoSuchElementException </code>
	 *
	 * @param pName
	 *            the name of the spec
	 *
	 * @return the spec specified by its name
	 *
	 * @throws NoSuchElementException
	 *             if the name passed is not known to the container
	 */
	CoreTypeSpec getSpec(String pName) throws NoSuchElementException;

	/**
	 * Resolves the base spec name for pName. Like getSpec, it throws NoSuchElementException when
	 * the container does not know the name.
	 */
	String getBaseSpecName(final String pName)
			throws NoSuchElementException;

}
