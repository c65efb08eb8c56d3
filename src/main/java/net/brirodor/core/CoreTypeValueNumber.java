package net.brirodor.core;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Base class for all number types.
 *
 */
public abstract class CoreTypeValueNumber
	extends CoreTypeValue {
	
		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = 1301310539437643848L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	protected CoreTypeValueNumber() {
	}
	
	/**
	 * Creator giving a new number object as value.
	 *
	 * @param pNewValue
	 *		The new number.
	 */
	protected CoreTypeValueNumber(Number pNewValue) {
		setNumber(pNewValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	protected CoreTypeValueNumber(CoreTypeValueNumber pToCopy) {
		super(pToCopy);
	}
	
		// duplicate -----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public abstract CoreTypeValueNumber duplicate();
	
		// accessors -----------------------------------------------------------
	
	/**
	 * Returns the number.
	 *
	 * @return
	 * 		The value
	 */
	public Number getNumber() {
		return (Number)getValueObject();
	}
	
	/**
	 * Sets the number.
	 *
	 * @param pNewNumber
	 *		The new number value
	 */
	public void setNumber(Number pNewNumber) {
		setValueObject(pNewNumber);
	}
	
	// formatting ----------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#doFormat(net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected final String doFormat(CoreTypeFormatFlavor pFormatFlavor) {
		// Final; number types change formatting only through getFormat().
		return getFormat(pFormatFlavor).format(getNumber());
	}

	/**
	 * @see net.brirodor.core.CoreTypeValue#doParse(java.lang.String, net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected final void doParse(String pToParse,CoreTypeFormatFlavor pFormatFlavor)
	throws ConstraintViolationException {
		try {
			NumberFormat format;
			ParsePosition position;
			Number parseResult;
			
			format = getFormat(pFormatFlavor);
			// Parsing with a position does not throw on bad input; failures are read back from the
			// position below.
			position = new ParsePosition(0);
			
			parseResult = format.parse(pToParse,position);
			
			// Set when no number could be read at all.
			if (position.getErrorIndex() != -1) {
				throw new ParseException("invalid number: '" + pToParse + "'", position.getErrorIndex());
			}
			
			// Rejects trailing text: "12a" parses 12 and stops at index 2 of 3, so the whole input
			// fails.
			if (position.getIndex() < pToParse.length()) {
				throw new ParseException("invalid number: '" + pToParse + "'", position.getIndex());
			}
			
			// The range check in createNumber runs only after the entire text was read as a
			// number.
			setNumber(this.createNumber(parseResult));
		} catch(ParseException e) {
			// Both parse failures are reported with the subclass's parse message key and the raw
			// input.
			throw new ConstraintViolationException(getClass(),getParseErrorMessageKey(),pToParse,true);
		}
	}	

	/**
	 * Returns the number format to use for formatting and parsing.
	 *
	 * @param pFormatFlavor
	 * 		The format flavor.
	 * @return
	 * 		The parsing format.
	 */
	protected abstract NumberFormat getFormat(CoreTypeFormatFlavor pFormatFlavor);
	
	/**
	 * Returns the message key to report if the input can not be parsed.
	 */
	protected abstract String getParseErrorMessageKey();
	
	/**
	 * Converts the parsed number into the number type of this value, checking its range.
	 */
	protected abstract Number createNumber(Number pParsedValue)
	throws ConstraintViolationException;
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#doTransformValueForTesting()
	 */
	protected void doTransformValueForTesting() {
		try {
			// Adds 1 in byte arithmetic on the low byte, so 5 becomes 6, 127 wraps to -128 and 300
			// (low byte 44) becomes 45. The result always fits a byte, so createNumber is not
			// expected to reject it.
			setNumber(this.createNumber(Byte.valueOf((byte) (getNumber().byteValue() + 1))));
		} catch(ConstraintViolationException e) {
			// Reaching this means createNumber rejected a byte-sized value.
			throw new Error("can not set a byte value ???? -> " + e, e);
		}
	}
}
