package net.brirodor.util;

/**
 * An object whose parts can be given their initial values.
 */
public interface Initializable {

	/**
	 * Gives every part that has no value its initial value.
	 */
	void init();

	/**
	 * Tells whether every part has a value.
	 *
	 * @return true if initialized.
	 */
	boolean isInitialized();
}
