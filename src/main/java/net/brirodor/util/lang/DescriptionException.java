package net.brirodor.util.lang;

/**
 * An exception whose cause is told by one or more {@link Description}s; its message is their texts.
 */
public class DescriptionException extends Exception {

	private static final long serialVersionUID = -2671208113645806521L;

	private final DescriptionList mDescriptions;

	protected DescriptionException(final Description pDescription) {
		mDescriptions = new DescriptionList();
		mDescriptions.addDescription(pDescription);
	}

	protected DescriptionException(final DescriptionList pDescriptions) {
		mDescriptions = pDescriptions;
	}

	protected DescriptionException(final Class pClass, final String pKey) {
		this(new Description(pClass, pKey));
	}

	protected DescriptionException(final Class pClass, final String pKey, final Object pValue,
			final boolean pbRequiresTranslation) {
		this(new Description(pClass, pKey, pValue, pbRequiresTranslation));
	}

	protected DescriptionException(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2) {
		this(new Description(pClass, pKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2));
	}

	protected DescriptionException(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2,
			final Object pValue3, final boolean pbRequiresTranslation3) {
		this(new Description(pClass, pKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2,
				pValue3, pbRequiresTranslation3));
	}

	/**
	 * Returns the descriptions of the cause.
	 *
	 * @return the descriptions.
	 */
	public DescriptionList getDescriptions() {
		return mDescriptions;
	}

	/**
	 * Returns the texts of the descriptions, one a line.
	 *
	 * @return the message.
	 */
	public String getMessage() {
		return String.valueOf(mDescriptions);
	}
}
