package net.brirodor.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
	public static final String WILDCARD = "*";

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
		mPatterns = ArgumentTool.nonNullArgument(pPatterns, "pPatterns").clone();
	}

	/**
	 * Constructor of a list given as one text.
	 *
	 * @param pList the patterns, separated by the delimiter; blanks around each are dropped, and so
	 *            are empty patterns.
	 * @param pDelimiter the delimiter, for example ",".
	 */
	public SimplePatternList(final String pList, final String pDelimiter) {
		this(Arrays.stream(pList.split(Pattern.quote(pDelimiter))).map(String::trim)
				.filter(s -> !s.isEmpty()).toArray(String[]::new));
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
			StringJoiner lRegex = new StringJoiner("|");
			for (String lPattern : mPatterns) {
				lRegex.add(Arrays.stream(lPattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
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

	public SimplePatternList duplicate() {
		return DuplicateTool.checkDuplicated(this, new SimplePatternList(mPatterns));
	}

	public int compareTo(final SimplePatternList pOther) {
		return CompareTool.compare(mPatterns, pOther.mPatterns);
	}

	public boolean equals(final Object pOther) {
		return (pOther instanceof SimplePatternList) && Arrays.equals(mPatterns, ((SimplePatternList) pOther).mPatterns);
	}

	public int hashCode() {
		return Arrays.hashCode(mPatterns);
	}

	public String toString() {
		return Arrays.toString(mPatterns);
	}
}
