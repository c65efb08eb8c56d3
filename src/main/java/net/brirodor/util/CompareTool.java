package net.brirodor.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Null-safe ordering of any two objects, consistent with {@link EqualTool}.
 */
public final class CompareTool {

	/**
	 * Orders by {@link #compare(Object, Object)}.
	 */
	static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
		@Override
		public int compare(final Object pFirst, final Object pSecond) {
			return CompareTool.compare(pFirst, pSecond);
		}
	};

	private CompareTool() {
	}

	/**
	 * Compares two objects. Null comes first; objects of different classes are ordered by class
	 * name; comparable objects by {@code compareTo}; classes by name; maps by size, then entry by
	 * entry (in iteration order for ordered maps, by key otherwise).
	 *
	 * @param pFirst the first object, may be null.
	 * @param pSecond the second object, may be null.
	 * @return a negative number, zero or a positive number as the first is less than, equal to or
	 *         greater than the second.
	 * @throws ClassCastException if the objects are neither comparable, classes nor maps.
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
		}
		return compareMaps((Map) pFirst, (Map) pSecond);
	}

	private static int compareMaps(final Map<Object, Object> pFirst, final Map<Object, Object> pSecond) {
		int lResult = Integer.compare(pFirst.size(), pSecond.size());
		if (lResult != 0) {
			return lResult;
		}
		Map<Object, Object> lFirst = pFirst;
		Map<Object, Object> lSecond = pSecond;
		if (!(pFirst instanceof LinkedHashMap)) {
			lFirst = new TreeMap<Object, Object>(COMPARATOR);
			lFirst.putAll(pFirst);
			lSecond = new TreeMap<Object, Object>(COMPARATOR);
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
}
