package shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Initializable;
import net.brirodor.util.Resettable;

/**
 * The Java class of type Lines of schema Shop.
 * <p>
 * Generated on 2026-12-17.
 * </p>
 *
 * @since 1.0
 */
public class Lines extends ArrayList<Line>
  implements Assignable<Lines>, Comparable<Lines>,
  Duplicatable<Lines>, Initializable, Resettable, Serializable {

  private static final long serialVersionUID = 0x1L;

  /**
   * Creates an instance.
   */
  public Lines() {
  }

  /**
   * Creates a copy of an instance.
   *
   * @param pOther the instance to copy.
   */
  public Lines(final Lines pOther) {
    final Lines lOther = pOther;
    clear();
    for (final Line lItem : lOther) {
      add(net.brirodor.util.DuplicateTool.duplicate(lItem));
    }
  }

  public Lines duplicate() {
    return DuplicateTool.checkDuplicated(this, new Lines(this));
  }

  /**
   * Sorts the items, each of type Line.
   *
   * @param pComparator the order, or null for the natural order of the items.
   */
  public void sortItems(final Comparator<? super Line> pComparator) {
    Collections.sort(this, (pComparator != null) ? pComparator : (p1, p2) -> CompareTool.compare(p1, p2));
  }

  /**
   * Removes each item that equals an item before it.
   */
  public void removeDuplicates() {
    final LinkedHashSet<Line> lItems = new LinkedHashSet<Line>(this);
    clear();
    addAll(lItems);
  }

  public final void assign(final Lines pSource) {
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
    final Lines lOther = (Lines) pSource;
    clear();
    for (final Line lItem : lOther) {
      add(net.brirodor.util.DuplicateTool.duplicate(lItem));
    }
  }

  public final int compareTo(final Lines pOther) {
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
    final Lines lOther = (Lines) pOther;
    int lResult = 0;
    final Iterator<Line> lMine = iterator();
    final Iterator<Line> lTheirs = lOther.iterator();
    while (lResult == 0 && lMine.hasNext() && lTheirs.hasNext()) {
      lResult = CompareTool.compare(lMine.next(), lTheirs.next());
    }
    if (lResult == 0) {
      lResult = Integer.compare(size(), lOther.size());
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
    final Lines lOther = (Lines) pOther;
    return true
      && super.equals(lOther);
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
    return HashTool.combine(new int[] {0, super.hashCode()});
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
    pText.append(" items=").append(super.toString());
  }

  public void init() {
    for (final Object lItem : this) {
      if (lItem instanceof Initializable) {
        ((Initializable) lItem).init();
      }
    }
  }

  public boolean isInitialized() {
    return true
      && stream().allMatch(lItem -> !(lItem instanceof Initializable) || ((Initializable) lItem).isInitialized());
  }

  public void reset() {
    clear();
  }

  public boolean isReset() {
    return true
      && isEmpty();
  }
}
