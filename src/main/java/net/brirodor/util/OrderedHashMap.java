package net.brirodor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map that keeps its entries in the order in which their keys were first put, and gives
 * access to them by position. Putting an existing key again keeps its position.
 * <p>
 * Two ordered hash maps are equal when they hold equal entries in the same order.
 * </p>
 *
 * @param <K> the key type.
 * @param <V> the value type.
 */
public class OrderedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 3349185370713702817L;

	/**
	 * Returns an iterator over the keys, in order.
	 *
	 * @return the iterator.
	 */
	public Iterator<K> keyIterator() {
		return keySet().iterator();
	}

	/**
	 * Returns an iterator over the values, in order.
	 *
	 * @return the iterator.
	 */
	public Iterator<V> valueIterator() {
		return values().iterator();
	}

	/**
	 * Returns the key at a position.
	 *
	 * @param pIndex the position, from 0.
	 * @return the key.
	 * @throws IndexOutOfBoundsException if there is no entry at the position.
	 */
	public K getKey(final int pIndex) {
		return new ArrayList<K>(keySet()).get(pIndex);
	}

	/**
	 * Returns the value at a position.
	 *
	 * @param pIndex the position, from 0.
	 * @return the value.
	 * @throws IndexOutOfBoundsException if there is no entry at the position.
	 */
	public V get(final int pIndex) {
		return get(getKey(pIndex));
	}

	/**
	 * Removes the entry at a position; the entries after it move one position up.
	 *
	 * @param pIndex the position, from 0.
	 * @return the removed value.
	 * @throws IndexOutOfBoundsException if there is no entry at the position.
	 */
	public V remove(final int pIndex) {
		return remove(getKey(pIndex));
	}

	@Override
	public boolean equals(final Object pOther) {
		if (!super.equals(pOther)) {
			return false;
		}
		return !(pOther instanceof OrderedHashMap)
				|| new ArrayList<Object>(keySet()).equals(new ArrayList<Object>(((Map<?, ?>) pOther).keySet()));
	}
}
