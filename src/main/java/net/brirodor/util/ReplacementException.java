package net.brirodor.util;

/**
 * Thrown when a template can't be filled: it names an unknown variable.
 */
public class ReplacementException extends Exception {

	private static final long serialVersionUID = -6219433840129715382L;

	/**
	 * Constructor.
	 *
	 * @param pMessage what went wrong.
	 */
	public ReplacementException(final String pMessage) {
		super(pMessage);
	}
}
