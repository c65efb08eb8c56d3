package net.brirodor.core;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Abstract base class for handlers of constraints which carry a single value. Subclasses provide the name of the XML attribute
 * which holds the value of the target {@link ConstraintWithValue} instance. Example: the subclass {@link ConstraintXmlHandlerValue} provides
 * {@code value} as given name, thus when interpreting such a constraint from an element, the value is read from its {@code value} attribute.
 * When persisting, the {@code value} attribute is set with the string representation of the value. With the attribute based syntax the value is
 * read from and written to the supplied attribute itself. If no name is given ({@code null}), nothing is read or written.
 */
public abstract class ConstraintXmlHandlerBase extends ConstraintXmlHandler {
	/**
	 * May be null; then all four conversions below do nothing, which ConstraintXmlHandlerNOP and
	 * ConstraintXmlHandlerFixedTrueFlag rely on.
	 */
	private final String attributeName;
	
	protected ConstraintXmlHandlerBase(String attributeName) {
		this.attributeName = attributeName;
	}
	
	protected final String getAttributeName() {
		return this.attributeName;
	}
	
	@Override
	protected void doInterpretFromAttribute(Attr attr, Constraint constraint) throws ConstraintViolationException {
		// In attribute syntax the attribute itself carries the value, so attributeName only acts
		// as an on/off switch here. The constraint must implement ConstraintWithValue, or the cast
		// throws ClassCastException.
		if (this.attributeName != null) {
			((ConstraintWithValue) constraint).getValue().parseXML(attr.getValue());
		}
	}
	
	@Override
	protected void doInterpretFromElement(Element element, Constraint constraint) throws ConstraintViolationException {
		// A missing attribute yields an empty string from getAttribute, and that string is passed
		// to parseXML unchanged.
		if (this.attributeName != null) {
			((ConstraintWithValue) constraint).getValue().parseXML(element.getAttribute(this.attributeName));
		}
	}
	
	@Override
	protected void doFormatAsAttribute(Constraint constraint, Attr xmlAttr) {
		if (this.attributeName != null) {
			xmlAttr.setValue(((ConstraintWithValue) constraint).getValue().formatXML());
		}
	}
	
	@Override
	protected void doFormatAsElement(Constraint constraint, Element xmlElement) {
		if (this.attributeName != null) {
			xmlElement.setAttribute(this.attributeName, ((ConstraintWithValue) constraint).getValue().formatXML());
		}
	}
}
