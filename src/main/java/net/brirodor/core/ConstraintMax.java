package net.brirodor.core;

import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DuplicateTool;

/**
 * This constraint puts an upper bound to a numeric value. Types for which this
 * constaint does not make sense will report a validation error.
 */
public final class ConstraintMax extends ConstraintCompareValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -3000156061149441320L;

  /**
   * The constraint's name.
   */
  public final static String NAME = "max";

  /**
   * Constructs a new <code>ConstraintMax</code> object without a name or
   * value.
   * @generated
   */
  ConstraintMax()
  {
    super(ComparisonOperator.GREATER);
  }

  /**
   * Constructs a new <code>ConstraintMax</code> object without a name but
   * from the passed initial value.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMax(final CoreTypeValue pValue)
  {
    super(ComparisonOperator.GREATER, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMax</code> object with the passed name
   * and from the passed initial value.
   * @param pName a String defining the name of the constraint.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMax(final String pName, final CoreTypeValue pValue)
  {
    super(ComparisonOperator.GREATER, pName, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMax</code> object with the passed names
   * and from the passed initial value.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMax(final String[] pNames, final CoreTypeValue pValue)
  {
    super(ComparisonOperator.GREATER, pNames, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMax</code> object as a shallow copy
   * from the passed constraint.
   * @param pValue the <code>ConstraintMax</code> object to duplicate.
   * @generated
   */
  public ConstraintMax(final ConstraintMax pValue)
  {
    super(pValue);
  }

  /** @see Constraint#duplicate() */
  public ConstraintMax duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintMax(this));
  }
}
