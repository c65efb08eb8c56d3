package net.brirodor.core;

import net.brirodor.util.VersionInfoBase;

/**
 * The version information singleton instance.
 */
public final class VersionInfo extends VersionInfoBase {

  //----------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------

  /**
   * The singleton instance.
   */
  public static final VersionInfo INSTANCE = new VersionInfo();

  //----------------------------------------------------------------------
  // MAIN
  //----------------------------------------------------------------------

  /**
   * Main function to start program.
   *
   * @param pArguments The arguments.
   */
  public static void main(String[] pArguments) {
    // All argument handling is left to the base class.
    INSTANCE.doMain(pArguments);
  }

  //----------------------------------------------------------------------
  // CREATION
  //----------------------------------------------------------------------

  /**
   * Private constructor to prevent instantiation.
   */
  private VersionInfo() {
    // Supplies the author, the version and the release label to the base class.
    super("Example Author", "0.21.824", "release");
  }

}
