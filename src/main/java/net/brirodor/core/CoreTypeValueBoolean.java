/*
 * Wraps a Boolean as a typed core value. All typed getters and setters go through getBoolean and
 * setBoolean into the inherited value-object slot, and text conversion uses the boolean format
 * supplied by a CoreTypeFormatFlavor. A fresh value starts as FALSE, and a parse failure becomes a
 * ConstraintViolationException keyed by PARSE_ERROR_MESSAGE.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueBoolean extends CoreTypeValue {

	public static final String PARSE_ERROR_MESSAGE = "boolean_invalid";

	private static final long serialVersionUID = -6233782590727534376L;

	public CoreTypeValueBoolean() {
		super();
	}

	public CoreTypeValueBoolean(Boolean initialValue) {
		super();

		setBoolean(initialValue);
	}

	public CoreTypeValueBoolean(boolean initialValue) {
		super();

		setboolean(initialValue);
	}

	public CoreTypeValueBoolean(CoreTypeValueBoolean duplicate) {
		super(duplicate);
	}

	public CoreTypeValueBoolean duplicate() {
		return DuplicateTool.checkDuplicated(this, new CoreTypeValueBoolean(this));
	}

	public Class getValueClass() {
		return Boolean.class;
	}

	public Boolean getValue() {
		return getBoolean();
	}

	public void setValue(Boolean value) {
		setBoolean(value);
	}

	public Boolean getBoolean() {
		return (Boolean)getValueObject();
	}

	public void setBoolean(Boolean value) {
		setValueObject(value);
	}

	/**
	 * Unboxes the stored Boolean directly and, unlike getbooleanSafe, does not consult isReset()
	 * first.
	 */
	public boolean getboolean() {
		return getBoolean().booleanValue();
	}

	/**
	 * When isReset() reports true this returns false without reading the stored object.
	 */
	public boolean getbooleanSafe() {
		return isReset() ? false : getBoolean().booleanValue();
	}

	/**
	 * Stores the shared Boolean.TRUE or Boolean.FALSE constant rather than a new instance.
	 */
	public void setboolean(boolean value) {
		setBoolean(value ? Boolean.TRUE : Boolean.FALSE);
	}

	protected Object createNewValueObject() {
		return Boolean.FALSE;
	}

	/**
	 * Inverts the current value, so a stored true becomes false and a stored false becomes true.
	 */
	protected void doTransformValueForTesting() {
		setboolean(!getboolean());
	}

	@Override
	protected final String doFormat(CoreTypeFormatFlavor typeFormatFlavor) {
		return typeFormatFlavor.getBooleanFormat().format(getBoolean());
	}

	@Override
	protected final void doParse(String text, CoreTypeFormatFlavor typeFormatFlavor) throws ConstraintViolationException {
		// An IllegalArgumentException from the format's parse is turned into a
		// ConstraintViolationException that carries the rejected text.
		try {
			setBoolean(typeFormatFlavor.getBooleanFormat().parse(text));
		} catch (IllegalArgumentException e) {
			throw new ConstraintViolationException(getClass(), PARSE_ERROR_MESSAGE, text, true);
		}
	}
}
