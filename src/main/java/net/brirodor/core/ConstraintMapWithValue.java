package net.brirodor.core;

/**
 * pratical base class for all constraints talking a value of type Map.
 * @generated
 */
public abstract class ConstraintMapWithValue extends ConstraintWithValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -5134515878021284839L;

  /**
   * Constructs a new <code>ConstraintMapWithValue</code> object without a
   * name or value.
   * @generated
   */
  ConstraintMapWithValue()
  {
    setRequiredValueClass(CoreTypeValueMap.class);
  }

  /**
   * Constructs a new <code>ConstraintMapWithValue</code> object without a
   * name but with the passed initial value.
   * @param pValue a {@link CoreTypeValueMap} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValueMap}.
   * @generated
   */
  ConstraintMapWithValue(final CoreTypeValue pValue)
  {
    super(pValue);
    setRequiredValueClass(CoreTypeValueMap.class);
  }

  /**
   * Constructs a new <code>ConstraintMapWithValue</code> object with the
   * passed name and the passed initial value.
   * @param pName a String defining the name of the constraint.
   * @param pValue a {@link CoreTypeValueMap} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValueMap}.
   * @generated
   */
  protected ConstraintMapWithValue(final String pName, final CoreTypeValue pValue)
  {
    super(pName, pValue);
    setRequiredValueClass(CoreTypeValueMap.class);
  }

  /**
   * Constructs a new <code>ConstraintMapWithValue</code> object with the
   * passed names and the passed initial value.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pValue a {@link CoreTypeValueMap} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValueMap}.
   * @generated
   */
  protected ConstraintMapWithValue(final String[] pNames, final CoreTypeValue pValue)
  {
    super(pNames, pValue);
    setRequiredValueClass(CoreTypeValueMap.class);
  }

  /**
   * Constructs a new <code>ConstraintMapWithValue</code> object as a shallow
   * copy of the passed object.
   * @param pValue the <code>ConstraintMapWithValue</code> object to duplicate.
   * @see Constraint#Constraint(Constraint)
   * @generated
   */
  protected ConstraintMapWithValue(final ConstraintMapWithValue pValue)
  {
    super(pValue);
  }

  /**
   * Casts the passed value to {@link CoreTypeValueMap}.<br>
   * <strong>Important Note:</strong> The passed value must be check to
   * be not <code>null</code> and to support a cast to
   * {@link CoreTypeValueMap} before calling this method.
   * @param pValue the value for which the cast is demanded, nust not be
   *          <code>null</code> and be an instance of class
   *          {@link CoreTypeValueMap}.
   * @return the cast value represented as an {@link CoreTypeValueMap} object.
   * @generated
   */
  protected final CoreTypeValueMap getValueMap(final CoreTypeValue pValue)
  {
    return (CoreTypeValueMap)pValue;
  }

  /** @see Constraint#duplicate() */
  public abstract ConstraintMapWithValue duplicate();
}
