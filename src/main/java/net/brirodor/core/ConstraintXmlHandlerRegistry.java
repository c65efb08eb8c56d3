package net.brirodor.core;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Properties;

import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.PropertyFactoryBase;

/**
 * Singleton that maps fully qualified constraint class names to their handlers. It is built once
 * from a properties file in this package.
 */
public final class ConstraintXmlHandlerRegistry {
	private static final String resourceDirectory = "net/brirodor/core/";
	private static final String propertiesFileName = "ConstraintXmlHandlerRegistry.properties";
	
	private static final String schemaElementKey = "schema-element";
	private static final String schemaTypeKey = "schema-type";
	private static final String schemaXmlNameKey = "schema-xml-name";

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Singleton accessor.
	 * @return The single instance of the class.
	 */	
	public static ConstraintXmlHandlerRegistry getInstance()
	{
		// With the holder idiom, the properties load on the first call, and JVM class
		// initialization makes that first load thread safe.
		return InstanceHolder.instance;
	}
	
		
	/**
	 * Obtain the {@code ConstraintXmlHandler} registered for a specific class name.
	 * 
	 * @param name Fully qualified class name of the {@code Constraint} implementor for which you want get a handler.
	 * @return The {@code ConstraintXmlHandler} registered for the supplied class name.
	 * @throws NoSuchElementException If there is no registered handler for the supplied class name.
	 */
	public ConstraintXmlHandler getHandler(String name) throws NoSuchElementException {
		// Lookup uses the exact class name, so subclasses of a registered constraint class get no
		// handler.
		ConstraintXmlHandler handler  = (ConstraintXmlHandler) this.handlers.get(name);
		if (handler == null) throw new NoSuchElementException(name);
		return handler;
	}
	
	/**
	 * Obtain the {@code ConstraintXmlHandler} for a specific class of {@code Constraint}.
	 * 
	 * @param spec Class for which you want get a handler.
	 * @return The {@code ConstraintXmlHandler} registered for the supplied class.
	 * @throws NoSuchElementException If the class is {@code null} or there is no registered handler for it.
	 */
	public ConstraintXmlHandler getHandler(Class spec) throws NoSuchElementException {
		if (spec == null)throw new NoSuchElementException();
		return this.getHandler(spec.getName());
	}
	
	/**
	 * Obtain the {@code ConstraintXmlHandler} for the class of a specific {@code Constraint} instance.
	 * 
	 * @param constraint Constraint for which you want get a handler for the instance class of this constraint.
	 * @return The {@code ConstraintXmlHandler} registered for the class of the supplied instance.
	 * @throws NoSuchElementException If the constraint is {@code null} or there is no registered handler for the class of the supplied instance.
	 */
	public ConstraintXmlHandler getHandler(Constraint constraint) throws NoSuchElementException {
		if (constraint == null)throw new NoSuchElementException();
		return this.getHandler(constraint.getClass());
	}

	
	private ConstraintXmlHandlerRegistry() {
		this.logger.debug("singleton instance created");

		this.handlers = new HashMap();
		
		this.logger.debug("loading registry "+propertiesFileName);
		String classPrefix = JavaTool.getPackageName(this.getClass());
		// load the properties file and process it.
		PropertyFactoryBase props = new PropertyFactoryBase(propertiesFileName, resourceDirectory);
		Properties propertySet = props.getProperties();
		Enumeration en = propertySet.propertyNames();
		while(en.hasMoreElements()) {

			// Try to create a instance according to the property's key
			String propertyName = (String) en.nextElement();
			
			// Only keys starting with the package name are handler entries. Other keys are
			// per-class settings and are read below.
			if (propertyName.startsWith(classPrefix)) {
				ConstraintXmlHandler handler = (ConstraintXmlHandler) props.createInterfaceImplementor(propertyName, ConstraintXmlHandler.class);
				// retrieve schema infos
				String propertyPrefix = JavaTool.getPureClassName(propertyName)+".";
				String boolSchemaElement = propertySet.getProperty(propertyPrefix+schemaElementKey);
				String boolSchemaType = propertySet.getProperty(propertyPrefix+schemaTypeKey);
				// Boolean.valueOf gives false for a missing or non-"true" value, so schema support
				// stays off unless configured.
				handler.setSchemaElementSyntaxSupported((Boolean.valueOf(boolSchemaElement)).booleanValue());
				handler.setSchemaTypeSyntaxSupported((Boolean.valueOf(boolSchemaType)).booleanValue());
				if (handler.isSchemaElementSyntaxSupported() || handler.isSchemaTypeSyntaxSupported()) {
					String schemaName = propertySet.getProperty(propertyPrefix+schemaXmlNameKey);
					// A handler that writes schema output needs a name for its xsd elements.
					// Without one, an Error is thrown and the singleton is never created.
					if (schemaName == null || schemaName.length() == 0) {
						throw new Error("config error: no xml name specified for "+JavaTool.getPureClassName(propertyName));
					}
					handler.setSchemaXmlName(schemaName);
				}
				this.logger.debug("adding map entry "+propertyName+" -> "+handler.getClass().getName());
				this.handlers.put(propertyName,handler);
			}
		}
	}
	
	private HashMap handlers;

	
	private static final class InstanceHolder
	{
		public static final ConstraintXmlHandlerRegistry instance = new ConstraintXmlHandlerRegistry();
	}
	

}
