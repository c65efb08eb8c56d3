/*
 * Reads a regular expression constraint through the base handler, using the pattern attribute in
 * element syntax, and then compiles it so that an invalid pattern is rejected at load time. Schema
 * type output writes the pattern into a value attribute of an xsd element named by the configured
 * schema XML name.
 */
package net.brirodor.core;

import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class ConstraintXmlHandlerPattern extends ConstraintXmlHandlerBase {
	public static final String VALUE_ATTR = "pattern";
	public static final String SCHEMA_ATTR = "value";
	
	public ConstraintXmlHandlerPattern() {
		super(VALUE_ATTR);
	}
	
	@Override
	protected void doInterpretFromAttribute(Attr attr, Constraint constraint) throws ConstraintViolationException {
		// Parsing must come first, because validateRegex reads the value object that the base has
		// just filled.
		super.doInterpretFromAttribute(attr, constraint);
		validateRegex(constraint);
	}
	
	@Override
	protected void doInterpretFromElement(Element element, Constraint constraint) throws ConstraintViolationException {
		super.doInterpretFromElement(element, constraint);
		validateRegex(constraint);
	}
	
	@Override
	protected void doFormatToSchemaType(Constraint constraint, Element constraintElement) {
		String uri = "http://www.w3.org/2001/XMLSchema";
		
		Element valElement = constraintElement.getOwnerDocument().createElementNS(uri, "xsd:"+getSchemaXmlName());
		valElement.setAttribute(SCHEMA_ATTR, ((ConstraintWithValue) constraint).getValue().formatXML());
		constraintElement.appendChild(valElement);
	}
	
	private void validateRegex(Constraint constraint) throws ConstraintViolationException {
		// The cast requires the constraint's value object to be a String.
		String patternAsString = (String) ((ConstraintWithValue) constraint).getValue().getValueObject();
		try {
			new RegularExpression(patternAsString);
		} catch (RegularExpressionException ex) {
			// The failure is reported under ConstraintStringRegExp's message key, with the
			// offending pattern and the underlying compiler message.
			throw new ConstraintViolationException(ConstraintStringRegExp.class, ConstraintStringRegExp.MESSAGE_KEY,
					patternAsString, true, 
					ex.getCause().getMessage(), true);
		}
	}
		
}
