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

	public boolean isDebugEnabled() {
		return mLogger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return mLogger.isLoggable(Level.INFO);
	}

	public void debug(final String pMessage) {
		log(Level.FINE, pMessage, null);
	}

	public void info(final String pMessage) {
		log(Level.INFO, pMessage, null);
	}

	public void warn(final String pMessage) {
		log(Level.WARNING, pMessage, null);
	}

	public void warn(final String pMessage, final Throwable pThrowable) {
		log(Level.WARNING, pMessage, pThrowable);
	}

	public void fatal(final String pMessage) {
		log(Level.SEVERE, pMessage, null);
	}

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
