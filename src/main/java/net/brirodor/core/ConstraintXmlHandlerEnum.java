/*
 * Reads and writes an enumeration constraint as nested elements, one for each allowed value, each
 * holding the value in its value attribute. Interpreting creates fresh values of the constraint's
 * required value class through the CoreTypeRegistry and passes the finished list to
 * setAllowedValues. Formatting walks the allowed values in iterator order, once for the
 * constraint's own element syntax and once for schema type output. Attribute syntax is reported as
 * unsupported.
 */
package net.brirodor.core;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ConstraintXmlHandlerEnum extends ConstraintXmlHandler {
	public static final String VALUE_TAG = "enum";
	public static final String VALUE_ATTR = "value";
		
	@Override
	public boolean isAttributeSyntaxSupported() {
		return false;
	}
	
	@Override
	protected void doInterpretFromElement(Element constraintElement, Constraint constraint) throws ConstraintViolationException {
		ConstraintEnum enumConstraint = (ConstraintEnum) constraint;
	
		CoreTypeRegistry registry = CoreTypeRegistry.getInstance();
		// collect the allowed values
		ArrayList allowedValues = new ArrayList();
		// getElementsByTagName matches every descendant named enum in document order, not only
		// direct children; if none are found, an empty list is set.
		NodeList enums = constraintElement.getElementsByTagName(VALUE_TAG);
		for (int i = 0; i < enums.getLength(); i++) {
			Element enumElement = (Element) enums.item(i);
			// create a new CoreTypeValue instance
			CoreTypeValue enumValue = registry.createType(constraint.getRequiredValueClass());
			enumValue.parseXML(enumElement.getAttribute(VALUE_ATTR));
			allowedValues.add(enumValue);
		}
		enumConstraint.setAllowedValues(allowedValues);
	}
	
	@Override	
	protected void doFormatAsElement(Constraint constraint, Element constraintElement) {
		ConstraintEnum enumConstraint = (ConstraintEnum) constraint;
		Iterator allowed = enumConstraint.getAllowedValues();
		while (allowed.hasNext()) {
			CoreTypeValue enumValue = (CoreTypeValue) allowed.next();
			Element enumElement = constraintElement.getOwnerDocument().createElement(VALUE_TAG);
			enumElement.setAttribute(VALUE_ATTR, enumValue.formatXML());
			constraintElement.appendChild(enumElement);
		}
	}

	@Override	
	protected void doFormatToSchemaType(Constraint constraint, Element constraintElement) {
		ConstraintEnum enumConstraint = (ConstraintEnum) constraint;
		Iterator allowed = enumConstraint.getAllowedValues();
		while (allowed.hasNext()) {
			CoreTypeValue enumValue = (CoreTypeValue) allowed.next();
			// Each value becomes an xsd-prefixed child in the XML Schema namespace, named by the
			// configured schema XML name, so values formatting to a and b give two children.
			Element enumElement = constraintElement.getOwnerDocument().createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:"+getSchemaXmlName());
			enumElement.setAttribute(ConstraintXmlHandlerValue.VALUE_ATTR, enumValue.formatXML());
			constraintElement.appendChild(enumElement);
		}
	}
	
}
