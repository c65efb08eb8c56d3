/*
 * Maps a field-uniqueness constraint to XML by storing its field name as plain text, without the
 * value parsing of the base handler. Attribute syntax reads and writes the supplied attribute
 * itself. Element syntax uses the field attribute, so these overrides never consult the
 * uniqueField name passed to the base.
 */
package net.brirodor.core;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class ConstraintXmlHandlerField extends ConstraintXmlHandlerBase {
	public static final String VALUE_ATTR = "uniqueField";
	public static final String SCHEMA_ATTR = "field";
	
	public ConstraintXmlHandlerField() {
		super(VALUE_ATTR);
	}
	

	@Override
	protected void doInterpretFromAttribute(Attr attr, Constraint constraint) {
		ConstraintMapItemFieldUniqueness fieldConstraint = (ConstraintMapItemFieldUniqueness) constraint;
		fieldConstraint.setFieldName(attr.getValue());
	}

	@Override
	protected void doInterpretFromElement(Element element, Constraint constraint) {
		ConstraintMapItemFieldUniqueness fieldConstraint = (ConstraintMapItemFieldUniqueness) constraint;
		// A missing field attribute gives an empty string from DOM getAttribute, and that empty
		// string is stored as the field name.
		fieldConstraint.setFieldName(element.getAttribute(SCHEMA_ATTR));
	}


	@Override
	protected void doFormatAsAttribute(Constraint constraint, Attr attr) {
		ConstraintMapItemFieldUniqueness fieldConstraint = (ConstraintMapItemFieldUniqueness) constraint;
		attr.setValue(fieldConstraint.getFieldName());
	}

	@Override
	protected void doFormatAsElement(Constraint constraint, Element element) {
		ConstraintMapItemFieldUniqueness fieldConstraint = (ConstraintMapItemFieldUniqueness) constraint;
		element.setAttribute(SCHEMA_ATTR, fieldConstraint.getFieldName());
	}

}
