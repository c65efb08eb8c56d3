package net.brirodor.util;

import java.util.Arrays;

/**
 * Null-safe hash codes that agree with {@link EqualTool}.
 */
public final class HashTool {

	private HashTool() {
	}

	/**
	 * Computes the hash code of an object: 0 for null, by element for arrays.
	 *
	 * @param pObject the object, may be null.
	 * @return the hash code.
	 */
	public static int compute(final Object pObject) {
		return Arrays.deepHashCode(new Object[] {pObject});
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
