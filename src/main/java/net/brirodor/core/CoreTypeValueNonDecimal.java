package net.brirodor.core;

import java.text.NumberFormat;

/**
 * Base class for all non decimal types.
 *
 */
public abstract class CoreTypeValueNonDecimal
	extends CoreTypeValueNumber {
	
		// fields --------------------------------------------------------------
	
	private static final long serialVersionUID = -6477882577150274970L;
	
		// creation ------------------------------------------------------------
	
	/**
	 * The creator.
	 */
	protected CoreTypeValueNonDecimal() {
	}
	
	/**
	 * Creator giving a new number object as value.
	 *
	 * @param pNewValue
	 *		The new number.
	 */
	protected CoreTypeValueNonDecimal(Number pNewValue) {
		super(pNewValue);
	}
	
	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	protected CoreTypeValueNonDecimal(CoreTypeValueNonDecimal pToCopy) {
		super(pToCopy);
	}
	
		// duplicate -----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public abstract CoreTypeValueNonDecimal duplicate();

	// formatting ----------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValueNumber#getFormat(net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected final NumberFormat getFormat(CoreTypeFormatFlavor pFormatFlavor) {
		// Final, so every non-decimal type formats and parses with the flavor's non-decimal
		// format; subclasses differ only in range and message keys.
		return pFormatFlavor.getNonDecimalFormat();
	}
}
