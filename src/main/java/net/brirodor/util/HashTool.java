package net.brirodor.util;

import java.util.Arrays;

/**
 * Null-safe hash codes that agree with {@link EqualTool}.
 */
public final class HashTool {

	private HashTool() {
	}

	/**
	 * Computes the hash code of an object: 0 for null, by element for arrays of objects.
	 *
	 * @param pObject the object, may be null.
	 * @return the hash code.
	 */
	public static int compute(final Object pObject) {
		if (pObject instanceof Object[]) {
			return Arrays.deepHashCode((Object[]) pObject);
		}
		return (pObject == null) ? 0 : pObject.hashCode();
	}

	/**
	 * Combines hash codes; the order of the codes matters.
	 *
	 * @param pHashCodes the codes.
	 * @return the combined code.
	 */
	public static int combine(final int... pHashCodes) {
		return Arrays.hashCode(pHashCodes);
	}
}
