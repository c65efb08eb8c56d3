package net.brirodor.core;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * The flavor for people: numbers, dates, times and timestamps in the forms of a locale (the
 * medium date and time styles). Strings, booleans and binaries are as in the default flavor.
 */
public class CoreTypeFormatFlavorLocale extends CoreTypeFormatFlavor {

	private final Locale mLocale;

	/**
	 * Constructor for the default locale.
	 */
	public CoreTypeFormatFlavorLocale() {
		this(Locale.getDefault(Locale.Category.FORMAT));
	}

	/**
	 * Constructor.
	 *
	 * @param pLocale the locale.
	 */
	public CoreTypeFormatFlavorLocale(final Locale pLocale) {
		mLocale = pLocale;
	}

	@Override
	public NumberFormat getNonDecimalFormat() {
		NumberFormat lFormat = NumberFormat.getIntegerInstance(mLocale);
		lFormat.setParseIntegerOnly(true);
		return lFormat;
	}

	@Override
	public NumberFormat getDecimalFormat() {
		final NumberFormat lFormat = NumberFormat.getNumberInstance(mLocale);
		lFormat.setMaximumFractionDigits(340);
		return new NumberFormat() {
			private static final long serialVersionUID = -1532408712994385627L;

			@Override
			public StringBuffer format(final Object pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
				// A float is written with its own digits, not those of its double widening.
				if (pNumber instanceof Float && Float.isFinite((Float) pNumber)) {
					return lFormat.format(new BigDecimal(pNumber.toString()), pTarget, pPosition);
				}
				return lFormat.format(pNumber, pTarget, pPosition);
			}

			@Override
			public StringBuffer format(final double pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
				return lFormat.format(pNumber, pTarget, pPosition);
			}

			@Override
			public StringBuffer format(final long pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
				return lFormat.format(pNumber, pTarget, pPosition);
			}

			@Override
			public Number parse(final String pText, final ParsePosition pPosition) {
				return lFormat.parse(pText, pPosition);
			}
		};
	}

	@Override
	public DateFormat getDateFormat() {
		return strict(DateFormat.getDateInstance(DateFormat.MEDIUM, mLocale));
	}

	@Override
	public DateFormat getTimeFormat() {
		return strict(DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocale));
	}

	@Override
	public DateFormat getTimestampFormat() {
		return strict(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, mLocale));
	}

	private static DateFormat strict(final DateFormat pFormat) {
		pFormat.setLenient(false);
		return pFormat;
	}
}
