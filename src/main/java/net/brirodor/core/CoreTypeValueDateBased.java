/*
 * Base for values that hold a java.util.Date, where each subclass decides through
 * doClearUnusedDateFields which date fields survive. That hook is applied to the initial epoch
 * value, inside validateValue, and after the test transform. Formatting and parsing use the
 * subclass's DateFormat and parse error key, and parsing accepts the text only when the whole
 * string is consumed.
 */
package net.brirodor.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public abstract class CoreTypeValueDateBased extends CoreTypeValue {

	/**
	 * Durations are in milliseconds. THIRTY_DAYS and ONE_YEAR are fixed lengths of 30 and 365
	 * days, and ONE_LEAP_YEAR adds a single day.
	 */
	public static final long ONE_MILLI = 1;
	public static final long ONE_SECOND = ONE_MILLI * 1000;
	public static final long ONE_MINUTE = ONE_SECOND * 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	public static final long SEVEN_DAYS = ONE_DAY * 7;
	public static final long ONE_WEEK = SEVEN_DAYS;
	public static final long THIRTY_DAYS = ONE_DAY * 30;
	public static final long ONE_YEAR = ONE_DAY * 365;
	public static final long ONE_LEAP_YEAR = ONE_YEAR + ONE_DAY;

	private static final long serialVersionUID = -7252059329742054791L;

	public final Class getValueClass() {
		return Date.class;
	}

	public Date getValue() {
		return getDate();
	}

	public void setValue(Date value) {
		setDate(value);
	}

	public final Date getDate() {
		return (Date)getValueObject();
	}

	public final void setDate(Date value) {
		setValueObject(value);
	}

	protected CoreTypeValueDateBased() {
		super();
	}

	protected CoreTypeValueDateBased(Date initialValue) {
		super();

		setDate(initialValue);
	}

	protected CoreTypeValueDateBased(CoreTypeValueDateBased duplicate) {
		super(duplicate);
	}

	/**
	 * The epoch is normalized by the subclass hook, so the starting value follows the same field
	 * rules as any stored date.
	 */
	protected Object createNewValueObject() {
		Date date = new Date(0);

		doClearUnusedDateFields(date);

		return date;
	}

	/**
	 * Changes the stored Date in place, moving it forward one day and one minute and then
	 * normalizing it. For a date-only subclass the extra minute is cleared again, which leaves the
	 * next day.
	 */
	protected void doTransformValueForTesting() {
		Date date = getDate();

		date.setTime(date.getTime() + ONE_DAY + ONE_MINUTE);

		doClearUnusedDateFields(date);
	}

	/**
	 * Normalizes the incoming Date object itself rather than a copy.
	 */
	protected void validateValue(Object value) {
		doClearUnusedDateFields((Date)value);
	}

	protected abstract void doClearUnusedDateFields(Date date);

	@Override
	protected final String doFormat(CoreTypeFormatFlavor typeFormatFlavor) {
		return getFormat(typeFormatFlavor).format(getDate());
	}

	@Override
	protected final void doParse(String text, CoreTypeFormatFlavor typeFormatFlavor) throws ConstraintViolationException {
		try {
			DateFormat dateFormat = getFormat(typeFormatFlavor);
			// A position-based parse reports failure through the ParsePosition instead of
			// throwing, so both the error index and the stopping index must be checked.
			ParsePosition parsePosition = new ParsePosition(0);
			Date parsedDate = dateFormat.parse(text, parsePosition);

			if (parsePosition.getErrorIndex() != -1) {
				throw new ParseException("invalid date: '" + text + "'", parsePosition.getErrorIndex());
			}
			else if (parsePosition.getIndex() < text.length()) {
				throw new ParseException("invalid date: '" + text + "'", parsePosition.getIndex());
			}

			setDate(parsedDate);
		} catch (ParseException e) {
			// Both kinds of rejection end up here as a ConstraintViolationException that carries
			// the original text.
			throw new ConstraintViolationException(getClass(), getParseErrorMessageKey(), text, true);
		}
	}

	protected abstract DateFormat getFormat(CoreTypeFormatFlavor typeFormatFlavor);

	protected abstract String getParseErrorMessageKey();
}
