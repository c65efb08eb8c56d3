package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Abstract class for all Constraints hat need to store a value for
 * comparison. This class implements the value storage and works as a mix-in
 * for all constraits that need a value.
 * @generated
 */
public abstract class ConstraintWithValue extends Constraint
{
  /**
   * @generated
   */
  private static final long serialVersionUID = 2246211430507144054L;

  protected void doAssign(final Object pValue)
  {
    super.doAssign(pValue);
    copyValueFrom((ConstraintWithValue)pValue);
  }

  protected int compareMembers(final Object pValue)
  {
    int lnResult;

    if((lnResult = super.compareMembers(pValue)) != 0)
      return lnResult;

    final ConstraintWithValue lOther = (ConstraintWithValue)pValue;
    if((lnResult = CompareTool.compare(mValue, lOther.mValue)) != 0)
      return lnResult;

    return lnResult;
  }

  protected boolean isEqual(final Object pValue)
  {
    final ConstraintWithValue lOther = (ConstraintWithValue)pValue;
    return super.isEqual(pValue) && EqualTool.equals(mValue, lOther.mValue);
  }

  protected int computeHashCode()
  {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(mValue));
  }

  /** @see java.lang.Object#toString() */
  public String toString()
  {
    return super.toString() + "=" + mValue;
  }

  /**
   * Returns the constraints's stored reference value as a {@link CoreTypeValue}
   * object.
   * @return the value for which the constraint checks all beans. Returns
   *         never null because a missing value is created from the value
   *         type associated with the contraint.
   * @generated
   */
  public final CoreTypeValue getValue()
  {
    if(mValue == null)
      mValue = CoreTypeRegistry.getInstance().createType(getRequiredValueClass());

    return mValue;
  }

  /**
   * the reference value of the constraint.
   * @generated
   */
  private CoreTypeValue mValue = null;

  /**
   * Sets the value.
   * @generated
   */
  final void setValue(final CoreTypeValue pValue)
  {
    mValue = ArgumentTool.nonNullArgument(pValue, "pValue").duplicate();
  }

  /**
   * Constructs a new <code>ConstraintWithValue</code> object without a name
   * or value.
   * @generated
   */
  ConstraintWithValue()
  {
    super();
  }

  /**
   * Constructs a new <code>ConstraintWithValue</code> object without a name
   * but with the passed value.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValue}.
   * @generated
   */
  protected ConstraintWithValue(final CoreTypeValue pValue)
  {
    super();
    setValue(pValue);
  }

  /**
   * Constructs a new <code>Constraint</code> object with the passed name and
   * the passed value.
   * @param pName a String defining the name of the constraint.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValue}.
   * @generated
   */
  protected ConstraintWithValue(final String pName, final CoreTypeValue pValue)
  {
    super(pName);
    setValue(pValue);
  }

  /**
   * Constructs a new <code>Constraint</code> object with the passed names
   * and the passed initial value.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>
   *          and its class must support class {@link CoreTypeValue}.
   * @generated
   */
  protected ConstraintWithValue(final String[] pNames, final CoreTypeValue pValue)
  {
    super(pNames);
    setValue(pValue);
  }

  /**
   * Constructs a new <code>ConstraintWithValue</code> object as a shallow
   * copy of the passed object.
   * @param pValue the <code>ConstraintWithValue</code> object to duplicate.
   * @see Constraint#Constraint(Constraint)
   * @generated
   */
  protected ConstraintWithValue(final ConstraintWithValue pValue)
  {
    super(pValue);
    copyValueFrom(pValue);
  }

  /** @see Constraint#duplicate() */
  public abstract ConstraintWithValue duplicate();

  /**
   * copies a duplicate of the passed constraint's value into this constraint.
   */
  private void copyValueFrom(final ConstraintWithValue pValue)
  {
    mValue = DuplicateTool.duplicate(pValue.mValue);
  }
}
