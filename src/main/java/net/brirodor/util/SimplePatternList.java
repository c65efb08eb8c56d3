package net.brirodor.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A list of simple patterns, in which <code>*</code> stands for any sequence of characters and
 * every other character for itself. A text is allowed when any pattern matches it; an empty list
 * allows every text.
 */
public class SimplePatternList implements Comparable<SimplePatternList>, Duplicatable<SimplePatternList>,
		Serializable {

	/**
	 * The pattern that matches every text.
	 */
	private static final String WILDCARD = "*";

	private static final long serialVersionUID = 5263104482931460187L;

	private final String[] mPatterns;

	/**
	 * The patterns as one regular expression, compiled on first use.
	 */
	private transient Pattern mRegex;

	/**
	 * Constructor.
	 *
	 * @param pPatterns the patterns.
	 */
	public SimplePatternList(final String[] pPatterns) {
		mPatterns = pPatterns;
	}

	/**
	 * Constructor of a list given as one text.
	 *
	 * @param pList the patterns, separated by the delimiter.
	 * @param pDelimiter the delimiter, for example ",".
	 */
	public SimplePatternList(final String pList, final String pDelimiter) {
		this(pList.split(Pattern.quote(pDelimiter)));
	}

	/**
	 * Returns the number of patterns.
	 *
	 * @return the count.
	 */
	public int getStateCount() {
		return mPatterns.length;
	}

	/**
	 * Tells whether this list is the single pattern {@value #WILDCARD}.
	 *
	 * @return true if so.
	 */
	public boolean isAllStateWildcard() {
		return mPatterns.length == 1 && WILDCARD.equals(mPatterns[0]);
	}

	/**
	 * Tells whether a text is allowed by a pattern of this list.
	 *
	 * @param pState the text; null is taken as the empty text.
	 * @return true if allowed.
	 */
	public boolean isAllowed(final String pState) {
		if (mRegex == null) {
			StringBuilder lRegex = new StringBuilder();
			for (int i = 0; i < mPatterns.length; i++) {
				lRegex.append((i > 0) ? "|" : "");
				String[] lParts = mPatterns[i].split("\\*", -1);
				for (int j = 0; j < lParts.length; j++) {
					lRegex.append((j > 0) ? ".*" : "").append(Pattern.quote(lParts[j]));
				}
			}
			mRegex = Pattern.compile(lRegex.toString());
		}
		return mPatterns.length == 0 || mRegex.matcher((pState == null) ? "" : pState).matches();
	}

	/**
	 * Returns the patterns as one text.
	 *
	 * @param pDelimiter the delimiter between patterns.
	 * @return the text, which {@link #SimplePatternList(String, String)} reads back.
	 */
	public String getStateList(final String pDelimiter) {
		return String.join(pDelimiter, mPatterns);
	}

	@Override
	public SimplePatternList duplicate() {
		return DuplicateTool.checkDuplicated(this, new SimplePatternList(mPatterns));
	}

	@Override
	public int compareTo(final SimplePatternList pOther) {
		for (int i = 0; i < mPatterns.length && i < pOther.mPatterns.length; i++) {
			int lResult = mPatterns[i].compareTo(pOther.mPatterns[i]);
			if (lResult != 0) {
				return lResult;
			}
		}
		return Integer.compare(mPatterns.length, pOther.mPatterns.length);
	}

	@Override
	public boolean equals(final Object pOther) {
		return (pOther instanceof SimplePatternList) && Arrays.equals(mPatterns, ((SimplePatternList) pOther).mPatterns);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(mPatterns);
	}

	@Override
	public String toString() {
		return Arrays.toString(mPatterns);
	}
}
