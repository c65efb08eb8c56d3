package net.brirodor.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint to compare two named values of a map.
 */
public class ConstraintMapItemCompare extends ConstraintMap {
	private static final long serialVersionUID = 2720131460283448507L;
	
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be smaller than value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_SMALLER = "value_must_be_smaller";
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be smaller than or equal to value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_SMALLER_EQUAL = "value_must_be_smaller_equal";
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be equal to value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_EQUAL = "value_must_be_equal";
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be not equal to value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_NOT_EQUAL = "value_must_be_not_equal";
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be greater than or equal to value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_GREATER_EQUAL = "value_must_be_greater_equal";
	/**
	 * Message key used when the value pointed to by {@link #getLeftValueName()} must
	 * be greater than value pointed to by {@link #getRightValueName()}.
	 */
	public final static String MESSAGE_KEY_GREATER = "value_must_be_greater";
	
	/**
	 * After initialize the operator is non-null and both names are non-empty and different.
	 */
	private String mLeftValueName;
	private String mRightValueName;
	private ComparisonOperator mComparisonOp;


	/**
	 * Basic constructor creating an empty ConstraintMapItemCompare.
	 */
	ConstraintMapItemCompare() {
		// Leaves all three fields null. They must be filled through the package setters, as the
		// XML handler does, before validating.
		super();
	}
	
	/**
	 * Creates a new ConstraintMapItemCompare instance comparing the two target values
	 * with the specified comparison operator.
	 * 
	 * @param pComparisonOp The comparison operator.
	 * @param pLeftValueName The name of the left value.
	 * @param pRightValueName The name of the right value.
	 */
	public ConstraintMapItemCompare(
			final ComparisonOperator pComparisonOp, final String pLeftValueName, final String pRightValueName ) {
		super();
		
		initialize( pComparisonOp, pLeftValueName, pRightValueName );
	}

	/**
	 * Creates a new ConstraintMapItemCompare instance comparing the two target values
	 * with the specified comparison operator and that has the given name.
	 * 
	 * @param pName The name of the constraint.
	 * @param pComparisonOp The comparison operator.
	 * @param pLeftValueName The name of the left value.
	 * @param pRightValueName The name of the right value.
	 */
	public ConstraintMapItemCompare(
			final String pName, final ComparisonOperator pComparisonOp,
			final String pLeftValueName, final String pRightValueName ) {
		super( pName );

		initialize( pComparisonOp, pLeftValueName, pRightValueName );
	}

	/**
	 * Creates a new ConstraintMapItemCompare instance comparing the two target values
	 * with the specified comparison operator and that has the given subject path.
	 * 
	 * @param pSubjectPath The subject path of the constraint.
	 * @param pComparisonOp The comparison operator.
	 * @param pLeftValueName The name of the left value.
	 * @param pRightValueName The name of the right value.
	 */
	public ConstraintMapItemCompare(
			final String[] pSubjectPath,
			final ComparisonOperator pComparisonOp, final String pLeftValueName, final String pRightValueName ) {
		super( pSubjectPath );

		initialize( pComparisonOp, pLeftValueName, pRightValueName );
	}

	/**
	 * Duplicating copy constructor.
	 * 
	 * @param pOrg The duplicate source.
	 */
	public ConstraintMapItemCompare( final ConstraintMapItemCompare pOrg ) {
		super( pOrg );

		copyFrom( pOrg );
	}
	
	/**
	 * @see Constraint#duplicate()
	 * 
	 * @return Returns a duplicate instance of itself.
	 */
	public ConstraintMapItemCompare duplicate() {
		return DuplicateTool.checkDuplicated( this,
				new ConstraintMapItemCompare( this ) );
	}

	/**
	 * @see Constraint#doAssign(Object)
	 */
	protected void doAssign( final Object pOther ) {
		super.doAssign( pOther );
		
		copyFrom( (ConstraintMapItemCompare)pOther );
	}

	/**
	 * Get the comparison operator of this ConstraintMapItemCompare instance.
	 * 
	 * @return Returns the comparison operator.
	 */
	public final ComparisonOperator getComparisonOperator() {
		return mComparisonOp;
	}
	
	void setComparisonOperator( final ComparisonOperator pComparisonOperator ) {
		// Unlike initialize, the setters do not check that the left and right names differ.
		mComparisonOp = ArgumentTool.nonNullArgument
			( pComparisonOperator, "pComparisonOperator" );
	}

	/**
	 * Get the name of the value which appears on the left side of
	 * the comparison expression.
	 * 
	 * @return Returns the left value name.
	 */
	public final String getLeftValueName() {
		return mLeftValueName;
	}

	/**
	 * Sets the name of the value which appears on the left side of
	 * the comparison expression.
	 * 
	 * @param pLeftValueName
	 */
	void setLeftValueName( final String pLeftValueName ) {
		// nonEmptyString returns its argument once the check passes, so it can be assigned
		// directly.
		mLeftValueName = ArgumentTool.nonEmptyString( pLeftValueName, "pLeftValueName" );
	}

	/**
	 * Get the name of the value which appears on the right side of
	 * the comparison expression.
	 * 
	 * @return Returns the right value name.
	 */
	public final String getRightValueName() {
		return mRightValueName;
	}

	/**
	 * Sets the name of the value which appears on the right side of
	 * the comparison expression.
	 * 
	 * @param pRightValueName
	 */
	void setRightValueName( final String pRightValueName ) {
		mRightValueName = ArgumentTool.nonEmptyString( pRightValueName, "pRightValueName" );
	}

	/**
	 * @see Constraint#compareMembers(Object)
	 */
	protected int compareMembers( final Object pOther ) {
		int tResult;

		if( 0 != (tResult=super.compareMembers( pOther )) ) {
			return tResult;
		}

		final ConstraintMapItemCompare tOther = (ConstraintMapItemCompare)pOther;

		// The order is operator first, then the left name, then the right name.
		if( 0 != (tResult=CompareTool.compare( mComparisonOp, tOther.mComparisonOp )) ) {
			return tResult;
		}

		if( 0 != (tResult=CompareTool.compare( mLeftValueName, tOther.mLeftValueName )) ) {
			return tResult;
		}

		if( 0 != (tResult=CompareTool.compare( mRightValueName, tOther.mRightValueName )) ) {
			return tResult;
		}

		return tResult;
	}

	/**
	 * @see Constraint#isEqual(Object)
	 */
	protected boolean isEqual( final Object pOther ) {
		final ConstraintMapItemCompare tOther = (ConstraintMapItemCompare)pOther;

		return
			super.isEqual( pOther ) &&
			EqualTool.equals( mComparisonOp, tOther.mComparisonOp ) &&
			EqualTool.equals( mLeftValueName, tOther.mLeftValueName ) &&
			EqualTool.equals( mRightValueName, tOther.mRightValueName );
	}

	/**
	 * @see Constraint#computeHashCode()
	 */
	protected int computeHashCode() {
		return HashTool.combine( new int[] {
			super.computeHashCode(),
			HashTool.compute( mComparisonOp ),
			HashTool.compute( mLeftValueName ),
			HashTool.compute( mRightValueName ) } );
	}

	/**
	 * @see Constraint#toString()
	 */
	public String toString() {
		final StringBuilder tResult = new StringBuilder( super.toString() );

		tResult.append( '=' );
		tResult.append( '(' );
		// Names and operator are appended with no separator between them.
		tResult.append( mLeftValueName );
		tResult.append( mComparisonOp );
		tResult.append( mRightValueName );
		tResult.append( ')' );

		return tResult.toString();
	}

	/**
	 * @see Constraint#doValidate(CoreTypeValue,String,DescriptionList)
	 */
	protected final void doValidate(
			final CoreTypeValue pValue, final String pSubjectPath,
			final DescriptionList pDescriptions ) {
		// A null value skips all checks. No description is added.
		final CoreTypeValueMap tMap = getValueMap( pValue );

		if( tMap != null ) {
			boolean tItemsValid = true;

			// Both missing names are reported before returning, and the comparison runs only when
			// both items exist.
			if( ! tMap.containsItem( mLeftValueName ) ) {
				pDescriptions.addDescription( new Description(
						ConstraintMap.class, MESSAGE_KEY_MISSING_ITEM,
							pSubjectPath,
							false, mLeftValueName, false ) );

				tItemsValid = false;
			}

			if( ! tMap.containsItem( mRightValueName ) ) {
				pDescriptions.addDescription( new Description(
						ConstraintMap.class, MESSAGE_KEY_MISSING_ITEM,
							pSubjectPath,
							false, mRightValueName, false ) );

				tItemsValid = false;
			}

			if( tItemsValid ) {
				// The operator compares the raw value objects, not the CoreTypeValue wrappers.
				final Object tLeftObj = tMap.getItem( mLeftValueName ).getValueObject();
				final Object tRightObj = tMap.getItem( mRightValueName ).getValueObject();
				if( ! mComparisonOp.isTrue( tLeftObj, tRightObj ) ) {
					final String tMessageKey;
					// Each of the six operators has its own message key. Any other constant throws
					// IllegalStateException.
					switch( mComparisonOp ) {
						case SMALLER:
							tMessageKey = MESSAGE_KEY_SMALLER;
							break;
						case SMALLER_EQUAL:
							tMessageKey = MESSAGE_KEY_SMALLER_EQUAL;
							break;
						case EQUAL:
							tMessageKey = MESSAGE_KEY_EQUAL;
							break;
						case NOT_EQUAL:
							tMessageKey = MESSAGE_KEY_NOT_EQUAL;
							break;
						case GREATER_EQUAL:
							tMessageKey = MESSAGE_KEY_GREATER_EQUAL;
							break;
						case GREATER:
							tMessageKey = MESSAGE_KEY_GREATER;
							break;
						default:
							throw new IllegalStateException( "unsupported case: " + mComparisonOp );
					}
					// Like the other descriptions this one starts with pSubjectPath; the left
					// and right names follow as parameters.
					pDescriptions.addDescription( new Description(
						getClass(), tMessageKey,
							pSubjectPath,
							false, mLeftValueName, false, mRightValueName, false ) );
				}
			}
		}
	}

	private void initialize( final ComparisonOperator pComparisonOperator, final String pLeftValueName, final String pRightValueName ) {
		ArgumentTool.nonNullArgument( pComparisonOperator, "pComparisonOperator" );
		ArgumentTool.nonEmptyString( pLeftValueName, "pLeftValueName" );
		ArgumentTool.nonEmptyString( pRightValueName, "pRightValueName" );

		// Comparing an item with itself is rejected, for example left "start" with right "start".
		ArgumentTool.assertFalse( pLeftValueName.equals( pRightValueName ),
				"pLeftValueName.equals( pRightValueName )" );

		mComparisonOp = pComparisonOperator;
		mLeftValueName = pLeftValueName;
		mRightValueName = pRightValueName;
	}

	private void copyFrom( final ConstraintMapItemCompare pOther ) {
		// The operator is an enum constant and the names are strings, so sharing them between
		// instances is fine.
		mComparisonOp = pOther.mComparisonOp;
		mLeftValueName = pOther.mLeftValueName;
		mRightValueName = pOther.mRightValueName;
	}
	
	//
	// Extended serialisation
	//
	
	private void writeObject( final ObjectOutputStream pOut ) throws IOException {
		// The operator is written as its string and read back with fromString. The three writes
		// must stay in the same order as the three reads in readObject.
		pOut.writeObject( mComparisonOp.toString() );
		pOut.writeObject( mLeftValueName );
		pOut.writeObject( mRightValueName );
	}

	private void readObject( final ObjectInputStream pIn )
		throws IOException, ClassNotFoundException
	{
		mComparisonOp = ComparisonOperator.fromString( (String)pIn.readObject() );
		mLeftValueName = (String)pIn.readObject();
		mRightValueName = (String)pIn.readObject();
	}
}
