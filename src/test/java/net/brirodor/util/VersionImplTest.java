/*
 * Checks that VersionImpl prints its dotted text back and orders versions part by part.
 */
package net.brirodor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionImplTest {

	@Test
	void parsesDottedNumbersAndComparesNumerically() {
		assertEquals("0.21.824", new VersionImpl("0.21.824").toString());
		assertEquals(new VersionImpl("2"), new VersionImpl(new VersionImpl("2")));
		// Compared as numbers, 10 beats 9, though as text "1.10" sorts before "1.9".
		assertTrue(new VersionImpl("1.10").compareTo(new VersionImpl("1.9")) > 0);
		// When all shared parts match, the shorter version sorts first.
		assertTrue(new VersionImpl("1.2").compareTo(new VersionImpl("1.2.1")) < 0);
	}

	@Test
	void rejectsTextThatIsNotDottedNumbers() {
		// A part that is not a number makes the constructor throw.
		assertThrows(NumberFormatException.class, () -> new VersionImpl("1.x"));
	}
}
