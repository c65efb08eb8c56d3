package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint for a minimum binary size.
 */
public class ConstraintBinaryMinSize extends ConstraintBinary {

	private static final long serialVersionUID = 3070955988244899667L;

	/**
	 * Constructs an empty constraint holding an empty {@code CoreTypeValueInteger}.
	 */
	ConstraintBinaryMinSize() {
		// Package-private. The limit value holds no content here.
		super(new CoreTypeValueInteger());
	}

	/**
	 * Constructs a constraint which checks that the size of the binary
	 * is not below the given minimum.
	 *
	 * @param pnMinSize (must not be negative) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMinSize is negative
	 */
	public ConstraintBinaryMinSize(int pnMinSize) {
		// nonNegativeValue allows 0. A minimum of 0 lets every non-null binary pass, including an
		// empty one.
		super(new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
	}

	/**
	 * Creates a new ConstraintBinaryMinSize that will live in one state.
	 *
	 * @param pState    the state pattern
	 * @param pnMinSize (must not be negative) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMinSize is negative
	 */
	public ConstraintBinaryMinSize(String pState, int pnMinSize) {
		super(
				pState,
				new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
	}

	/**
	 * Creates a new ConstraintBinaryMinSize that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates   the state patterns
	 * @param pnMinSize (must not be negative) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMinSize is negative
	 */
	public ConstraintBinaryMinSize(String[] pStates, int pnMinSize) {
		super(
				pStates,
				new CoreTypeValueInteger(ArgumentTool.nonNegativeValue(pnMinSize, "pnMinSize")));
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null, must be same class
	 */
	public ConstraintBinaryMinSize(ConstraintBinaryMinSize pSource) {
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
	public ConstraintBinaryMinSize duplicate() {
		return DuplicateTool.checkDuplicated(
				this,
				new ConstraintBinaryMinSize(this));
	}

	/**
	 * Protected worker for {@link #validate(CoreTypeValue, String, String, DescriptionList)}.
	 * Checks whether the given pValue is not below the minimum size.
	 * <p>
	 * If the pValue's wrapped content is null the value is valid.
	 *
	 * @param pValue       CoreTypeValue to check, guaranteed not null
	 * @param pParamName   guaranteed not null or empty
	 * @param pDescription the list to add violations to
	 */
	@Override
	protected final void doValidate(CoreTypeValue pValue, String pParamName, DescriptionList pDescription) {
		// A value whose binary content is null passes regardless of the minimum.
		Binary binary = getValueBinary(pValue).getValue();

		// This is a strict comparison, so a size equal to the minimum is valid. With a minimum of
		// 4, size 3 adds a description and size 4 passes.
		if (binary != null && binary.getSize() < ((CoreTypeValueInteger) getValue()).getint()) {
			// The description carries the minimum size as its parameter, not the actual size.
			pDescription.addDescription(
					new Description(
							this.getClass(), this.getMessageKey(), pParamName, false, getValue().getValueObject(), true));
		}
	}
}
