package net.brirodor.util;

/**
 * Thrown when an object can't be created, read or written through reflection.
 */
public class ReflectorException extends Exception {

	private static final long serialVersionUID = 8402667410521860183L;

	/**
	 * Constructor.
	 *
	 * @param pMessage what went wrong.
	 */
	public ReflectorException(final String pMessage) {
		super(pMessage);
	}
}
