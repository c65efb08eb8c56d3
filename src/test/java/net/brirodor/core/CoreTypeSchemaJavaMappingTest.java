/*
 * Checks the Java mapping of a schema: the default mapping built from the schema, manual mappings
 * built with mapType and mapField, merging of a mapping document through parse, the format and
 * parse round trip, and the rules that reject bad or colliding names. orderSchema builds the test
 * schema in code through addRecord and addComplex, and orderMapping layers JavaMappingOrder.xml
 * over the schema's default mapping. Both are static and package-private, so other tests in the
 * package can share them.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import net.brirodor.util.ReflectorNameMapperImplPlain;

class CoreTypeSchemaJavaMappingTest {

	/**
	 * The test schema, declared as the schema document reader declares it: a record Order with
	 * string, number, date and binary fields, a nested record Address, a list LineList of records
	 * Line and a simple type Percent.
	 */
	static CoreTypeSchema orderSchema() {
		CoreTypeSchema lSchema = new CoreTypeSchema("Orders");
		CoreTypeSpec lPercent = new CoreTypeSpec(CoreTypeValueInteger.class);
		lPercent.addConstraint(new ConstraintMax(new CoreTypeValueInteger(100)));
		lSchema.addSpec("Percent", lPercent, "Integer");
		addRecord(lSchema, "Address", "street", "String", "city", "String");
		addRecord(lSchema, "Line", "product", "String", "quantity", "Integer");
		// A list type: no named fields, with every item declared as a Line.
		ConstraintMapItemSpec lItems = new ConstraintMapItemSpec(new CoreTypeSpec(CoreTypeValue.class));
		lItems.setAllItemTypeName("Line");
		addComplex(lSchema, "LineList", lItems);
		// Address, Line, Percent and LineList are added before Order because addRecord looks up
		// each field's type in the schema; the returned item spec then lets a constraint be put on
		// the name field.
		addRecord(lSchema, "Order", "name", "String", "amount", "Double", "created", "Date", "data", "Binary",
				"address", "Address", "lines", "LineList", "discount", "Percent").getItemSpec("name")
				.addConstraint(new ConstraintStringMaxLength(10));
		return lSchema;
	}

	/**
	 * Takes pairs of field name and type name, so an odd count fails on the last pair. Each field
	 * spec gets the value class of its named type, which must already be in the schema, and the
	 * item spec is returned so that callers can constrain single fields.
	 */
	private static ConstraintMapItemSpec addRecord(CoreTypeSchema pSchema, String pName, String... pFieldsAndTypes) {
		ConstraintMapItemSpec lItems = new ConstraintMapItemSpec();
		for (int i = 0; i < pFieldsAndTypes.length; i += 2) {
			CoreTypeSpec lType = pSchema.getSpec(pFieldsAndTypes[i + 1]);
			lItems.addItemSpec(pFieldsAndTypes[i], pFieldsAndTypes[i + 1], new CoreTypeSpec(lType.getRequiredValueClass()));
		}
		addComplex(pSchema, pName, lItems);
		return lItems;
	}

	/**
	 * The item spec is given the schema as its library so that field type names can be resolved
	 * against it; every complex type is based on Map.
	 */
	private static void addComplex(CoreTypeSchema pSchema, String pName, ConstraintMapItemSpec pItems) {
		CoreTypeSpec lSpec = new CoreTypeSpec(CoreTypeValueMap.class);
		pItems.setSpecLibrary(pSchema);
		lSpec.addConstraint(pItems);
		pSchema.addSpec(pName, lSpec, "Map");
	}

	/**
	 * The test mapping, as the data model builds it: the default mapping of the schema with the
	 * mapping document JavaMappingOrder.xml merged on top.
	 */
	static CoreTypeSchemaJavaMapping orderMapping(CoreTypeSchema pSchema) throws IOException, SAXException {
		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping(pSchema);
		lMapping.parse(CoreTypeSchemaJavaMappingTest.class.getResourceAsStream("JavaMappingOrder.xml"));
		return lMapping;
	}

	/**
	 * Wraps a fragment of map elements in a root element of the core types namespace; an empty
	 * fragment gives a document with no package.
	 */
	private static void parse(CoreTypeSchemaJavaMapping pMapping, String pMaps) throws IOException, SAXException {
		pMapping.parse(new ByteArrayInputStream(("<CoreTypeSchemaJavaMapping xmlns=\"" + CoreTypes.NAMESPACE + "\">"
				+ pMaps + "</CoreTypeSchemaJavaMapping>").getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void defaultMappingMapsComplexTypesAndMapTypeAndMapFieldBuildAManualMapping() throws Exception {
		CoreTypeSchema lSchema = orderSchema();
		// With the package net.example, the default mapping maps the complex types only: LineList
		// gets a class, while the simple type Percent and the built-in Map do not.
		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping(lSchema, "net.example");
		assertEquals("LineList", lMapping.getTypeMapping("LineList").getName());
		assertFalse(lMapping.isTypeMapped("Percent"));
		assertFalse(lMapping.isTypeMapped("Map"));
		assertEquals("product/getProduct/setProduct/false/false/true/false/false/null",
				lMapping.getFieldMapping("Line", "product").toString());
		assertTrue(lMapping.canHandle(lSchema));
		// Class lookup uses the package plus the mapped class name.
		assertEquals("Line", lMapping.getMappedTypeNameForClass("net.example.Line"));
		// The name mapper decides getter names; here it returns the simple name of the field's
		// value class, so product, a String field, gets the getter String.
		CoreTypeSchemaJavaMapping lByClass = new CoreTypeSchemaJavaMapping(lSchema, "net.example", new ReflectorNameMapperImplPlain() {
			@Override
			public String mapGetter(String pName, Class<?> pValueClass) {
				return pValueClass.getSimpleName();
			}
		});
		assertEquals("String", lByClass.getFieldMapping("Line", "product").getGetterName());

		// A mapping with only a package has no type mappings yet and cannot handle the order
		// schema.
		CoreTypeSchemaJavaMapping lManual = new CoreTypeSchemaJavaMapping("net.example");
		assertFalse(lManual.canHandle(lSchema));
		lManual.mapType("Line", "OrderLine", null);
		// The setter is given as null, and toString shows null in the setter position.
		lManual.mapField("Line", "product", "mProduct", "getProduct", null);
		assertEquals("mProduct/getProduct/null/false/false/true/false/false/null",
				lManual.getFieldMapping("Line", "product").toString());
		assertEquals("Line", lManual.getMappedTypeNameForClass("net.example.OrderLine"));
	}

	@Test
	void parseMergesTheDocumentAndFormatWritesWhatParseReadsBack() throws Exception {
		CoreTypeSchemaJavaMapping lMapping = orderMapping(orderSchema());
		assertEquals("net.brirodor.core.testmodel", lMapping.getPackageName());
		assertEquals("mLines/getLines/setLines/false/false/true/true/false/null",
				lMapping.getFieldMapping("Order", "lines").toString());
		assertEquals("street/null/null/false/false/true/false/false/null",
				lMapping.getFieldMapping("Address", "street").toString());
		assertEquals("quantity/getQuantity/setQuantity/false/false/true/false/false/null",
				lMapping.getFieldMapping("Line", "quantity").toString());
		assertEquals("Percent/mValue", lMapping.getTypeMapping("Percent").toString());

		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		lMapping.format(lOut);
		CoreTypeSchemaJavaMapping lRead = new CoreTypeSchemaJavaMapping();
		lRead.parse(new ByteArrayInputStream(lOut.toByteArray()));
		// Equality with a mapping built without any schema shows that the written document alone
		// carries every type and field mapping.
		assertEquals(lMapping, lRead);

		// After an empty document the package is null, so parsing replaces the package name rather
		// than keeping the earlier one.
		parse(lRead, "");
		assertNull(lRead.getPackageName());
	}

	@Test
	void parseRejectsInvalidDocumentsAndFieldsSharingAMemberOrMethod() {
		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping();
		// Rejected in turn: a type map without asClass, two fields sharing the member m, two
		// fields sharing the getter get, and one field's getter equal to another's setter.
		assertThrows(SAXException.class, () -> parse(lMapping, "<map _type=\"Line\"/>"));
		assertThrows(SAXException.class, () -> parse(lMapping, "<map _type=\"Line\" asClass=\"Line\">"
				+ "<map _field=\"product\" asMember=\"m\"/><map _field=\"quantity\" asMember=\"m\"/></map>"));
		assertThrows(SAXException.class, () -> parse(lMapping, "<map _type=\"Line\" asClass=\"Line\">"
				+ "<map _field=\"product\" asMember=\"a\" withGetter=\"get\"/>"
				+ "<map _field=\"quantity\" asMember=\"b\" withGetter=\"get\"/></map>"));
		assertThrows(SAXException.class, () -> parse(lMapping, "<map _type=\"Line\" asClass=\"Line\">"
				+ "<map _field=\"product\" asMember=\"a\" withGetter=\"x\"/>"
				+ "<map _field=\"quantity\" asMember=\"b\" withSetter=\"x\"/></map>"));
	}

	@Test
	void mappingRulesRejectBadOrCollidingNamesAndUnknownOrAmbiguousClasses() {
		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping("net.example");
		// Line and its field product are mapped first so that the calls below collide with them.
		lMapping.mapType("Line");
		lMapping.mapField("Line", "product", "product");
		// Rejected: a type name differing from Line only by case, remapping Line to another class,
		// the class name 1Order, the class name Line already taken, and a class name that includes
		// the package.
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("line"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Line", "Other", null));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Order", "1Order", null));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Order", "Line", null));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Order", "net.example.Order", null));
		// Rejected field maps: a field of the unmapped type Order, the member name class, which is
		// a Java keyword, remapping product, and reusing the member name product.
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapField("Order", "name", "name"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapField("Line", "quantity", "class"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapField("Line", "product", "other"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapField("Line", "quantity", "product"));
		// An unmapped class name fails the lookup; once Address and Order both map to other.Line,
		// that class name is ambiguous and fails too.
		assertThrows(CoreTypeMappingException.class, () -> lMapping.getMappedTypeNameForClass("net.example.Order"));
		lMapping.mapType("Address", "other.Line", null);
		lMapping.mapType("Order", "other.Line", null);
		assertThrows(CoreTypeMappingException.class, () -> lMapping.getMappedTypeNameForClass("other.Line"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.checkCanHandle(orderSchema()));
	}
}
