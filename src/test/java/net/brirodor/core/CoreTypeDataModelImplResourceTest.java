package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.core.testmodel.Line;

class CoreTypeDataModelImplResourceTest {

	/**
	 * Where the data model writes a fresh copy: the working directory.
	 */
	private static final Path WRITTEN = Paths.get("ModelSchema.ser");

	/**
	 * The folder of copies found beside the resources, on the class path of {@link #resourceLoaderClass()}.
	 */
	@TempDir
	Path mCopies;

	@BeforeEach
	@AfterEach
	void deleteWrittenCopies() throws IOException {
		for (String lName : new String[] {"ModelSchema.ser", "ModelXmlMapping.ser", "ModelJavaMapping.ser"}) {
			Files.deleteIfExists(Paths.get(lName));
		}
	}

	private static CoreTypeDataModelImplResource model(final Class<?> pResourceLoaderClass) {
		return new CoreTypeDataModelImplResource(pResourceLoaderClass, "ModelSchema.xml", "ModelXmlMapping.xml", "ModelJavaMapping.xml");
	}

	/**
	 * Returns a class beside the resources whose class path also holds the folder of copies.
	 */
	private Class<?> resourceLoaderClass() throws Exception {
		URL lTestClasses = Line.class.getProtectionDomain().getCodeSource().getLocation();
		return new URLClassLoader(new URL[] {lTestClasses, mCopies.toUri().toURL()}, null).loadClass(Line.class.getName());
	}

	private void putCopy(final Object pObject) throws IOException {
		Path lFolder = Files.createDirectories(mCopies.resolve("net/brirodor/core/testmodel"));
		try (OutputStream lOut = Files.newOutputStream(lFolder.resolve("ModelSchema.ser"));
				ObjectOutputStream lObjects = new ObjectOutputStream(lOut)) {
			lObjects.writeObject(pObject);
		}
	}

	private static Object readWritten() throws Exception {
		try (ObjectInputStream lIn = new ObjectInputStream(Files.newInputStream(WRITTEN))) {
			return lIn.readObject();
		}
	}

	@Test
	void gettersHandOutEachPartBuiltFromTheResources() throws Exception {
		CoreTypeDataModel lModel = model(Line.class);
		CoreTypeSchema lSchema = lModel.getSchema();
		assertEquals("Model", lSchema.getName());

		CoreTypeValueMap lLine = (CoreTypeValueMap) lSchema.createValue("Line");
		lLine.getItem("product").parse("pen");
		lLine.getItem("quantity").parse("2");
		ByteArrayOutputStream lXml = new ByteArrayOutputStream();
		lModel.getXmlTranslator().format("Line", lLine, lXml);
		assertEquals(lLine, lModel.getXmlTranslator().parse("Line", new ByteArrayInputStream(lXml.toByteArray())));
		Line lObject = (Line) lModel.getJavaTranslator().valueToClass("Line", lLine);
		assertEquals("pen", lObject.getProduct());
		lObject.setQuantity(0);
		assertThrows(ConstraintViolationException.class, () -> lModel.getJavaTranslator().classToValue("Line", lObject));
		CoreTypeValueMap lPassed = (CoreTypeValueMap) lModel.getNonValidatingJavaTranslator().classToValue("Line", lObject);
		assertEquals(0, lPassed.getItem("quantity").getValueObject());
	}

	@Test
	void copiesBesideTheResourcesAreUsedReplacedOrIgnoredByTheCacheRules() throws Exception {
		// missing copy: the XML is parsed and a fresh copy is written
		CoreTypeSchema lParsed = model(resourceLoaderClass()).getSchema();
		assertEquals(lParsed, readWritten());

		// matching copy: it is loaded, and nothing is written
		putCopy(readWritten());
		Files.delete(WRITTEN);
		assertEquals(lParsed, model(resourceLoaderClass()).getSchema());
		assertFalse(Files.exists(WRITTEN));

		// differing copy: used as it is for a release, unless debug logging asks for the check,
		// which parses the XML and writes a fresh copy
		CoreTypeSchema lStale = lParsed.duplicate();
		lStale.setName("Stale");
		putCopy(lStale);
		assertEquals("Stale", model(resourceLoaderClass()).getSchema().getName());
		Logger lLogger = Logger.getLogger(CoreTypeDataModelImplResource.class.getName());
		lLogger.setLevel(Level.FINE);
		try {
			assertEquals(lParsed, model(resourceLoaderClass()).getSchema());
		} finally {
			lLogger.setLevel(null);
		}
		assertEquals(lParsed, readWritten());

		// a copy of the wrong class is dropped and the XML parsed
		Files.delete(WRITTEN);
		putCopy("not a schema");
		assertEquals(lParsed, model(resourceLoaderClass()).getSchema());
		assertEquals(lParsed, readWritten());
	}

	@Test
	void missingResourcesAndMappingNamesGiveErrors() {
		assertEquals("resource not found: Missing.xml", assertThrows(Error.class,
				() -> new CoreTypeDataModelImplResource(Line.class, "Missing.xml", null, null).getSchema()).getMessage());
		CoreTypeDataModel lModel = new CoreTypeDataModelImplResource(Line.class, "ModelSchema.xml", null, "");
		assertEquals("no xml mapping resource specified", assertThrows(Error.class, lModel::getXmlMapping).getMessage());
		assertEquals("no java mapping resource specified", assertThrows(Error.class, lModel::getJavaTranslator).getMessage());
	}
}
