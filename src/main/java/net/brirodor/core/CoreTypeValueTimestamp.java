package net.brirodor.core;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brirodor.util.DuplicateTool;

/**
 * A complete timestamp containing both date and time.
 *
 */
public final class CoreTypeValueTimestamp
	extends CoreTypeValueDateBased {
	
		// constants -----------------------------------------------------------
	
	/**
	 * The error to report to the user if the input can not be parsed
	 */
	public static final String PARSE_ERROR_MESSAGE = "timestamp_invalid";
	
		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = 1580448714297267996L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	public CoreTypeValueTimestamp() {
	}
	
	/**
	 * Creator setting an initial value.
	 *
	 * @param pValue
	 * 		The value
	 */
	public CoreTypeValueTimestamp(Date pValue) {
		super(pValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	public CoreTypeValueTimestamp(CoreTypeValueTimestamp pToCopy) {
		super(pToCopy);
	}
	
		// creation tests ------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public CoreTypeValueTimestamp duplicate() {
		return DuplicateTool.checkDuplicated(this,new CoreTypeValueTimestamp(this));
	}

	/**
	 * Normalizes the date by copying its date and time fields
	 * down to the millisecond into a fresh calendar.
	 * 
	 * @param pDate
	 * 		The date to normalized
	 */
	public static void clearUnusedDateFields(Date pDate) {
		Calendar sourceCalendar,targetCalendar;
		
		// Both calendars use the default time zone, so fields are copied as local date and time.
		sourceCalendar = Calendar.getInstance();
		targetCalendar = Calendar.getInstance();
		
		sourceCalendar.setTime(pDate);		
		
		// Starts from the epoch and then overwrites every field down to the millisecond, so no
		// value from the current time remains in the result.
		targetCalendar.setTime(new Date(0));
		targetCalendar.set(Calendar.YEAR,sourceCalendar.get(Calendar.YEAR));
		targetCalendar.set(Calendar.MONTH,sourceCalendar.get(Calendar.MONTH));
		targetCalendar.set(Calendar.DATE,sourceCalendar.get(Calendar.DATE));
		
		targetCalendar.set(Calendar.HOUR_OF_DAY,sourceCalendar.get(Calendar.HOUR_OF_DAY));
		targetCalendar.set(Calendar.MINUTE,sourceCalendar.get(Calendar.MINUTE));
		targetCalendar.set(Calendar.SECOND,sourceCalendar.get(Calendar.SECOND));
		// Calendar.set defers recomputation until getTime(), so all copied fields are resolved
		// together.
		targetCalendar.set(Calendar.MILLISECOND,sourceCalendar.get(Calendar.MILLISECOND));
		
		// Changes the caller's Date in place rather than returning a new one.
		pDate.setTime(targetCalendar.getTime().getTime());
	}
	
		// formatting ----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValueDateBased#doClearUnusedDateFields(java.util.Date)
	 */
	protected void doClearUnusedDateFields(Date pDate) {
		clearUnusedDateFields(pDate);
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeValueDateBased#getFormat(net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected DateFormat getFormat(CoreTypeFormatFlavor pFormatFlavor) {
		return pFormatFlavor.getTimestampFormat();
	}

	/**
	 * @see net.brirodor.core.CoreTypeValueDateBased#getParseErrorMessageKey()
	 */
	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}
}
