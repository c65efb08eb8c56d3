/*
 * Keeps date-only values: each date it normalizes is truncated to midnight of its calendar day in
 * the default time zone, and text conversion uses the flavor's date format. The truncation is also
 * exposed statically so other code can apply the same rule to any Date.
 */
package net.brirodor.core;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueDate extends CoreTypeValueDateBased {

	public static final String PARSE_ERROR_MESSAGE = "date_invalid";

	private static final long serialVersionUID = -7467534017937022468L;

	public CoreTypeValueDate() {
		super();
	}

	public CoreTypeValueDate(Date initialValue) {
		super(initialValue);
	}

	public CoreTypeValueDate(CoreTypeValueDate duplicate) {
		super(duplicate);
	}

	public CoreTypeValueDate duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueDate(this));
	}

	protected void doClearUnusedDateFields(Date date) {
		clearUnusedDateFields(date);
	}

	/**
	 * Changes the given Date in place rather than returning a copy. Year, month and day are read
	 * in the default time zone and copied onto a calendar seeded from the epoch, with every
	 * time-of-day field zeroed. For example, 15:42:07.123 local time becomes 00:00:00.000 of the
	 * same day.
	 */
	public static void clearUnusedDateFields(Date date) {
		Calendar sourceCalendar = Calendar.getInstance();
		Calendar destinationCalendar = Calendar.getInstance();

		sourceCalendar.setTime(date);
		destinationCalendar.setTime(new Date(0));

		destinationCalendar.set(Calendar.YEAR, sourceCalendar.get(Calendar.YEAR));
		destinationCalendar.set(Calendar.MONTH, sourceCalendar.get(Calendar.MONTH));
		destinationCalendar.set(Calendar.DAY_OF_MONTH, sourceCalendar.get(Calendar.DAY_OF_MONTH));
		destinationCalendar.set(Calendar.HOUR_OF_DAY, 0);
		destinationCalendar.set(Calendar.MINUTE, 0);
		destinationCalendar.set(Calendar.SECOND, 0);
		destinationCalendar.set(Calendar.MILLISECOND, 0);

		date.setTime(destinationCalendar.getTime().getTime());
	}

	protected DateFormat getFormat(CoreTypeFormatFlavor typeFormatFlavor) {
		return typeFormatFlavor.getDateFormat();
	}

	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}
}
