package net.brirodor.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Singleton that knows the core types and the constraints defined for them.
 * <p>
 * Each core type has a name and a concrete value class: String, Boolean, Byte, Short, Integer,
 * Long, Float, Double, Date, Time, Timestamp, Binary, and Map, the one complex type, which is the
 * root of every complex type of a schema. Each constraint is registered under a name, for one type
 * or, under the type name null, for all types: const, default, enum and notNull for all types;
 * max and min for the number and date types; maxLength, minLength and pattern for String; maxSize
 * and minSize for Binary and Map; unique, uniqueField, compare and items for Map.
 * </p>
 */
public final class CoreTypeRegistry {

	/**
	 * The value classes by type name, in registration order.
	 */
	private final Map<String, Class<? extends CoreTypeValue>> types = new LinkedHashMap<String, Class<? extends CoreTypeValue>>();

	/**
	 * The type names by value class.
	 */
	private final Map<Class, String> typeNames = new HashMap<Class, String>();

	/**
	 * The constraint classes by type name (null for all types), then by constraint name.
	 */
	private final Map<String, Map<String, Class>> constraints = new HashMap<String, Map<String, Class>>();

	/**
	 * The constraint names by constraint class.
	 */
	private final Map<Class, String> constraintNames = new HashMap<Class, String>();

	/**
	 * Singleton accessor.
	 * @return The single instance of the class.
	 */
	public static CoreTypeRegistry getInstance() {
		return InstanceHolder.instance;
	}

	private CoreTypeRegistry() {
		registerType("String", CoreTypeValueString.class);
		registerType("Boolean", CoreTypeValueBoolean.class);
		registerType("Byte", CoreTypeValueByte.class);
		registerType("Short", CoreTypeValueShort.class);
		registerType("Integer", CoreTypeValueInteger.class);
		registerType("Long", CoreTypeValueLong.class);
		registerType("Float", CoreTypeValueFloat.class);
		registerType("Double", CoreTypeValueDouble.class);
		registerType("Date", CoreTypeValueDate.class);
		registerType("Time", CoreTypeValueTime.class);
		registerType("Timestamp", CoreTypeValueTimestamp.class);
		registerType("Binary", CoreTypeValueBinary.class);
		registerType("Map", CoreTypeValueMap.class);

		registerConstraint(null, ConstraintConst.NAME, ConstraintConst.class);
		registerConstraint(null, ConstraintDefault.NAME, ConstraintDefault.class);
		registerConstraint(null, ConstraintEnum.NAME, ConstraintEnum.class);
		registerConstraint(null, "notNull", ConstraintNotNull.class);
		for (String type : new String[] {"Byte", "Short", "Integer", "Long", "Float", "Double", "Date", "Time", "Timestamp"}) {
			registerConstraint(type, ConstraintMax.NAME, ConstraintMax.class);
			registerConstraint(type, ConstraintMin.NAME, ConstraintMin.class);
		}
		registerConstraint("String", "maxLength", ConstraintStringMaxLength.class);
		registerConstraint("String", "minLength", ConstraintStringMinLength.class);
		registerConstraint("String", "pattern", ConstraintStringRegExp.class);
		registerConstraint("Binary", "maxSize", ConstraintBinaryMaxSize.class);
		registerConstraint("Binary", "minSize", ConstraintBinaryMinSize.class);
		registerConstraint("Map", "maxSize", ConstraintMapMaxSize.class);
		registerConstraint("Map", "minSize", ConstraintMapMinSize.class);
		registerConstraint("Map", "unique", ConstraintMapItemUniqueness.class);
		registerConstraint("Map", "uniqueField", ConstraintMapItemFieldUniqueness.class);
		registerConstraint("Map", "compare", ConstraintMapItemCompare.class);
		registerConstraint("Map", "items", ConstraintMapItemSpec.class);
	}

	private void registerType(String name, Class<? extends CoreTypeValue> valueClass) {
		this.types.put(name, valueClass);
		this.typeNames.put(valueClass, name);
	}

	private void registerConstraint(String typeName, String name, Class constraintClass) {
		Map<String, Class> forType = this.constraints.get(typeName);
		if (forType == null) {
			forType = new HashMap<String, Class>();
			this.constraints.put(typeName, forType);
		}
		forType.put(name, constraintClass);
		this.constraintNames.put(constraintClass, name);
	}

	/**
	 * Returns the names of the core types.
	 * @return The names, in registration order.
	 */
	public Iterator<String> getTypeNames() {
		return this.types.keySet().iterator();
	}

	/**
	 * Tells whether a name is the name of a core type.
	 * @param typeName The name, may be {@code null}.
	 * @return {@code true} if a core type has this name.
	 */
	public boolean isTypeNameKnown(String typeName) {
		return this.types.containsKey(typeName);
	}

	/**
	 * Returns the value class of a core type.
	 * @param typeName The name of the core type.
	 * @return The value class, {@code null} if no core type has this name.
	 */
	public Class<? extends CoreTypeValue> getTypeClass(String typeName) {
		return this.types.get(typeName);
	}

	/**
	 * Returns the name of the core type of a value class.
	 * @param valueClass The value class.
	 * @return The type name, {@code null} if the class is not the value class of a core type (as {@code CoreTypeValue} is not).
	 */
	public String getTypeName(Class valueClass) {
		return this.typeNames.get(valueClass);
	}

	/**
	 * Creates a value of a core type; it is reset.
	 * @param valueClass The value class of the type.
	 * @return The new value.
	 * @throws IllegalArgumentException If the class can't be created, as an abstract class can't.
	 */
	public CoreTypeValue createType(Class valueClass) {
		try {
			return (CoreTypeValue) valueClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create a value of class " + valueClass.getName() + ": " + e, e);
		}
	}

	/**
	 * Returns the class of a constraint: the one registered for the type, else the one registered for all types.
	 * @param typeName The type name, {@code null} for the constraints of all types.
	 * @param constraintName The constraint name.
	 * @return The constraint class.
	 * @throws NoSuchElementException If no constraint of this name is defined for the type.
	 */
	public Class getConstraintClass(String typeName, String constraintName) throws NoSuchElementException {
		Map<String, Class> forType = this.constraints.get(typeName);
		Class result = (forType == null) ? null : forType.get(constraintName);
		if (result == null) {
			result = this.constraints.get(null).get(constraintName);
		}
		if (result == null) {
			throw new NoSuchElementException("no constraint '" + constraintName + "' for type " + typeName);
		}
		return result;
	}

	/**
	 * Returns the name under which a constraint class is registered.
	 * @param constraintClass The constraint class.
	 * @return The name, {@code null} if the class is not registered.
	 */
	public String getConstraintName(Class constraintClass) {
		return this.constraintNames.get(constraintClass);
	}

	/**
	 * Creates a constraint with its no-argument constructor.
	 * @param constraintClass The constraint class.
	 * @return The new constraint.
	 * @throws IllegalArgumentException If the class can't be created.
	 */
	public Constraint createConstraint(Class constraintClass) {
		try {
			return (Constraint) constraintClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create constraint " + constraintClass.getName() + ": " + e, e);
		}
	}

	/**
	 * Returns the message key of a constraint's violation: the lower-cased type name and the
	 * constraint name joined by '_', for example "integer_max", or the constraint name alone.
	 * @param typeName The type name, {@code null} for no type.
	 * @param constraintName The constraint name.
	 * @return The message key.
	 */
	public String getConstraintMessage(String typeName, String constraintName) {
		return (typeName == null) ? constraintName : typeName.toLowerCase(Locale.ROOT) + "_" + constraintName;
	}

	private static final class InstanceHolder {
		private static final CoreTypeRegistry instance = new CoreTypeRegistry();
	}
}
