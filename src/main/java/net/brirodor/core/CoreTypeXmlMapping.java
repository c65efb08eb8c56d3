package net.brirodor.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import net.brirodor.util.Logger;

/**
 * A core type xml mapping holds the default mapping of core type names to
 * the names of types as used by the xml schema. The keys are core type
 * names, the values the corresponding xml type names.
 * <p>
 * A singleton instance is used. Every core type name in the mapping must be
 * known to the core type registry. The registry {@value #MAPPING} is used
 * to describe the mapping.
 */
public final class CoreTypeXmlMapping {

  //----------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------

  /**
   * The mapping registry name.
   */
  public static final String MAPPING = "CoreTypeXmlMapping.properties";

  //----------------------------------------------------------------------
  // FIELDS
  //----------------------------------------------------------------------

  /**
   * The logger.
   */
  private Logger LOGGER = Logger.getLogger(getClass());

  /**
   * The core type name to xml type name map.
   */
  private HashMap<String, String> xmlTypeNames;

  //----------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------

  /**
   * Return the singleton instance.
   *
   * @return The instance.
   */
  public static CoreTypeXmlMapping getInstance() {
    // The holder class is initialised on the first call only. JVM class initialisation makes that
    // creation happen once, even across threads.
    return SingletonHolder.INSTANCE;
  }
  
  //----------------------------------------------------------------------
  // MEMBER ACCESS
  //----------------------------------------------------------------------

  /**
   * Return the names for the types.
   *
   * @return The list.
   */
  public Iterator<String> getTypeNames() {
    // The unmodifiable view stops callers from removing entries through the iterator.
    return Collections.unmodifiableSet(xmlTypeNames.keySet()).iterator();
  }

  /**
   * Test for the specified type name.
   *
   * @param pTypeName The typeName.
   * @return The result.
   */
  public boolean isTypeNameKnown(String pTypeName) {
    // Keys stored with an empty value map to null, so they count as unknown here even though
    // getTypeNames lists them.
    return xmlTypeNames.get(pTypeName) != null;
  }

  /**
   * Get the xml type name for the specified type.
   *
   * @param pTypeName The typeName.
   * @return The type name or <code>null</code>.
   */
  public String getXmlTypeName(String pTypeName) {
    return xmlTypeNames.get(pTypeName);
  }
  
  //----------------------------------------------------------------------
  // HELPERS
  //----------------------------------------------------------------------

  /**
   * Private constructor to prevent instantiation.
   */
  private CoreTypeXmlMapping() {
    // initialize
    LOGGER.info("singleton instance created");
    xmlTypeNames = new HashMap<String, String>();
    
    // initialize xml type names
    LOGGER.debug("loading registry " + MAPPING);
    // A relative name resolves against this class's package.
    InputStream inputStream = getClass().getResourceAsStream(MAPPING);
    if (inputStream != null) {
      try {
        // parse mappings
        Properties props = new Properties();
        props.load(inputStream);
        CoreTypeRegistry registry = CoreTypeRegistry.getInstance();
        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
          String typeName = (String) e.nextElement();
          // Every key must be a type known to CoreTypeRegistry. A single unknown key aborts
          // loading with an Error.
          if (!registry.isTypeNameKnown(typeName)) {
            // consistency check
            throw new Error("registry config error: unknown core type: " + typeName);
          } else {
            String value = props.getProperty(typeName);
            // An empty value is stored as null. Example: "Foo=" keeps key Foo but
            // getXmlTypeName("Foo") returns null.
            xmlTypeNames.put(typeName, ((value != null) && (value.length() > 0)) ? value : null);
          } 
        }        
      } catch (IOException e) {
        throw new Error("registry config error: io failed: " + e, e);
      } finally {
        try {
          inputStream.close();
        } catch (IOException e) {
          LOGGER.warn("cannot close " + MAPPING, e);
        }
      }
    } else {
      // A missing resource is fatal; there is no empty fallback mapping.
      throw new Error("registry config error: cannot find " + MAPPING);
    }
  }

  /** Singleton holder. */
  private static final class SingletonHolder {
    /**
     * An Error thrown by the constructor fails initialisation of this holder. The first
     * getInstance call throws ExceptionInInitializerError and later calls throw
     * NoClassDefFoundError.
     */
    public static final CoreTypeXmlMapping INSTANCE = new CoreTypeXmlMapping(); 
  }

}
