package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import net.brirodor.util.xml.XmlSerializer;

class CoreTypeSchemaGeneratorTest {

	private static CoreTypeSchema sSchema;
	private static CoreTypeSchemaXmlMapping sMapping;
	/** The generated XML Schema as text, without the white space between tags. */
	private static String sXsd;

	@BeforeAll
	static void generate() throws Exception {
		sSchema = CoreTypeSchemaXmlMappingTest.shopSchema();
		sMapping = CoreTypeSchemaXmlMappingTest.shopMapping(sSchema);
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		new XmlSerializer().serialize(new CoreTypeSchemaGenerator(sSchema, sMapping).generateTypeDefinitionSchema(), lOut);
		sXsd = lOut.toString(StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
	}

	@Test
	void generatesASchemaInTheCoreTypesNamespace() throws Exception {
		CoreTypeSchemaGenerator lGenerator = new CoreTypeSchemaGenerator(sSchema, sMapping);
		Document lDocument = lGenerator.getTypeDefinitionSchema();
		assertEquals(CoreTypes.NAMESPACE, lDocument.getDocumentElement().getAttribute("targetNamespace"));
		assertTrue(sXsd.contains("<xsd:element name=\"item\" type=\"bz-dyn:Item\"/>"));
	}

	@ParameterizedTest
	@ValueSource(strings = {
		// String: maxLength, pattern
		"<xsd:simpleType name=\"Code\"><xsd:restriction base=\"bz-dyn:String\"><xsd:maxLength value=\"8\"/><xsd:pattern value=\"[A-Z]+\"/></xsd:restriction>",
		// Integer: max, min; default on the element
		"<xsd:restriction base=\"bz-dyn:Integer\"><xsd:maxInclusive value=\"100\"/><xsd:minInclusive value=\"0\"/></xsd:restriction>",
		"<xsd:element default=\"0\" name=\"percent\" nillable=\"true\" type=\"bz-dyn:Percent\"/>",
		// enum; a type whose data is in an attribute
		"<xsd:restriction base=\"bz-dyn:String\"><xsd:enumeration value=\"RED\"/><xsd:enumeration value=\"BLUE\"/></xsd:restriction>",
		"<xsd:element name=\"color\" nillable=\"true\"><xsd:complexType><xsd:attribute name=\"value\" type=\"bz-dyn:Color\"/>",
		// field constraints: a facet on the field's own type, notNull, default
		"<xsd:element minOccurs=\"0\" name=\"discount\"><xsd:simpleType><xsd:restriction base=\"bz-dyn:Percent\"><xsd:maxInclusive value=\"50\"/>",
		"<xsd:attribute name=\"code\" type=\"bz-dyn:Code\" use=\"required\"/>",
		"<xsd:element default=\"none\" minOccurs=\"0\" name=\"label\" type=\"bz-dyn:String\"/>",
		// const on a field
		"<xsd:attribute fixed=\"true\" name=\"done\" type=\"bz-dyn:Boolean\"/>",
		// a content field, a derived type, and a list whose items are renamed, with Map's maxSize
		"<xsd:simpleContent><xsd:extension base=\"bz-dyn:Double\"><xsd:attribute name=\"currency\" type=\"bz-dyn:Code\"/>",
		"<xsd:complexType name=\"SpecialItem\"><xsd:complexContent><xsd:extension base=\"bz-dyn:Item\">",
		"<xsd:element maxOccurs=\"3\" minOccurs=\"0\" name=\"entry\" type=\"bz-dyn:Item\"/>",
	})
	void constraintsBecomeFacetsAndDeclarationAttributes(String pFragment) {
		assertTrue(sXsd.contains(pFragment), pFragment);
	}

	@Test
	void complexTypesWithoutTheirItemsAreRejected() {
		CoreTypeSchema lSchema = new CoreTypeSchema("Bare");
		lSchema.addSpec("Empty", new CoreTypeSpec(CoreTypeValueMap.class), "Map");
		CoreTypeSchemaXmlMapping lMapping = new CoreTypeSchemaXmlMapping(lSchema);
		// a record needs its fields
		assertThrows(SAXException.class, () -> new CoreTypeSchemaGenerator(lSchema, lMapping).generateTypeDefinitionSchema());
		// a list needs the type of its items
		lMapping.mapFieldAsElement("Empty", CoreTypeSchemaXmlMapping.ALL_FIELDS, "entry");
		assertThrows(SAXException.class, () -> new CoreTypeSchemaGenerator(lSchema, lMapping).generateTypeDefinitionSchema());
	}
}
