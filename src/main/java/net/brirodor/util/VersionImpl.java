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
	 * @throws NumberFormatException if a component is not a number.
	 */
	public VersionImpl(final String pVersion) {
		String[] lParts = pVersion.split("\\.");
		mComponents = new int[lParts.length];
		for (int i = 0; i < lParts.length; i++) {
			mComponents[i] = Integer.parseInt(lParts[i]);
		}
	}

	/**
	 * Copies another version.
	 *
	 * @param pOriginal the version to copy.
	 */
	public VersionImpl(final Version pOriginal) {
		mComponents = ((VersionImpl) pOriginal).mComponents;
	}

	@Override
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

	@Override
	public boolean equals(final Object pOther) {
		return (pOther instanceof VersionImpl)
				&& Arrays.equals(mComponents, ((VersionImpl) pOther).mComponents);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(mComponents);
	}

	@Override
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
