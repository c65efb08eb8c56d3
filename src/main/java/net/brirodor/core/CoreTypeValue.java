package net.brirodor.core;

import java.io.Serializable;
import java.util.Locale;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Resettable;

/**
 * Common base class for a type an Core type value object.
 * <p>
 * Instances of this class and derivations represent an actual data object.
 * Instances can be used to check against the range of a specified data type
 * (using a {@link CoreTypeSpec}), format themselves into a human
 * readable string representation or parse themselves from a string that was
 * partially or completely entered by a human.
 * </p>
 *
 */
public abstract class CoreTypeValue

implements Assignable<CoreTypeValue>,
Comparable<CoreTypeValue>,
Duplicatable<CoreTypeValue>,
Resettable,
Serializable {
    // attributes---------------------------------------------------------------

    private static final long serialVersionUID = -7909200444829653357L;

    /**
     * Null means the value is reset. A non-null object set through setValueObject is always an
     * instance of getValueClass().
     */
    private Object mValue;

    // contruction/destruction--------------------------------------------------

    /**
     * Standard-constructor for an object of this class.
     */
    CoreTypeValue() {
    }

    /**
     * Duplicate-constructor for an object of this class.
     *
     * @param pOriginal the object to create this new object from.
     */
    CoreTypeValue(final CoreTypeValue pOriginal) {
        super();
        // Copies the wrapped object through DuplicateTool rather than sharing the reference.
        copyFrom(pOriginal);
    }

    // assignment comparison and duplication------------------------------------

    public abstract CoreTypeValue duplicate();

    public final void assign(final CoreTypeValue pOtherObj) {
        // Requires the exact same class. A null argument fails here with a NullPointerException.
        if (this.getClass() != pOtherObj.getClass()) {
            throw new ClassCastException("cannot assign "
                    + pOtherObj.getClass() + " to " + this.getClass());
        }
        if (pOtherObj != this) {
            doAssign(pOtherObj);
        }
    }

    protected void doAssign(final Object pOtherObj) {
        copyFrom((CoreTypeValue) pOtherObj);
    }

    // implementation of interface Resettable-----------------------------------

    public final void reset() {
        // Passing null skips both the class check and validateValue.
        setValueObject(null);
    }

    public final boolean isReset() {
        return (mValue == null);
    }

    // public members-----------------------------------------------------------

    /**
     * <p>
     * Returns the Class of the value that is represented by this class.
     * This allows access to {@link java.lang.Class#isInstance}
     * for inspecting a object without retrieving (and possibly wrapping) it.
     * </p>
     * <p>
     * For example,
     * <code>CoreTypeValue.getValueClass().isInstance(value)</code>
     * can be used to check if a {@link java.lang.Object} is instance of the
     * value that is represented by a <code>CoreTypeValue</code>
     * subclass.
     * </p>
     *
     * @return class that represents the stored value class
     */
    public abstract Class getValueClass();

    /**
     * <p>
     * Indicates whether this instance represents a primitive value.
     * </p>
     * <p>
     * This method most likely is overridden and its result depends on the
     * <code>CoreTypeValue</code> subclass. By default this method
     * returns <code>true</code>. Especially
     * {@link CoreTypeValueMap} should be distinguished and indicate
     * false to meet its semantics of aggregating other CoreTypeValue
     * as items.
     * </p>
     *
     * @return true if this is a primitive value (the default), false if
     *         this is not the case (c.g. a <code>CoreTypeValueMap</code>).
     */
    public boolean isPrimitive() {
        return true;
    }

    public final boolean isComplex() {
        return !isPrimitive();
    }

    public final Object getValueObject() {
        if (mValue != null) {
            // validateValue runs on every read as well as on every write, so subclasses can
            // normalize the stored object before it is handed out.
            validateValue(mValue);
        }
        return mValue;
    }

    public final Object getInitializedValueObject() {
        if (mValue == null) {
            // Creates the value on demand. Afterwards isReset() is false.
            initValueObject();
        }
        return getValueObject();
    }

    public final void setValueObject(final Object pValue) {
        // Null is always accepted. Any other object must be an instance of getValueClass(), or
        // nothing is stored.
        if ((pValue != null) && !getValueClass().isInstance(pValue)) {
            throw new ClassCastException("invalid class for assignment: "
                    + "expected " + getValueClass().getName() + " but got "
                    + pValue.getClass().getName() + " instead.");
        } else {
            mValue = pValue;
            if (mValue != null) {
                // Validation runs after the assignment, so if validateValue throws, the new object
                // is already stored.
                validateValue(mValue);
            }
        }
    }

    public final String format() {
        return format(new CoreTypeFormatFlavor());
    }

    public final String formatXML() {
        return format(new CoreTypeFormatFlavorXML());
    }

    public final String formatLocale() {
        return format(new CoreTypeFormatFlavorLocale());
    }

    public final String formatLocale(final Locale pLocale) {
        return format(new CoreTypeFormatFlavorLocale(pLocale));
    }

    public final String format(final CoreTypeFormatFlavor pFlavor) {
        ArgumentTool.nonNullArgument(pFlavor, "pFlavor");
        // A reset value formats as null without calling doFormat.
        return (mValue == null) ? null : doFormat(pFlavor);
    }

    public final Object parse(final String pFormatted)
            throws ConstraintViolationException {
        return parse(pFormatted, new CoreTypeFormatFlavor());
    }

    public final Object parseXML(final String pFormatted)
            throws ConstraintViolationException {
        return parse(pFormatted, new CoreTypeFormatFlavorXML());
    }

    public final Object parseLocale(final String pFormatted)
            throws ConstraintViolationException {
        return parse(pFormatted, new CoreTypeFormatFlavorLocale());
    }

    public final Object parseLocale(final String pFormatted, final Locale pLocale)
            throws ConstraintViolationException {
        return parse(pFormatted, new CoreTypeFormatFlavorLocale(pLocale));
    }

    public final Object parse(final String pFormatted,
                              final CoreTypeFormatFlavor pFlavor)
            throws ConstraintViolationException, UnsupportedOperationException {
        ArgumentTool.nonNullArgument(pFlavor, "pFlavor");
        // A null string resets the value. An empty string also resets it, unless the subclass
        // declares that it can parse empty input.
        if ((pFormatted != null)
                && ((pFormatted.length() > 0) || parseEmptyStringPossible())) {
            doParse(pFormatted, pFlavor);
        } else {
            reset();
        }
        // Returns the stored object after parsing or reset; this is null when the value was reset.
        return mValue;
    }

    // overridings/implementations of superclass Object-------------------------

    public final boolean equals(final Object pOtherObj) {
        if (pOtherObj == this) {
            return true;
        } else if (pOtherObj == null) {
            return false;
        } else if (this.getClass() != pOtherObj.getClass()) {
            return false;
        } else {
            return isEqual(pOtherObj);
        }
    }

    protected boolean isEqual(final Object pOtherObj) {
        final CoreTypeValue obj = (CoreTypeValue) pOtherObj;

        // Values of the same class are equal when their wrapped objects are equal, including when
        // both are null.
        return EqualTool.equals(mValue, obj.mValue);
    }

    public final int compareTo(final CoreTypeValue pOtherObj) {
        if (this == pOtherObj) {
            return 0;
        } else if (pOtherObj == null) {
            return +1;
        } else if (getClass() != pOtherObj.getClass()) {
            return getClass().getName().compareTo(
                    pOtherObj.getClass().getName());
        } else {
            return compareMembers(pOtherObj);
        }
    }

    protected int compareMembers(final Object pOtherObj) {
        int iResult;
        final CoreTypeValue obj = (CoreTypeValue) pOtherObj;

        iResult = CompareTool.compare(mValue, obj.mValue);
        if (iResult != 0) {
            return iResult;
        }

        return iResult;
    }

    public final int hashCode() {
        int iHashCode;

        iHashCode = this.getClass().hashCode();
        iHashCode = HashTool.combine(iHashCode, computeHashCode());

        return iHashCode;
    }

    protected int computeHashCode() {
        return HashTool.compute(mValue);
    }

    public String toString() {
        // A reset value is shown as the text "null".
        return "" + mValue;
    }

    // abstract members---------------------------------------------------------

    /**
     * Creates a new instance of the non-null value object that is wrapped by this.
     *
     * @return the value object
     */
    protected abstract Object createNewValueObject();

    // template and hook methods------------------------------------------------

    protected void validateValue(final Object pValue) {
    }

    protected String doFormat(final CoreTypeFormatFlavor pFlavor) {
        throw new UnsupportedOperationException();
    }

    protected boolean parseEmptyStringPossible() {
        return false;
    }

    protected void doParse(final String pFormatted,
                           final CoreTypeFormatFlavor pFlavor)
            throws ConstraintViolationException {
        throw new UnsupportedOperationException();
    }

    // support/helper methods---------------------------------------------------

    public final void initValueObject() {
        // createNewValueObject must return an instance of getValueClass(), or setValueObject
        // throws ClassCastException.
        setValueObject(createNewValueObject());
    }

    // For testing purposes
    public final void makeTestingTransformation() {
        if (mValue == null) {
            // Initializes first so the subclass hook never sees a null value.
            initValueObject();
        }
        doTransformValueForTesting();
    }

    protected void doTransformValueForTesting() {
    }

    // private------------------------------------------------------------------

    private void copyFrom(final CoreTypeValue pOriginal) {
        mValue = DuplicateTool.duplicate(pOriginal.mValue);
    }
}
