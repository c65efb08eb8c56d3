package net.brirodor.core;

/**
 * Thrown when values can't be turned into Java objects or back because of the mapping or of
 * reflection problems.
 */
public class CoreTypeMappingException extends Exception {

	private static final long serialVersionUID = 4620373806311740212L;

	/**
	 * Constructor.
	 *
	 * @param pMessage what went wrong.
	 */
	public CoreTypeMappingException(final String pMessage) {
		super(pMessage);
	}
}
