package net.brirodor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over no elements.
 *
 * @param <E> the element type.
 */
public class EmptyIterator<E> implements Iterator<E> {

	/**
	 * {@inheritDoc}
	 *
	 * @return false.
	 */
	@Override
	public boolean hasNext() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws NoSuchElementException always.
	 */
	@Override
	public E next() {
		throw new NoSuchElementException();
	}
}
