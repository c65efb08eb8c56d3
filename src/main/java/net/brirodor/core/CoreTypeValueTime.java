package net.brirodor.core;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brirodor.util.DuplicateTool;

/**
 * Time of day.
 *
 */
public final class CoreTypeValueTime
	extends CoreTypeValueDateBased {
	
		// constants -----------------------------------------------------------
	
	/**
	 * The error to report to the user if the input can not be parsed
	 */
	public static final String PARSE_ERROR_MESSAGE = "time_invalid";
	
		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = -5974180406650149550L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	public CoreTypeValueTime() {
	}
	
	/**
	 * Creator giving an initial value.
	 *
	 * @param pValue
	 * 		The value
	 */
	public CoreTypeValueTime(Date pValue) {
		super(pValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	public CoreTypeValueTime(CoreTypeValueTime pToCopy) {
		super(pToCopy);
	}
	
		// creation tests ------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public CoreTypeValueTime duplicate() {
		return DuplicateTool.checkDuplicated(this,new CoreTypeValueTime(this));
	}

	/**
	 * Clears all not required fields in the date.
	 * The result is normalized to '01.01.1970'
	 * 
	 * @param pDate
	 * 		The date to normalized
	 */
	public static void clearUnusedDateFields(Date pDate) {
		Calendar sourceCalendar,targetCalendar;
		
		// Both calendars use the default time zone, so the kept time of day is local time.
		sourceCalendar = Calendar.getInstance();
		targetCalendar = Calendar.getInstance();
		
		sourceCalendar.setTime(pDate);		
		
		// The epoch falls on 31 Dec 1969 in zones west of UTC, so year, month and day are set
		// explicitly below.
		targetCalendar.setTime(new Date(0));
		
		targetCalendar.set(Calendar.YEAR,1970);
		targetCalendar.set(Calendar.MONTH,Calendar.JANUARY);
		targetCalendar.set(Calendar.DATE,1);
		
		targetCalendar.set(Calendar.HOUR_OF_DAY,sourceCalendar.get(Calendar.HOUR_OF_DAY));
		targetCalendar.set(Calendar.MINUTE,sourceCalendar.get(Calendar.MINUTE));
		targetCalendar.set(Calendar.SECOND,sourceCalendar.get(Calendar.SECOND));
		targetCalendar.set(Calendar.MILLISECOND,sourceCalendar.get(Calendar.MILLISECOND));
		
		// Changes the caller's Date in place. In a zone at UTC+1, 14:30:05.250 on any day becomes
		// 1 Jan 1970 14:30:05.250 local, which is 48605250 ms.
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
		return pFormatFlavor.getTimeFormat();
	}

	/**
	 * @see net.brirodor.core.CoreTypeValueDateBased#getParseErrorMessageKey()
	 */
	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}
}
