package net.brirodor.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression that is matched against whole texts, as an XML Schema pattern is.
 */
public class RegularExpression {

	private final Pattern mPattern;

	/**
	 * Compiles a regular expression.
	 *
	 * @param pExpression the expression.
	 * @throws RegularExpressionException if the expression is not valid; its cause is the syntax
	 *             error.
	 */
	public RegularExpression(final String pExpression) throws RegularExpressionException {
		try {
			mPattern = Pattern.compile(pExpression);
		} catch (PatternSyntaxException e) {
			throw new RegularExpressionException("invalid regular expression: " + pExpression, e);
		}
	}

	/**
	 * Tells whether the whole text matches.
	 *
	 * @param pText the text.
	 * @return true if it matches.
	 */
	public boolean isMatch(final String pText) {
		return mPattern.matcher(pText).matches();
	}
}
