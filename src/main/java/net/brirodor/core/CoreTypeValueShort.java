package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

/**
 * Value type holding short values.
 *
 */
public final class CoreTypeValueShort
	extends CoreTypeValueNonDecimal {

		// constants -----------------------------------------------------------
	
	/**
	 * The error to report to the user if the input can not be parsed
	 */
	public static final String	PARSE_ERROR_MESSAGE = "short_invalid",

	/**
	 * The error to report to the user if the value is too small
	 */
								TOO_SMALL_ERROR_MESSAGE = "short_too_small",
								
	/**
	 * The error to report to the user if the value is too large
	 */
								TOO_LARGE_ERROR_MESSAGE = "short_too_large";
	
		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = 5597238276357706398L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	public CoreTypeValueShort() {
	}
	
	/**
	 * Creator.
	 *
	 * @param pValue
	 * 		The value.
	 */
	public CoreTypeValueShort(Short pValue) {
		setShort(pValue);
	}
	
	/**
	 * Alternate creator.
	 *
	 * @param pValue
	 * 		The value.
	 */
	public CoreTypeValueShort(short pValue) {
		// Boxes the primitive through setshort.
		setshort(pValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	public CoreTypeValueShort(CoreTypeValueShort pToCopy) {
		super(pToCopy);
	}
	
		// duplicate -----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public CoreTypeValueShort duplicate() {
		return DuplicateTool.checkDuplicated(this,new CoreTypeValueShort(this));
	}
	
		// infos ---------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#getValueClass()
	 */
	public Class getValueClass() {
		return Short.class;
	}

		// accessors -----------------------------------------------------------
	
	/**
	 * Returns the short.
	 *
	 * @return
	 * 		The value
	 */
	public Short getValue() {
		return getShort();
	}
	
	/**
	 * Sets the short.
	 *
	 * @param pShort
	 * 		The new short
	 */
	public void setValue(Short pShort) {
		setShort(pShort);
	}
	
	/**
	 * Returns the value.
	 *
	 * @return
	 * 		The value
	 */
	public Short getShort() {
		return (Short)getValueObject();
	}
	
	/**
	 * Sets the value.
	 *
	 * @param pValue
	 * 		The new value
	 */
	public void setShort(Short pValue) {
		setValueObject(pValue);
	}
	
	/**
	 * Returns the primitive value.
	 *
	 * @return
	 * 		The value
	 */
	public short getshort() {
		// Unboxes the stored Short. Unlike getshortSafe, this does not check isReset() first.
		return this.getShort();
	}
	
	/**
	 * Returns the value. 0 is returned if no value is set.
	 *
	 * @return
	 * 		The value, 0 or the number
	 */
	public short getshortSafe() {
		// The reset test comes first, so a reset value gives 0 instead of unboxing.
		return isReset()  ? (short) 0 : this.getShort().shortValue();
	}
	
	/**
	 * Sets the primitive value.
	 *
	 * @param pShort
	 * 		The new value
	 */
	public void setshort(short pShort) {
		setShort(Short.valueOf(pShort));
	}
	
	// abstract methods --------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#createNewValueObject()
	 */
	protected Object createNewValueObject() {
		return Short.valueOf((short)0);
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeValueNumber#getParseErrorMessageKey()
	 */
	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeValueNumber#createNumber(java.lang.Number)
	 */
	protected Number createNumber(Number pParsedNumber)
	throws ConstraintViolationException {
		// Compares as long before narrowing, because shortValue() would wrap: 40000 would become
		// -25536 instead of being reported as too large. -32769 is below Short.MIN_VALUE and is
		// reported as too small.
		if (pParsedNumber.longValue() < Short.MIN_VALUE) {
			throw new ConstraintViolationException(getClass(),TOO_SMALL_ERROR_MESSAGE,pParsedNumber,true,Short.valueOf(Short.MIN_VALUE),true);
		}
		
		if (pParsedNumber.longValue() > Short.MAX_VALUE) {
			throw new ConstraintViolationException(getClass(),TOO_LARGE_ERROR_MESSAGE,pParsedNumber,true,Short.valueOf(Short.MAX_VALUE),true);
		}
		
		// Safe to narrow here because both range checks passed.
		return Short.valueOf(pParsedNumber.shortValue());
	}
}
