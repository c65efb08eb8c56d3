package net.brirodor.util;

import java.io.PrintStream;

/**
 * Base class of a library's version information: its author, version and release status.
 * <p>
 * A subclass passes the three texts to the constructor and starts {@link #doMain(String[])}
 * from its {@code main}, which prints them.
 * </p>
 */
public abstract class VersionInfoBase {

	/**
	 * The status of a released version; every other status is developmental.
	 */
	private static final String STATUS_RELEASE = "release";

	private final String mAuthor;

	private final Version mVersion;

	private final String mStatus;

	/**
	 * Constructor.
	 *
	 * @param pAuthor the author.
	 * @param pVersion the version as dotted numbers, for example "0.21.824".
	 * @param pStatus the release status, for example "release" or "beta".
	 */
	protected VersionInfoBase(final String pAuthor, final String pVersion, final String pStatus) {
		mAuthor = pAuthor;
		mVersion = new VersionImpl(pVersion);
		mStatus = pStatus;
	}

	/**
	 * Handles the program's arguments: without arguments the version information is printed to
	 * standard output; any argument prints the usage to standard error and exits with status 1.
	 *
	 * @param pArguments the program's arguments.
	 */
	public void doMain(final String[] pArguments) {
		if (pArguments != null && pArguments.length > 0) {
			System.err.println("usage: java " + getClass().getName()
					+ " (prints the version information; takes no arguments)");
			System.exit(1);
		}
		print(System.out);
	}

	/**
	 * Prints the version information.
	 *
	 * @param pOut the stream to print to.
	 */
	private void print(final PrintStream pOut) {
		pOut.println(getClass().getName());
		pOut.println("author:  " + mAuthor);
		pOut.println("version: " + mVersion);
		pOut.println("status:  " + mStatus);
		pOut.flush();
	}

	/**
	 * Returns the full version.
	 *
	 * @return the version, for example "0.21.824".
	 */
	public Version getVersionFull() {
		return mVersion;
	}

	/**
	 * Tells whether the status is other than {@link #STATUS_RELEASE}.
	 *
	 * @return false for a released version, true otherwise.
	 */
	public boolean hasDevelopmentalStatus() {
		return !STATUS_RELEASE.equals(mStatus);
	}
}
