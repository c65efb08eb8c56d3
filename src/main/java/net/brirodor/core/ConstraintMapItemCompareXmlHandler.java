package net.brirodor.core;

import net.brirodor.util.ComparisonOperator;

import org.w3c.dom.Element;

/**
 * XML Handler to interpret and format XML data for
 * ConstraintMapItemCompare.
 */
public final class ConstraintMapItemCompareXmlHandler extends ConstraintXmlHandler {
	/**
	 * The name of the attribute to store the name of the value which appears on the
	 * left side of the comparison expression.
	 */
	public static final String LEFT_ATTR = "left";

	/**
	 * The name of the attribute to store the comparison operator.
	 */
	public static final String RELATION_ATTR = "relation";

	/**
	 * The name of the attribute to store the name of the value which appears on the
	 * right side of the comparison expression.
	 */
	public static final String RIGHT_ATTR = "right";

	/**
	 * Attribute syntax is not supported.
	 * 
	 * @see ConstraintXmlHandler#isAttributeSyntaxSupported()
	 */
	public boolean isAttributeSyntaxSupported() {
		// The constraint is stored only as an element carrying the three attributes below.
		return false;
	}

	/**
	 * @see ConstraintXmlHandler#doInterpretFromElement(Element,Constraint)
	 */
	protected void doInterpretFromElement(
			final Element pElement, final Constraint pConstraint ) {
		final ConstraintMapItemCompare tConstraint = (ConstraintMapItemCompare)pConstraint;

		// DOM getAttribute returns an empty string for a missing attribute, so a missing left or
		// right fails nonEmptyString. The setters do not check for equal names.
		tConstraint.setLeftValueName( pElement.getAttribute( LEFT_ATTR ) );
		tConstraint.setComparisonOperator( ComparisonOperator.fromString( pElement.getAttribute( RELATION_ATTR ) ) );
		tConstraint.setRightValueName( pElement.getAttribute( RIGHT_ATTR ) );
	}

	/**
	 * @see ConstraintXmlHandler#doFormatAsElement(Constraint,Element)
	 */
	protected void doFormatAsElement( final Constraint pConstraint, final Element pElement ) {
		final ConstraintMapItemCompare tConstraint = (ConstraintMapItemCompare)pConstraint;

		// The relation is written with toString, matching the fromString used when reading.
		pElement.setAttribute( LEFT_ATTR, tConstraint.getLeftValueName() );
		pElement.setAttribute( RELATION_ATTR, tConstraint.getComparisonOperator().toString() );
		pElement.setAttribute( RIGHT_ATTR, tConstraint.getRightValueName() );
	}
}
