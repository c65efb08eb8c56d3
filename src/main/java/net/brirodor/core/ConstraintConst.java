package net.brirodor.core;

import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DuplicateTool;

/**
 * Constraint for constants.
 * Apply and validate against the given constraint value.
 */
public final class ConstraintConst extends ConstraintCompareValue {

	/**
	 * The name of this constraint type.
	 */
	public static final String NAME = "const";

	private static final long serialVersionUID = -5377574073648245989L;

	/**
	 * Constructs an empty constraint.
	 * The required value class stays {@code CoreTypeValue}.
	 */
	ConstraintConst() {
		// NOT_EQUAL means any non-empty value differing from the constant is reported on validate
		// and overwritten on apply. Empty values stay empty.
		super(ComparisonOperator.NOT_EQUAL);
	}

	/**
	 * Creates a new Constraint with the given constant value.
	 *
	 * @param pValue the value to be fixed for this constraint, not null.
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintConst(CoreTypeValue pValue) {
		super(ComparisonOperator.NOT_EQUAL, pValue);
	}

	/**
	 * Creates a new Constraint that will live in one state.
	 * The state is a state pattern.
	 *
	 * @param pState the state pattern
	 * @param pValue the value to be fixed for this constraint, not null.
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintConst(String pState, CoreTypeValue pValue) {
		super(ComparisonOperator.NOT_EQUAL, pState, pValue);
	}

	/**
	 * Creates a new Constraint that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates the state patterns
	 * @param pValue  the value to be fixed for this constraint, not null.
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintConst(String[] pStates, CoreTypeValue pValue) {
		super(ComparisonOperator.NOT_EQUAL, pStates, pValue);
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null
	 */
	public ConstraintConst(ConstraintConst pSource) {
		super(pSource);
	}

	/**
	 * Makes an exact copy of this.
	 *
	 * @return the exact copy, type safe to {@code Constraint}
	 *
	 * @see Constraint#duplicate()
	 */
	@Override
	public ConstraintConst duplicate() {
		// Goes through the copy constructor, which shares the operator and duplicates the state
		// list.
		return DuplicateTool.checkDuplicated(this, new ConstraintConst(this));
	}
}
