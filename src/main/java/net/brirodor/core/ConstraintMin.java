package net.brirodor.core;

import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DuplicateTool;

/**
 * This constraint puts an lower bound to a numeric value. Types for which this
 * constaint does not make sense will report a validation error.
 */
public final class ConstraintMin extends ConstraintCompareValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -1891523179241920884L;

  /**
   * The constraint's name.
   */
  public final static String NAME = "min";

  /**
   * Constructs a new <code>ConstraintMin</code> object without a name or
   * value.
   * @generated
   */
  ConstraintMin()
  {
    super(ComparisonOperator.SMALLER);
  }

  /**
   * Constructs a new <code>ConstraintMin</code> object without a name but
   * with the passed initial value.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMin(final CoreTypeValue pValue)
  {
    super(ComparisonOperator.SMALLER, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMin</code> object with the passed name
   * and from the passed initial value.
   * @param pName a String defining the name of the constraint.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMin(final String pName, final CoreTypeValue pValue)
  {
    super(ComparisonOperator.SMALLER, pName, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMin</code> object with the passed names
   * and from the passed initial value.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pValue a {@link CoreTypeValue} defining the value of the
   *          constraint. The supplied object must not be <code>null</code>.
   * @generated
   */
  public ConstraintMin(final String[] pNames, final CoreTypeValue pValue)
  {
    super(ComparisonOperator.SMALLER, pNames, pValue);
  }

  /**
   * Constructs a new <code>ConstraintMin</code> object as a copy of the
   * passed object.
   * @param pValue the <code>ConstraintMin</code> object to duplicate.
   * @generated
   */
  public ConstraintMin(final ConstraintMin pValue)
  {
    super(pValue);
  }

  /** @see Constraint#duplicate() */
  public ConstraintMin duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintMin(this));
  }
}
