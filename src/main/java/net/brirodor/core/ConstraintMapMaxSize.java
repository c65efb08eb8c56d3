package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

public class ConstraintMapMaxSize extends ConstraintMapWithValue
{
  /**
   * @generated
   */
  private static final long serialVersionUID = 113793259013852879L;

  /**
   * Constructs a new <code>ConstraintMapMaxSize</code> object without a name
   * or value.
   * @generated
   */
  ConstraintMapMaxSize()
  {
    super(new CoreTypeValueInteger());
  }

  /**
   * Constructs a new <code>ConstraintMapMaxSize</code> object without a name
   * and with an initial value in form of an <code>int</code>.
   * @param pnMaxSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMaxSize(final int pnMaxSize)
  {
    super(new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMaxSize</code> object with the passed
   * name and an initial value in form of an <code>int</code>.
   * @param pName a String defining the name of the constraint.
   * @param pnMaxSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMaxSize(final String pName, final int pnMaxSize)
  {
    super(pName, new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMaxSize</code> object with the passed
   * names and an initial value in form of an <code>int</code>.
   * @param pNames an array of Strings defining the names to which the
   *          constraint should be applied. This array must not be
   *          <code>null</code> and no of its elements must be
   *          <code>null</code> or an empty string.
   * @param pnMaxSize an int defining the initial value of the constraint.
   */
  public ConstraintMapMaxSize(final String[] pNames, final int pnMaxSize)
  {
    super(pNames, new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
  }

  /**
   * Constructs a new <code>ConstraintMapMaxSize</code> object as a shallow
   * copy of the passed value.
   * @param pValue the <code>ConstraintMapMaxSize</code> object to duplicate.
   * @see #duplicate()
   */
  public ConstraintMapMaxSize(final ConstraintMapMaxSize pValue)
  {
    super(pValue);
  }

  /** @see Constraint#duplicate() */
  public ConstraintMapMaxSize duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintMapMaxSize(this));
  }

  /** @generated */
  public int getMaxSize()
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
    if(lMap != null && lMap.size() > ((CoreTypeValueInteger)getValue()).getint())
      pDescriptions.addDescription(new Description(getClass(), getMessageKey(), pName, false,
        getValue().getValueObject(), true));
  }
}
