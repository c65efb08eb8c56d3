package net.brirodor.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources of the class path relative to a class, as
 * {@link Class#getResourceAsStream(String)} finds them.
 */
public class ResourceLocatorImplResource implements ResourceLocator {

	private final Class<?> mClass;

	/**
	 * Constructor.
	 *
	 * @param pClass the class whose package holds the resources.
	 */
	public ResourceLocatorImplResource(final Class<?> pClass) {
		mClass = pClass;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ResourceLocator#open(String)
	 */
	@Override
	public InputStream open(final String pName) throws IOException {
		InputStream lIn = mClass.getResourceAsStream(pName);
		if (lIn == null) {
			throw new FileNotFoundException("resource not found: " + pName + " next to " + mClass.getName());
		}
		return lIn;
	}
}
