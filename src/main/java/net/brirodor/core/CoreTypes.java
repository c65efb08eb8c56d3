package net.brirodor.core;

import javax.xml.validation.Schema;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * The Xml schema of core types, loaded from the class schema resource,
 * together with name checks for core types and constraints.
 */
public final class CoreTypes {

  //----------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------

  /**
   * The default namespace of the schema for types.
   */
  public static final String NAMESPACE = "http://www.brirodor.net/xml/schema/CoreTypes";

  //----------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------

  /**
   * Private constructor to prevent instantiation.
   */
  private CoreTypes() {
    // intentionally blank: prevent instantiation
  }
  
  //----------------------------------------------------------------------
  // SCHEMA
  //----------------------------------------------------------------------

  /**
   * The schema query.
   * 
   * @return The schema.
   */
  public static Schema getSchema() {
    // The schema is loaded on the first call only, through the holder class.
    return SchemaHolder.SCHEMA;
  }
  
  /**
   * Loads the schema.
   * 
   * @return The schema.
   */
  private static Schema loadSchema() {
    // The schema is found from this class, so the resource must stay next to it.
    return XmlSchemaTool.loadValidClassSchema(CoreTypes.class);
  }

  //----------------------------------------------------------------------
  // EXPRESSIONS
  //----------------------------------------------------------------------

  /**
   * Tests whether the specified core type name is valid. These names start always with 
   * an upper case letter and do not contain non-alphanumerical characters.
   *  
   * @param pName The name.
   * @return The answer.
   */
  public static boolean isValidCoreTypeName(String pName) {
    // Null and empty names are invalid.
    if ((pName == null) || (pName.length() <= 0)) {
      return false;
    } else {
      // Example: "Int32" passes and "int32" fails.
      if (!ASCIITool.isUpperCaseLetter(pName.charAt(0))) {
        return false;
      }
      int length = pName.length();
      for (int i = 1; i < length; i++) {
        // After the first letter, digits are allowed but other characters are not. Example:
        // "My_Type" fails.
        if (!ASCIITool.isLetterOrDigit(pName.charAt(i))) {
          return false;
        }
      }
      return true;
    }
  }
  
  /**
   * Tests whether the specified constraint name is valid. These names start always with 
   * a lower case letter and do not contain non-alphabetical characters.
   *  
   * @param pName The name.
   * @return The answer.
   */
  public static boolean isValidConstraintName(String pName) {
    if ((pName == null) || (pName.length() <= 0)) {
      return false;
    } else {
      // Example: "maxLength" passes and "MaxLength" fails.
      if (!ASCIITool.isLowerCaseLetter(pName.charAt(0))) {
        return false;
      }
      int length = pName.length();
      for (int i = 1; i < length; i++) {
        // Unlike type names, digits are rejected. Example: "max2" fails.
        if (!ASCIITool.isLetter(pName.charAt(i))) {
          return false;
        }
      }
      return true;
    }
  }
  
  //----------------------------------------------------------------------
  // SINGLETON HOLDER
  //----------------------------------------------------------------------

  /** Singleton holder. */
  private static final class SchemaHolder {
    /**
     * A load failure surfaces on the first getSchema call as an initialisation error, not when
     * CoreTypes is loaded.
     */
    public static final Schema SCHEMA = loadSchema(); 
  }

}
