package net.brirodor.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Null-safe ordering of any two objects, consistent with {@link EqualTool}.
 */
public final class CompareTool {

	private CompareTool() {
	}

	/**
	 * Compares two objects. Null comes first; objects of different classes are ordered by class
	 * name; comparable objects by {@code compareTo}; classes by name; maps by size, then entry by
	 * entry (in iteration order for ordered maps, by key otherwise); collections and arrays element
	 * by element.
	 *
	 * @param pFirst the first object, may be null.
	 * @param pSecond the second object, may be null.
	 * @return a negative number, zero or a positive number as the first is less than, equal to or
	 *         greater than the second.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compare(final Object pFirst, final Object pSecond) {
		if (pFirst == pSecond) {
			return 0;
		} else if (pFirst == null) {
			return -1;
		} else if (pSecond == null) {
			return +1;
		} else if (pFirst.getClass() != pSecond.getClass()) {
			return pFirst.getClass().getName().compareTo(pSecond.getClass().getName());
		} else if (pFirst instanceof Comparable) {
			return ((Comparable) pFirst).compareTo(pSecond);
		} else if (pFirst instanceof Class) {
			return ((Class) pFirst).getName().compareTo(((Class) pSecond).getName());
		} else if (pFirst instanceof Map) {
			return compareMaps((Map) pFirst, (Map) pSecond);
		} else if (pFirst instanceof Collection) {
			return compareElements(((Collection) pFirst).iterator(), ((Collection) pSecond).iterator());
		} else if (pFirst.getClass().isArray()) {
			return compareElements(toList(pFirst).iterator(), toList(pSecond).iterator());
		} else if (pFirst.equals(pSecond)) {
			return 0;
		}
		int lResult = String.valueOf(pFirst).compareTo(String.valueOf(pSecond));
		return (lResult != 0) ? lResult
				: Integer.compare(System.identityHashCode(pFirst), System.identityHashCode(pSecond));
	}

	private static int compareMaps(final Map<Object, Object> pFirst, final Map<Object, Object> pSecond) {
		int lResult = Integer.compare(pFirst.size(), pSecond.size());
		if (lResult != 0) {
			return lResult;
		}
		Map<Object, Object> lFirst = pFirst;
		Map<Object, Object> lSecond = pSecond;
		if (!(pFirst instanceof LinkedHashMap)) {
			lFirst = new TreeMap<Object, Object>(CompareTool::compare);
			lFirst.putAll(pFirst);
			lSecond = new TreeMap<Object, Object>(CompareTool::compare);
			lSecond.putAll(pSecond);
		}
		Iterator<Map.Entry<Object, Object>> lFirstEntries = lFirst.entrySet().iterator();
		Iterator<Map.Entry<Object, Object>> lSecondEntries = lSecond.entrySet().iterator();
		while (lFirstEntries.hasNext()) {
			Map.Entry<Object, Object> lFirstEntry = lFirstEntries.next();
			Map.Entry<Object, Object> lSecondEntry = lSecondEntries.next();
			lResult = compare(lFirstEntry.getKey(), lSecondEntry.getKey());
			if (lResult == 0) {
				lResult = compare(lFirstEntry.getValue(), lSecondEntry.getValue());
			}
			if (lResult != 0) {
				return lResult;
			}
		}
		return 0;
	}

	private static int compareElements(final Iterator<?> pFirst, final Iterator<?> pSecond) {
		while (pFirst.hasNext() && pSecond.hasNext()) {
			int lResult = compare(pFirst.next(), pSecond.next());
			if (lResult != 0) {
				return lResult;
			}
		}
		return Boolean.compare(pFirst.hasNext(), pSecond.hasNext());
	}

	private static List<Object> toList(final Object pArray) {
		List<Object> lList = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(pArray); i++) {
			lList.add(Array.get(pArray, i));
		}
		return lList;
	}
}
