package net.brirodor.util;

import java.util.Arrays;

/**
 * Immutable {@link Version} of dotted numeric components.
 */
public class VersionImpl implements Version {

	private static final long serialVersionUID = 2147392745016113583L;

	/**
	 * The numeric components, the most significant first; never empty.
	 */
	private final int[] mComponents;

	/**
	 * Parses a version text of dotted numbers such as "0.21.824" or "2".
	 *
	 * @param pVersion the text to parse.
	 * @throws IllegalArgumentException if the text is not dotted numbers.
	 * @throws NullPointerException if the text is null.
	 */
	public VersionImpl(final String pVersion) {
		ArgumentTool.nonNullArgument(pVersion, "pVersion");
		if (!pVersion.matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("invalid version: \"" + pVersion + "\"");
		}
		String[] lParts = pVersion.split("\\.");
		mComponents = new int[lParts.length];
		for (int i = 0; i < lParts.length; i++) {
			try {
				mComponents[i] = Integer.parseInt(lParts[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("invalid version: \"" + pVersion + "\"", e);
			}
		}
	}

	/**
	 * Copies another version.
	 *
	 * @param pOriginal the version to copy.
	 */
	public VersionImpl(final Version pOriginal) {
		mComponents = ((VersionImpl) ArgumentTool.nonNullArgument(pOriginal, "pOriginal")).mComponents;
	}

	public int compareTo(final Version pOther) {
		int[] lOther = ((VersionImpl) pOther).mComponents;
		for (int i = 0; i < Math.max(mComponents.length, lOther.length); i++) {
			int lThis = (i < mComponents.length) ? mComponents[i] : 0;
			int lThat = (i < lOther.length) ? lOther[i] : 0;
			if (lThis != lThat) {
				return Integer.compare(lThis, lThat);
			}
		}
		return Integer.compare(mComponents.length, lOther.length);
	}

	public boolean equals(final Object pOther) {
		return (pOther instanceof VersionImpl)
				&& Arrays.equals(mComponents, ((VersionImpl) pOther).mComponents);
	}

	public int hashCode() {
		return Arrays.hashCode(mComponents);
	}

	public String toString() {
		StringBuilder lText = new StringBuilder();
		for (int i = 0; i < mComponents.length; i++) {
			if (i > 0) {
				lText.append('.');
			}
			lText.append(mComponents[i]);
		}
		return lText.toString();
	}
}
