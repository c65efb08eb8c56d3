package net.brirodor.util;

import java.util.Date;
import java.util.Map;

/**
 * Copies of objects that share no changeable state with the original.
 */
public final class DuplicateTool {

	private DuplicateTool() {
	}

	/**
	 * Checks the result of a {@code duplicate()} method: it is not null, not the original, and of
	 * exactly the original's class (a subclass that does not override {@code duplicate()} fails).
	 *
	 * @param pOriginal the original.
	 * @param pDuplicate its duplicate.
	 * @return the duplicate.
	 * @throws IllegalStateException if the check fails.
	 */
	public static <T> T checkDuplicated(final T pOriginal, final T pDuplicate) {
		if (pDuplicate == null || pDuplicate == pOriginal || pDuplicate.getClass() != pOriginal.getClass()) {
			throw new IllegalStateException("invalid duplicate of " + pOriginal.getClass().getName() + ": "
					+ ((pDuplicate == null) ? "null" : pDuplicate.getClass().getName()));
		}
		return pDuplicate;
	}

	/**
	 * Duplicates an object: null stays null, a {@link Duplicatable} is duplicated, a date is
	 * cloned, a map is duplicated by {@link #duplicateMap(Map)}, and anything else (strings,
	 * numbers, classes, enums) is taken as unchangeable and returned itself.
	 *
	 * @param pObject the object, may be null.
	 * @return the duplicate.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T duplicate(final T pObject) {
		if (pObject == null) {
			return null;
		} else if (pObject instanceof Duplicatable) {
			return (T) ((Duplicatable) pObject).duplicate();
		} else if (pObject instanceof Date) {
			return (T) ((Date) pObject).clone();
		} else if (pObject instanceof Map) {
			return (T) duplicateMap((Map) pObject);
		}
		return pObject;
	}

	/**
	 * Duplicates a map: a new map of the same class with the same keys and duplicated values.
	 *
	 * @param pMap the map, may be null; its class has a public no-argument constructor.
	 * @return the duplicate.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <M extends Map> M duplicateMap(final M pMap) {
		if (pMap == null) {
			return null;
		}
		M lCopy;
		try {
			lCopy = (M) pMap.getClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create a " + pMap.getClass().getName(), e);
		}
		for (Object lEntry : pMap.entrySet()) {
			Map.Entry lMapEntry = (Map.Entry) lEntry;
			lCopy.put(lMapEntry.getKey(), duplicate(lMapEntry.getValue()));
		}
		return lCopy;
	}
}
