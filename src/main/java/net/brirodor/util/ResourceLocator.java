package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources by name.
 */
public interface ResourceLocator {

	/**
	 * Opens a resource.
	 *
	 * @param pName the name of the resource.
	 * @return its content, to be closed by the caller.
	 * @throws IOException if the resource is missing or can't be opened.
	 */
	InputStream open(String pName) throws IOException;
}
