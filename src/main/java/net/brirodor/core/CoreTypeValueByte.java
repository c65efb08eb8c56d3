/*
 * Holds a Byte value. Its text form is parsed by the inherited non-decimal number handling and
 * then narrowed here by createNumber, which rejects values outside the byte range. Getters and
 * setters route through the shared value-object slot, and a new value starts at 0.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueByte extends CoreTypeValueNonDecimal {

	public static final String PARSE_ERROR_MESSAGE = "byte_invalid";

	public static final String TOO_SMALL_ERROR_MESSAGE = "byte_too_small";
	public static final String TOO_LARGE_ERROR_MESSAGE = "byte_too_large";

	private static final long serialVersionUID = 1540744475850302499L;

	public CoreTypeValueByte() {
		super();
	}

	public CoreTypeValueByte(Byte initialValue) {
		super();

		setByte(initialValue);
	}

	public CoreTypeValueByte(byte initialValue) {
		super();

		setbyte(initialValue);
	}

	public CoreTypeValueByte(CoreTypeValueByte duplicate) {
		super(duplicate);
	}

	public CoreTypeValueByte duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueByte(this));
	}

	public Class getValueClass() {
		return Byte.class;
	}

	public Byte getValue() {
		return getByte();
	}

	public void setValue(Byte value) {
		setByte(value);
	}

	public Byte getByte() {
		return (Byte)getValueObject();
	}

	public void setByte(Byte value) {
		setValueObject(value);
	}

	public byte getbyte() {
		return getByte().byteValue();
	}

	/**
	 * When isReset() reports true this returns 0 without reading the stored object.
	 */
	public byte getbyteSafe() {
		return isReset() ? (byte)0 : getByte().byteValue();
	}

	/**
	 * The primitive is autoboxed to Byte before it is stored.
	 */
	public void setbyte(byte value) {
		setByte(value);
	}

	protected Object createNewValueObject() {
		return Byte.valueOf((byte)0);
	}

	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}

	/**
	 * The range is checked on the long value before narrowing. For example, 200 raises the
	 * too-large error with limit 127 rather than wrapping to -56 through byteValue, and -129
	 * raises the too-small error with limit -128.
	 */
	protected Number createNumber(Number parsedNumber) throws ConstraintViolationException {
		if (parsedNumber.longValue() < Byte.MIN_VALUE) {
			throw new ConstraintViolationException(getClass(), TOO_SMALL_ERROR_MESSAGE, parsedNumber, true, Byte.valueOf(Byte.MIN_VALUE), true);
		}
		if (parsedNumber.longValue() > Byte.MAX_VALUE) {
			throw new ConstraintViolationException(getClass(), TOO_LARGE_ERROR_MESSAGE, parsedNumber, true, Byte.valueOf(Byte.MAX_VALUE), true);
		}

		// Both bounds have already passed, so byteValue cannot wrap here.
		return parsedNumber.byteValue();
	}
}
