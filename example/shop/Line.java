package shop;

import java.io.Serializable;
import java.util.Comparator;

import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Initializable;
import net.brirodor.util.Resettable;

/**
 * The Java class of type Line of schema Shop.
 * <p>
 * Generated on 2026-12-17.
 * </p>
 *
 * @since 1.0
 */
public class Line
  implements Assignable<Line>, Comparable<Line>,
  Duplicatable<Line>, Initializable, Resettable, Serializable {

  private static final long serialVersionUID = 0x1L;

  /**
   * The sku.
   *
   * @since 1.0
   */
  private String mSku;

  /**
   * The quantity.
   *
   * @since 1.0
   */
  private Integer mQuantity;

  /**
   * The price.
   *
   * @since 1.0
   */
  private Double mPrice;

  /**
   * Creates an instance.
   */
  public Line() {
  }

  /**
   * Creates an instance with its constructor members.
   *
   * @param pSku the sku.
   * @param pQuantity the quantity.
   */
  public Line(final String pSku,final Integer pQuantity) {
    super();
    mSku = pSku;
    mQuantity = pQuantity;
  }

  /**
   * Creates a copy of an instance.
   *
   * @param pOther the instance to copy.
   */
  public Line(final Line pOther) {
    final Line lOther = pOther;
    mSku = lOther.mSku;
    mQuantity = lOther.mQuantity;
    mPrice = lOther.mPrice;
  }

  public Line duplicate() {
    return DuplicateTool.checkDuplicated(this, new Line(this));
  }

  /**
   * Returns the sku.
   *
   * @return the sku, may be null.
   * @since 1.0
   */
  public String getSku() {
    return mSku;
  }

  /**
   * Sets the sku.
   *
   * @param pValue the sku, may be null.
   * @since 1.0
   */
  public void setSku(final String pValue) {
    mSku = pValue;
  }

  /**
   * Returns the quantity.
   *
   * @return the quantity, may be null.
   * @since 1.0
   */
  public Integer getQuantity() {
    return mQuantity;
  }

  /**
   * Sets the quantity.
   *
   * @param pValue the quantity, may be null.
   * @since 1.0
   */
  public void setQuantity(final Integer pValue) {
    mQuantity = pValue;
  }

  /**
   * Returns the price.
   *
   * @return the price, may be null.
   * @since 1.0
   */
  public Double getPrice() {
    return mPrice;
  }

  /**
   * Sets the price.
   *
   * @param pValue the price, may be null.
   * @since 1.0
   */
  public void setPrice(final Double pValue) {
    mPrice = pValue;
  }

  /**
   * Returns a comparator that orders by the price, null first.
   *
   * @return the comparator.
   */
  public static Comparator<Line> getPriceComparator() {
    return (p1, p2) -> CompareTool.compare(p1.mPrice, p2.mPrice);
  }

  public final void assign(final Line pSource) {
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
    final Line lOther = (Line) pSource;
    mSku = lOther.mSku;
    mQuantity = lOther.mQuantity;
    mPrice = lOther.mPrice;
  }

  public final int compareTo(final Line pOther) {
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
    final Line lOther = (Line) pOther;
    int lResult = 0;
    if (lResult == 0) {
      lResult = CompareTool.compare(mSku, lOther.mSku);
    }
    if (lResult == 0) {
      lResult = CompareTool.compare(mQuantity, lOther.mQuantity);
    }
    if (lResult == 0) {
      lResult = CompareTool.compare(mPrice, lOther.mPrice);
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
    final Line lOther = (Line) pOther;
    return true
      && EqualTool.equals(mSku, lOther.mSku)
      && EqualTool.equals(mQuantity, lOther.mQuantity)
      && EqualTool.equals(mPrice, lOther.mPrice);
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
    return HashTool.combine(new int[] {0, HashTool.compute(mSku), HashTool.compute(mQuantity), HashTool.compute(mPrice)});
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
    pText.append(" sku=").append(mSku);
    pText.append(" quantity=").append(mQuantity);
    pText.append(" price=").append(mPrice);
  }

  public void init() {
    if (mSku == null) {
      mSku = "";
    }
    if (mQuantity == null) {
      mQuantity = Integer.valueOf(0);
    }
    if (mPrice == null) {
      mPrice = Double.valueOf(0.0);
    }
  }

  public boolean isInitialized() {
    return true
      && (mSku != null)
      && (mQuantity != null)
      && (mPrice != null);
  }

  public void reset() {
    mSku = null;
    mQuantity = null;
    mPrice = null;
  }

  public boolean isReset() {
    return true
      && (mSku == null)
      && (mQuantity == null)
      && (mPrice == null);
  }
}
