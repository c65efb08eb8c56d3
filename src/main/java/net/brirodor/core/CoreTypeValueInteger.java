/*
 * Holds an Integer. Text is parsed through the inherited non-decimal number handling, and
 * createNumber narrows the parsed Number only after explicit bounds checks. Getters and setters
 * share the inherited value-object slot, and a new value starts at 0.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueInteger extends CoreTypeValueNonDecimal {

	public static final String PARSE_ERROR_MESSAGE = "integer_invalid";

	public static final String TOO_SMALL_ERROR_MESSAGE = "integer_too_small";
	public static final String TOO_LARGE_ERROR_MESSAGE = "integer_too_large";

	private static final long serialVersionUID = 5155580462160765787L;

	public CoreTypeValueInteger() {
		super();
	}

	public CoreTypeValueInteger(Integer initialValue) {
		super();

		setInteger(initialValue);
	}

	public CoreTypeValueInteger(int initialValue) {
		super();

		setint(initialValue);
	}

	public CoreTypeValueInteger(CoreTypeValueInteger duplicate) {
		super(duplicate);
	}

	public CoreTypeValueInteger duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueInteger(this));
	}

	public Class getValueClass() {
		return Integer.class;
	}

	public Integer getValue() {
		return getInteger();
	}

	public void setValue(Integer value) {
		setInteger(value);
	}

	public Integer getInteger() {
		return (Integer)getValueObject();
	}

	public void setInteger(Integer value) {
		setValueObject(value);
	}

	public int getint() {
		return getInteger().intValue();
	}

	/**
	 * When isReset() reports true this returns 0 without reading the stored object.
	 */
	public int getintSafe() {
		return isReset() ? 0 : getInteger().intValue();
	}

	/**
	 * The primitive is autoboxed to Integer before it is stored.
	 */
	public void setint(int value) {
		setInteger(value);
	}

	protected Object createNewValueObject() {
		return Integer.valueOf(0);
	}

	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}

	/**
	 * Compares as long before narrowing. For example, 3000000000 exceeds Integer.MAX_VALUE and
	 * raises the too-large error with that limit, where intValue alone would wrap it to
	 * -1294967296.
	 */
	protected Number createNumber(Number parsedNumber) throws ConstraintViolationException {
		if (parsedNumber.longValue() < Integer.MIN_VALUE) {
			throw new ConstraintViolationException(getClass(), TOO_SMALL_ERROR_MESSAGE, parsedNumber, true, Integer.valueOf(Integer.MIN_VALUE), true);
		}
		if (parsedNumber.longValue() > Integer.MAX_VALUE) {
			throw new ConstraintViolationException(getClass(), TOO_LARGE_ERROR_MESSAGE, parsedNumber, true, Integer.valueOf(Integer.MAX_VALUE), true);
		}

		// Both bounds have already passed, so intValue returns the same number.
		return parsedNumber.intValue();
	}
}
