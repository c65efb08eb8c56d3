/*
 * Handles constraints with no XML form: nothing is read or written, and both syntaxes report
 * unsupported.
 */
package net.brirodor.core;

public final class ConstraintXmlHandlerNOP extends ConstraintXmlHandlerBase {
	public ConstraintXmlHandlerNOP() {
		super(null);
	}
	
	@Override
	public boolean isAttributeSyntaxSupported() {
		return false;
	}
	
	@Override
	public boolean isElementSyntaxSupported() {
		return false;
	}
		
}
