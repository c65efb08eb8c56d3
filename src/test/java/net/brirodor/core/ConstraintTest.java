/*
 * Exercises how a CoreTypeSpec applies and validates its constraints, through three helpers: spec
 * builds a spec from a value class and constraints, texts validates a value under the name "v" and
 * returns the collected descriptions, and map builds an unkeyed map. Each test checks two things:
 * the exact description texts for bad values, and how applyConstraints rewrites values. The tests
 * cover numeric, text, binary and map bounds; pattern, enum, const and notNull; the order
 * constraints run in; map-item rules; wrong value classes; and state-dependent constraints.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.lang.DescriptionList;

import org.junit.jupiter.api.Test;

class ConstraintTest {

	/**
	 * Constraints are added in argument order, but the order they apply in comes from the
	 * constraints themselves (see constraintsApplyInTheirOrder). addConstraint throws
	 * IllegalArgumentException when a constraint's value class differs from the spec's, so a bad
	 * pairing fails here, not at validation.
	 */
	private static CoreTypeSpec spec(final Class pValueClass, final Constraint... pConstraints) {
		CoreTypeSpec lSpec = new CoreTypeSpec(pValueClass);
		for (Constraint lConstraint : pConstraints) {
			lSpec.addConstraint(lConstraint);
		}
		return lSpec;
	}

	/** The texts of the violations of a value, one a line; empty if it is valid. */
	private static String texts(final CoreTypeSpec pSpec, final CoreTypeValue pValue) {
		DescriptionList lDescriptions = new DescriptionList();
		// "v" is the name the spec puts into each description, which is why the expected texts in
		// these tests start with or mention v.
		boolean lValid = pSpec.validate(pValue, "v", lDescriptions);
		// Every call through this helper also checks that validate returns true exactly when it
		// added no description.
		assertEquals(lDescriptions.getDescriptionCount() == 0, lValid);
		return lDescriptions.toString();
	}

	/**
	 * Items are added without keys, and one instance may be added several times; the size tests
	 * rely on this to reach their counts.
	 */
	private static CoreTypeValueMap map(final CoreTypeValue... pItems) {
		CoreTypeValueMap lMap = new CoreTypeValueMap();
		for (CoreTypeValue lItem : pItems) {
			lMap.addItem(lItem);
		}
		return lMap;
	}

	@Test
	void specAppliesAndValidatesItsConstraints() throws Exception {
		// Integer range 1 to 10 with default 5; the default only fills a value that has no
		// content.
		CoreTypeSpec lSpec = spec(CoreTypeValueInteger.class, new ConstraintMin(new CoreTypeValueInteger(1)),
				new ConstraintMax(new CoreTypeValueInteger(10)), new ConstraintDefault(new CoreTypeValueInteger(5)));
		CoreTypeValueInteger lValue = new CoreTypeValueInteger(12);
		assertFalse(lSpec.isValid(lValue, "count"));
		DescriptionList lDescriptions = new DescriptionList();
		assertFalse(lSpec.validate(lValue, "count", lDescriptions));
		// Only max fails for 12, so the list holds one line.
		assertEquals("count must not be greater than 10", lDescriptions.toString());
		ConstraintViolationException lException = assertThrows(ConstraintViolationException.class,
				() -> lSpec.checkValid(new CoreTypeValueInteger(0), "count"));
		// checkValid throws instead of filling a list, and the exception's message is the
		// description text.
		assertEquals("count must not be less than 1", lException.getMessage());
		assertTrue(lSpec.applyConstraints(lValue));
		// Applying clamps 12 down to the max, 10, and returns true because the value changed.
		assertEquals(10, lValue.getint());
		lSpec.checkValid(lValue, "count");
		CoreTypeValueInteger lEmpty = new CoreTypeValueInteger();
		assertTrue(lSpec.applyConstraints(lEmpty));
		assertEquals(5, lEmpty.getint());
		// The value already holds 5, so applying changes nothing and returns false.
		assertFalse(lSpec.applyConstraints(lEmpty));
		// createValue gives a value with the constraints already applied, so it equals the default
		// 5.
		assertEquals(new CoreTypeValueInteger(5), lSpec.createValue());
	}

	@Test
	void boundsOfNumbersTextsBinariesAndMaps() {
		// Both bounds are inclusive: -1.5 and 2.5 pass, while 2.6 exceeds the max.
		CoreTypeSpec lRange = spec(CoreTypeValueDouble.class, new ConstraintMin(new CoreTypeValueDouble(-1.5)),
				new ConstraintMax(new CoreTypeValueDouble(2.5)));
		assertEquals("", texts(lRange, new CoreTypeValueDouble(-1.5)));
		assertEquals("", texts(lRange, new CoreTypeValueDouble(2.5)));
		assertEquals("v must not be greater than 2.5", texts(lRange, new CoreTypeValueDouble(2.6)));
		CoreTypeSpec lText = spec(CoreTypeValueString.class, new ConstraintStringMinLength(2), new ConstraintStringMaxLength(3));
		assertEquals("", texts(lText, new CoreTypeValueString("abc")));
		assertEquals("v must be at least 2 characters long", texts(lText, new CoreTypeValueString("a")));
		assertEquals("v must not be longer than 3 characters", texts(lText, new CoreTypeValueString("abcd")));
		CoreTypeSpec lBinary = spec(CoreTypeValueBinary.class, new ConstraintBinaryMinSize(2), new ConstraintBinaryMaxSize(3));
		assertEquals("", texts(lBinary, new CoreTypeValueBinary(new byte[3])));
		assertEquals("v must be at least 2 bytes large", texts(lBinary, new CoreTypeValueBinary(new byte[1])));
		assertEquals("v must not be larger than 3 bytes", texts(lBinary, new CoreTypeValueBinary(new byte[4])));
		CoreTypeSpec lMap = spec(CoreTypeValueMap.class, new ConstraintMapMinSize(2), new ConstraintMapMaxSize(3));
		CoreTypeValueInteger lItem = new CoreTypeValueInteger(1);
		// One item is below the minimum of 2; three items pass; four exceed the maximum of 3.
		assertEquals("v must have at least 2 items", texts(lMap, map(lItem)));
		assertEquals("", texts(lMap, map(lItem, lItem, lItem)));
		assertEquals("v must not have more than 3 items", texts(lMap, map(lItem, lItem, lItem, lItem)));
		// a value without content passes every bound
		assertEquals("", texts(lRange, new CoreTypeValueDouble()));
		// An empty string passes both length bounds.
		assertEquals("", texts(lText, new CoreTypeValueString()));
	}

	@Test
	void patternEnumConstAndNotNull() {
		CoreTypeSpec lPattern = spec(CoreTypeValueString.class, new ConstraintStringRegExp("[A-Z]+"));
		assertEquals("", texts(lPattern, new CoreTypeValueString("ABC")));
		// "AbC" contains the matching run "A" and still fails, so the pattern must match the whole
		// text.
		assertEquals("'AbC' does not match the pattern '[A-Z]+' required for v", texts(lPattern, new CoreTypeValueString("AbC")));
		// The pattern is set through the constraint's value after construction. An invalid pattern
		// is then reported as a description during validation, not thrown.
		ConstraintStringRegExp lBroken = new ConstraintStringRegExp();
		((CoreTypeValueString) lBroken.getValue()).setString("[A-Z");
		assertTrue(texts(spec(CoreTypeValueString.class, lBroken), new CoreTypeValueString("A"))
				.startsWith("'[A-Z' is not a valid regular expression: "));

		CoreTypeSpec lEnum = spec(CoreTypeValueString.class,
				new ConstraintEnum(new CoreTypeValue[] {new CoreTypeValueString("red"), new CoreTypeValueString("green")}));
		assertEquals("", texts(lEnum, new CoreTypeValueString("green")));
		CoreTypeValueString lColor = new CoreTypeValueString("blue");
		// The allowed values are listed in the order they were given.
		assertEquals("v must be one of [red, green]", texts(lEnum, lColor));
		assertTrue(lEnum.applyConstraints(lColor));
		// Applying an enum replaces a value outside the list with the first allowed value.
		assertEquals("red", lColor.getString());
		// Duplicate allowed values, and allowed values of mixed classes, are both rejected when
		// the enum is constructed.
		assertThrows(IllegalArgumentException.class,
				() -> new ConstraintEnum(new CoreTypeValue[] {new CoreTypeValueString("a"), new CoreTypeValueString("a")}));
		assertThrows(IllegalArgumentException.class,
				() -> new ConstraintEnum(new CoreTypeValue[] {new CoreTypeValueString("a"), new CoreTypeValueInteger(1)}));

		CoreTypeSpec lConst = spec(CoreTypeValueInteger.class, new ConstraintConst(new CoreTypeValueInteger(7)));
		CoreTypeValueInteger lNumber = new CoreTypeValueInteger(8);
		assertEquals("v must be 7", texts(lConst, lNumber));
		assertTrue(lConst.applyConstraints(lNumber));
		assertEquals(7, lNumber.getint());
		// A const constraint passes a value that has no content; only a differing content is a
		// violation.
		assertEquals("", texts(lConst, new CoreTypeValueInteger()));

		CoreTypeSpec lNotNull = spec(CoreTypeValueString.class, new ConstraintNotNull());
		CoreTypeValueString lEmpty = new CoreTypeValueString();
		assertEquals("v must have a value", texts(lNotNull, lEmpty));
		assertTrue(lNotNull.applyConstraints(lEmpty));
		// Applying notNull fills an empty string value with the empty text, after which it passes.
		assertEquals("", lEmpty.getString());
		assertEquals("", texts(lNotNull, lEmpty));
	}

	@Test
	void constraintsApplyInTheirOrder() {
		// default (-20) before notNull (-10) before max (0): the default is not lost to notNull's 0,
		// and max then corrects it.
		CoreTypeSpec lSpec = spec(CoreTypeValueInteger.class, new ConstraintMax(new CoreTypeValueInteger(3)),
				new ConstraintNotNull(), new ConstraintDefault(new CoreTypeValueInteger(5)));
		CoreTypeValueInteger lValue = new CoreTypeValueInteger();
		lSpec.applyConstraints(lValue);
		// Trace: the empty value gets 5 from the default, notNull leaves it unchanged, and max
		// lowers it to 3.
		assertEquals(3, lValue.getint());
		// enum (0) replaces, then the pattern (10) judges the replacement
		CoreTypeSpec lText = spec(CoreTypeValueString.class, new ConstraintStringRegExp("[a-z]+"),
				new ConstraintEnum(new CoreTypeValue[] {new CoreTypeValueString("ok")}));
		CoreTypeValueString lString = new CoreTypeValueString("NO");
		lText.applyConstraints(lString);
		// "NO" becomes "ok" through the enum, and "ok" then matches [a-z]+, so validation finds
		// nothing.
		assertEquals("", texts(lText, lString));
	}

	@Test
	void uniquenessOfMapItems() {
		CoreTypeSpec lUnique = spec(CoreTypeValueMap.class, new ConstraintMapItemUniqueness());
		CoreTypeValueInteger lOne = new CoreTypeValueInteger(1);
		assertEquals("", texts(lUnique, map(lOne, new CoreTypeValueInteger(2))));
		// three equal values give two descriptions
		assertEquals("v holds the value 1 more than once\nv holds the value 1 more than once",
				texts(lUnique, map(lOne, new CoreTypeValueInteger(2), lOne.duplicate(), lOne.duplicate())));
		ConstraintMapItemFieldUniqueness lField = new ConstraintMapItemFieldUniqueness();
		lField.setFieldName("id");
		CoreTypeSpec lUniqueField = spec(CoreTypeValueMap.class, lField);
		// The integer item and the map without id are skipped by the field check, so the two
		// distinct rows pass.
		CoreTypeValueMap lRows = map(row("a"), row("b"), new CoreTypeValueInteger(1), new CoreTypeValueMap());
		assertEquals("", texts(lUniqueField, lRows));
		lRows.addItem(row("a"));
		assertEquals("v holds more than one item with id = a", texts(lUniqueField, lRows));
	}

	private static CoreTypeValueMap row(final String pId) {
		CoreTypeValueMap lRow = new CoreTypeValueMap();
		lRow.addItem("id", new CoreTypeValueString(pId));
		return lRow;
	}

	@Test
	void comparisonOfTwoMapItems() {
		// These texts line up by index with ComparisonOperator.values(), so the test depends on
		// the enum's declaration order.
		String[] lTexts = {"less than", "less than or equal to", "equal to", "different from",
			"greater than or equal to", "greater than"};
		// per operator one left value against right 5, and whether it passes
		int[] lLefts = {5, 5, 3, 5, 3, 7};
		// Trace against right 5: 5<5 fails, 5<=5 passes, 3==5 fails, 5!=5 fails, 3>=5 fails, 7>5
		// passes. The message names the left item, then v, the operator text and the right item.
		boolean[] lPasses = {false, true, false, false, false, true};
		ComparisonOperator[] lOperators = ComparisonOperator.values();
		for (int i = 0; i < lOperators.length; i++) {
			CoreTypeSpec lSpec = spec(CoreTypeValueMap.class, new ConstraintMapItemCompare(lOperators[i], "from", "to"));
			CoreTypeValueMap lRange = new CoreTypeValueMap();
			lRange.addItem("from", new CoreTypeValueInteger(lLefts[i]));
			lRange.addItem("to", new CoreTypeValueInteger(5));
			assertEquals(lPasses[i] ? "" : "from of v must be " + lTexts[i] + " to", texts(lSpec, lRange), lOperators[i].toString());
		}
		CoreTypeSpec lSpec = spec(CoreTypeValueMap.class, new ConstraintMapItemCompare(ComparisonOperator.SMALLER, "from", "to"));
		// Each missing item gives its own line, left item first.
		assertEquals("v has no item 'from'\nv has no item 'to'", texts(lSpec, new CoreTypeValueMap()));
	}

	@Test
	void itemSpecsOfMaps() {
		CoreTypeSpec lAll = spec(CoreTypeValueMap.class,
				new ConstraintMapItemSpec(spec(CoreTypeValueInteger.class, new ConstraintMax(new CoreTypeValueInteger(9)))));
		assertEquals("", texts(lAll, map(new CoreTypeValueInteger(1), new CoreTypeValueInteger(9))));
		// The failing second item gives two lines: its own max violation under the name "1", then
		// a summary that counts it as item 2 of v.
		assertEquals("1 must not be greater than 9\nitem 2 of v matches none of the allowed item specifications",
				texts(lAll, map(new CoreTypeValueInteger(1), new CoreTypeValueInteger(10))));
		ConstraintMapItemSpec lFields = new ConstraintMapItemSpec();
		lFields.addItemSpec("name", spec(CoreTypeValueString.class, new ConstraintNotNull()));
		lFields.addItemSpec("note", spec(CoreTypeValueString.class));
		// A field name can be given only one item spec.
		assertThrows(IllegalArgumentException.class, () -> lFields.addItemSpec("name", spec(CoreTypeValueString.class)));
		CoreTypeSpec lRecord = spec(CoreTypeValueMap.class, lFields);
		CoreTypeValueMap lValue = new CoreTypeValueMap();
		// only a field with constraints is missed
		assertEquals("v has no item 'name'", texts(lRecord, lValue));
		lValue.addItem("name", new CoreTypeValueString());
		assertEquals("name must have a value", texts(lRecord, lValue));
		// applying creates the fields and applies their constraints
		lValue = new CoreTypeValueMap();
		assertTrue(lRecord.applyConstraints(lValue));
		// name is created and filled with the empty text by notNull; note is created without
		// content and prints as null.
		assertEquals("{name=, note=null}", lValue.format());
		// a list field of no declared type is created, but not filled up to its minimum size
		ConstraintMapItemSpec lUntyped = new ConstraintMapItemSpec();
		lUntyped.addItemSpec("lines", spec(CoreTypeValueMap.class, new ConstraintMapMinSize(1)));
		lValue = new CoreTypeValueMap();
		assertTrue(spec(CoreTypeValueMap.class, lUntyped).applyConstraints(lValue));
		// The created list field stays empty although its spec asks for at least one item, because
		// no item type is declared to fill it with.
		assertEquals("{lines=<items={}>}", lValue.format());
	}

	@Test
	void wrongValueClassIsReported() {
		// the spec and each of its constraints report it
		String lText = "v must be of type net.brirodor.core.CoreTypeValueInteger, not net.brirodor.core.CoreTypeValueLong";
		// Both the spec and the const constraint report the mismatch, so the same line appears
		// twice.
		assertEquals(lText + "\n" + lText,
				texts(spec(CoreTypeValueInteger.class, new ConstraintConst(new CoreTypeValueInteger(1))), new CoreTypeValueLong(1)));
		assertThrows(IllegalArgumentException.class,
				() -> spec(CoreTypeValueString.class, new ConstraintMax(new CoreTypeValueInteger(1))));
		// Calling apply directly on a value of the wrong class throws, rather than adding a
		// description.
		assertThrows(IllegalArgumentException.class,
				() -> new ConstraintMax(new CoreTypeValueInteger(1)).apply(new CoreTypeValueLong(2)));
	}

	@Test
	void stateDependentConstraintsCheckOnlyInTheirStates() {
		CoreTypeSpec lSpec = spec(CoreTypeValueInteger.class, new ConstraintMax("edit*", new CoreTypeValueInteger(5)));
		CoreTypeValueInteger lValue = new CoreTypeValueInteger(9);
		// "edit*" matches the state "editing", so max 5 is checked and 9 fails; in "view" it is
		// not checked.
		assertFalse(lSpec.isValid(lValue, "v", "editing"));
		assertTrue(lSpec.isValid(lValue, "v", "view"));
		// With no state given, the state-bound constraint does not check at all.
		assertTrue(lSpec.isValid(lValue, "v"));
		// A constraint bound to no state checks in every state, including "view".
		assertFalse(spec(CoreTypeValueInteger.class, new ConstraintMax(new CoreTypeValueInteger(5))).isValid(lValue, "v", "view"));
	}
}
