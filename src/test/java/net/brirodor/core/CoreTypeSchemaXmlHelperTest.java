/*
 * Checks the XML reader and writer of schemas: reading a sample document that gives constraints
 * both as attributes and as elements, writing it back in both syntaxes and reading back equal
 * schemas, and the messages for rejected documents. parse wraps type declarations in a root
 * element with the name T and version 1. Structural errors come out as SAXException with the
 * reader's message, bad values as ConstraintViolationException, and documents that break the XML
 * Schema as SAXParseException.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class CoreTypeSchemaXmlHelperTest {

	/**
	 * The built-in types, listed in the messages after the types defined so far.
	 */
	private static final String REGISTRY_TYPES =
			"Binary, Boolean, Byte, Date, Double, Float, Integer, Long, Map, Short, String, Time, Timestamp";

	private static CoreTypeSchema parse(String pTypes) throws Exception {
		String lDocument = "<CoreTypeSchema xmlns=\"" + CoreTypes.NAMESPACE + "\"><name>T</name><version>1</version>"
				+ pTypes + "</CoreTypeSchema>";
		return CoreTypeSchemaXmlHelper.parse(new ByteArrayInputStream(lDocument.getBytes(StandardCharsets.UTF_8)));
	}

	private static CoreTypeSchema parseSample() throws Exception {
		try (InputStream lIn = CoreTypeSchemaXmlHelperTest.class.getResourceAsStream("SchemaSample.xml")) {
			return CoreTypeSchemaXmlHelper.parse(lIn);
		}
	}

	/**
	 * Collects the constraints in the order the spec's iterator gives them.
	 */
	private static List<Constraint> constraints(CoreTypeSpec pSpec) {
		List<Constraint> lList = new ArrayList<Constraint>();
		for (Iterator<Constraint> lIt = pSpec.getConstraints(); lIt.hasNext();) {
			lList.add(lIt.next());
		}
		return lList;
	}

	private static List<String> names(CoreTypeSpec pSpec) {
		List<String> lNames = new ArrayList<String>();
		for (Constraint lConstraint : constraints(pSpec)) {
			lNames.add(lConstraint.getName());
		}
		return lNames;
	}

	/**
	 * Returns the first item spec among the constraints, or null if there is none.
	 */
	private static ConstraintMapItemSpec items(CoreTypeSpec pSpec) {
		for (Constraint lConstraint : constraints(pSpec)) {
			if (lConstraint instanceof ConstraintMapItemSpec) {
				return (ConstraintMapItemSpec) lConstraint;
			}
		}
		return null;
	}

	@Test
	void parseReadsTypesFieldsAndConstraintsOfBothSyntaxes() throws Exception {
		CoreTypeSchema lSchema = parseSample();
		assertEquals("Sample", lSchema.getName());
		assertEquals("1.2.0", lSchema.getVersion().toString());
		// min as attribute, default and max as elements, sorted by name
		assertEquals(List.of("default", "max", "min"), names(lSchema.getSpec("Quantity")));
		assertEquals("Record", lSchema.getBaseSpecName("Item"));
		assertTrue(lSchema.getSpec("Record").isAbstract());
		assertFalse(lSchema.getSpec("Item").isAbstract());
		ConstraintMapItemSpec lItem = items(lSchema.getSpec("Item"));
		assertEquals(List.of("compare", "items"), names(lSchema.getSpec("Item")));
		assertEquals("Code", lItem.getItemType("code"));
		assertEquals(List.of("notNull"), names(lItem.getItemSpec("code")));
		// price's max depends on state, which is why it is written as an element below.
		Constraint lPriceMax = constraints(lItem.getItemSpec("price")).get(0);
		assertEquals("max", lPriceMax.getName());
		assertTrue(lPriceMax.isStateDependent());
		ConstraintMapItemSpec lList = items(lSchema.getSpec("ItemList"));
		assertEquals("Item", lList.getAllItemTypeName());
		// For a list, the single item spec holds the type Item and a notNull constraint for every
		// item.
		assertEquals(List.of("notNull"), names(lList.getAllItemSpec()));
	}

	@Test
	void formatWritesWhatParseReadsBackInBothSyntaxes() throws Exception {
		CoreTypeSchema lSchema = parseSample();
		ByteArrayOutputStream lAttributes = new ByteArrayOutputStream();
		// The two-argument format writes constraints as attributes; passing false writes them as
		// child elements.
		CoreTypeSchemaXmlHelper.format(lSchema, lAttributes);
		ByteArrayOutputStream lElements = new ByteArrayOutputStream();
		CoreTypeSchemaXmlHelper.format(lSchema, false, lElements);
		String lText = lAttributes.toString(StandardCharsets.UTF_8);
		assertTrue(lText.contains("xmlns=\"" + CoreTypes.NAMESPACE + "\""));
		assertTrue(lText.contains("maxLength=\"8\""));
		// a state dependent constraint is an element in either syntax
		assertTrue(lText.contains("<max state=\"edit,check\" value=\"10000.0\"/>"));
		assertTrue(lElements.toString(StandardCharsets.UTF_8).contains("<maxLength value=\"8\"/>"));
		for (ByteArrayOutputStream lOut : List.of(lAttributes, lElements)) {
			// Both syntaxes must parse back to a schema equal to the original.
			assertEquals(lSchema, CoreTypeSchemaXmlHelper.parse(new ByteArrayInputStream(lOut.toByteArray())));
		}
	}

	@Test
	void fieldsMayUseTheirOwnTypeAndTakeTheConstraintsOfTheirValueClass() throws Exception {
		// The field child refers to Tree, the type being defined, and q's max of 5 takes the
		// Integer value class of its type Q.
		CoreTypeSchema lSchema = parse("<simpleType name=\"Q\" basedOn=\"Integer\"/>"
				+ "<complexType name=\"Tree\" basedOn=\"Map\" abstract=\"false\">"
				+ "<field name=\"child\" type=\"Tree\"/><field name=\"q\" type=\"Q\" max=\"5\"/></complexType>");
		ConstraintMapItemSpec lItems = items(lSchema.getSpec("Tree"));
		assertEquals("Tree", lItems.getItemType("child"));
		assertEquals(CoreTypeValueInteger.class, constraints(lItems.getItemSpec("q")).get(0).getRequiredValueClass());
		assertFalse(lSchema.getSpec("Tree").isAbstract());
	}

	static Stream<Arguments> rejectedTypes() {
		// A is based on C, which is declared only later, so C is unknown at that point and the
		// list shows B followed by the built-in types.
		return Stream.of(
				Arguments.of("<simpleType name=\"B\" basedOn=\"String\"/><simpleType name=\"A\" basedOn=\"C\"/>"
						+ "<simpleType name=\"C\" basedOn=\"String\"/>",
						"usage of an unknown type 'C' as base for 'A' (available types at this point: B, "
								+ REGISTRY_TYPES + ")"),
				Arguments.of("<complexType name=\"C\" basedOn=\"Map\"><field name=\"x\" type=\"Nope\"/></complexType>",
						"usage of an unknown type 'Nope' as field-type for 'x' (available types at this point: "
								+ REGISTRY_TYPES + ")"),
				Arguments.of("<complexType name=\"C\" basedOn=\"Map\"/><simpleType name=\"A\" basedOn=\"C\"/>",
						"a simple type ('A') cannot be based on a complex type ('C')"),
				Arguments.of("<complexType name=\"C\" basedOn=\"String\"/>",
						"a complex type ('C') cannot be based on a simple type ('String')"),
				Arguments.of("<simpleType name=\"Q\" basedOn=\"Integer\"/><simpleType name=\"R\" basedOn=\"Q\" maxLength=\"3\"/>",
						"no constraint 'maxLength' defined for type 'Integer'"),
				Arguments.of("<complexType name=\"C\" basedOn=\"Map\"><fieldConstraints maxLength=\"3\"/></complexType>",
						"no constraint 'maxLength' defined for all types"),
				Arguments.of("<simpleType name=\"A\" basedOn=\"String\" enum=\"x\"/>",
						"constraint 'enum' for type 'String' cannot be specified as an attribute"),
				Arguments.of("<complexType name=\"C\" basedOn=\"Map\"><typeConstraints><items/></typeConstraints></complexType>",
						"constraint 'items' for type 'Map' cannot be specified as a child element"),
				Arguments.of("<simpleType name=\"A\" basedOn=\"String\"/><complexType name=\"A\" basedOn=\"Map\"/>",
						"a type with the name 'A' is already defined"));
	}

	@ParameterizedTest
	@MethodSource("rejectedTypes")
	void parserRejectsTypesWithItsMessage(String pTypes, String pMessage) {
		SAXException lError = assertThrows(SAXException.class, () -> parse(pTypes));
		assertEquals(pMessage, lError.getMessage());
	}

	@Test
	void documentNotMatchingTheXmlSchemaIsRejected() {
		// The version element is missing, so the document fails the XML Schema check with a
		// SAXParseException.
		String lDocument = "<CoreTypeSchema xmlns=\"" + CoreTypes.NAMESPACE + "\"><name>T</name></CoreTypeSchema>";
		assertThrows(SAXParseException.class, () -> CoreTypeSchemaXmlHelper.parse(
				new ByteArrayInputStream(lDocument.getBytes(StandardCharsets.UTF_8))));
	}

	static Stream<Arguments> violations() {
		return Stream.of(
				Arguments.of("<complexType name=\"C\" basedOn=\"Map\"><fieldConstraints type=\"Nope\"/></complexType>",
						"the item type Nope of C is not defined in the schema"),
				Arguments.of("<simpleType name=\"A\" basedOn=\"Integer\" min=\"x\"/>", "'x' is not a valid integer value"),
				Arguments.of("<simpleType name=\"A\" basedOn=\"String\"><pattern pattern=\"[a-\"/></simpleType>",
						"'[a-' is not a valid regular expression: "));
	}

	@ParameterizedTest
	@MethodSource("violations")
	void badValuesAndMissingItemTypesAreConstraintViolations(String pTypes, String pText) {
		ConstraintViolationException lError = assertThrows(ConstraintViolationException.class, () -> parse(pTypes));
		assertTrue(lError.getMessage().startsWith(pText), lError.getMessage());
	}
}
