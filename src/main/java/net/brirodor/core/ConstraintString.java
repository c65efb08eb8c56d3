package net.brirodor.core;

/**
 * pratical base class for all constraints talking a value of type String.
 */
public abstract class ConstraintString extends ConstraintWithValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -5669247309869332283L;

  /** constructs an unnamed initialized ConstraintString. */
  ConstraintString()
  {
    setRequiredValueClass(CoreTypeValueString.class);
  }

  /**
   * constructs an unnamed ConstraintString with the value set from
   * <code>pValue</code>.
   */
  ConstraintString(final CoreTypeValue pValue)
  {
    super(pValue);
    setRequiredValueClass(CoreTypeValueString.class);
  }

  /**
   * constructs an named ConstraintString with the value set from
   * <code>pValue</code>.
   */
  protected ConstraintString(final String pName, final CoreTypeValue pValue)
  {
    super(pName, pValue);
    setRequiredValueClass(CoreTypeValueString.class);
  }

  /**
   * constructs an named ConstraintString with the value set from
   * <code>pValue</code>.
   */
  protected ConstraintString(final String[] pNames, final CoreTypeValue pValue)
  {
    super(pNames, pValue);
    setRequiredValueClass(CoreTypeValueString.class);
  }

  /** constructs an ConstraintString as a shallow copy of pValue. */
  protected ConstraintString(final ConstraintString pValue)
  {
    super(pValue);
  }

  /**
   * casts pValue to StringValue.<br>
   * <strong>Important Note:</strong>pValue must be verified to be != null and
   * that no ClassCastException may occur.
   */
  protected final CoreTypeValueString getValueString(final CoreTypeValue pValue)
  {
    return (CoreTypeValueString)pValue;
  }

  public abstract ConstraintString duplicate();
}
