package net.brirodor.util;

/**
 * Plain names: a class or property is the name with its first letter upper-cased, a field is the
 * name itself, a getter is "get" and a setter "set" followed by the property. The value class is
 * not used.
 */
public class ReflectorNameMapperImplPlain implements ReflectorNameMapper {

	public String mapClassName(final String pName) {
		return pName.isEmpty() ? pName : Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
	}

	public String mapFieldName(final String pName, final Class<?> pValueClass) {
		return pName;
	}

	public String mapGetter(final String pName) {
		return "get" + mapClassName(pName);
	}

	public String mapGetter(final String pName, final Class<?> pValueClass) {
		return mapGetter(pName);
	}

	public String mapSetter(final String pName, final Class<?> pValueClass) {
		return "set" + mapClassName(pName);
	}
}
