package net.brirodor.util;

import java.util.Objects;

/**
 * Null-safe equality.
 */
public final class EqualTool {

	private EqualTool() {
	}

	/**
	 * Tells whether two objects are equal: both null, or equal by {@code equals}; arrays are
	 * compared element by element.
	 *
	 * @param pFirst the first object, may be null.
	 * @param pSecond the second object, may be null.
	 * @return true if equal.
	 */
	public static boolean equals(final Object pFirst, final Object pSecond) {
		return Objects.deepEquals(pFirst, pSecond);
	}
}
