package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties loaded from a resource of the class path, and objects created from the class names
 * they hold.
 */
public class PropertyFactoryBase {

	private final Properties mProperties = new Properties();

	/**
	 * Loads the properties.
	 *
	 * @param pFileName the file name of the resource, for example "Registry.properties".
	 * @param pResourceDirectory the folder of the resource in the class path, ending with '/', for
	 *            example "net/brirodor/core/".
	 * @throws Error if the resource is missing or can't be read.
	 */
	public PropertyFactoryBase(final String pFileName, final String pResourceDirectory) {
		String lName = pResourceDirectory + pFileName;
		InputStream lIn = PropertyFactoryBase.class.getClassLoader().getResourceAsStream(lName);
		if (lIn == null) {
			throw new Error("properties resource not found: " + lName);
		}
		try {
			try {
				mProperties.load(lIn);
			} finally {
				lIn.close();
			}
		} catch (IOException e) {
			throw new Error("cannot read properties resource " + lName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the properties.
	 *
	 * @return the properties.
	 */
	public Properties getProperties() {
		return mProperties;
	}

	/**
	 * Creates an object of the class named by a property, with its public no-argument constructor.
	 *
	 * @param pKey the key of the property that names the class.
	 * @param pType the class or interface that the object must be of; its class loader loads the
	 *            class.
	 * @return the new object.
	 * @throws Error if the property is missing, or its class can't be loaded or created.
	 */
	public Object createInterfaceImplementor(final String pKey, final Class<?> pType) {
		String lClassName = mProperties.getProperty(pKey);
		if (lClassName == null) {
			throw new Error("config error: no class specified for " + pKey);
		}
		try {
			return Class.forName(lClassName, true, pType.getClassLoader()).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new Error("config error: cannot create " + lClassName + " for " + pKey + ": " + e, e);
		}
	}
}
