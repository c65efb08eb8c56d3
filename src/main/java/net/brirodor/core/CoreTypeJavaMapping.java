package net.brirodor.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton that maps the core types to their Java types: the class of the value object of each
 * core type's value class, for example {@code java.lang.Integer} for Integer,
 * {@code java.util.Date} for Date, Time and Timestamp, {@code net.brirodor.util.Binary} for Binary
 * and {@code net.brirodor.util.OrderedHashMap} for Map.
 */
public final class CoreTypeJavaMapping {

	/**
	 * Singleton accessor.
	 * @return The single instance of the class.
	 */
	public static CoreTypeJavaMapping getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The Java types by core type name, read from the registry once.
	 */
	private final Map<String, Class> javaTypes = new HashMap<String, Class>();

	private CoreTypeJavaMapping() {
		CoreTypeRegistry registry = CoreTypeRegistry.getInstance();
		for (Iterator<String> typeNames = registry.getTypeNames(); typeNames.hasNext();) {
			String typeName = typeNames.next();
			this.javaTypes.put(typeName, registry.createType(registry.getTypeClass(typeName)).getValueClass());
		}
	}

	/**
	 * Returns the Java type of a core type.
	 * @param typeName The name of the core type.
	 * @return The Java class, {@code null} if no core type has this name.
	 */
	public Class getJavaType(String typeName) {
		return this.javaTypes.get(typeName);
	}

	/**
	 * Returns the fully qualified name of the Java type of a core type.
	 * @param typeName The name of the core type.
	 * @return The class name, {@code null} if no core type has this name.
	 */
	public String getJavaTypeName(String typeName) {
		Class javaType = getJavaType(typeName);
		return (javaType == null) ? null : javaType.getName();
	}

	private static final class InstanceHolder {
		private static final CoreTypeJavaMapping instance = new CoreTypeJavaMapping();
	}
}
