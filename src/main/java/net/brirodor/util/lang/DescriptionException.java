package net.brirodor.util.lang;

/**
 * An exception whose cause is told by one or more {@link Description}s; its message is their texts.
 */
public class DescriptionException extends Exception {

	private static final long serialVersionUID = -2671208113645806521L;

	private final DescriptionList mDescriptions;

	/**
	 * Constructor of an exception told by one description.
	 *
	 * @param pDescription the description.
	 */
	protected DescriptionException(final Description pDescription) {
		mDescriptions = new DescriptionList();
		mDescriptions.addDescription(pDescription);
	}

	/**
	 * Constructor of an exception told by a list of descriptions.
	 *
	 * @param pDescriptions the descriptions.
	 */
	protected DescriptionException(final DescriptionList pDescriptions) {
		mDescriptions = pDescriptions;
	}

	/**
	 * Constructor of an exception told by a description without values.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 */
	protected DescriptionException(final Class pClass, final String pKey) {
		this(new Description(pClass, pKey));
	}

	/**
	 * Constructor of an exception told by a description with one value.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 * @param pValue the value for <code>{0}</code>.
	 * @param pbRequiresTranslation whether the value is translated through the resource bundle.
	 */
	protected DescriptionException(final Class pClass, final String pKey, final Object pValue,
			final boolean pbRequiresTranslation) {
		this(new Description(pClass, pKey, pValue, pbRequiresTranslation));
	}

	/**
	 * Constructor of an exception told by a description with two values.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 * @param pValue1 the value for <code>{0}</code>.
	 * @param pbRequiresTranslation1 whether the first value is translated.
	 * @param pValue2 the value for <code>{1}</code>.
	 * @param pbRequiresTranslation2 whether the second value is translated.
	 */
	protected DescriptionException(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2) {
		this(new Description(pClass, pKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2));
	}

	/**
	 * Constructor of an exception told by a description with three values.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 * @param pValue1 the value for <code>{0}</code>.
	 * @param pbRequiresTranslation1 whether the first value is translated.
	 * @param pValue2 the value for <code>{1}</code>.
	 * @param pbRequiresTranslation2 whether the second value is translated.
	 * @param pValue3 the value for <code>{2}</code>.
	 * @param pbRequiresTranslation3 whether the third value is translated.
	 */
	protected DescriptionException(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2,
			final Object pValue3, final boolean pbRequiresTranslation3) {
		this(new Description(pClass, pKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2,
				pValue3, pbRequiresTranslation3));
	}

	/**
	 * Returns the texts of the descriptions, one a line.
	 *
	 * @return the message.
	 */
	@Override
	public String getMessage() {
		return String.valueOf(mDescriptions);
	}
}
