package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint for a maximum binary size.
 */
public class ConstraintBinaryMaxSize extends ConstraintBinary {

	private static final long serialVersionUID = 1496366895825528680L;

	/**
	 * Constructs an empty constraint holding an empty {@code CoreTypeValueInteger}.
	 */
	ConstraintBinaryMaxSize() {
		// Package-private. The limit value holds no content here.
		super(new CoreTypeValueInteger());
	}

	/**
	 * Constructs a constraint which checks that the size of the binary
	 * does not exceed the given maximum.
	 *
	 * @param pnMaxSize (must be positive) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMaxSize is not positive
	 */
	public ConstraintBinaryMaxSize(int pnMaxSize) {
		// positiveValue rejects 0, so the smallest maximum is 1 byte.
		super(new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
	}

	/**
	 * Creates a new ConstraintBinaryMaxSize that will live in one state.
	 *
	 * @param pState    the state pattern
	 * @param pnMaxSize (must be positive) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMaxSize is not positive
	 */
	public ConstraintBinaryMaxSize(String pState, int pnMaxSize) {
		super(
				pState,
				new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
	}

	/**
	 * Creates a new ConstraintBinaryMaxSize that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates   the state patterns
	 * @param pnMaxSize (must be positive) to check the size against
	 *
	 * @throws IllegalArgumentException if pnMaxSize is not positive
	 */
	public ConstraintBinaryMaxSize(String[] pStates, int pnMaxSize) {
		super(
				pStates,
				new CoreTypeValueInteger(ArgumentTool.positiveValue(pnMaxSize, "pnMaxSize")));
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null, must be same class
	 */
	public ConstraintBinaryMaxSize(ConstraintBinaryMaxSize pSource) {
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
	public ConstraintBinaryMaxSize duplicate() {
		return DuplicateTool.checkDuplicated(
				this,
				new ConstraintBinaryMaxSize(this));
	}

	/**
	 * Protected worker for {@link #validate(CoreTypeValue, String, String, DescriptionList)}.
	 * Checks whether the given pValue does not exceed the maximum size.
	 * <p>
	 * If the pValue's wrapped content is null the value is valid.
	 *
	 * @param pValue       CoreTypeValue to check, guaranteed not null
	 * @param pParamName   guaranteed not null or empty
	 * @param pDescription the list to add violations to
	 */
	@Override
	protected final void doValidate(CoreTypeValue pValue, String pParamName, DescriptionList pDescription) {
		// A value whose binary content is null passes regardless of the limit.
		Binary binary = getValueBinary(pValue).getValue();

		// This is a strict comparison, so a size equal to the maximum is valid. With a maximum of
		// 10, size 10 passes and size 11 adds a description. It relies on the constraint value
		// being a CoreTypeValueInteger.
		if (binary != null && binary.getSize() > ((CoreTypeValueInteger) getValue()).getint()) {
			// The description carries the maximum size as its parameter, not the actual size.
			pDescription.addDescription(
					new Description(
							this.getClass(), this.getMessageKey(), pParamName, false, getValue().getValueObject(), true));
		}
	}
}
