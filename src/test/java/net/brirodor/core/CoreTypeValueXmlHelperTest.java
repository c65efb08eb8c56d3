/*
 * Tests reading XML documents into schema values and writing them back, through the shop schema
 * and mapping loaded once for the class. Each helper always validates against the schema and can
 * also validate against the generated XML Schema. parse and format go through UTF-8 bytes, and
 * body normalizes documents before they are compared. The tests cover unchanged round trips of
 * resource documents, list entries and nil values, the exception class each bad document raises,
 * and a value that fails validation and is not written.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CoreTypeValueXmlHelperTest {

	private static CoreTypeSchema sSchema;
	private static CoreTypeSchemaXmlMapping sMapping;

	/**
	 * Runs once before all tests, so the static schema and mapping are shared and must not be
	 * changed by any test.
	 */
	@BeforeAll
	static void load() throws Exception {
		sSchema = CoreTypeSchemaXmlMappingTest.shopSchema();
		sMapping = CoreTypeSchemaXmlMappingTest.shopMapping(sSchema);
	}

	/** A helper that validates against the schema and, when asked, against the generated XML Schema. */
	private static CoreTypeValueXmlHelper helper(boolean pXmlSchemaValidation) {
		CoreTypeValueXmlHelper lHelper = new CoreTypeValueXmlHelper(sSchema, sMapping);
		lHelper.setPerformSchemaValidation(true);
		lHelper.setPerformXmlSchemaValidation(pXmlSchemaValidation);
		return lHelper;
	}

	private static CoreTypeValue parse(CoreTypeValueXmlHelper pHelper, String pType, String pDocument) throws Exception {
		return pHelper.parse(pType, new ByteArrayInputStream(pDocument.getBytes(StandardCharsets.UTF_8)));
	}

	private static String format(CoreTypeValueXmlHelper pHelper, String pType, CoreTypeValue pValue) throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		pHelper.format(pType, pValue, lOut);
		return lOut.toString(StandardCharsets.UTF_8);
	}

	private static String body(String pDocument) {
		// Drops processing instructions such as the XML declaration and any whitespace in front of
		// a tag, so indentation and line breaks do not matter; "<?xml ...?>\n<a>\n  <b/>" becomes
		// "<a><b/>".
		return pDocument.replaceAll("<\\?.*?\\?>|\\s+(?=<)", "");
	}

	@ParameterizedTest
	@CsvSource({ "Items, XmlValueItems.xml", "SpecialItem, XmlValueSpecial.xml", "Event, XmlValueEvent.xml" })
	void validDocumentsParseAndFormatBackUnchanged(String pType, String pResource) throws Exception {
		String lDocument;
		try (InputStream lIn = getClass().getResourceAsStream(pResource)) {
			lDocument = new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
		}
		CoreTypeValueXmlHelper lHelper = helper(true);
		CoreTypeValue lValue = parse(lHelper, pType, lDocument);
		String lFormatted = format(lHelper, pType, lValue);
		// The formatted text must match the resource once normalized, and parsing it again must
		// give an equal value.
		assertEquals(body(lDocument), body(lFormatted));
		assertEquals(lValue, parse(lHelper, pType, lFormatted));
	}

	@Test
	void listItemsAndNullsAreRead() throws Exception {
		// XML Schema validation is on, so the document must be in the core namespace.
		CoreTypeValueMap lItems = (CoreTypeValueMap) parse(helper(true), "Items",
				"<items xmlns='" + CoreTypes.NAMESPACE + "'><entry code='A'/><entry code='B'><label>b</label></entry></items>");
		assertEquals(2, lItems.getItemCount());
		CoreTypeValueMap lSecond = (CoreTypeValueMap) lItems.getItem(1);
		assertEquals("B", lSecond.getItem("code").getValueObject());
		assertEquals("b", lSecond.getItem("label").getValueObject());
		// Fields with no element in the document come back reset.
		assertTrue(lSecond.getItem("color").isReset());
		assertTrue(lSecond.getItem("price").isReset());
		// a null value of a simple type is an element marked xsi:nil
		CoreTypeValue lPercent = sSchema.createValue("Percent");
		lPercent.reset();
		// A reset value of a simple type is written as an element carrying xsi:nil="true", and
		// parsing that element gives back a reset value.
		String lNil = format(helper(true), "Percent", lPercent);
		assertTrue(lNil.contains("xsi:nil=\"true\""), lNil);
		assertTrue(parse(helper(true), "Percent", lNil).isReset());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		// accepted by the generated XML Schema, but amount must not be negative
		"true | ConstraintViolationException | Item | <item code='A'><price>-1</price></item>",
		// rejected by the generated XML Schema: above the field's max
		"true | SAXParseException | Item | <item code='A'><discount>70</discount></item>",
		// faults found by the schema alone: above the field's max, not a number, code missing
		"false | ConstraintViolationException | Item | <item code='A'><discount>70</discount></item>",
		"false | ConstraintViolationException | Item | <item code='A'><discount>x</discount></item>",
		"false | ConstraintViolationException | Item | <item/>",
		// the document element of another type, and data missing from its attribute
		"true | SAXException | Item | <special code='A'/>",
		"true | SAXException | Color | <color/>",
	})
	void badDocumentsFail(boolean pXmlSchemaValidation, String pError, String pType, String pDocument) {
		// The namespace is added only when XML Schema validation is on; the lookahead places it
		// just after the root element's name, so "<item code='A'>" becomes "<item xmlns='...'
		// code='A'>".
		String lDocument = pXmlSchemaValidation ? pDocument.replaceFirst("(?=[ />])", " xmlns='" + CoreTypes.NAMESPACE + "'") : pDocument;
		Exception lError = assertThrows(Exception.class, () -> parse(helper(pXmlSchemaValidation), pType, lDocument));
		// Only the exception's simple class name is compared, and the full exception text is the
		// failure message.
		assertEquals(pError, lError.getClass().getSimpleName(), lError.toString());
	}

	@Test
	void anInvalidValueIsNotWritten() {
		CoreTypeValueMap lItem = (CoreTypeValueMap) sSchema.createValue("Item");
		// A reset code breaks the schema, so format must fail.
		lItem.getItem("code").reset();
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		assertThrows(ConstraintViolationException.class, () -> helper(true).format("Item", lItem, lOut));
		// Nothing reaches the stream, so the value is validated before any output is written.
		assertEquals(0, lOut.size());
	}
}
