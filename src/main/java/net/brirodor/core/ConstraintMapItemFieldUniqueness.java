package net.brirodor.core;

import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Constraint that ensures that the items of a map have a
 * certain field as a unique key. In other words, this
 * constraint checks whether all items that are {@link CoreTypeValueMap}s
 * and contain the field named {@link #getFieldName()} hold distinct
 * values in that field. Other items are ignored.
 */
public class ConstraintMapItemFieldUniqueness extends ConstraintMap {
	private static final long serialVersionUID = -4396330611937256558L;
	
	/**
	 * Null until setFieldName is called. No constructor except the copy constructor sets it.
	 */
	private String mFieldName;

	public ConstraintMapItemFieldUniqueness() {
		super();
	}

	public ConstraintMapItemFieldUniqueness( final String pName ) {
		super( pName );
	}

	public ConstraintMapItemFieldUniqueness( final String[] pSubjectPath ) {
		super( pSubjectPath );
	}

	public ConstraintMapItemFieldUniqueness( final ConstraintMapItemFieldUniqueness pOrg ) {
		super( pOrg );
		
		copyFrom( pOrg );
	}
	
	/**
	 * @see Constraint#duplicate()
	 */
	public ConstraintMapItemFieldUniqueness duplicate() {
		return DuplicateTool.checkDuplicated( this,
				new ConstraintMapItemFieldUniqueness( this ) );
	}
	
	/**
	 * @see Constraint#doAssign(Object) 
	 */
	protected void doAssign( final Object pOther ) {
		super.doAssign( pOther );
		
		copyFrom( (ConstraintMapItemFieldUniqueness)pOther );
	}

	/**
	 * 
	 * @return The field name
	 */
	public final String getFieldName() {
		return mFieldName;
	}

	/**
	 * 
	 * @param pFieldName The field name to set, must not be null or empty
	 */
	public final void setFieldName( final String pFieldName ) {	
		mFieldName = ArgumentTool.nonEmptyString( pFieldName, "pFieldName" );
	}

	/**
	 * @see Constraint#compareMembers(Object)
	 */
	protected int compareMembers( final Object pOther ) {
		int tResult;
		
		if( 0 != ( tResult = super.compareMembers( pOther )) ) return tResult;
		
		final ConstraintMapItemFieldUniqueness tOther = (ConstraintMapItemFieldUniqueness)pOther;
		
		if( 0 != ( tResult = CompareTool.compare( mFieldName, tOther.mFieldName )) ) return tResult;
		
		return tResult;
	}
	
	/**
	 * @see Constraint#isEqual(Object)
	 */
	protected boolean isEqual( final Object pOther ) {
		final ConstraintMapItemFieldUniqueness tOther = (ConstraintMapItemFieldUniqueness)pOther;
		
		return super.isEqual( pOther )
			&& EqualTool.equals( mFieldName, tOther.mFieldName );
	}

	/**
	 * @see Constraint#computeHashCode()
	 */
	protected int computeHashCode() {
		return HashTool.combine( super.computeHashCode(), HashTool.compute( mFieldName ) );
	}

	/**
	 * @see Constraint#toString()
	 */
	public String toString() {
		StringBuilder tBuffer = new StringBuilder( super.toString() );
		
		tBuffer.append( ": field=" );
		tBuffer.append( mFieldName );
		
		return tBuffer.toString();
	}

	/**
	 * @see Constraint#doValidate(CoreTypeValue,String,DescriptionList)
	 */
	protected final void doValidate( final CoreTypeValue pValue, final String pSubjectPath, final DescriptionList pDescriptions ) {

		// Only the items of the checked map are examined. A null or empty map adds no description.
		final OrderedHashMap tItems = getValueMap( pValue ).getMap();
		
		if( tItems != null && tItems.size() > 0 ) {
			final Iterator tIter = tItems.valueIterator();
			// Holds the field values seen so far, compared by their equals and hashCode.
			final HashMap tMap = new HashMap();
			
			while( tIter.hasNext() ) {
				final CoreTypeValue tValue = (CoreTypeValue)tIter.next();

				final CoreTypeValue tField;
				// Items that are not maps, and maps without the field, never take part in the
				// uniqueness check.
				if( tValue instanceof CoreTypeValueMap ) {
					CoreTypeValueMap tMapValue = (CoreTypeValueMap)tValue;
					
					if( tMapValue.containsItem( mFieldName ) ) {
						tField = tMapValue.getItem( mFieldName );
					} else {
						tField = null;
					}
				} else { /* All other types are ignored */
					tField = null;
				}
				
				if( tField != null ) {

					// Every repeat after the first occurrence is reported. For example, three
					// items sharing one field value give two descriptions.
					if( tMap.containsKey( tField ) ) {
						// The parameters are the repeated value object and the field name.
						pDescriptions.addDescription( new Description(
								getClass(), getMessageKey(), pSubjectPath,
								false, tField.getValueObject(), true, mFieldName, false ) );
					} else {
						tMap.put( tField, tField );
					}	
				}
			}
		}
	}

	private void copyFrom( final ConstraintMapItemFieldUniqueness pOther ) {
		mFieldName = pOther.mFieldName;
	}
}
