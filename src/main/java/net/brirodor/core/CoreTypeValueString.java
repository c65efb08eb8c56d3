package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

/**
 * The primitive core type 'string'.
 * This simple core types don't have further components.
 *
 */
public final class CoreTypeValueString
	extends CoreTypeValue {
	
		// constants -----------------------------------------------------------
	
	/**
	 * The error to report to the user if the input can not be parsed
	 */
	public static final String PARSE_ERROR_MESSAGE = "string_invalid";

		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = -7719089641346017349L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	public CoreTypeValueString() {
	}
	
	/**
	 * Creator.
	 *
	 * @param pValue
	 * 		The value.
	 */
	public CoreTypeValueString(String pValue) {
		setString(pValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	public CoreTypeValueString(CoreTypeValueString pToCopy) {
		super(pToCopy);
	}
	
		// duplicate -----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public CoreTypeValueString duplicate() {
		return DuplicateTool.checkDuplicated(this,new CoreTypeValueString(this));
	}
	
		// infos ---------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#getValueClass()
	 */
	public Class getValueClass() {
		return String.class;
	}
	
		// accessors -----------------------------------------------------------
	
	/**
	 * Returns the value.
	 *
	 * @return
	 * 		The value
	 */
	public String getValue() {
		return getString();
	}
	
	/**
	 * Sets the value.
	 *
	 * @param pString
	 * 		The new value
	 */
	public void setValue(String pString) {
		setString(pString);
	}
	
	/**
	 * Returns the value.
	 *
	 * @return
	 * 		The value
	 */
	public String getString() {
		return (String)getValueObject();
	}
	
	/**
	 * Sets the value.
	 *
	 * @param pString
	 * 		The new value
	 */
	public void setString(String pString) {
		setValueObject(pString);
	}
	
	// abstract methods ----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#createNewValueObject()
	 */
	protected Object createNewValueObject() {
		return "";
	}

	/**
	 * @see net.brirodor.core.CoreTypeValue#doTransformValueForTesting()
	 */
	protected void doTransformValueForTesting() {
		// Appending always changes the value: "x" becomes "xa".
		this.setString(this.getString() + "a");
	}
	
	// formatting ----------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#doFormat(net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected final String doFormat(CoreTypeFormatFlavor pFormatFlavor) {
		// The string is passed through the flavor's string format instead of being returned
		// unchanged.
		return pFormatFlavor.getStringFormat().format(this.getString());
	}

	/**
	 * @see net.brirodor.core.CoreTypeValue#parseEmptyStringPossible()
	 */
	protected boolean parseEmptyStringPossible() {
		// Empty input is accepted as a string value.
		return true;
	}

	/**
	 * @see net.brirodor.core.CoreTypeValue#doParse(java.lang.String, net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected final void doParse(String pToParse,CoreTypeFormatFlavor pFormatFlavor)
	throws ConstraintViolationException {
		try {
			// The flavor's string format signals bad input with IllegalArgumentException, which is
			// turned into a constraint violation using this type's message key.
			this.setString(pFormatFlavor.getStringFormat().parse(pToParse));
		} catch(IllegalArgumentException e) {
			throw new ConstraintViolationException(getClass(),PARSE_ERROR_MESSAGE,pToParse,true);
		}
	}	
}
