package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

public class ConstraintMapMinSize extends ConstraintMapWithValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -4531859144073499170L;

  /**
   * Constructs a new <code>ConstraintMapMinSize</code> object without a name
   * or value.
   * @generated
   */
  ConstraintMapMinSize()
  {
    super(new CoreTypeValueInteger());
  }

  /**
   * Constructs a new <code>ConstraintMapMinSize</code> object without a name
   * and with an initial value in form of an <code>int</code>.
   * @param pnMinSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMinSize(final int pnMinSize)
  {
    super(new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMinSize</code> object with the passed
   * name and an initial value in form of an <code>int</code>.
   * @param pName a String defining the name of the constraint.
   * @param pnMinSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMinSize(final String pName, final int pnMinSize)
  {
    super(pName, new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMinSize</code> object with the passed
   * names and an initial value in form of an <code>int</code>.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pnMinSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMinSize(final String[] pNames, final int pnMinSize)
  {
    super(pNames, new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMinSize</code> object as a shallow
   * copy of the passed value.
   * @param pValue the <code>ConstraintMapMinSize</code> object to duplicate.
   * @see #duplicate()
   */
  public ConstraintMapMinSize(final ConstraintMapMinSize pValue)
  {
    super(pValue);
  }

  /** @see Constraint#duplicate() */
  public ConstraintMapMinSize duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintMapMinSize(this));
  }

  /** @generated */
  public int getMinSize()
  {
    return ((CoreTypeValueInteger)getValue()).getint();
  }

  /**
   * @see ConstraintWithValue#doValidate(CoreTypeValue,java.lang.String,net.brirodor.util.lang.DescriptionList)
   * @generated
   */
  protected final void doValidate(final CoreTypeValue pValue, final String pName, final DescriptionList pDescriptions)
  {
    final OrderedHashMap lMap = getValueMap(pValue).getMap();
    if(lMap != null && lMap.size() < ((CoreTypeValueInteger)getValue()).getint())
      pDescriptions.addDescription(new Description(getClass(), getMessageKey(), pName, false,
        getValue().getValueObject(), true));
  }
}
