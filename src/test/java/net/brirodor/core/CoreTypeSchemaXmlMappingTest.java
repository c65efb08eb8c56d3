/*
 * Tests the mapping of schema types and fields to XML elements, attributes and element content,
 * whether it is loaded from a resource, built in code or parsed from an inline document.
 * shopSchema and shopMapping load the shared resources, and the XML value helper tests reuse them
 * too. The first test checks merged entries and a format-then-parse round trip. The next two check
 * compatibility against the schema and the rules each mapping method enforces. The parameterized
 * test expects parse to refuse each bad document.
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.xml.sax.SAXException;

import net.brirodor.core.CoreTypeSchemaXmlMapping.Mapping;

class CoreTypeSchemaXmlMappingTest {

	/** The schema document XmlSchemaShop.xml, which the XML tests share. */
	static CoreTypeSchema shopSchema() throws Exception {
		// getResourceAsStream resolves the name relative to this class's package, so the resource
		// must sit beside the test class on the classpath; try-with-resources closes the stream
		// once parsing returns.
		try (InputStream lIn = CoreTypeSchemaXmlMappingTest.class.getResourceAsStream("XmlSchemaShop.xml")) {
			return CoreTypeSchemaXmlHelper.parse(lIn);
		}
	}

	/** XmlMappingShop.xml merged into the default mapping, as the data model loads it. */
	static CoreTypeSchemaXmlMapping shopMapping(CoreTypeSchema pSchema) throws Exception {
		// The schema-taking constructor starts from the default mapping, and parse adds the
		// resource's entries to it instead of replacing them, as the first test checks with
		// entries the resource does not set.
		CoreTypeSchemaXmlMapping lMapping = new CoreTypeSchemaXmlMapping(pSchema);
		try (InputStream lIn = CoreTypeSchemaXmlMappingTest.class.getResourceAsStream("XmlMappingShop.xml")) {
			lMapping.parse(lIn);
		}
		return lMapping;
	}

	@Test
	void parseMergesIntoTheDefaultMappingAndFormatReadsBackEqual() throws Exception {
		CoreTypeSchema lSchema = shopSchema();
		CoreTypeSchemaXmlMapping lMapping = shopMapping(lSchema);
		assertEquals("1.0", lMapping.getVersion().toString());
		assertEquals("value", lMapping.getTypeMapping("Color").getElementDataAttributeName());
		assertEquals(Mapping.Type.CONTENT, lMapping.getFieldMapping("Price", "amount").getType());
		// Items answers with the element name entry, the name the XML helper tests use for the
		// items of an Items list.
		assertEquals("entry", lMapping.getFieldMapping("Items", "anything").getName());
		// kept from the default mapping: Event's simple fields are attributes, Binary keeps its name
		assertEquals("currency=\"x\"", lMapping.getFieldMapping("Price", "currency").toString("x"));
		assertEquals(Mapping.Type.ATTRIBUTE, lMapping.getFieldMapping("Event", "day").getType());
		assertEquals("Binary", lMapping.getTypeMapping("Binary").getName());
		assertTrue(lMapping.canHandle(lSchema));

		// format writes the whole merged mapping to memory; reading it into a mapping made without
		// a schema and getting an equal one shows the round trip loses no entry.
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		lMapping.format(lOut);
		CoreTypeSchemaXmlMapping lRead = new CoreTypeSchemaXmlMapping();
		lRead.parse(new ByteArrayInputStream(lOut.toByteArray()));
		assertEquals(lMapping, lRead);
	}

	@Test
	void mappingsMadeInCodeAnswerForASchema() throws Exception {
		CoreTypeSchema lSchema = shopSchema();
		CoreTypeSchemaXmlMapping lMapping = new CoreTypeSchemaXmlMapping();
		// A null third argument maps the type with no data attribute.
		lMapping.mapType("Item", "item", null);
		// The attribute id and the element id may coexist because attributes and child elements
		// are separate name spaces within one element.
		lMapping.mapFieldAsAttribute("Item", "code", "id");
		lMapping.mapFieldAsElement("Item", "label", "id");
		// an attribute and an element may share a name
		assertEquals(Mapping.Type.ATTRIBUTE, lMapping.getFieldMapping("Item", "code").getType());
		assertEquals("<id>x</id>", lMapping.getFieldMapping("Item", "label").toString("x"));
		// compatible, but the other types of the schema are not mapped
		assertTrue(lMapping.isCompatibleWith(lSchema));
		// isCompatibleWith only judges the entries that exist, while checkCanHandle also requires
		// every schema type to be mapped, so it fails here and names the unmapped type Binary in
		// its message.
		IllegalArgumentException lError = assertThrows(IllegalArgumentException.class, () -> lMapping.checkCanHandle(lSchema));
		assertEquals("the schema type Binary is not mapped", lError.getMessage());
		assertFalse(lMapping.isCompatibleWith(null));
		// a complex field cannot keep its data in an attribute
		lMapping.mapFieldAsElement("Item", "price", "price", "data");
		assertThrows(IllegalArgumentException.class, () -> lMapping.checkCompatibleWith(lSchema));
		// a complex type cannot either
		CoreTypeSchemaXmlMapping lOther = new CoreTypeSchemaXmlMapping();
		lOther.mapType("Price", "price", "data");
		assertFalse(lOther.isCompatibleWith(lSchema));
	}

	@Test
	void mappingMethodsRejectBadNamesAndCollisions() {
		CoreTypeSchemaXmlMapping lMapping = new CoreTypeSchemaXmlMapping();
		lMapping.mapType("Item", "item", null);
		lMapping.mapFieldAsAttribute("Item", "code", "code");
		lMapping.mapFieldAsElement("Item", "label", "label");
		// item, Item, the attribute code and the element label are now taken, so later calls that
		// reuse them fail, as do names that are not valid XML names ("1price", "a b"), an empty
		// field name and xsi:nil, which is refused wherever a mapped name is expected.
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("item"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Item"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Price", "item", null));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Price", "1price", null));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapType("Price", "price", "xsi:nil"));
		// Price has no type mapping in this instance.
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsAttribute("Price", "amount", "amount"));
		// code is already mapped, so mapping it a second time fails even under a new name.
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsAttribute("Item", "code", "other"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsAttribute("Item", "color", "code"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsAttribute("Item", "color", "xsi:nil"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsElement("Item", "color", "label"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsElement("Item", "color", "a b"));
		assertThrows(IllegalArgumentException.class, () -> lMapping.mapFieldAsElement("Item", "", "color"));
		// After all the failed calls, color is still unmapped, so a rejected call does not leave a
		// partial entry.
		assertFalse(lMapping.isFieldMapped("Item", "color"));
	}

	@ParameterizedTest
	@ValueSource(strings = {
		// more than one, or none, of asAttribute, asElement and asContent
		"<map _type='A' asElement='a'><map _field='x' asAttribute='x' asContent='true'/></map>",
		"<map _type='A' asElement='a'><map _field='x' asContent='false'/></map>",
		"<map _type='A' asElement='a'><map _field='x' asAttribute='x' withDataAttribute='v'/></map>",
		"<map _type='A' asElement='a'><map _field='x' asContent='true'/><map _field='y' asContent='true'/></map>",
		"<map _type='A' asElement='a' withDataAttribute='v'><map _field='x' asAttribute='x'/></map>",
		"<map _type='A' asElement='a' withDataAttribute='xsi:nil'/>",
		"<map _type='A' asElement='a'><map _field='x' asAttribute='xsi:nil'/></map>",
		"<map _type='A' asElement='a'><mapAllFields asElement='e' withDataAttribute='xsi:nil'/></map>",
		"<map _type='A' asElement='a'><map _field='x' asElement='n'/><map _field='y' asElement='n'/></map>",
		"<map _type='A' asElement='a'><mapAllFields asElement='n'/><map _field='y' asElement='n'/></map>",
		// the default mapping already maps Price's currency to the attribute currency
		"<map _type='Price' asElement='price'><map _field='amount' asAttribute='currency'/></map>",
		// rejected by CoreTypeSchemaXmlMapping.xsd
		"<map _type='A'/>",
		"<map _type='a' asElement='a'/>",
	})
	void parseRejectsBadMappingDocuments(String pMaps) throws Exception {
		// Built with the schema, so the default mapping is in place, which the Price case relies
		// on because its currency field is already taken.
		CoreTypeSchemaXmlMapping lMapping = new CoreTypeSchemaXmlMapping(shopSchema());
		// Each case is wrapped in a root element in the core namespace with a version, so only the
		// map elements differ; both mapping faults and XSD violations must surface as
		// SAXException.
		String lDocument = "<CoreTypeSchemaXmlMapping xmlns='" + CoreTypes.NAMESPACE + "'><version>1</version>" + pMaps
				+ "</CoreTypeSchemaXmlMapping>";
		assertThrows(SAXException.class, () -> lMapping.parse(new ByteArrayInputStream(lDocument.getBytes(StandardCharsets.UTF_8))));
	}
}
