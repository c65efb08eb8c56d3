package net.brirodor.core;

import net.brirodor.util.Binary;
import net.brirodor.util.DuplicateTool;

/**
 * Class for a value of an Core type that represents a binary value.
 *
 */
public final class CoreTypeValueBinary

        extends CoreTypeValue {
    // constants----------------------------------------------------------------

    public static final String PARSE_ERROR_MESSAGE = "binary_invalid";

    // attributes---------------------------------------------------------------

    private static final long serialVersionUID = -2847266579547332866L;

    // contruction/destruction--------------------------------------------------

    /**
     * Empty constructor instances of this class.
     */
    public CoreTypeValueBinary() {
        super();
    }

    /**
     * Constructor for instances of this class.
     *
     * @param pValue the value to be encapsulated
     */
    public CoreTypeValueBinary(final Binary pValue) {
        setBinary(pValue);
    }

    /**
     * Constructor for instances of this class.
     *
     * @param pValue the value to be encapsulated
     */
    public CoreTypeValueBinary(final byte[] pValue) {
        // Wraps the array in a new Binary. If its bytes are null, validateValue replaces them with
        // an empty array.
        setBytes(pValue);
    }

    /**
     * Duplication constructor for instances of this class.
     *
     * @param pOriginal the instance to be duplicated
     */
    public CoreTypeValueBinary(final CoreTypeValueBinary pOriginal) {
        super(pOriginal);
    }

    // assignment and duplication-----------------------------------------------

    public CoreTypeValueBinary duplicate() {
        return DuplicateTool.checkDuplicated(this,
                new CoreTypeValueBinary(this));
    }

    // public members-----------------------------------------------------------

    public Class getValueClass() {
        return Binary.class;
    }

    public Binary getValue() {
        return getBinary();
    }

    public void setValue(Binary pValue) {
        setBinary(pValue);
    }

    public Binary getBinary() {
        return (Binary) getValueObject();
    }

    public void setBinary(final Binary pValue) {
        setValueObject(pValue);
    }

    public byte[] getBytes() {
        // Throws NullPointerException on a reset value. getBytesSafe returns null instead.
        return getBinary().getBytes();
    }

    public byte[] getBytesSafe() {
        return isReset() ? null : getBinary().getBytes();
    }

    public void setBytes(final byte[] pValue) {
        setBinary(new Binary(pValue));
    }

    // overriding/implementation of superclass template/hook methods------------

    protected Object createNewValueObject() {
        return new Binary();
    }

    protected void validateValue(final Object pValue) {
        Binary binary = (Binary) pValue;
        // Normalizes null bytes to a zero-length array, so callers reading through getBinary never
        // see null bytes.
        if (binary.getBytes() == null) {
            binary.setBytes(new byte[0]);
        }
    }

    protected void doTransformValueForTesting() {
        Binary value = getBinary();
        if (value.getSize() == 0) {
            // Empty data is replaced by a fixed Base64 text, so the test transformation always
            // changes the value.
            value.setBytesBase64("aGVsbG8gd29ybGQK");
        } else {
            // Otherwise the bytes are rotated left by one, for example [1, 2, 3] becomes [2, 3,
            // 1]. A single byte stays unchanged.
            byte[] bytes = value.getBytes();
            byte first = bytes[0];
            for (int i = 1; i < bytes.length; i++) {
                bytes[i - 1] = bytes[i];
            }
            bytes[bytes.length - 1] = first;
        }
    }

    protected String doFormat(final CoreTypeFormatFlavor pFlavor) {
        return pFlavor.getBinaryFormat().format(getBinary());
    }

    protected boolean parseEmptyStringPossible() {
        // An empty string is passed to the binary format instead of resetting the value.
        return true;
    }

    protected void doParse(final String pFormatted,
                           final CoreTypeFormatFlavor pFlavor)
            throws ConstraintViolationException {
        try {
            // If parse throws, setBinary is never reached, so the previous value is kept.
            setBinary(pFlavor.getBinaryFormat().parse(pFormatted));
        } catch (IllegalArgumentException ex) {
            // A format error is reported as a constraint violation carrying the rejected text.
            throw new ConstraintViolationException(getClass(),
                    PARSE_ERROR_MESSAGE, pFormatted, true);
        }
    }

}
