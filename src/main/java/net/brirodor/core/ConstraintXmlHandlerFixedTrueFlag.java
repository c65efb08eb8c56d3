/*
 * Handles a flag constraint whose attribute form is always written as true; it reads nothing,
 * because the base gets a null attribute name.
 */
package net.brirodor.core;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class ConstraintXmlHandlerFixedTrueFlag extends ConstraintXmlHandlerBase {
	public static final String VALUE_ATTR = "value";
	
	public ConstraintXmlHandlerFixedTrueFlag() {
		super(null);
	}
	
	@Override
	protected void doFormatAsAttribute(Constraint constraint, Attr xmlAttr) {
		xmlAttr.setValue(Boolean.TRUE.toString());
	}
	
	@Override
	protected void doFormatToSchemaType(Constraint constraint, Element constraintElement) {
		String uri = "http://www.w3.org/2001/XMLSchema";

		Element valElement = constraintElement.getOwnerDocument().createElementNS(uri, "xsd:"+getSchemaXmlName());
		// Schema output, unlike the attribute form, writes the constraint's actual formatted
		// value.
		valElement.setAttribute(VALUE_ATTR, ((ConstraintWithValue) constraint).getValue().formatXML());
		constraintElement.appendChild(valElement);
	}

}
