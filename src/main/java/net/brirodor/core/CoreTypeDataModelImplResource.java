/*
 * Builds a data model lazily from XML resources found through a loader class, and caches each
 * piece after the first call. The schema comes first: the XML mapping and the Java mapping are
 * parsed against it, the schema generator needs the schema and the XML mapping, and the
 * translators are built on those. Each resource may be served from a serialized .ser sibling. When
 * that copy is missing, or when debug logging or development status forces a check, the XML is
 * parsed and compared, and a mismatch rewrites the .ser file. All getters synchronize on the
 * instance, so nested getter calls reenter the same lock.
 */
package net.brirodor.core;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;

import org.xml.sax.SAXException;

public class CoreTypeDataModelImplResource implements CoreTypeDataModel {
	public static final String SERIALIZED_SUFFIX = ".ser";
	
	private static final Logger logger = Logger.getLogger(CoreTypeDataModelImplResource.class);

	/**
	 * Every resource and .ser lookup goes through this class's getResourceAsStream, so relative
	 * names resolve against its package.
	 */
	private Class resourceLoaderClass;
	private String schemaResource;
	private CoreTypeSchema schema;
	private String xmlMappingResource;
	private CoreTypeSchemaXmlMapping xmlMapping;
	private CoreTypeSchemaGenerator schemaGenerator;
	private CoreTypeValueXmlHelper xmlTranslator;

	private String javaMappingResource;
	private CoreTypeSchemaJavaMapping javaMapping;
	private CoreTypeValueJavaHelper javaTranslator;
	private CoreTypeValueJavaHelper nonValidatingJavaTranslator;
	
	/**
	 * The loader class and the schema resource go through ArgumentTool checks. The mapping names
	 * are stored as given, and a null or empty one fails only when its getter first runs.
	 */
	public CoreTypeDataModelImplResource(Class pResourceLoaderClass,String pSchemaResource,String pXmlMappingResource, String pJavaMappingResource) {
		this.resourceLoaderClass = ArgumentTool.nonNullArgument(pResourceLoaderClass, "pResourceLoaderClass");
		this.schemaResource = ArgumentTool.nonEmptyString(pSchemaResource, "pSchemaResource");
		this.xmlMappingResource = pXmlMappingResource;
		this.javaMappingResource = pJavaMappingResource;
	}

	public final synchronized CoreTypeSchema getSchema() {
		if (this.schema == null) {
			try {
				this.schema = (CoreTypeSchema) loadSerializedCacheObject(this.schemaResource, CoreTypeSchema.class);
				// A null cache always forces a parse. A loaded cache is also replaced by the
				// parsed schema when a check is forced, and the cached copy is then kept only for
				// comparison.
				if (isSerializedObjectCheckNecessary(this.schema)) {
					CoreTypeSchema serSchema = this.schema;
					this.schema = CoreTypeSchemaXmlHelper.parse(getResourceStream(this.schemaResource));
					checkSerializedCacheObject(this.schema, serSchema, this.schemaResource);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("==========================================");
					logger.debug("schema: "+this.schema);
				}
			} catch (IOException ioEx) {
				// Failures are wrapped in Error, so the getter declares no checked exceptions.
				throw new Error("error loading configuration from resources: "+ioEx,ioEx);
			} catch (SAXException se) {
				throw new Error("invalid configuration in resources: "+se,se);
			} catch (ConstraintViolationException cve) {
				throw new Error("invalid constraints in schema resource: "+cve,cve);
			}
		}
		return this.schema;
	}
	
	public final synchronized CoreTypeSchemaXmlMapping getXmlMapping() {
		if (this.xmlMapping == null) {
			if (this.xmlMappingResource == null || this.xmlMappingResource.length() == 0) throw new Error("no xml mapping resource specified");
			try {
				this.xmlMapping = (CoreTypeSchemaXmlMapping) loadSerializedCacheObject(this.xmlMappingResource, CoreTypeSchemaXmlMapping.class);
				if (isSerializedObjectCheckNecessary(this.xmlMapping)) {
					CoreTypeSchemaXmlMapping serXmlMapping = this.xmlMapping;
					// The mapping is parsed against the schema, so getSchema may load the schema
					// first during this call.
					this.xmlMapping = new CoreTypeSchemaXmlMapping(this.getSchema());
					this.xmlMapping.parse(getResourceStream(this.xmlMappingResource));
					checkSerializedCacheObject(this.xmlMapping, serXmlMapping, this.xmlMappingResource);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("==========================================");
					logger.debug("xml-mapping: "+this.xmlMapping);
				}
			} catch (IOException ioEx) {
				// Resetting to null makes the next call retry the load instead of keeping a partly
				// parsed mapping.
				this.xmlMapping = null;
				throw new Error("error loading configuration from resources: "+ioEx,ioEx);
			} catch (SAXException se) {
				this.xmlMapping = null;
				throw new Error("invalid configuration in resources: "+se,se);
			}
		}
		return this.xmlMapping;
	}
	
	public final synchronized CoreTypeSchemaGenerator getSchemaGenerator() {
		if (this.schemaGenerator == null) {
			this.schemaGenerator = new CoreTypeSchemaGenerator(this.getSchema(), this.getXmlMapping());
		}
		return this.schemaGenerator;
	}
	
	public final synchronized CoreTypeValueXmlHelper getXmlTranslator() {
		if (this.xmlTranslator == null) {
			this.xmlTranslator = new CoreTypeValueXmlHelper(this.getSchema(), this.getXmlMapping(), this.getSchemaGenerator());
			// Both validation switches are turned on for the shared XML translator.
			this.xmlTranslator.setPerformSchemaValidation(true);
			this.xmlTranslator.setPerformXmlSchemaValidation(true);
		}
		return this.xmlTranslator;
	}

	public final synchronized CoreTypeSchemaJavaMapping getJavaMapping() {
		if (this.javaMapping == null) {
			if (this.javaMappingResource == null || this.javaMappingResource.length() == 0) throw new Error("no java mapping resource specified");
			try {
				this.javaMapping = (CoreTypeSchemaJavaMapping) loadSerializedCacheObject(this.javaMappingResource, CoreTypeSchemaJavaMapping.class);
				if (isSerializedObjectCheckNecessary(this.javaMapping)) {
					CoreTypeSchemaJavaMapping serJavaMapping = this.javaMapping;
					this.javaMapping = new CoreTypeSchemaJavaMapping(this.getSchema());
					this.javaMapping.parse(getResourceStream(this.javaMappingResource));
					checkSerializedCacheObject(this.javaMapping, serJavaMapping, this.javaMappingResource);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("==========================================");
					logger.debug("java-mapping: "+this.javaMapping);
				}
			} catch (IOException ioEx) {
				this.javaMapping = null;
				throw new Error("error loading configuration from resources: "+ioEx,ioEx);
			} catch (SAXException se) {
				this.javaMapping = null;
				throw new Error("invalid configuration in resources: "+se,se);
			}
		}
		return this.javaMapping;
	}

	public final synchronized CoreTypeValueJavaHelper getJavaTranslator() {
		if (this.javaTranslator == null) {
			this.javaTranslator = new CoreTypeValueJavaHelper(this.getSchema(), this.getJavaMapping());
			this.javaTranslator.setPerformSchemaValidation(true);
		}
		return this.javaTranslator;
	}
	
	public final synchronized CoreTypeValueJavaHelper getNonValidatingJavaTranslator() {
		if (this.nonValidatingJavaTranslator == null) {
			this.nonValidatingJavaTranslator = new CoreTypeValueJavaHelper(this.getSchema(), this.getJavaMapping());
			// Uses the same inputs as getJavaTranslator but is a separate instance with schema
			// validation off, so the two never share settings.
			this.nonValidatingJavaTranslator.setPerformSchemaValidation(false);
		}
		return this.nonValidatingJavaTranslator;
	}
	
	protected final InputStream getResourceStream(String resource) {
		// A missing resource is treated as a configuration fault and raised as an Error rather
		// than returned as null.
		InputStream is = this.resourceLoaderClass.getResourceAsStream(resource);
		if (is == null) throw new Error("resource not found: "+resource);
		return is;
	}
	
	/**
	 * Subclasses can return false to skip the .ser cache entirely; every getter then parses XML,
	 * and no comparison or rewrite happens.
	 */
	protected boolean isLoadingOfSerializedCacheObjectsAllowed() {
		return true;
	}
	
	protected final Object loadSerializedCacheObject(String resource, Class objectClass) {
		Object result = null;
		if (!this.isLoadingOfSerializedCacheObjectsAllowed()) return null;
		// The .ser name replaces everything from the first dot, so schema.xml gives schema.ser and
		// a.b.xml gives a.ser; a name without a dot makes substring throw.
		int dotIndex = resource.indexOf('.');
		String serName = resource.substring(0,dotIndex)+SERIALIZED_SUFFIX;
		if (logger.isInfoEnabled()) logger.info("creating "+JavaTool.getPureClassName(objectClass)+" from "+serName+" for class "+this.resourceLoaderClass.getName());
		InputStream serIs = this.resourceLoaderClass.getResourceAsStream(serName);
		if (serIs != null) {
			try {
				ObjectInputStream ois = new ObjectInputStream(serIs);
				result = ois.readObject();
				// An object of the wrong class is discarded so the caller's cast cannot fail; read
				// errors are only logged and leave the result null.
				if (result != null && !objectClass.isInstance(result)) {
					logger.warn("loaded object is not an instance of "+objectClass.getName()+" but rather a "+result.getClass().getName());
					result = null;
				}
			} catch (Exception ex) {
				logger.warn("invalid "+serName,ex);
			} finally {
				try {
					// The stream is closed whether or not the read succeeded.
					serIs.close();
				} catch (IOException ioEx) {
					logger.warn("cannot close "+serName,ioEx);
				}
			}
		} else {
			logger.warn("cannot find "+serName);
		}
		return result;
	}

	protected boolean isSerializedObjectCheckNecessary(Object cacheObject) {
		// True if the cache is null, if debug logging is on for this class or the runtime
		// subclass, or if the version has development status.
		return cacheObject == null || 
		       logger.isDebugEnabled() ||
		       Logger.getLogger(this.getClass()).isDebugEnabled() ||
		       VersionInfo.INSTANCE.hasDevelopmentalStatus();
	}
	
	protected final void checkSerializedCacheObject(Object cacheObject, Object serCacheObject, String sourceResource) {
		if (!this.isLoadingOfSerializedCacheObjectsAllowed()) return;
		int dotIndex = sourceResource.indexOf('.');
		String serName = sourceResource.substring(0,dotIndex)+SERIALIZED_SUFFIX;
		// Equality decides the match, so this relies on the cached types implementing equals.
		if (serCacheObject == null || !cacheObject.equals(serCacheObject)) {
			logger.fatal("mismatch of "+serName+" and "+sourceResource);
			if (logger.isDebugEnabled()) {
				logger.debug("xml: "+cacheObject);
				logger.debug("ser: "+serCacheObject);
			}
			try {
				// found mismatch. create a new version of the file.
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(serName)));
				try {
					oos.writeObject(cacheObject);
					oos.flush();
				} finally {
					oos.close();
				}
				logger.fatal("saved serialized state of "+serName+" for "+this.resourceLoaderClass.getName());
			} catch (IOException ioEx) {
				logger.fatal("could not save serialized state of "+serName,ioEx);
			}
		} else {
			if (serCacheObject != null) {
				// A match is logged on both this class's logger and the runtime subclass's logger.
				if (logger.isInfoEnabled()) logger.info("match of "+serName+" and "+sourceResource);
				Logger cl = Logger.getLogger(this.getClass());
				if (cl.isInfoEnabled()) cl.info("match of "+serName+" and "+sourceResource);
			}
		}
	}
}
