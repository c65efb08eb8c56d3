package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

public class ConstraintStringMinLength extends ConstraintString
{
  /**
   * @generated
   */
  private static final long serialVersionUID = 1081694095985253781L;

  ConstraintStringMinLength()
  {
    super(new CoreTypeValueInteger());
  }

  public ConstraintStringMinLength(final int pnMinLength)
  {
    super(new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinLength, "pnMinLength")));
  }

  public ConstraintStringMinLength(final String pName, final int pnMinLength)
  {
    super(pName, new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinLength, "pnMinLength")));
  }

  public ConstraintStringMinLength(final String[] pNames, final int pnMinLength)
  {
    super(pNames, new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinLength, "pnMinLength")));
  }

  /**
   * constructs an ConstraintStringMinLength as a shallow Copy of pValue.
   */
  public ConstraintStringMinLength(final ConstraintStringMinLength pValue)
  {
    super(pValue);
  }

  /** @see Constraint#duplicate() */
  public ConstraintStringMinLength duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintStringMinLength(this));
  }

  /** @see ConstraintWithValue#doValidate(CoreTypeValue,String,DescriptionList) */
  protected final void doValidate(final CoreTypeValue pValue, final String pName, final DescriptionList pDescriptions)
  {
    final String lValue = getValueString(pValue).getValue();
    if(lValue != null && lValue.length() < ((CoreTypeValueInteger)getValue()).getint())
      pDescriptions.addDescription(new Description(getClass(), getMessageKey(), pName, false, getValue()
        .getValueObject(), true));
  }
}
