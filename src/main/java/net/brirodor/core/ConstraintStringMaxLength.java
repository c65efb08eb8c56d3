package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

public class ConstraintStringMaxLength extends ConstraintString
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -8997206422874519208L;

  ConstraintStringMaxLength()
  {
    super(new CoreTypeValueInteger());
  }

  public ConstraintStringMaxLength(final int pnMaxLength)
  {
    super(new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxLength, "pnMaxLength")));
  }

  public ConstraintStringMaxLength(final String pName, final int pnMaxLength)
  {
    super(pName, new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxLength, "pnMaxLength")));
  }

  public ConstraintStringMaxLength(final String[] pNames, final int pnMaxLength)
  {
    super(pNames, new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxLength, "pnMaxLength")));
  }

  /**
   * constructs an ConstraintStringMaxLength as a shallow Copy of pValue.
   */
  public ConstraintStringMaxLength(final ConstraintStringMaxLength pValue)
  {
    super(pValue);
  }

  /** @see net.brirodor.core.Constraint#duplicate() */
  public ConstraintStringMaxLength duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintStringMaxLength(this));
  }

  /** @see ConstraintWithValue#doValidate(CoreTypeValue,String,DescriptionList) */
  protected final void doValidate(final CoreTypeValue pValue, final String pName, final DescriptionList pDescriptions)
  {
    final String lValue = getValueString(pValue).getValue();
    if(lValue != null && lValue.length() > ((CoreTypeValueInteger)getValue()).getint())
      pDescriptions.addDescription(new Description(getClass(), getMessageKey(), pName, false, getValue()
        .getValueObject(), true));
  }
}
