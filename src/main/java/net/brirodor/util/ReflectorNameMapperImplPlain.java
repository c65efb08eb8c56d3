package net.brirodor.util;

/**
 * Plain names: a class or property is the name with its first letter upper-cased, a field is the
 * name itself, a getter is "get" and a setter "set" followed by the property. The value class is
 * not used.
 */
public class ReflectorNameMapperImplPlain implements ReflectorNameMapper {

	/**
	 * {@inheritDoc}
	 *
	 * @see ReflectorNameMapper#mapClassName(String)
	 */
	@Override
	public String mapClassName(final String pName) {
		return pName.isEmpty() ? pName : Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ReflectorNameMapper#mapFieldName(String, Class)
	 */
	@Override
	public String mapFieldName(final String pName, final Class<?> pValueClass) {
		return pName;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ReflectorNameMapper#mapGetter(String)
	 */
	@Override
	public String mapGetter(final String pName) {
		return "get" + mapClassName(pName);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ReflectorNameMapper#mapGetter(String, Class)
	 */
	@Override
	public String mapGetter(final String pName, final Class<?> pValueClass) {
		return mapGetter(pName);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ReflectorNameMapper#mapSetter(String, Class)
	 */
	@Override
	public String mapSetter(final String pName, final Class<?> pValueClass) {
		return "set" + mapClassName(pName);
	}
}
