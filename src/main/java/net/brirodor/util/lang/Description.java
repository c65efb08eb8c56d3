package net.brirodor.util.lang;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The description of a fact, for example a constraint violation: a message key and the values
 * that fill the key's text.
 * <p>
 * The texts are found in the resource bundle {@value #BUNDLE_NAME} of the reporting class's
 * package, with <code>{0}</code>, <code>{1}</code> and <code>{2}</code> for the values. A key
 * without a text is shown as the key followed by its values.
 * </p>
 */
public class Description implements Serializable {

	/**
	 * The simple name of the resource bundle that holds the texts, in the reporting class's package.
	 */
	private static final String BUNDLE_NAME = "Messages";

	private static final long serialVersionUID = 6094725536210178443L;

	/**
	 * The class that reports the fact; it locates the resource bundle.
	 */
	private final Class mClass;

	private final String mKey;

	/**
	 * The values, as text.
	 */
	private final String[] mValues;

	/**
	 * Per value, whether it is looked up in the resource bundle before it is put into the text.
	 */
	private final boolean[] mRequiresTranslation;

	/**
	 * Constructor of a description without values.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 */
	public Description(final Class pClass, final String pKey) {
		this(pClass, pKey, new Object[0], new boolean[0]);
	}

	/**
	 * Constructor of a description with one value.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 * @param pValue the value for <code>{0}</code>.
	 * @param pbRequiresTranslation whether the value is translated through the resource bundle.
	 */
	public Description(final Class pClass, final String pKey, final Object pValue,
			final boolean pbRequiresTranslation) {
		this(pClass, pKey, new Object[] {pValue}, new boolean[] {pbRequiresTranslation});
	}

	/**
	 * Constructor of a description with two values.
	 *
	 * @param pClass the reporting class.
	 * @param pKey the message key.
	 * @param pValue1 the value for <code>{0}</code>.
	 * @param pbRequiresTranslation1 whether the first value is translated.
	 * @param pValue2 the value for <code>{1}</code>.
	 * @param pbRequiresTranslation2 whether the second value is translated.
	 */
	public Description(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2) {
		this(pClass, pKey, new Object[] {pValue1, pValue2},
				new boolean[] {pbRequiresTranslation1, pbRequiresTranslation2});
	}

	/**
	 * Constructor of a description with three values.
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
	public Description(final Class pClass, final String pKey, final Object pValue1,
			final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2,
			final Object pValue3, final boolean pbRequiresTranslation3) {
		this(pClass, pKey, new Object[] {pValue1, pValue2, pValue3},
				new boolean[] {pbRequiresTranslation1, pbRequiresTranslation2, pbRequiresTranslation3});
	}

	private Description(final Class pClass, final String pKey, final Object[] pValues,
			final boolean[] pRequiresTranslation) {
		mClass = pClass;
		mKey = pKey;
		mValues = new String[pValues.length];
		for (int i = 0; i < pValues.length; i++) {
			mValues[i] = String.valueOf(pValues[i]);
		}
		mRequiresTranslation = pRequiresTranslation;
	}

	/**
	 * Returns the readable text: the key's text with the values filled in.
	 *
	 * @return the text.
	 */
	public String getText() {
		ResourceBundle lBundle = getBundle();
		String[] lValues = new String[mValues.length];
		for (int i = 0; i < mValues.length; i++) {
			lValues[i] = mRequiresTranslation[i] ? lookUp(lBundle, mValues[i], mValues[i]) : mValues[i];
		}
		String lText = lookUp(lBundle, mKey, null);
		if (lText == null) {
			return (lValues.length == 0) ? mKey : mKey + " " + Arrays.toString(lValues);
		}
		return MessageFormat.format(lText, (Object[]) lValues);
	}

	@Override
	public String toString() {
		return getText();
	}

	/**
	 * Finds the resource bundle of the reporting class's package.
	 *
	 * @return the bundle.
	 */
	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle(mClass.getPackageName() + "." + BUNDLE_NAME, Locale.ROOT,
				mClass.getClassLoader());
	}

	private static String lookUp(final ResourceBundle pBundle, final String pKey, final String pDefault) {
		if (!pBundle.containsKey(pKey)) {
			return pDefault;
		}
		return pBundle.getString(pKey);
	}
}
