/*
 * Tests the conversion of schema values into objects of the test model classes and back, using the
 * order schema and mapping from the Java mapping test. orderValue builds a fully filled Order
 * value. helper switches schema validation on or off, so each test can show what validation adds.
 * The tests cover a lossless round trip, a constraint that only a validating helper enforces, and
 * failures on unmapped types, wrong or null objects, and classes or members that do not exist.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import net.brirodor.core.testmodel.Line;
import net.brirodor.core.testmodel.Order;
import net.brirodor.util.Binary;

class CoreTypeValueJavaHelperTest {

	/**
	 * JUnit creates a new instance for each test method by default, so every test gets its own
	 * copy of the schema.
	 */
	private final CoreTypeSchema mSchema = CoreTypeSchemaJavaMappingTest.orderSchema();

	private CoreTypeValueJavaHelper helper(CoreTypeSchemaJavaMapping pMapping, boolean pbValidating) {
		CoreTypeValueJavaHelper lHelper = new CoreTypeValueJavaHelper(mSchema, pMapping);
		lHelper.setPerformSchemaValidation(pbValidating);
		return lHelper;
	}

	/**
	 * Most items are set through parseXML so they take XML lexical forms; the loop adds two lines
	 * with products p1 and p2 and quantities 3 and 6, and the round trip test checks the 6.
	 */
	private CoreTypeValueMap orderValue() throws ConstraintViolationException {
		CoreTypeValueMap lOrder = (CoreTypeValueMap) mSchema.createValue("Order");
		lOrder.getItem("name").parse("order-1");
		lOrder.getItem("amount").parseXML("12.5");
		lOrder.getItem("created").parseXML("2024-03-01");
		lOrder.getItem("data").parseXML("AQID");
		lOrder.getItem("discount").parseXML("15");
		((CoreTypeValueMap) lOrder.getItem("address")).getItem("city").parse("Springfield");
		for (int i = 1; i <= 2; i++) {
			CoreTypeValueMap lLine = (CoreTypeValueMap) mSchema.createValue("Line");
			lLine.getItem("product").parse("p" + i);
			lLine.getItem("quantity").parseXML(String.valueOf(i * 3));
			((CoreTypeValueMap) lOrder.getItem("lines")).addItem(lLine);
		}
		return lOrder;
	}

	@Test
	void valueToClassBuildsTheMappedObjectsAndClassToValueReadsThemBack() throws Exception {
		CoreTypeValueJavaHelper lHelper = helper(CoreTypeSchemaJavaMappingTest.orderMapping(mSchema), true);
		CoreTypeValueMap lValue = orderValue();
		Order lOrder = (Order) lHelper.valueToClass("Order", lValue);
		assertEquals("order-1", lOrder.getName());
		assertEquals(Double.valueOf(12.5), lOrder.getAmount());
		assertEquals(Date.class, lOrder.getCreated().getClass());
		assertEquals(new Binary(new byte[] { 1, 2, 3 }), lOrder.getData());
		assertEquals("Springfield", lOrder.getAddress().city);
		assertEquals(2, lOrder.getLines().size());
		assertEquals(Integer.valueOf(6), lOrder.getLines().get(1).getQuantity());
		assertEquals(Integer.valueOf(15), lOrder.getDiscount().mValue);
		// classToValue must rebuild a value equal to the source, so every mapped field survives
		// the trip through the Java objects.
		assertEquals(lValue, lHelper.classToValue("Order", lOrder));
	}

	@Test
	void aBrokenConstraintFailsOnlyWhenValidating() throws Exception {
		CoreTypeSchemaJavaMapping lMapping = CoreTypeSchemaJavaMappingTest.orderMapping(mSchema);
		// The object is built without validation, then given a name that breaks a constraint of
		// the schema; only the validating helper rejects it, and the non-validating one copies the
		// text unchanged.
		Order lOrder = (Order) helper(lMapping, false).valueToClass("Order", orderValue());
		lOrder.setName("a name too long");
		assertThrows(ConstraintViolationException.class, () -> helper(lMapping, true).classToValue("Order", lOrder));
		CoreTypeValueMap lValue = (CoreTypeValueMap) helper(lMapping, false).classToValue("Order", lOrder);
		assertEquals("a name too long", lValue.getItem("name").getValueObject());
	}

	@Test
	void unmappedTypesNullOrWrongObjectsAndMissingClassesOrMembersFail() throws Exception {
		CoreTypeValueJavaHelper lHelper = helper(CoreTypeSchemaJavaMappingTest.orderMapping(mSchema), false);
		// String has no class mapping, a Line is not an Order, and a null object or value is
		// refused in both directions.
		assertThrows(CoreTypeMappingException.class, () -> lHelper.classToValue("String", "text"));
		assertThrows(CoreTypeMappingException.class, () -> lHelper.classToValue("Order", new Line()));
		assertThrows(CoreTypeMappingException.class, () -> lHelper.classToValue("Order", new Order(), null));
		assertThrows(CoreTypeMappingException.class, () -> lHelper.valueToClass("Order", orderValue(), null));
		// Only Order and its lines field are mapped here, and the lines item of the value built
		// from a new Order comes back reset.
		CoreTypeSchemaJavaMapping lOrderOnly = new CoreTypeSchemaJavaMapping("net.brirodor.core.testmodel");
		lOrderOnly.mapType("Order");
		lOrderOnly.mapField("Order", "lines", "mLines", "getLines", "setLines");
		CoreTypeValueMap lValue = (CoreTypeValueMap) helper(lOrderOnly, false).classToValue("Order", new Order());
		assertTrue(lValue.getItem("lines").isReset());

		CoreTypeSchemaJavaMapping lMapping = new CoreTypeSchemaJavaMapping("net.brirodor.core.testmodel");
		// Missing names a class that does not exist in the test model package, and town names a
		// member Address does not have; the helper is still built, and the errors appear only when
		// a conversion is attempted.
		lMapping.mapType("Line", "Missing", null);
		lMapping.mapType("Address");
		lMapping.mapField("Address", "city", "town");
		CoreTypeValueJavaHelper lBroken = helper(lMapping, false);
		assertThrows(CoreTypeMappingException.class, () -> lBroken.valueToClass("Line", mSchema.createValue("Line")));
		assertThrows(CoreTypeMappingException.class, () -> lBroken.valueToClass("Address", mSchema.createValue("Address")));
	}
}
