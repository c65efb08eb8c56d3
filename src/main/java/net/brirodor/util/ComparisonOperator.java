package net.brirodor.util;

/**
 * The six comparison operators. The text form of each is its symbol, which
 * {@link #fromString(String)} reads back.
 */
public enum ComparisonOperator {

	SMALLER("<"),
	SMALLER_EQUAL("<="),
	EQUAL("=="),
	NOT_EQUAL("!="),
	GREATER_EQUAL(">="),
	GREATER(">");

	private final String mSymbol;

	ComparisonOperator(final String pSymbol) {
		mSymbol = pSymbol;
	}

	/**
	 * Evaluates <code>left operator right</code>, comparing through {@link CompareTool}, where null
	 * is less than any other value.
	 *
	 * @param pLeft the left operand, may be null.
	 * @param pRight the right operand, may be null.
	 * @return whether the relation holds.
	 */
	public boolean isTrue(final Object pLeft, final Object pRight) {
		int lResult = CompareTool.compare(pLeft, pRight);
		switch (this) {
		case SMALLER:
			return lResult < 0;
		case SMALLER_EQUAL:
			return lResult <= 0;
		case EQUAL:
			return lResult == 0;
		case NOT_EQUAL:
			return lResult != 0;
		case GREATER_EQUAL:
			return lResult >= 0;
		default:
			return lResult > 0;
		}
	}

	/**
	 * Returns the operator of a symbol.
	 *
	 * @param pSymbol the symbol, as {@link #toString()} gives it.
	 * @return the operator.
	 * @throws IllegalArgumentException if the text is no operator's symbol.
	 */
	public static ComparisonOperator fromString(final String pSymbol) {
		for (ComparisonOperator lOperator : values()) {
			if (lOperator.mSymbol.equals(pSymbol)) {
				return lOperator;
			}
		}
		throw new IllegalArgumentException("unknown comparison operator: \"" + pSymbol + "\"");
	}

	/**
	 * Returns the symbol: <code>&lt;</code>, <code>&lt;=</code>, <code>==</code>,
	 * <code>!=</code>, <code>&gt;=</code> or <code>&gt;</code>.
	 *
	 * @return the symbol.
	 */
	@Override
	public String toString() {
		return mSymbol;
	}
}
