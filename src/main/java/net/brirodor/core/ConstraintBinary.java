package net.brirodor.core;

/**
 * Base class for constraints to handle {@code CoreTypeValueBinary}.
 */
public abstract class ConstraintBinary extends ConstraintWithValue {

	private static final long serialVersionUID = -4552717763812146151L;

	/**
	 * Makes an exact copy of this.
	 *
	 * @return the exact copy
	 */
	@Override
	public abstract ConstraintBinary duplicate();

	/**
	 * Constructs an empty constraint.
	 * The required value class is set to {@code CoreTypeValueBinary}.
	 */
	ConstraintBinary() {
		// Narrowing from CoreTypeValue succeeds because every Constraint constructor starts with
		// that base class.
		setRequiredValueClass(CoreTypeValueBinary.class);
	}

	/**
	 * Constructs a constraint with the given content.
	 * The required value class is set to {@code CoreTypeValueBinary}.
	 *
	 * @param pValue of the constraint.
	 */
	ConstraintBinary(CoreTypeValue pValue) {
		super(pValue);
		setRequiredValueClass(CoreTypeValueBinary.class);
	}

	/**
	 * Creates a new ConstraintBinary that will live in one state.
	 * The state is a state pattern.
	 *
	 * @param pState the state pattern
	 * @param pValue of the constraint
	 */
	protected ConstraintBinary(String pState, CoreTypeValue pValue) {
		super(pState, pValue);
		setRequiredValueClass(CoreTypeValueBinary.class);
	}

	/**
	 * Creates a new ConstraintBinary that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates the state patterns
	 * @param pValue  of the constraint
	 */
	protected ConstraintBinary(String[] pStates, CoreTypeValue pValue) {
		super(pStates, pValue);
		setRequiredValueClass(CoreTypeValueBinary.class);
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null
	 */
	protected ConstraintBinary(ConstraintBinary pSource) {
		// No setRequiredValueClass here, because the copy already carries the source's required
		// value class.
		super(pSource);
	}

	/**
	 * Returns a given pValue as {@code CoreTypeValueBinary}.
	 * This method should only be called during
	 * {@link #doValidate(CoreTypeValue, String, DescriptionList)} or
	 * {@link #doApply(CoreTypeValue)}.
	 *
	 * @param pValue to cast
	 *
	 * @return the pValue as {@code CoreTypeValueBinary}
	 *
	 * @throws ClassCastException if pValue is not a {@code CoreTypeValueBinary}
	 */
	protected final CoreTypeValueBinary getValueBinary(CoreTypeValue pValue) {
		// The cast is unchecked. It is only guaranteed to succeed where validate or apply have
		// already checked the required value class.
		return (CoreTypeValueBinary) pValue;
	}
}
