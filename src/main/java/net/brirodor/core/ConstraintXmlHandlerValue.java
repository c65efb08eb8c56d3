/*
 * Handles constraints that hold a single value in a value attribute, and adds two schema forms: an
 * attribute on the schema element and a child xsd element.
 */
package net.brirodor.core;

import org.w3c.dom.Element;

/**
 * Simple handler for constraints defined through an only attribute. This implementation writes schema elements also.
 */
public class ConstraintXmlHandlerValue extends ConstraintXmlHandlerBase {
	public static final String VALUE_ATTR = "value";
	
	public ConstraintXmlHandlerValue() {
		super(VALUE_ATTR);
	}
	
	@Override
	protected void doFormatToSchemaElement(Constraint constraint, Element constraintElement) {
		ConstraintWithValue constraintValue = (ConstraintWithValue) constraint;
		// The attribute name is the configured schema XML name, so a name n with the value 5 gives
		// n="5" on the element.
		constraintElement.setAttribute(this.getSchemaXmlName(), constraintValue.getValue().formatXML());
	}

	@Override
	protected void doFormatToSchemaType(Constraint constraint, Element constraintElement) {
		String uri = "http://www.w3.org/2001/XMLSchema";
		
		Element valElement = constraintElement.getOwnerDocument().createElementNS(uri, "xsd:"+getSchemaXmlName());
		ConstraintWithValue constraintValue = (ConstraintWithValue) constraint;
		valElement.setAttribute(getAttributeName(), constraintValue.getValue().formatXML());
		constraintElement.appendChild(valElement);
	}
	
}
