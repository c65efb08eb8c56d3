/*
 * Checks CoreTypeSchema as built in code: values created with their defaults and minimum sizes,
 * validation messages, applying constraints, copying, equality, ordering and Java serialization,
 * the chain of base types, and the consistency checks of addSpec. shop builds a small schema of
 * three types. texts runs validate and returns the collected descriptions one per line, and
 * roundTrip passes an object through Java serialization.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;

import net.brirodor.util.lang.DescriptionList;

import org.junit.jupiter.api.Test;

class CoreTypeSchemaTest {

	/**
	 * Percent: an Integer from 0 to 100, 10 by default; Code: a String of up to 5 capitals, never
	 * null; Item: a Map with a field code of type Code and a field discount of type Percent that
	 * must have a value. Fields are declared as the schema document reader declares them.
	 */
	private static CoreTypeSchema shop() {
		CoreTypeSchema lSchema = new CoreTypeSchema("shop");
		CoreTypeSpec lPercent = new CoreTypeSpec(CoreTypeValueInteger.class);
		lPercent.addConstraint(new ConstraintMin(new CoreTypeValueInteger(0)));
		lPercent.addConstraint(new ConstraintMax(new CoreTypeValueInteger(100)));
		lPercent.addConstraint(new ConstraintDefault(new CoreTypeValueInteger(10)));
		lSchema.addSpec("Percent", lPercent, "Integer");
		CoreTypeSpec lCode = new CoreTypeSpec(CoreTypeValueString.class);
		lCode.addConstraint(new ConstraintStringMaxLength(5));
		lCode.addConstraint(new ConstraintStringRegExp("[A-Z]+"));
		lCode.addConstraint(new ConstraintNotNull());
		lSchema.addSpec("Code", lCode, "String");
		ConstraintMapItemSpec lFields = new ConstraintMapItemSpec();
		lFields.addItemSpec("code", "Code", new CoreTypeSpec(CoreTypeValueString.class));
		CoreTypeSpec lDiscount = new CoreTypeSpec(CoreTypeValueInteger.class);
		lDiscount.addConstraint(new ConstraintNotNull());
		lFields.addItemSpec("discount", "Percent", lDiscount);
		lFields.setSpecLibrary(lSchema);
		CoreTypeSpec lItem = new CoreTypeSpec(CoreTypeValueMap.class);
		lItem.addConstraint(lFields);
		lSchema.addSpec("Item", lItem, "Map");
		return lSchema;
	}

	private static String texts(final CoreTypeSchema pSchema, final String pType, final CoreTypeValue pValue) {
		DescriptionList lDescriptions = new DescriptionList();
		pSchema.validate(pType, pValue, "item", lDescriptions);
		return lDescriptions.toString();
	}

	private static Object roundTrip(final Object pObject) throws Exception {
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		try (ObjectOutputStream lOut = new ObjectOutputStream(lBytes)) {
			lOut.writeObject(pObject);
		}
		try (ObjectInputStream lIn = new ObjectInputStream(new ByteArrayInputStream(lBytes.toByteArray()))) {
			return lIn.readObject();
		}
	}

	@Test
	void schemaBuiltInCodeCreatesValidatesAndSerializes() throws Exception {
		CoreTypeSchema lSchema = shop();
		CoreTypeValueMap lItem = (CoreTypeValueMap) lSchema.createValue("Item");
		// createValue fills in the defaults: discount gets Percent's default 10 and code an empty
		// string.
		assertEquals("{code=, discount=10}", lItem.format());
		// The empty code breaks only the pattern: it is not longer than 5 characters, and notNull
		// does not report it.
		assertEquals("'' does not match the pattern '[A-Z]+' required for code", texts(lSchema, "Item", lItem));
		lItem.getItem("code").parse("ABC");
		lItem.getItem("discount").parse("50");
		assertTrue(lSchema.isValid("Item", lItem, "item"));
		lItem.getItem("code").parse("abcdefg");
		lItem.getItem("discount").parse("150");
		// "abcdefg" breaks the length (7 is more than 5) and the pattern, and 150 breaks Percent's
		// max; code's messages come before discount's.
		String lTexts = "code must not be longer than 5 characters\n"
				+ "'abcdefg' does not match the pattern '[A-Z]+' required for code\n"
				+ "discount must not be greater than 100";
		assertEquals(lTexts, texts(lSchema, "Item", lItem));
		assertEquals(lTexts, assertThrows(ConstraintViolationException.class,
				() -> lSchema.checkValid("Item", lItem, "item")).getMessage());
		// applyConstraints reports a change, and the change is that discount is clamped to 100;
		// the code keeps its invalid text, since neither its length nor its pattern is repaired.
		assertTrue(lSchema.applyConstraints("Item", lItem));
		assertEquals("{code=abcdefg, discount=100}", lItem.format());

		// The copy is independent of the original: adding a spec to it leaves the original
		// unchanged, while equality and compareTo then tell the two apart.
		CoreTypeSchema lCopy = lSchema.duplicate();
		assertEquals(lSchema, lCopy);
		assertEquals(0, lSchema.compareTo(lCopy));
		assertEquals(lSchema.hashCode(), lCopy.hashCode());
		lCopy.addSpec("Name", new CoreTypeSpec(CoreTypeValueString.class), "String");
		assertFalse(lSchema.isSpecNameKnown("Name"));
		assertNotEquals(lSchema, lCopy);
		assertNotEquals(0, lSchema.compareTo(lCopy));

		CoreTypeSchema lRead = (CoreTypeSchema) roundTrip(lSchema);
		assertEquals(lSchema, lRead);
		// After the clamp, discount is 100 and valid, so the read schema reports only the two code
		// messages, the expected text without its last line.
		assertEquals(lTexts.substring(0, lTexts.lastIndexOf('\n')), texts(lRead, "Item", lItem));
	}

	@Test
	void constraintsFollowTheBaseChain() {
		CoreTypeSchema lSchema = shop();
		CoreTypeSpec lSmall = new CoreTypeSpec(CoreTypeValueInteger.class);
		lSmall.addConstraint(new ConstraintMax(new CoreTypeValueInteger(50)));
		// Small takes Percent as its base and adds a stricter max of 50.
		lSchema.addSpec("Small", lSmall, "Percent");
		assertEquals("Percent", lSchema.getBaseSpecName("Small"));
		// the base's default reaches a value of the derived type
		CoreTypeValueInteger lValue = (CoreTypeValueInteger) lSchema.createValue("Small");
		// Small has no default of its own, so Percent's default 10 is used.
		assertEquals(10, lValue.getint());
		// validation runs from the type down to its bases and collects every violation
		lValue.setint(200);
		// 200 breaks Small's max of 50 and then Percent's max of 100, in that order.
		assertEquals("item must not be greater than 50\nitem must not be greater than 100", texts(lSchema, "Small", lValue));
		lValue.setint(-1);
		// -1 passes Small's own max and breaks only Percent's min of 0; applying the constraints
		// below raises it to 0.
		assertEquals("item must not be less than 0", texts(lSchema, "Small", lValue));
		assertTrue(lSchema.applyConstraints("Small", lValue));
		assertEquals(0, lValue.getint());
		// A Long does not fit Small's Integer value class, a String does not either, and an
		// unknown type name fails on createValue.
		assertThrows(IllegalArgumentException.class, () -> lSchema.applyConstraints("Small", new CoreTypeValueLong(1)));
		assertThrows(IllegalArgumentException.class, () -> lSchema.isValid("Small", new CoreTypeValueString("1"), "item"));
		assertThrows(NoSuchElementException.class, () -> lSchema.createValue("Large"));
	}

	@Test
	void collectionCreatesItsMinimumOfItems() {
		CoreTypeSchema lSchema = shop();
		// Every item of the list is a Percent, and ConstraintMapMinSize makes createValue start
		// with two items.
		ConstraintMapItemSpec lItems = new ConstraintMapItemSpec(new CoreTypeSpec(CoreTypeValue.class));
		lItems.setAllItemTypeName("Percent");
		lItems.setSpecLibrary(lSchema);
		CoreTypeSpec lList = new CoreTypeSpec(CoreTypeValueMap.class);
		lList.addConstraint(new ConstraintMapMinSize(2));
		lList.addConstraint(lItems);
		lSchema.addSpec("Percents", lList, "Map");
		CoreTypeValueMap lValue = (CoreTypeValueMap) lSchema.createValue("Percents");
		// The two created items are keyed 0 and 1 and take Percent's default of 10.
		assertEquals("{0=10, 1=10}", lValue.format());
		// The added item gets the key 2, which names it in the first message; the second message
		// counts it as item 3, its position counted from 1.
		lValue.addItem(new CoreTypeValueInteger(500));
		assertEquals("2 must not be greater than 100\nitem 3 of item matches none of the allowed item specifications",
				texts(lSchema, "Percents", lValue));
	}

	@Test
	void addSpecKeepsTheSchemaConsistent() throws Exception {
		CoreTypeSchema lSchema = shop();
		CoreTypeSpec lSpec = new CoreTypeSpec(CoreTypeValueInteger.class);
		// Rejected: a name with a space, the name Integer with no base, and Percent, which is
		// already defined.
		assertThrows(IllegalArgumentException.class, () -> lSchema.addSpec("bad name", lSpec, "Integer"));
		assertThrows(IllegalArgumentException.class, () -> lSchema.addSpec("Integer", lSpec, null));
		assertThrows(IllegalArgumentException.class, () -> lSchema.addSpec("Percent", lSpec, "Integer"));
		// a spec whose base is unknown is not added
		assertThrows(NoSuchElementException.class, () -> lSchema.addSpec("Count", lSpec, "Number"));
		assertFalse(lSchema.isSpecNameKnown("Count"));
		lSchema.addSpec("Count", lSpec, "Integer");
		lSchema.checkSchemaValid();
		// a field of a type that the schema does not define
		ConstraintMapItemSpec lFields = new ConstraintMapItemSpec();
		// addSpec accepts a record whose field type Money is undefined; only checkSchemaValid
		// reports it.
		lFields.addItemSpec("price", "Money", new CoreTypeSpec(CoreTypeValueDouble.class));
		CoreTypeSpec lOrder = new CoreTypeSpec(CoreTypeValueMap.class);
		lOrder.addConstraint(lFields);
		lSchema.addSpec("Order", lOrder, "Map");
		assertEquals("the type Money of field Order.price is not defined in the schema",
				assertThrows(ConstraintViolationException.class, lSchema::checkSchemaValid).getMessage());
	}
}
