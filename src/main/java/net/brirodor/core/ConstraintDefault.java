package net.brirodor.core;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint which sets its value on values without content. Validation always passes.
 */
public final class ConstraintDefault extends ConstraintWithValue {

	/**
	 * The name of this constraint type.
	 */
	public static final String NAME = "default";

	private static final long serialVersionUID = 2955701203838573245L;

	/**
	 * Constructs an empty constraint.
	 * The required value class stays {@code CoreTypeValue}.
	 */
	ConstraintDefault() {
		// Package-private. No default value is set, and the required value class stays
		// CoreTypeValue.
		super();
	}

	/**
	 * Creates a new Constraint with the given default value.
	 *
	 * @param pValue the default value for this constraint, not null
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintDefault(CoreTypeValue pValue) {
		super(pValue);
		// The runtime class of the default value becomes the required class, so apply throws for
		// values of other classes.
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Creates a new ConstraintDefault that will live in one state.
	 * The state is a state pattern.
	 *
	 * @param pState the state pattern
	 * @param pValue the default value for this constraint, not null
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintDefault(String pState, CoreTypeValue pValue) {
		super(pState, pValue);
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Creates a new ConstraintDefault that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates the state patterns
	 * @param pValue  the default value for this constraint, not null
	 *
	 * @throws NullPointerException if pValue is null
	 */
	public ConstraintDefault(String[] pStates, CoreTypeValue pValue) {
		super(pStates, pValue);
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null, must be same class
	 */
	public ConstraintDefault(ConstraintDefault pSource) {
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
	public ConstraintDefault duplicate() {
		return DuplicateTool.checkDuplicated(this, new ConstraintDefault(this));
	}

	/**
	 * Returns {@code true}, this constraint can be applied.
	 *
	 * @return always true
	 */
	@Override
	public boolean canBeApplied() {
		return true;
	}

	/**
	 * Returns an early apply order so the default value is applied before
	 * other constraints of the same value.
	 *
	 * @return {@code -20} as priority to early apply the default value
	 */
	@Override
	public int getApplyOrder() {
		// -20 sorts before the base order 0. When apply order is respected, an empty value gets
		// its default before a compare constraint such as ConstraintConst sees it, which would
		// otherwise skip it as empty.
		return -20;
	}

	/**
	 * Valid is always true.
	 *
	 * @param pValue       not null
	 * @param pValueName   not null, not Empty
	 * @param pDescription not used
	 *
	 * @see #validate(CoreTypeValue, String, DescriptionList)
	 */
	@Override
	protected final void doValidate(CoreTypeValue pValue, String pValueName, DescriptionList pDescription) {
		// valid -> nothing to do
	}

	/**
	 * If the given pValue has no content it is set to the default value.
	 *
	 * @param pValue to apply this constraint to, guaranteed not null,
	 *               guaranteed is an instance of {@link #getRequiredValueClass()}
	 *
	 * @return true if the given pValue had no content and got the default value set
	 */
	@Override
	protected boolean doApply(CoreTypeValue pValue) {
		boolean result = false;
		// Only values without content are filled, and existing content is never overwritten.
		// doConstruct uses the same rule.
		if (pValue.getValueObject() == null) {
			pValue.assign(getValue());
			result = true;
		}
		return result;
	}

	/**
	 * Protected worker for {@link #construct(CoreTypeValue)}.
	 * <p>
	 * If the given pValue has no content it is set to the default value.
	 *
	 * @param pValue to construct, guaranteed not null,
	 *               guaranteed is an instance of {@link #getRequiredValueClass()}
	 *
	 * @return true if the given pValue had no content and got the default value set
	 */
	@Override
	protected boolean doConstruct(CoreTypeValue pValue) {
		boolean result = false;
		// Same rule as doApply, so construct and apply give the same result on the same value.
		if (pValue.getValueObject() == null) {
			pValue.assign(getValue());
			result = true;
		}
		return result;
	}
}
