package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CoreTypeValueTest {

	private static final CoreTypeRegistry REGISTRY = CoreTypeRegistry.getInstance();

	private static CoreTypeValue create(final String pTypeName) {
		return REGISTRY.createType(REGISTRY.getTypeClass(pTypeName));
	}

	private static String parseError(final CoreTypeValue pValue, final String pText, final int pFlavor) {
		return assertThrows(ConstraintViolationException.class, () -> {
			if (pFlavor == 0) {
				pValue.parse(pText);
			} else {
				pValue.parseXML(pText);
			}
		}, pText).getMessage();
	}

	@Test
	void everyCoreTypeParsesAndFormatsInEachFlavor() throws Exception {
		// type, default form, XML form, German form
		String[][] lCases = {
			{"String", "Grüße", "Grüße", "Grüße"},
			{"Boolean", "true", "true", "true"},
			{"Byte", "-12", "-12", "-12"},
			{"Short", "12345", "12345", "12.345"},
			{"Integer", "-1234567", "-1234567", "-1.234.567"},
			{"Long", "9223372036854775807", "9223372036854775807", "9.223.372.036.854.775.807"},
			{"Float", "1.5", "1.5", "1,5"},
			{"Double", "1234567.25", "1234567.25", "1.234.567,25"},
			{"Date", "2026-02-28", "2026-02-28", "28.02.2026"},
			{"Time", "13:14:15", "13:14:15", "13:14:15"},
			{"Timestamp", "2026-02-28 13:14:15", "2026-02-28T13:14:15", "28.02.2026, 13:14:15"},
			{"Binary", "AQID", "AQID", "AQID"}};
		for (String[] lCase : lCases) {
			CoreTypeValue lValue = create(lCase[0]);
			assertTrue(lValue.isReset(), lCase[0]);
			lValue.parse(lCase[1]);
			assertEquals(lCase[1], lValue.format(), lCase[0]);
			assertEquals(lCase[2], lValue.formatXML(), lCase[0]);
			assertEquals(lCase[3], lValue.formatLocale(Locale.GERMANY), lCase[0]);
			CoreTypeValue lOther = create(lCase[0]);
			lOther.parseXML(lCase[2]);
			assertEquals(lValue, lOther, lCase[0]);
			lOther.reset();
			lOther.parseLocale(lCase[3], Locale.GERMANY);
			assertEquals(lValue, lOther, lCase[0]);
		}
		CoreTypeValueMap lMap = (CoreTypeValueMap) create("Map");
		lMap.addItem("n", new CoreTypeValueInteger(1));
		assertEquals("{n=1}", lMap.format());
		assertEquals("{n=1}", lMap.formatXML());
		assertEquals("{n=1}", lMap.formatLocale(Locale.GERMANY));
	}

	@Test
	void badTextRaisesReadableViolation() {
		assertEquals("'abc' is not a valid integer value", parseError(new CoreTypeValueInteger(), "abc", 0));
		assertEquals("300 is too large for a byte value (limit 127)", parseError(new CoreTypeValueByte(), "300", 0));
		assertEquals("'2026-13-45' is not a valid date value", parseError(new CoreTypeValueDate(), "2026-13-45", 0));
		ConstraintViolationException lException = assertThrows(ConstraintViolationException.class,
				() -> new CoreTypeValueInteger().parseLocale("1,5", Locale.GERMANY));
		assertEquals("'1,5' is not a valid integer value", lException.getMessage());
	}

	@Test
	void numbersOutsideTheirTypeAreRejectedWithTheCrossedLimit() throws Exception {
		assertEquals("-129 is too small for a byte value (limit -128)", parseError(new CoreTypeValueByte(), "-129", 0));
		assertEquals("32768 is too large for a short value (limit 32767)", parseError(new CoreTypeValueShort(), "32768", 1));
		assertEquals("-32769 is too small for a short value (limit -32768)", parseError(new CoreTypeValueShort(), "-32769", 0));
		assertEquals("2147483648 is too large for an integer value (limit 2147483647)",
				parseError(new CoreTypeValueInteger(), "2147483648", 0));
		assertEquals("-2147483649 is too small for an integer value (limit -2147483648)",
				parseError(new CoreTypeValueInteger(), "-2147483649", 1));
		assertEquals("1.0E40 is too large for a float value (limit 3.4028235E38)", parseError(new CoreTypeValueFloat(), "1e40", 0));
		assertEquals("1.0E-50 is too small for a float value (limit 1.4E-45)", parseError(new CoreTypeValueFloat(), "1e-50", 0));
		// The limits themselves are values of the type.
		CoreTypeValueByte lByte = new CoreTypeValueByte();
		lByte.parse("-128");
		assertEquals(Byte.MIN_VALUE, lByte.getbyte());
		CoreTypeValueLong lLong = new CoreTypeValueLong();
		lLong.parseXML("-9223372036854775808");
		assertEquals(Long.MIN_VALUE, lLong.getlong());
		// A failed parse keeps the value it had.
		CoreTypeValueInteger lInteger = new CoreTypeValueInteger(7);
		parseError(lInteger, "1e10", 0);
		assertEquals(7, lInteger.getint());
	}

	@Test
	void eachFlavorReadsAndWritesItsOwnLexicalForms() throws Exception {
		// strict parsing: the whole text, and real calendar values only
		for (String lText : new String[] {"12a", ""}) {
			CoreTypeValueInteger lValue = new CoreTypeValueInteger(1);
			if (lText.isEmpty()) {
				lValue.parse(lText);
				assertTrue(lValue.isReset());
			} else {
				parseError(lValue, lText, 0);
			}
		}
		parseError(new CoreTypeValueDate(), "2023-02-29", 0);
		parseError(new CoreTypeValueTime(), "12:30", 1);
		parseError(new CoreTypeValueBoolean(), "TRUE", 0);
		parseError(new CoreTypeValueBinary(), "!!!", 1);
		// default flavor: timestamps with a blank, infinity spelled out, booleans as words only
		CoreTypeValueTimestamp lTimestamp = new CoreTypeValueTimestamp();
		parseError(lTimestamp, "2026-02-28T13:14:15", 0);
		lTimestamp.parse("2026-02-28 13:14:15.5");
		assertEquals("2026-02-28 13:14:15.500", lTimestamp.format());
		assertEquals("2026-02-28T13:14:15.500", lTimestamp.formatXML());
		parseError(lTimestamp, "2026-02-28 13:14:15", 1);
		parseError(new CoreTypeValueBoolean(), "1", 0);
		CoreTypeValueDouble lDouble = new CoreTypeValueDouble(Double.NEGATIVE_INFINITY);
		assertEquals("-Infinity", lDouble.format());
		// XML flavor: XML Schema forms
		assertEquals("-INF", lDouble.formatXML());
		lDouble.parseXML("NaN");
		assertTrue(Double.isNaN(lDouble.getdouble()));
		lDouble.parseXML(".5E1");
		assertEquals(5.0, lDouble.getdouble());
		CoreTypeValueBoolean lBoolean = new CoreTypeValueBoolean(true);
		lBoolean.parseXML("0");
		assertFalse(lBoolean.getboolean());
		CoreTypeValueTime lTime = new CoreTypeValueTime();
		lTime.parseXML("08:09:10.25");
		assertEquals("08:09:10.250", lTime.formatXML());
		CoreTypeValueBinary lBinary = new CoreTypeValueBinary();
		lBinary.parseXML("AQ\nID");
		assertEquals(3, lBinary.getBytes().length);
		lBinary.parse("");
		assertEquals(0, lBinary.getBytes().length);
		assertEquals("'a\u0001' is not a valid string value", parseError(new CoreTypeValueString(), "a\u0001", 1));
		CoreTypeValueString lString = new CoreTypeValueString("x");
		lString.parse("");
		assertEquals("", lString.getString());
		lString.parse(null);
		assertTrue(lString.isReset());
		// date-based values keep only their own fields, in the default time zone
		lTimestamp.parse("2026-02-28 12:00:00");
		CoreTypeValueDate lDate = new CoreTypeValueDate();
		lDate.parse("2026-02-28");
		assertEquals(lDate, new CoreTypeValueDate(new Date(lTimestamp.getDate().getTime())));
		lTime.parse("12:00:00");
		assertEquals(lTime, new CoreTypeValueTime(new Date(lTimestamp.getDate().getTime())));
	}

	@Test
	void mapHoldsNamedItems() {
		CoreTypeValueMap lMap = new CoreTypeValueMap();
		lMap.addItem(new CoreTypeValueString("a"));
		lMap.addItem("x", new CoreTypeValueInteger(1));
		lMap.addItem(new CoreTypeValueString("b"));
		assertEquals(List.of("0", "x", "1"), names(lMap.getItemNames()));
		assertEquals(3, lMap.getItemCount());
		assertEquals(new CoreTypeValueString("b"), lMap.getItem("1"));
		assertEquals(new CoreTypeValueInteger(1), lMap.getItem(1));
		assertThrows(IllegalArgumentException.class, () -> lMap.addItem("x", new CoreTypeValueInteger(2)));
		assertThrows(NoSuchElementException.class, () -> lMap.getItem("y"));
		assertThrows(IndexOutOfBoundsException.class, () -> lMap.getItem(3));
		// setItem copies the value into the item that is there, of the same type only
		CoreTypeValue lItem = lMap.getItem("x");
		lMap.setItem("x", new CoreTypeValueInteger(42));
		assertEquals(new CoreTypeValueInteger(42), lItem);
		assertThrows(ClassCastException.class, () -> lMap.setItem("x", new CoreTypeValueString("42")));
		// removing by index shifts the items after it
		assertEquals(new CoreTypeValueString("a"), lMap.removeItem(0));
		assertEquals(lItem, lMap.getItem(0));
		assertEquals(new CoreTypeValueString("b"), lMap.removeItem("1"));
		assertFalse(lMap.containsItem("1"));
		lMap.addItem(new CoreTypeValueString("c"));
		assertEquals(List.of("x", "1"), names(lMap.getItemNames()));
		CoreTypeValueMap lOuter = new CoreTypeValueMap();
		lOuter.addItem("inner", lMap);
		assertEquals(lItem, lOuter.getPossiblyNestedField("inner.x"));
		// a duplicate is deep: changing its items leaves the original alone
		CoreTypeValueMap lCopy = lOuter.duplicate();
		assertEquals(lOuter, lCopy);
		((CoreTypeValueInteger) ((CoreTypeValueMap) lCopy.getItem("inner")).getItem("x")).setint(5);
		assertEquals(new CoreTypeValueInteger(42), lItem);
		assertTrue(lCopy.compareTo(lOuter) < 0);
		assertNotSame(lItem, lCopy.getPossiblyNestedField("inner.x"));
		lMap.clear();
		assertEquals(0, lMap.getItemCount());
		assertFalse(lMap.getItems().hasNext());
	}

	private static List<String> names(final Iterator<String> pNames) {
		List<String> lNames = new ArrayList<String>();
		pNames.forEachRemaining(lNames::add);
		return lNames;
	}
}
