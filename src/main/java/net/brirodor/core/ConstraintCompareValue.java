package net.brirodor.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Base class for constraints which compare a value with a value given to the constraint.
 *
 * <p>The given value is compared against the value to which this constraint is applied
 * using a given {@link ComparisonOperator operator}. If the operator yields true the
 * value violates the constraint on validation and is replaced on apply.</p>
 * <p>The subclasses set their own {@link ComparisonOperator}.</p>
 *
 * <p>This is an applied constraint.</p>
 */
public abstract class ConstraintCompareValue extends ConstraintWithValue {

	private static final long serialVersionUID = 4405637103486272395L;

	/**
	 * Serialized only as its string through writeObject/readObject, which do not call
	 * defaultWriteObject. Any field added to this class must be written and read there as well.
	 */
	private ComparisonOperator mOperator;

	/**
	 * Internal ctr.
	 *
	 * @param pOperator the comparison operator
	 */
	ConstraintCompareValue(ComparisonOperator pOperator) {
		// No comparison value is set, and the required value class stays CoreTypeValue.
		mOperator = pOperator;
	}

	/**
	 * Constructs a constraint with the given value.
	 * The required value class is set to the class of pValue.
	 *
	 * @param pOperator the comparison operator
	 * @param pValue    the value to compare with
	 *
	 * @throws NullPointerException if pValue is {@code null}
	 */
	protected ConstraintCompareValue(ComparisonOperator pOperator, CoreTypeValue pValue) {
		super(pValue);
		mOperator = pOperator;
		// The runtime class of pValue becomes the required class. Validation then reports any
		// value of another class, apart from subclasses, as a wrong type. A null pValue throws at
		// the latest here.
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Constructs a constraint which lives in one state.
	 *
	 * @param pOperator the comparison operator
	 * @param pState    the state pattern
	 * @param pValue    the value to compare with
	 *
	 * @throws NullPointerException if pValue is {@code null}
	 */
	protected ConstraintCompareValue(ComparisonOperator pOperator, String pState, CoreTypeValue pValue) {
		super(pState, pValue);
		mOperator = pOperator;
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Constructs a constraint which lives in the given states.
	 *
	 * @param pOperator the comparison operator
	 * @param pStates   the state patterns
	 * @param pValue    the value to compare with
	 *
	 * @throws NullPointerException if pValue is {@code null}
	 */
	protected ConstraintCompareValue(ComparisonOperator pOperator, String[] pStates, CoreTypeValue pValue) {
		super(pStates, pValue);
		mOperator = pOperator;
		setRequiredValueClass(pValue.getClass());
	}

	/**
	 * Copies all data from the given source to this object.
	 *
	 * @param pSource the data source to copy from, not null
	 */
	protected ConstraintCompareValue(ConstraintCompareValue pSource) {
		super(pSource);
		mOperator = pSource.mOperator;
	}

	/**
	 * Makes an exact copy of this.
	 *
	 * @return the exact copy
	 */
	@Override
	public abstract ConstraintCompareValue duplicate();

	/**
	 * Assigns all data from the given source to this object.
	 *
	 * @param pParam the data source to assign, not null
	 */
	@Override
	protected void doAssign(Object pParam) {
		super.doAssign(pParam);
		// The base content is assigned first, then the operator. assign has already ensured the
		// classes match, so the cast holds.
		copyOperatorFrom((ConstraintCompareValue) pParam);
	}

	/**
	 * Protected helper method for the {@link #equals(java.lang.Object)} method.
	 *
	 * @param pObj The reference object with which to compare.
	 *
	 * @return True if this object is the same as the pObj argument; false otherwise.
	 */
	@Override
	protected boolean isEqual(Object pObj) {
		ConstraintCompareValue other = (ConstraintCompareValue) pObj;
		// Same class is guaranteed by equals, so the cast holds. The operator is part of equality
		// and of the hash below.
		return super.isEqual(pObj) && EqualTool.equals(mOperator, other.mOperator);
	}

	/**
	 * Protected helper method.
	 *
	 * @return A hash code value for this object.
	 */
	@Override
	protected int computeHashCode() {
		return HashTool.combine(
				super.computeHashCode(),
				HashTool.compute(mOperator));
	}

	/**
	 * Returns {@code true}, this constraint can be applied.
	 *
	 * @return always true
	 */
	@Override
	public final boolean canBeApplied() {
		return true;
	}

	/**
	 * Adds a description if pValue has content and the operator yields true
	 * for pValue and the constraint value.
	 *
	 * @param pValue       not null
	 * @param pValueName   not null, not Empty
	 * @param pDescription the list to add violations to
	 *
	 * @see #validate(CoreTypeValue, String, DescriptionList)
	 */
	@Override
	protected final void doValidate(CoreTypeValue pValue, String pValueName, DescriptionList pDescription) {
		// Values without content never violate this constraint, whatever the operator.
		if (pValue.getValueObject() != null) {
			// A true operator result means a violation. For ConstraintConst, with NOT_EQUAL, any
			// differing non-empty value is reported.
			if (mOperator.isTrue(pValue, getValue())) {
				pDescription.addDescription(
						new Description(
								this.getClass(),
								this.getMessageKey(),
								pValueName,
								false,
								getValue().getValueObject(),
								true));
			}
		}
		// else: empty value is always valid ==> nothing to do
	}

	/**
	 * If pValue has content and the operator yields true, pValue is set to the constraint value.
	 *
	 * @param pValue the value to apply this constraint to, guaranteed not null,
	 *               guaranteed is an instance of {@link #getRequiredValueClass()}
	 *
	 * @return true if pValue was changed
	 */
	@Override
	protected final boolean doApply(CoreTypeValue pValue) {
		boolean result = false;
		if (pValue.getValueObject() != null) {
			// This uses the same condition as doValidate, so apply repairs exactly the values that
			// validation would report.
			if (mOperator.isTrue(pValue, getValue())) {
				// The value takes over the constraint value's content, and the method reports a
				// change.
				pValue.assign(getValue());
				result = true;
			}
		}
		return result;
	}

	/**
	 * Writes the operator as string to the given output stream.
	 *
	 * @param pStream the stream which receives the data
	 *
	 * @exception IOException if the write fails
	 *
	 * @see ObjectOutputStream
	 */
	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream pStream) throws IOException {
		// Only the operator's string form is stored. readObject relies on
		// ComparisonOperator.fromString accepting what toString produces.
		pStream.writeObject(mOperator.toString());
	}

	/**
	 * Reads the operator from its string form from the given input stream.
	 *
	 * @param pStream the stream which provides the data
	 *
	 * @exception IOException if the read fails
	 * @exception ClassNotFoundException if the class of a read object cannot be found
	 *
	 * @see ObjectInputStream
	 */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream pStream) throws IOException, ClassNotFoundException {
		// This must read exactly what writeObject wrote: one String object.
		mOperator = ComparisonOperator.fromString((String) pStream.readObject());
	}

	private void copyOperatorFrom(ConstraintCompareValue pSource) {
		mOperator = pSource.mOperator;
	}
}
