package net.brirodor.util;

import java.util.logging.Level;

/**
 * A logger for one class, writing through {@code java.util.logging}: debug is
 * {@link Level#FINE}, info {@link Level#INFO}, warn {@link Level#WARNING} and fatal
 * {@link Level#SEVERE}.
 */
public final class Logger {

	private final java.util.logging.Logger mLogger;

	private Logger(final java.util.logging.Logger pLogger) {
		mLogger = pLogger;
	}

	/**
	 * Returns the logger of a class.
	 *
	 * @param pClass the class.
	 * @return its logger.
	 */
	public static Logger getLogger(final Class<?> pClass) {
		return new Logger(java.util.logging.Logger.getLogger(pClass.getName()));
	}

	/**
	 * Tells whether debug messages are logged.
	 *
	 * @return true if {@link Level#FINE} is logged.
	 */
	public boolean isDebugEnabled() {
		return mLogger.isLoggable(Level.FINE);
	}

	/**
	 * Tells whether info messages are logged.
	 *
	 * @return true if {@link Level#INFO} is logged.
	 */
	public boolean isInfoEnabled() {
		return mLogger.isLoggable(Level.INFO);
	}

	/**
	 * Logs a message at {@link Level#FINE}.
	 *
	 * @param pMessage the message.
	 */
	public void debug(final String pMessage) {
		log(Level.FINE, pMessage, null);
	}

	/**
	 * Logs a message at {@link Level#INFO}.
	 *
	 * @param pMessage the message.
	 */
	public void info(final String pMessage) {
		log(Level.INFO, pMessage, null);
	}

	/**
	 * Logs a message at {@link Level#WARNING}.
	 *
	 * @param pMessage the message.
	 */
	public void warn(final String pMessage) {
		log(Level.WARNING, pMessage, null);
	}

	/**
	 * Logs a message and a throwable at {@link Level#WARNING}.
	 *
	 * @param pMessage the message.
	 * @param pThrowable the throwable.
	 */
	public void warn(final String pMessage, final Throwable pThrowable) {
		log(Level.WARNING, pMessage, pThrowable);
	}

	/**
	 * Logs a message at {@link Level#SEVERE}.
	 *
	 * @param pMessage the message.
	 */
	public void fatal(final String pMessage) {
		log(Level.SEVERE, pMessage, null);
	}

	/**
	 * Logs a message and a throwable at {@link Level#SEVERE}.
	 *
	 * @param pMessage the message.
	 * @param pThrowable the throwable.
	 */
	public void fatal(final String pMessage, final Throwable pThrowable) {
		log(Level.SEVERE, pMessage, pThrowable);
	}

	/**
	 * Logs under the class of this logger rather than this facade's class.
	 */
	private void log(final Level pLevel, final String pMessage, final Throwable pThrowable) {
		mLogger.logp(pLevel, mLogger.getName(), null, pMessage, pThrowable);
	}
}
