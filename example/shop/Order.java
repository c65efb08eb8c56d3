package shop;

import java.io.Serializable;
import java.util.Date;

import net.brirodor.util.AssignTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Initializable;
import net.brirodor.util.Resettable;

/**
 * The Java class of type Order of schema Shop.
 * <p>
 * Generated on 2026-12-17.
 * </p>
 *
 * @since 1.0
 */
public class Order
  implements Assignable<Order>, Comparable<Order>,
  Duplicatable<Order>, Initializable, Resettable, Serializable {

  private static final long serialVersionUID = 0x1L;

  /**
   * The customer.
   *
   * @since 1.0
   */
  private String mCustomer;

  /**
   * The placed.
   *
   * @since 1.0
   */
  private Date mPlaced;

  /**
   * The lines.
   *
   * @since 1.0
   */
  private Lines mLines;

  /**
   * Creates an instance.
   */
  public Order() {
    mLines = new Lines();
  }

  /**
   * Creates an instance with its constructor members.
   *
   * @param pCustomer the customer.
   */
  public Order(final String pCustomer) {
    super();
    mLines = new Lines();
    mCustomer = pCustomer;
  }

  /**
   * Creates a copy of an instance.
   *
   * @param pOther the instance to copy.
   */
  public Order(final Order pOther) {
    final Order lOther = pOther;
    mCustomer = lOther.mCustomer;
    mPlaced = (lOther.mPlaced == null) ? null : (Date) lOther.mPlaced.clone();
    mLines = AssignTool.assign(mLines, lOther.mLines);
  }

  public Order duplicate() {
    return DuplicateTool.checkDuplicated(this, new Order(this));
  }

  /**
   * Returns the customer.
   *
   * @return the customer, may be null.
   * @since 1.0
   */
  public String getCustomer() {
    return mCustomer;
  }

  /**
   * Sets the customer.
   *
   * @param pValue the customer, may be null.
   * @since 1.0
   */
  public void setCustomer(final String pValue) {
    mCustomer = pValue;
  }

  /**
   * Returns the placed.
   *
   * @return the placed, may be null.
   * @since 1.0
   */
  public Date getPlaced() {
    return mPlaced;
  }

  /**
   * Sets the placed.
   *
   * @param pValue the placed, may be null.
   * @since 1.0
   */
  public void setPlaced(final Date pValue) {
    mPlaced = pValue;
  }

  /**
   * Returns the lines.
   *
   * @return the lines, may be null.
   * @since 1.0
   */
  public Lines getLines() {
    return mLines;
  }

  /**
   * Sets the lines.
   *
   * @param pValue the lines, may be null.
   * @since 1.0
   */
  public void setLines(final Lines pValue) {
    mLines = pValue;
  }

  public final void assign(final Order pSource) {
    if (getClass() != pSource.getClass()) {
      throw new ClassCastException("cannot assign " + pSource.getClass() + " to " + getClass());
    }
    if (pSource != this) {
      doAssign(pSource);
    }
  }

  /**
   * Copies the members of an object of exactly this class.
   *
   * @param pSource the object to copy from.
   */
  protected void doAssign(final Object pSource) {
    final Order lOther = (Order) pSource;
    mCustomer = lOther.mCustomer;
    mPlaced = (lOther.mPlaced == null) ? null : (Date) lOther.mPlaced.clone();
    mLines = AssignTool.assign(mLines, lOther.mLines);
  }

  public final int compareTo(final Order pOther) {
    if (pOther == this) {
      return 0;
    } else if (pOther == null) {
      return 1;
    } else if (getClass() != pOther.getClass()) {
      return getClass().getName().compareTo(pOther.getClass().getName());
    }
    return compareMembers(pOther);
  }

  /**
   * Compares the members with those of an object of exactly this class, in their order.
   *
   * @param pOther the object to compare with.
   * @return the result of the first member that differs, else 0.
   */
  protected int compareMembers(final Object pOther) {
    final Order lOther = (Order) pOther;
    int lResult = 0;
    if (lResult == 0) {
      lResult = CompareTool.compare(mCustomer, lOther.mCustomer);
    }
    if (lResult == 0) {
      lResult = CompareTool.compare(mPlaced, lOther.mPlaced);
    }
    if (lResult == 0) {
      lResult = CompareTool.compare(mLines, lOther.mLines);
    }
    return lResult;
  }

  public final boolean equals(final Object pOther) {
    if (pOther == this) {
      return true;
    } else if (pOther == null || getClass() != pOther.getClass()) {
      return false;
    }
    return isEqual(pOther);
  }

  /**
   * Tells whether the members equal those of an object of exactly this class.
   *
   * @param pOther the object to compare with.
   * @return true if all members are equal.
   */
  protected boolean isEqual(final Object pOther) {
    final Order lOther = (Order) pOther;
    return true
      && EqualTool.equals(mCustomer, lOther.mCustomer)
      && EqualTool.equals(mPlaced, lOther.mPlaced)
      && EqualTool.equals(mLines, lOther.mLines);
  }

  public final int hashCode() {
    return HashTool.combine(getClass().getName().hashCode(), computeHashCode());
  }

  /**
   * Computes the hash code of the members.
   *
   * @return the hash code.
   */
  protected int computeHashCode() {
    return HashTool.combine(new int[] {0, HashTool.compute(mCustomer), HashTool.compute(mPlaced), HashTool.compute(mLines)});
  }

  public final String toString() {
    final StringBuilder lText = new StringBuilder(getClass().getSimpleName()).append('[');
    describeMembers(lText);
    return lText.append(" ]").toString();
  }

  /**
   * Appends the members as text.
   *
   * @param pText where to append them.
   */
  protected void describeMembers(final StringBuilder pText) {
    pText.append(" customer=").append(mCustomer);
    pText.append(" placed=").append(mPlaced);
    pText.append(" lines=").append(mLines);
  }

  public void init() {
    if (mCustomer == null) {
      mCustomer = "";
    }
    if (mPlaced == null) {
      mPlaced = new Date(0);
    }
    if (mLines == null) {
      mLines = new Lines();
    }
    mLines.init();
  }

  public boolean isInitialized() {
    return true
      && (mCustomer != null)
      && (mPlaced != null)
      && (mLines != null);
  }

  public void reset() {
    mCustomer = null;
    mPlaced = null;
    mLines = null;
  }

  public boolean isReset() {
    return true
      && (mCustomer == null)
      && (mPlaced == null)
      && (mLines == null);
  }
}
