/*
 * Checks that the Java class generator turns a schema and its Java mapping, both read from test
 * resources, into source that compiles and carries values in both directions, and checks the shape
 * of the generated text. Each test starts from a schema and mapping parsed fresh before it.
 * generateAndCompile writes the source of each type in TYPES into a temporary directory and
 * compiles it with the system compiler against the library's own classes. It then loads the result
 * through a URL class loader, which the value helper uses to convert schema values to generated
 * objects and back. The remaining tests cover template variables, a replacement mapper,
 * serialVersionUID formatting and unknown mapper variables.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;
import net.brirodor.util.ResourceLocator;
import net.brirodor.util.ResourceLocatorImplResource;

class CoreTypeSchemaJavaClassGeneratorTest {

	/**
	 * Compiled in one run because the generated sources refer to each other: Product extends
	 * Entity, Special extends Product and Products is a list of Product.
	 */
	private static final String[] TYPES = {"Percent", "Entity", "Product", "Special", "Products"};

	/**
	 * JUnit gives each test a new directory and deletes it afterwards; it holds both the generated
	 * sources and their class files.
	 */
	@TempDir
	Path mDir;

	private CoreTypeSchema mSchema;

	private CoreTypeSchemaJavaMapping mMapping;

	/**
	 * Runs before every test, so a test that changes the mapping cannot affect another; the
	 * mapping is built from the schema first and the mapping document is then parsed on top of it.
	 */
	@BeforeEach
	void parseSchemaAndMapping() throws Exception {
		mSchema = CoreTypeSchemaXmlHelper.parse(getClass().getResourceAsStream("GeneratorSchema.xml"));
		mMapping = new CoreTypeSchemaJavaMapping(mSchema);
		mMapping.parse(getClass().getResourceAsStream("GeneratorJavaMapping.xml"));
	}

	/**
	 * Generates the source of every mapped type, compiles it against this library and returns a
	 * loader of the compiled classes.
	 */
	private ClassLoader generateAndCompile() throws Exception {
		CoreTypeSchemaJavaClassGenerator lGenerator = new CoreTypeSchemaJavaClassGenerator(mSchema, mMapping);
		// The class path is the directory or jar that holds CoreTypeValue, found through its code
		// source; going through toURI and File turns escaped characters in the URL back into a
		// file path.
		List<String> lArguments = new ArrayList<String>(List.of("-d", mDir.toString(), "-cp",
				new File(CoreTypeValue.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
		for (String lType : TYPES) {
			// The file is named after the mapped class's simple name, because javac requires a
			// public class to live in a file of the same name.
			Path lSource = mDir.resolve(mMapping.getTypeMapping(lType).getName() + ".java");
			Files.writeString(lSource, lGenerator.generateSourceCode(lType));
			lArguments.add(lSource.toString());
		}
		// With null streams the compiler writes its diagnostics to standard error; it returns 0
		// only on success, so any compile error fails the test here.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, lArguments.toArray(new String[0])));
		// The test's own loader is the parent, so the generated classes link against the same
		// library classes that the helper and the test use.
		return new URLClassLoader(new URL[] {mDir.toUri().toURL()}, getClass().getClassLoader());
	}

	/**
	 * Sets every field that Product declares and, for Special, the extra note field; release is a
	 * string such as "1.2", which the generated comparator orders by its numbers.
	 */
	private CoreTypeValueMap product(final String pType, final String pName) throws Exception {
		CoreTypeValueMap lValue = (CoreTypeValueMap) mSchema.createValue(pType);
		lValue.setItem("id", new CoreTypeValueLong(7L));
		lValue.setItem("name", new CoreTypeValueString(pName));
		lValue.setItem("release", new CoreTypeValueString("1.2"));
		lValue.setItem("added", new CoreTypeValueDate(new Date()));
		lValue.setItem("image", new CoreTypeValueBinary(new byte[] {1, 2, 3}));
		lValue.setItem("discount", new CoreTypeValueInteger(15));
		if (pType.equals("Special")) {
			lValue.setItem("note", new CoreTypeValueString("on sale"));
		}
		return lValue;
	}

	@Test
	void generatedClassesCompileAndCarryValuesBothWays() throws Exception {
		// The helper finds the generated classes through the compiled loader, and schema
		// validation is switched on for the conversions below.
		CoreTypeValueJavaHelper lHelper = new CoreTypeValueJavaHelper(mSchema, mMapping, generateAndCompile());
		lHelper.setPerformSchemaValidation(true);
		CoreTypeValueMap lSpecial = product("Special", "lamp");
		Object lObject = lHelper.valueToClass("Special", lSpecial);
		assertEquals("net.brirodor.core.generated.Special", lObject.getClass().getName());
		// Equality of the whole value map shows that every field, including the date and the
		// binary bytes, survives the trip to the object and back.
		assertEquals(lSpecial, lHelper.classToValue("Special", lObject));

		CoreTypeValueMap lList = (CoreTypeValueMap) mSchema.createValue("Products");
		lList.addItem(product("Product", "desk"));
		Object lProducts = lHelper.valueToClass("Products", lList);
		// Products is generated as a subclass of ArrayList, so the converted list is an ArrayList.
		assertTrue(lProducts instanceof ArrayList);
		assertEquals(lList, lHelper.classToValue("Products", lProducts));
	}

	@Test
	void generatorBranchesShapeTheClasses() throws Exception {
		CoreTypeSchemaJavaClassGenerator lGenerator = new CoreTypeSchemaJavaClassGenerator(mSchema, mMapping);
		// abstract base: generic over its derived classes, which supply themselves
		assertTrue(lGenerator.generateSourceCode("Entity").contains("public abstract class Entity<T extends Entity<T>>"));
		String lProduct = lGenerator.generateSourceCode("Product");
		assertTrue(lProduct.contains("public class Product extends Entity<Product>"));
		assertTrue(lProduct.contains("public Product(final Long pId,final String pName) {\n    super( pId );"));
		// derived from a concrete mapped class: overrides duplicate with the base's return type
		String lSpecial = lGenerator.generateSourceCode("Special");
		assertTrue(lSpecial.contains("public class Special extends Product {"));
		assertTrue(lSpecial.contains("@Override\n  public Product duplicate() {"));
		// list type: a list of its items
		assertTrue(lGenerator.generateSourceCode("Products").contains("public class Products extends ArrayList<Product>"));
		// simple type mapped to a wrapper class: the value member
		String lPercent = lGenerator.generateSourceCode("Percent");
		assertTrue(lPercent.contains("private Integer mValue;"));
		assertTrue(lPercent.contains("public Integer getValue() {"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void versionComparatorOrdersByNumbers() throws Exception {
		// Product is loaded from the compiled classes; its loader is the URL loader, which the
		// helper then uses.
		Class<?> lClass = generateAndCompile().loadClass("net.brirodor.core.generated.Product");
		CoreTypeValueJavaHelper lHelper = new CoreTypeValueJavaHelper(mSchema, mMapping, lClass.getClassLoader());
		CoreTypeValueMap lOld = (CoreTypeValueMap) mSchema.createValue("Product");
		lOld.setItem("release", new CoreTypeValueString("1.9"));
		CoreTypeValueMap lNew = (CoreTypeValueMap) mSchema.createValue("Product");
		lNew.setItem("release", new CoreTypeValueString("1.10"));
		// getReleaseComparator is static, hence invoke(null); it must place "1.10" after "1.9",
		// whereas plain string comparison would put it first because '1' sorts before '9'.
		Comparator<Object> lByRelease = (Comparator<Object>) lClass.getMethod("getReleaseComparator").invoke(null);
		assertTrue(lByRelease.compare(lHelper.valueToClass("Product", lNew), lHelper.valueToClass("Product", lOld)) > 0);
	}

	@Test
	void callerVariablesAndMapperOverrideTheDefaults() throws Exception {
		// The generator is built from the schema alone, without a Java mapping.
		CoreTypeSchemaJavaClassGenerator lGenerator = new CoreTypeSchemaJavaClassGenerator(mSchema);
		HashMap<String, String> lVariables = new HashMap<String, String>();
		lVariables.put("version", "3.1");
		// A caller variable named version sets the text of the @since line in the class comment.
		assertTrue(lGenerator.generateSourceCode("Products", null, lVariables).contains(" * @since 3.1\n"));
		ResourceLocator lLocator = new ResourceLocatorImplResource(CoreTypeSchemaJavaClassGenerator.class);
		// Loads the generator's default template configuration through a locator relative to the
		// generator class.
		ReplacementMapper lMapper = ReplacementMapperConfigXmlHelper.parse(
				lLocator.open(CoreTypeSchemaJavaClassGenerator.DEFAULT_TEMPLATE_CONFIG), lLocator);
		// Overriding the file variable with a template of class and schema names makes the whole
		// output only that filled text, here the class Products and the schema name Catalog.
		lMapper.setVariable("file", "${class} of ${schema}");
		assertEquals("Products of Catalog", lGenerator.generateSourceCode("Products", lMapper, null));
	}

	@Test
	void serialVersionUidIsWrittenInHex() throws Exception {
		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping(mSchema);
		// The uid -2 is written as the hex of its 64-bit two's complement bits, which is
		// 0xfffffffffffffffe.
		lMapping.mapType("Percent", "PercentValue", -2L);
		assertTrue(new CoreTypeSchemaJavaClassGenerator(mSchema, lMapping).generateSourceCode("Percent")
				.contains("serialVersionUID = 0xfffffffffffffffeL;"));
	}

	@Test
	void mapperRejectsUnknownVariables() {
		ReplacementMapper lMapper = new ReplacementMapper();
		// The value of a refers to b, which is never set; filling ${a} expands it and fails on the
		// inner ${b}, whose name is the one in the message.
		lMapper.setVariable("a", "x${b}");
		assertEquals("unknown variable: ${b}",
				assertThrows(ReplacementException.class, () -> lMapper.fill("${a}")).getMessage());
	}
}
