/*
 * Holds a Float. Text is parsed through the inherited decimal format, and createNumber then checks
 * the magnitude of the parsed value. Values a float cannot represent are rejected rather than
 * silently becoming zero or infinity. Getters and setters share the inherited value-object slot,
 * and a new value starts at 0.0F.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueFloat extends CoreTypeValueDecimal {

	public static final String PARSE_ERROR_MESSAGE = "float_invalid";

	public static final String TOO_SMALL_ERROR_MESSAGE = "float_too_small";
	public static final String TOO_LARGE_ERROR_MESSAGE = "float_too_large";

	private static final long serialVersionUID = 5472627728935249697L;

	public CoreTypeValueFloat() {
		super();
	}

	public CoreTypeValueFloat(Float initialValue) {
		super();

		setFloat(initialValue);
	}

	public CoreTypeValueFloat(float initialValue) {
		super();

		setfloat(initialValue);
	}

	public CoreTypeValueFloat(CoreTypeValueFloat duplicate) {
		super(duplicate);
	}

	public CoreTypeValueFloat duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueFloat(this));
	}

	public Class getValueClass() {
		return Float.class;
	}

	public Float getValue() {
		return getFloat();
	}

	public void setValue(Float value) {
		setFloat(value);
	}

	public Float getFloat() {
		return (Float)getValueObject();
	}

	public void setFloat(Float value) {
		setValueObject(value);
	}

	public float getfloat() {
		return getFloat().floatValue();
	}

	/**
	 * When isReset() reports true this returns 0.0F without reading the stored object.
	 */
	public float getfloatSafe() {
		return isReset() ? 0.0F : getFloat().floatValue();
	}

	public void setfloat(float value) {
		setFloat(value);
	}

	protected Object createNewValueObject() {
		return Float.valueOf(0.0F);
	}

	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}

	protected Number createNumber(Number parsedNumber) throws ConstraintViolationException {
		// Taking the absolute value lets a single pair of checks cover both positive and negative
		// inputs.
		double doubleValue = Math.abs(parsedNumber.doubleValue());

		// non-zero values below the smallest float magnitude would round to zero
		if (doubleValue >= Double.MIN_VALUE && doubleValue < Float.MIN_VALUE) {
			// Exact zero passes because it is below Double.MIN_VALUE. A parsed 1e-50 falls inside
			// the band and is reported with Float.MIN_VALUE as the limit.
			throw new ConstraintViolationException(getClass(), TOO_SMALL_ERROR_MESSAGE, parsedNumber, true, Float.valueOf(Float.MIN_VALUE), true);
		}
		if (doubleValue > Float.MAX_VALUE) {
			// For example, 1e39 exceeds Float.MAX_VALUE (about 3.4e38) and is rejected instead of
			// becoming infinity.
			throw new ConstraintViolationException(getClass(), TOO_LARGE_ERROR_MESSAGE, parsedNumber, true, Float.valueOf(Float.MAX_VALUE), true);
		}

		// With the range checks passed, floatValue rounds to the nearest float. Precision can
		// still be lost, but the value stays in range.
		return parsedNumber.floatValue();
	}
}
