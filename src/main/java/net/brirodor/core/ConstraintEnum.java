package net.brirodor.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint restricting a value to one of a set of allowed values.
 */
public final class ConstraintEnum extends Constraint {
	/**
	 * The allowed values live in an OrderedHashMap whose key and value are the same object.
	 * Iteration order is the order they were passed in, and the map is looked up with the checked
	 * value itself.
	 */
	private static final long serialVersionUID = -758535309280707685L;

	/**
	 * The NAME of this class ("enum").
	 */
	public static final String NAME = "enum";

	/**
	 * This is null after the no-argument constructor until setAllowedValues runs. After that it is
	 * never empty, because setAllowedValues rejects an empty collection.
	 */
	private OrderedHashMap< CoreTypeValue, CoreTypeValue > mAllowedValues;

	/**
	 * Basic constructor creating an empty ConstraintEnum.
	 */
	ConstraintEnum() {}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of an array.
	 * 
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 */
	public ConstraintEnum( final CoreTypeValue[] pAllowedValues ) {
		// A null array fails inside Arrays.asList with NullPointerException, before
		// nonNullArgument is reached.
		this( Arrays.asList( pAllowedValues ) );
	}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of an array.
	 * 
	 * @param pName The name for the new ConstraintEnum.
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 */
	public ConstraintEnum( final String pName, final CoreTypeValue[] pAllowedValues ) {
		this( pName, Arrays.asList( pAllowedValues ) );
	}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of an array.
	 * 
	 * @param pSubjectPath The subject path of the new ConstraintEnum.
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 */
	public ConstraintEnum( final String[] pSubjectPath, final CoreTypeValue[] pAllowedValues ) {
		this( pSubjectPath, Arrays.asList( pAllowedValues ) );
	}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of a collection.
	 * 
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 *   
	 * @throws IllegalArgumentException if pAllowedValues is empty or the classes
	 *   of the values of pAllowedValues are not all the same.
	 */
	public ConstraintEnum( final Collection< CoreTypeValue > pAllowedValues ) {
		super();
		
		// The first element decides the required value class, so the other elements must have
		// exactly the same class.
		setAllowedValues( pAllowedValues );
	}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of a collection.
	 * 
	 * @param pName The name for the new ConstraintEnum.
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 */
	public ConstraintEnum( final String pName, final Collection< CoreTypeValue > pAllowedValues ) {
		super( pName );

		setAllowedValues( pAllowedValues );
	}

	/**
	 * Creates an ConstraintEnum which checks if the values of the subject of a
	 * DataObject is element of a collection.
	 * 
	 * @param pSubjectPath The subject path of the new ConstraintEnum.
	 * @param pAllowedValues The allowed values. This must be not null and have not
	 *   a size of 0. <b>All</b> objects have to be on the <b>same class</b>.
	 */
	public ConstraintEnum(
			final String[] pSubjectPath, final Collection< CoreTypeValue > pAllowedValues ) {
		super( pSubjectPath );
		
		setAllowedValues( pAllowedValues );
	}

	/**
	 * Duplicating copy constructor.
	 * 
	 * @param pOrg The duplicate source.
	 */
	public ConstraintEnum( final ConstraintEnum pOrg ) {
		super( pOrg );

		// The map goes through DuplicateTool.duplicate rather than being assigned directly.
		copyFrom( pOrg );
	}

	/**
	 * @see Constraint#duplicate()
	 * 
	 * @return Returns a duplicate instance of itself.
	 */
	public ConstraintEnum duplicate() {
		return DuplicateTool.checkDuplicated( this,
				new ConstraintEnum( this ) );
	}

	/**
	 * @see Constraint#doAssign(Object)
	 */
	protected void doAssign( final Object pOther ) {
		super.doAssign( pOther );

		// Throws ClassCastException if pOther is not a ConstraintEnum.
		copyFrom( (ConstraintEnum)pOther );
	}

	/**
	 * Always returns true.
	 * 
	 * @see Constraint#canBeApplied()
	 * 
	 * @return Returns true.
	 */
	public boolean canBeApplied() {
		return true;
	}
	
	/**
	 * Returns the number of allowed values.
	 * 
	 * @return Returns the number of allowed values
	 */
	public final int getAllowedValueCount() {
		return mAllowedValues.size();
	}

	/**
	 * A non-null <code>Iterator</code> over the allowed values.
	 * 
	 * @return Returns the values.
	 */
	public final Iterator getAllowedValues() {
		// Keys and values are the same objects, so this yields the same sequence as keyIterator.
		return mAllowedValues.valueIterator();
	}

	/**
	 * @see Constraint#compareMembers(Object)
	 */
	protected int compareMembers( final Object pOther ) {
		int tResult;

		if( 0 != (tResult=super.compareMembers( pOther )) ) {
			return tResult;
		}

		final ConstraintEnum tOther = (ConstraintEnum)pOther;

		// Ordering compares the super members first and only then the allowed value maps.
		if( 0 != (tResult=CompareTool.compare(
				mAllowedValues, tOther.mAllowedValues )) ) {
			return tResult;
		}

		return tResult;
	}

	/**
	 * @see Constraint#isEqual(Object)
	 */
	protected boolean isEqual( final Object pOther ) {
		final ConstraintEnum tOther = (ConstraintEnum)pOther;

		return
			super.isEqual( pOther ) &&
			EqualTool.equals( mAllowedValues, tOther.mAllowedValues );
	}

	/**
	 * @see Constraint#computeHashCode()
	 */
	protected int computeHashCode() {
		return HashTool.combine(
				super.computeHashCode(),
				HashTool.compute( mAllowedValues ) );
	}

	/**
	 * @see Constraint#toString()
	 */
	public String toString() {
		final StringBuilder tResult = new StringBuilder( super.toString() );

		tResult.append( '=' );
		// For example, a type name followed by two allowed values gives "...=<type>[a, b]".
		tResult.append( getTypeName() );

		appendAllowedValues( tResult );

		return tResult.toString();
	}

	private void appendAllowedValues( final StringBuilder pBuffer ) {
		pBuffer.append( '[' );
		
		int tPos = 0;
		// The list keeps the order of setAllowedValues, with ", " only between entries.
		final Iterator tValues = mAllowedValues.keyIterator();
		
		while( tValues.hasNext() ) {
			if( tPos>0 ) {
				pBuffer.append( ", " );
			}

			++tPos;

			pBuffer.append( tValues.next().toString() );
		}

		pBuffer.append( ']' );
	}

	/**
	 * @see Constraint#doValidate(CoreTypeValue,String,DescriptionList)
	 */
	protected final void doValidate(
			final CoreTypeValue pValue, final String pSubjectPath,
			final DescriptionList pDescriptions ) {


		// A null value object always passes. Otherwise the class must match exactly, so subclasses
		// fail. get returns null for a value not in the map, and equals(null) is then false.
		if( 	pValue.getValueObject() != null &&
				(	getRequiredValueClass() != pValue.getClass() ||
					!pValue.equals( mAllowedValues.get( pValue ) ) ) ) {

			final StringBuilder tAllowedValues = new StringBuilder();

			appendAllowedValues( tAllowedValues );

			// The message parameter is the bracketed list of allowed values.
			pDescriptions.addDescription( new Description(
				getClass(), getMessageKey(),
				pSubjectPath,
				false, tAllowedValues.toString(), true ) );

		}
	}

	/**
	 * Returns true only when the value was replaced. A null value object is left unchanged.
	 */
	protected boolean doApply( final CoreTypeValue pValue ) {

		boolean res = false;
		
		// Values not allowed are replaced by the first allowed value
		if( pValue.getValueObject() != null && ! pValue.equals( mAllowedValues.get(pValue) ) ) {
			
			// Key 0 is the first value passed to setAllowedValues, and setAllowedValues makes sure
			// that value exists.
			pValue.setValueObject(
				mAllowedValues.get( mAllowedValues.getKey( 0 ) ).getValueObject() );
			
			
			res = true;
			
		}
		
		return res;
	}

	/**
	 * Initializes the allowed values, keeping the order of the passed collection.
	 * The class of the first element becomes the class returned by {@link #getRequiredValueClass()}.<br/>
	 * The elements of <code>pAllowedValues</code> must
	 * <ul>
	 *   <li> be of the same class, as specified by the first element
	 *   <li> be of a class for which this class is registered as enum constraint in the {@link CoreTypeRegistry}
	 *   <li> have a non-null value
	 *   <li> be unique
	 * </ul>
	 * unless an exception will be thrown.
	 * 
	 * @param pAllowedValues The collection to use for initialization; 
	 *   objects of type {@link CoreTypeValue}.
	 *   Must not be null and empty.
	 *   
	 * @throws IllegalArgumentException if pAllowedValues is empty, contains items with a null value,
	 *   the classes of the values of pAllowedValues are not all the same or not
	 *   registered for enums, or if pAllowedValues contains double elements.
	 */
	void setAllowedValues( final Collection< CoreTypeValue > pAllowedValues ) {
		// A null collection and a size of 0 are both rejected before any element is read.
		ArgumentTool.nonNullArgument( pAllowedValues, "pAllowedValues" );
		ArgumentTool.positiveValue( pAllowedValues.size(), "pAllowedValues.size()" );

		final CoreTypeRegistry tRegistry = CoreTypeRegistry.getInstance();
		// Values collect in a local map, and mAllowedValues is assigned only after every element
		// passes. A throw therefore leaves the previous allowed values in place.
		OrderedHashMap tHelper = new OrderedHashMap();

		for( Iterator tItemIter = pAllowedValues.iterator(); tItemIter.hasNext(); ) {
			// A null element fails with NullPointerException on the next line, not with
			// IllegalArgumentException.
			final CoreTypeValue tValue = (CoreTypeValue)tItemIter.next();
			
			if( tValue.getValueObject() == null ) {
				// do not accept any null value
				throw new IllegalArgumentException( "invalid enum item: null" );
			}
			
			// CoreTypeValue.class stands for "not yet set". On a second call the class from the
			// first call still holds, so the new values must match it.
			if( getRequiredValueClass() == CoreTypeValue.class ) {
				// This first element sets the required value class
				setRequiredValueClass( tValue.getClass() );
			} else {
				if( getRequiredValueClass() != tValue.getClass() ) {
					throw new IllegalArgumentException( "invalid enum item: " +
							"found class " + tValue.getClass().getName() +
							" but the others are of type " + getRequiredValueClass().getName() );
				}
			}

			// The registry must map this value's type name and NAME back to this very class. Any
			// other registered class is a configuration Error, not an argument error.
			final String tTypeName = tRegistry.getTypeName( tValue.getClass() );

			try {
				Class tEnumClass = tRegistry.getConstraintClass( tTypeName, ConstraintEnum.NAME );

				if( tEnumClass != getClass() ) {
					throw new Error( "factory config error: " +
							"invalid class registered for enums: " + tEnumClass.getName() );
				}
			} catch( NoSuchElementException tEx ) {
				// An unregistered type is reported as an IllegalArgumentException.
				throw new IllegalArgumentException( "invalid enum item: " +
						"found class " + tValue.getClass().getName() +
						" which is not registered for enums" );
			}

			// Duplicates are found by the map's key lookup on the values themselves.
			if( tHelper.containsKey( tValue ) ) {
				throw new IllegalArgumentException( "double enum item: " + tValue );
			}

			tHelper.put( tValue, tValue );
		}

		mAllowedValues = tHelper;
	}

	private void copyFrom( final ConstraintEnum pOther ) {
		mAllowedValues = DuplicateTool.duplicate( pOther.mAllowedValues );
	}
}
