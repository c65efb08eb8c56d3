package net.brirodor.util;

/**
 * Static checks of method arguments. The checks of an argument return it, so they can be used inline.
 */
public final class ArgumentTool {

	private ArgumentTool() {
	}

	/**
	 * Checks that an argument is not null.
	 *
	 * @param pArgument the argument.
	 * @param pName the argument's name for the message.
	 * @return the argument.
	 * @throws NullPointerException if the argument is null.
	 */
	public static <T> T nonNullArgument(final T pArgument, final String pName) {
		if (pArgument == null) {
			throw new NullPointerException("argument " + pName + " is null");
		}
		return pArgument;
	}

	/**
	 * Checks that a string argument is neither null nor empty.
	 *
	 * @param pArgument the argument.
	 * @param pName the argument's name for the message.
	 * @return the argument.
	 * @throws NullPointerException if the argument is null.
	 * @throws IllegalArgumentException if the argument is empty.
	 */
	public static String nonEmptyString(final String pArgument, final String pName) {
		if (nonNullArgument(pArgument, pName).length() == 0) {
			throw new IllegalArgumentException("argument " + pName + " is empty");
		}
		return pArgument;
	}

	/**
	 * Checks that a number is greater than 0.
	 *
	 * @param pValue the argument.
	 * @param pName the argument's name for the message.
	 * @return the argument.
	 * @throws IllegalArgumentException if the number is 0 or less.
	 */
	public static int positiveValue(final int pValue, final String pName) {
		if (pValue <= 0) {
			throw new IllegalArgumentException("argument " + pName + " must be positive: " + pValue);
		}
		return pValue;
	}

	/**
	 * Checks that a number is 0 or greater.
	 *
	 * @param pValue the argument.
	 * @param pName the argument's name for the message.
	 * @return the argument.
	 * @throws IllegalArgumentException if the number is negative.
	 */
	public static int nonNegativeValue(final int pValue, final String pName) {
		if (pValue < 0) {
			throw new IllegalArgumentException("argument " + pName + " must not be negative: " + pValue);
		}
		return pValue;
	}

	/**
	 * Checks that a condition holds.
	 *
	 * @param pCondition the condition.
	 * @param pMessage the message of the exception.
	 * @throws IllegalArgumentException if the condition is false.
	 */
	public static void assertTrue(final boolean pCondition, final String pMessage) {
		if (!pCondition) {
			throw new IllegalArgumentException(pMessage);
		}
	}

	/**
	 * Checks that a condition does not hold.
	 *
	 * @param pCondition the condition.
	 * @param pMessage the message of the exception.
	 * @throws IllegalArgumentException if the condition is true.
	 */
	public static void assertFalse(final boolean pCondition, final String pMessage) {
		assertTrue(!pCondition, pMessage);
	}
}
