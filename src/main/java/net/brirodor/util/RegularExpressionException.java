package net.brirodor.util;

/**
 * Thrown for a text that is not a valid regular expression; its cause tells why.
 */
public class RegularExpressionException extends Exception {

	private static final long serialVersionUID = -1489106924733528806L;

	/**
	 * Constructor.
	 *
	 * @param pMessage the message.
	 * @param pCause the syntax error; not null.
	 */
	public RegularExpressionException(final String pMessage, final Throwable pCause) {
		super(pMessage, pCause);
	}
}
