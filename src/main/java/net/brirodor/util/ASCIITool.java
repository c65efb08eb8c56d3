package net.brirodor.util;

/**
 * Tests of characters against the ASCII ranges alone; letters of other scripts fail.
 */
public final class ASCIITool {

	private ASCIITool() {
	}

	/**
	 * @param pChar the character.
	 * @return true for 'A' to 'Z'.
	 */
	public static boolean isUpperCaseLetter(final char pChar) {
		return pChar >= 'A' && pChar <= 'Z';
	}

	/**
	 * @param pChar the character.
	 * @return true for 'a' to 'z'.
	 */
	public static boolean isLowerCaseLetter(final char pChar) {
		return pChar >= 'a' && pChar <= 'z';
	}

	/**
	 * @param pChar the character.
	 * @return true for an ASCII letter.
	 */
	public static boolean isLetter(final char pChar) {
		return isUpperCaseLetter(pChar) || isLowerCaseLetter(pChar);
	}

	/**
	 * @param pChar the character.
	 * @return true for an ASCII letter or '0' to '9'.
	 */
	public static boolean isLetterOrDigit(final char pChar) {
		return isLetter(pChar) || (pChar >= '0' && pChar <= '9');
	}
}
