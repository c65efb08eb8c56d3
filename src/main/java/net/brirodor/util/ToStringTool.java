package net.brirodor.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Text forms of objects that do not depend on hash order.
 */
public final class ToStringTool {

	private ToStringTool() {
	}

	/**
	 * Renders an object: a map as <code>{key=value, ...}</code> sorted by key, anything else by
	 * {@link String#valueOf(Object)}.
	 *
	 * @param pObject the object, may be null.
	 * @return the text.
	 */
	public static String render(final Object pObject) {
		if (pObject instanceof Map) {
			TreeMap<Object, Object> lSorted = new TreeMap<Object, Object>(CompareTool.COMPARATOR);
			lSorted.putAll((Map<?, ?>) pObject);
			return lSorted.toString();
		}
		return String.valueOf(pObject);
	}
}
