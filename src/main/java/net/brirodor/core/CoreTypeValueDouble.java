/*
 * Holds a Double, with text handled through the decimal format inherited from CoreTypeValueDecimal
 * and the parsed Number converted by createNumber. Typed getters and setters share the inherited
 * value-object slot, a new value starts at 0.0, and getdoubleSafe yields 0.0 when the value is
 * reset.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueDouble extends CoreTypeValueDecimal {

	public static final String PARSE_ERROR_MESSAGE = "double_invalid";

	private static final long serialVersionUID = 1084176575053848501L;

	public CoreTypeValueDouble() {
		super();
	}

	public CoreTypeValueDouble(Double initialValue) {
		super();

		setDouble(initialValue);
	}

	public CoreTypeValueDouble(double initialValue) {
		super();

		setdouble(initialValue);
	}

	public CoreTypeValueDouble(CoreTypeValueDouble duplicate) {
		super(duplicate);
	}

	public CoreTypeValueDouble duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueDouble(this));
	}

	public Class getValueClass() {
		return Double.class;
	}

	public Double getValue() {
		return getDouble();
	}

	public void setValue(Double value) {
		setDouble(value);
	}

	public Double getDouble() {
		return (Double)getValueObject();
	}

	public void setDouble(Double value) {
		setValueObject(value);
	}

	public double getdouble() {
		return getDouble().doubleValue();
	}

	/**
	 * When isReset() reports true this returns 0.0 without reading the stored object.
	 */
	public double getdoubleSafe() {
		return isReset() ? 0.0 : getDouble().doubleValue();
	}

	public void setdouble(double value) {
		setDouble(value);
	}

	protected Object createNewValueObject() {
		return Double.valueOf(0.0);
	}

	protected String getParseErrorMessageKey() {
		return PARSE_ERROR_MESSAGE;
	}

	/**
	 * Converts with doubleValue and, unlike the float and integer variants, applies no range
	 * check.
	 */
	protected Number createNumber(Number parsedNumber) {
		return parsedNumber.doubleValue();
	}
}
