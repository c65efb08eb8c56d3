package net.brirodor.core;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brirodor.util.Binary;

/**
 * The formats in which core type values are written as text and read back.
 * <p>
 * This default flavor is fixed and locale-free: strings as they are, booleans as
 * <code>true</code>/<code>false</code>, binaries as Base64, numbers without grouping and with
 * <code>.</code> as the decimal separator (<code>1.5E10</code>, <code>Infinity</code>,
 * <code>NaN</code>), dates as <code>yyyy-MM-dd</code>, times as <code>HH:mm:ss</code> and
 * timestamps as <code>yyyy-MM-dd HH:mm:ss</code>, both with <code>.SSS</code> when the
 * milliseconds are not 0. Dates and times are in the default time zone. Parsing is strict: a text
 * that the format does not wholly read is rejected.
 * </p>
 * <p>
 * A new flavor is created for each use, so the formats it returns need not be thread safe.
 * </p>
 *
 * @see CoreTypeFormatFlavorXML
 * @see CoreTypeFormatFlavorLocale
 */
public class CoreTypeFormatFlavor {

	/**
	 * Writes values of one type as text and reads them back.
	 *
	 * @param <T> the type of the values.
	 */
	public interface Format<T> {

		/**
		 * Writes a value.
		 *
		 * @param pValue the value.
		 * @return its text.
		 */
		String format(T pValue);

		/**
		 * Reads a value.
		 *
		 * @param pText the text.
		 * @return the value.
		 * @throws IllegalArgumentException if the text is not a value of this format.
		 */
		T parse(String pText);
	}

	/**
	 * Returns the format of strings.
	 *
	 * @return the format; it writes and reads strings as they are.
	 */
	public Format<String> getStringFormat() {
		return new Format<String>() {
			@Override
			public String format(final String pValue) {
				return pValue;
			}

			@Override
			public String parse(final String pText) {
				return pText;
			}
		};
	}

	/**
	 * Returns the format of booleans.
	 *
	 * @return the format; it writes and reads <code>true</code> and <code>false</code>.
	 */
	public Format<Boolean> getBooleanFormat() {
		return new Format<Boolean>() {
			@Override
			public String format(final Boolean pValue) {
				return pValue.toString();
			}

			@Override
			public Boolean parse(final String pText) {
				if ("true".equals(pText) || "false".equals(pText)) {
					return Boolean.valueOf(pText);
				}
				throw new IllegalArgumentException("invalid boolean: " + pText);
			}
		};
	}

	/**
	 * Returns the format of binaries.
	 *
	 * @return the format; it writes and reads Base64.
	 */
	public Format<Binary> getBinaryFormat() {
		return new Format<Binary>() {
			@Override
			public String format(final Binary pValue) {
				return pValue.getBytesBase64();
			}

			@Override
			public Binary parse(final String pText) {
				return new Binary(Base64.getDecoder().decode(pText));
			}
		};
	}

	/**
	 * Returns the format of the integer types Byte, Short, Integer and Long.
	 *
	 * @return the format; it parses a {@link Long}, or a {@link Double} for a number beyond it.
	 */
	public NumberFormat getNonDecimalFormat() {
		return new PlainNumberFormat(false, "Infinity");
	}

	/**
	 * Returns the format of the decimal types Float and Double.
	 *
	 * @return the format; it parses a {@link Double}.
	 */
	public NumberFormat getDecimalFormat() {
		return new PlainNumberFormat(true, "Infinity");
	}

	/**
	 * Returns the format of dates.
	 *
	 * @return the format.
	 */
	public DateFormat getDateFormat() {
		return createDateFormat("yyyy-MM-dd");
	}

	/**
	 * Returns the format of times.
	 *
	 * @return the format.
	 */
	public DateFormat getTimeFormat() {
		return new PlainDateFormat("HH:mm:ss");
	}

	/**
	 * Returns the format of timestamps.
	 *
	 * @return the format.
	 */
	public DateFormat getTimestampFormat() {
		return new PlainDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Creates a strict, locale-free date format.
	 *
	 * @param pPattern the pattern of {@link SimpleDateFormat}.
	 * @return the format.
	 */
	static DateFormat createDateFormat(final String pPattern) {
		DateFormat lFormat = new SimpleDateFormat(pPattern, Locale.ROOT);
		lFormat.setLenient(false);
		return lFormat;
	}

	/**
	 * A locale-free number format: integers as digits, decimals as {@link Double#toString(double)}
	 * and {@link Float#toString(float)} write them, so a float keeps its own shortest form.
	 */
	static class PlainNumberFormat extends NumberFormat {

		private static final long serialVersionUID = 7713254107521985341L;

		private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]+");

		private static final Pattern DECIMAL = Pattern.compile("[+-]?(INF|Infinity|(([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?))|NaN");

		private final boolean mbDecimal;

		private final String mInfinity;

		/**
		 * Constructor.
		 *
		 * @param pbDecimal whether decimals are read; else only integers are.
		 * @param pInfinity the text of infinity.
		 */
		PlainNumberFormat(final boolean pbDecimal, final String pInfinity) {
			mbDecimal = pbDecimal;
			mInfinity = pInfinity;
			setGroupingUsed(false);
			setParseIntegerOnly(!pbDecimal);
		}

		@Override
		public StringBuffer format(final Object pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
			if (pNumber instanceof Float) {
				float lValue = ((Float) pNumber).floatValue();
				return pTarget.append(Float.isInfinite(lValue) ? infinity(lValue) : Float.toString(lValue));
			}
			return super.format(pNumber, pTarget, pPosition);
		}

		@Override
		public StringBuffer format(final double pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
			return pTarget.append(Double.isInfinite(pNumber) ? infinity(pNumber) : Double.toString(pNumber));
		}

		@Override
		public StringBuffer format(final long pNumber, final StringBuffer pTarget, final FieldPosition pPosition) {
			return pTarget.append(pNumber);
		}

		@Override
		public Number parse(final String pText, final ParsePosition pPosition) {
			Matcher lMatcher = (mbDecimal ? DECIMAL : INTEGER).matcher(pText);
			lMatcher.region(pPosition.getIndex(), pText.length());
			if (!lMatcher.lookingAt()) {
				pPosition.setErrorIndex(pPosition.getIndex());
				return null;
			}
			pPosition.setIndex(lMatcher.end());
			String lNumber = lMatcher.group();
			if (lNumber.equals("NaN")) {
				return Double.NaN;
			} else if (lNumber.endsWith("INF") || lNumber.endsWith("Infinity")) {
				return lNumber.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
			}
			BigDecimal lValue = new BigDecimal(lNumber);
			if (!mbDecimal && lValue.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0
					&& lValue.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0) {
				return lValue.longValue();
			}
			return lValue.doubleValue();
		}

		private String infinity(final double pValue) {
			return (pValue < 0) ? "-" + mInfinity : mInfinity;
		}
	}

	/**
	 * A strict date format that writes the milliseconds only when they are not 0 and reads a text
	 * with or without a fraction of a second of up to three digits.
	 */
	static class PlainDateFormat extends DateFormat {

		private static final long serialVersionUID = -4290531520981440357L;

		private static final Pattern FRACTION = Pattern.compile("\\.([0-9]{1,3})");

		private final DateFormat mFormat;

		private final DateFormat mFormatMillis;

		/**
		 * Constructor.
		 *
		 * @param pPattern the pattern without milliseconds; ".SSS" is appended for them.
		 */
		PlainDateFormat(final String pPattern) {
			mFormat = createDateFormat(pPattern);
			mFormatMillis = createDateFormat(pPattern + ".SSS");
			setCalendar(mFormat.getCalendar());
			setNumberFormat(mFormat.getNumberFormat());
		}

		@Override
		public StringBuffer format(final Date pDate, final StringBuffer pTarget, final FieldPosition pPosition) {
			return ((pDate.getTime() % CoreTypeValueDateBased.ONE_SECOND == 0) ? mFormat : mFormatMillis).format(pDate, pTarget, pPosition);
		}

		@Override
		public Date parse(final String pText, final ParsePosition pPosition) {
			Date lDate = mFormat.parse(pText, pPosition);
			// A fraction of a second is decimal, as in XML Schema: ".5" is 500 milliseconds, not 5.
			Matcher lFraction = FRACTION.matcher(pText).region(pPosition.getIndex(), pText.length());
			if (lDate != null && lFraction.lookingAt()) {
				lDate.setTime(lDate.getTime() + Integer.parseInt((lFraction.group(1) + "00").substring(0, 3)));
				pPosition.setIndex(lFraction.end());
			}
			return lDate;
		}
	}
}
