/*
 * Checks the name rules of CoreTypes against one accepted type name, one accepted constraint name
 * and lists of rejected names, including null and empty.
 */
package net.brirodor.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CoreTypesTest {

	@Test
	void namesOfTypesAndConstraints() {
		assertTrue(CoreTypes.isValidCoreTypeName("Int32"));
		for (String lName : new String[] {null, "", "int32", "My_Type", "Größe"}) {
			// The rejected name is the failure message, so a report shows which input passed.
			assertFalse(CoreTypes.isValidCoreTypeName(lName), lName);
		}
		assertTrue(CoreTypes.isValidConstraintName("maxLength"));
		for (String lName : new String[] {null, "", "MaxLength", "max2", "größe"}) {
			assertFalse(CoreTypes.isValidConstraintName(lName), lName);
		}
	}
}
