/*
 * Base for floating-point number values. It fixes the NumberFormat handed to its subclasses as the
 * flavor's decimal format and marks that method final so subclasses cannot change it.
 */
package net.brirodor.core;

import java.text.NumberFormat;

public abstract class CoreTypeValueDecimal extends CoreTypeValueNumber {

	private static final long serialVersionUID = 5428684044248034385L;

	public abstract CoreTypeValueDecimal duplicate();

	protected CoreTypeValueDecimal() {
		super();
	}

	protected CoreTypeValueDecimal(Number initialValue) {
		super(initialValue);
	}

	protected CoreTypeValueDecimal(CoreTypeValueDecimal duplicate) {
		super(duplicate);
	}

	@Override
	protected final NumberFormat getFormat(CoreTypeFormatFlavor typeFormatFlavor) {
		return typeFormatFlavor.getDecimalFormat();
	}
}
