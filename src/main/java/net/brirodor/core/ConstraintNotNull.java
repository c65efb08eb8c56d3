package net.brirodor.core;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * This constraint validates, that the value must not be <code>null</code>.<br>
 * It may laso be applied to indicate, that a bean lacking a value for the
 * property should be filled with an initial non-<code>null</code> value.
 * @generated
 */
public final class ConstraintNotNull extends Constraint
{
  /**
   * @generated
   */
  private static final long serialVersionUID = 5791209436471632603L;

  // constructors /////////////////////////////////////////////////////////

  /**
   * Constructs a new <code>ConstraintNotNull</code> object without a name.
   * @generated
   */
  public ConstraintNotNull()
  {
    super();
  }

  /**
   * Constructs a new <code>ConstraintNotNull</code> object with the passed
   * name.
   * @param pName a String defining the name of the constraint.
   * @generated
   */
  public ConstraintNotNull(final String pName)
  {
    super(pName);
  }

  /**
   * Constructs a new <code>ConstraintNotNull</code> object with the passed
   * names.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @generated
   */
  public ConstraintNotNull(final String[] pNames)
  {
    super(pNames);
  }

  /**
   * Constructs a new <code>ConstraintNotNull</code> object as a shallow copy
   * from the passed constraint.
   * @param pValue the <code>ConstraintNotNull</code> object to duplicate.
   * @generated
   */
  public ConstraintNotNull(final ConstraintNotNull pValue)
  {
    super(pValue);
  }

  // Constraint ///////////////////////////////////////////////////////////
  /** @see Constraint#duplicate() */
  public ConstraintNotNull duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintNotNull(this));
  }

  /** @see Constraint#canBeApplied() */
  public boolean canBeApplied()
  {
    return true;
  }

  /** @see Constraint#getApplyOrder() */
  public int getApplyOrder()
  {
    return -10; // applied before the other constraints
  }

  /**
   * @see Constraint#doValidate(CoreTypeValue,java.lang.String,net.brirodor.util.lang.DescriptionList)
   * @generated
   */
  protected final void doValidate(final CoreTypeValue pValue, final String pName, final DescriptionList pDescriptions)
  {
    if(pValue.getValueObject() == null)
      pDescriptions.addDescription(new Description(getClass(), getMessageKey(), pName, false));
  }

  /**
   * @see Constraint#doApply(CoreTypeValue)
   * @generated
   */
  protected boolean doApply(final CoreTypeValue pValue)
  {
    if(pValue.getValueObject() == null)
    {
      pValue.initValueObject();
      return true;
    }
    return false;
  }
}
