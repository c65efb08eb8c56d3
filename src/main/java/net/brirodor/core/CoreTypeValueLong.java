/*
 * Holds a long integer as a Long value object, with boxed and primitive getters and setters that
 * all go through getValueObject and setValueObject. It implements the CoreTypeValueNonDecimal
 * hooks: new value objects start at 0L, parsed numbers are narrowed to long, and parse failures
 * use the "long_invalid" message key.
 */
package net.brirodor.core;

import net.brirodor.util.DuplicateTool;

public final class CoreTypeValueLong extends CoreTypeValueNonDecimal {

    public static final String PARSE_ERROR_MESSAGE = "long_invalid";

    private static final long serialVersionUID = -6152085113853259604L;

    public CoreTypeValueLong() {
    }

    public CoreTypeValueLong(Long pInitialValue) {
        setLong(pInitialValue);
    }

    public CoreTypeValueLong(long pInitialValue) {
        setlong(pInitialValue);
    }

    public CoreTypeValueLong(CoreTypeValueLong pOrig) {
        super(pOrig);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public CoreTypeValueLong duplicate() {
        return DuplicateTool.checkDuplicated(this, new CoreTypeValueLong(this));
    }

    /**
     * {@inheritDoc}
     * 
     * @see CoreTypeValue#getValueClass()
     */
    @Override
    public Class getValueClass() {
        return Long.class;
    }

    /**
     * The same value as getLong, typed as Long.
     */
    public Long getValue() {
        return getLong();
    }

    public void setValue(Long pNewValue) {
        setLong(pNewValue);
    }

    public Long getLong() {
        return (Long) getValueObject();
    }

    public void setLong(Long pNewValue) {
        setValueObject(pNewValue);
    }

    /**
     * Unboxes getLong, so a null value object throws NullPointerException; getlongSafe is the
     * variant that returns 0 when reset.
     */
    public long getlong() {
        return getLong();
    }

    public long getlongSafe() {
        // A reset value reads as 0 instead of being unboxed.
        return isReset() ? 0 : getLong();
    }

    public void setlong(long pNewValue) {
        setLong(pNewValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object createNewValueObject() {
        return 0L;
    }

    /**
     * {@inheritDoc}
     * 
     * @see CoreTypeValueNonDecimal#createNumber(Number)
     */
    @Override
    protected Number createNumber(Number pParsedNumber) {
        // Uses Number.longValue, which drops any fractional part, for example a parsed Double 3.9
        // gives 3.
        return pParsedNumber.longValue();
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.brirodor.core.CoreTypeValueNonDecimal#getParseErrorMessageKey()
     */
    @Override
    protected String getParseErrorMessageKey() {
        return PARSE_ERROR_MESSAGE;
    }

}
