package net.brirodor.util;

/**
 * Maps the names of schema types and items to the names of Java classes and members.
 */
public interface ReflectorNameMapper {

	/**
	 * Maps a type or item name to a class name or the property part of accessor names.
	 *
	 * @param pName the name.
	 * @return the class name.
	 */
	String mapClassName(String pName);

	/**
	 * Maps an item name to a field name.
	 *
	 * @param pName the item name.
	 * @param pValueClass the class of the item's value, or null if unknown.
	 * @return the field name.
	 */
	String mapFieldName(String pName, Class<?> pValueClass);

	/**
	 * Maps an item name to a getter name.
	 *
	 * @param pName the item name.
	 * @return the getter name.
	 */
	String mapGetter(String pName);

	/**
	 * Maps an item name to a getter name.
	 *
	 * @param pName the item name.
	 * @param pValueClass the class of the item's value, or null if unknown.
	 * @return the getter name.
	 */
	String mapGetter(String pName, Class<?> pValueClass);

	/**
	 * Maps an item name to a setter name.
	 *
	 * @param pName the item name.
	 * @param pValueClass the class of the item's value, or null if unknown.
	 * @return the setter name.
	 */
	String mapSetter(String pName, Class<?> pValueClass);
}
