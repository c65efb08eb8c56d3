package net.brirodor.core;

/**
 * Base class for {@link Constraint}s maintaining a {@link net.brirodor.core.CoreTypeValueMap}.
 */
public abstract class ConstraintMap extends Constraint {
	private static final long serialVersionUID = -6563394063674405684L;
	
	/**
	 * The message key used when an item expected to be contained in the target
	 * map is missing.
	 */
	public static final String MESSAGE_KEY_MISSING_ITEM = "map_missing_sub_item" ;
	
	/**
	 * @see Constraint#Constraint()
	 */
	protected ConstraintMap() {
		super();
		
		// This fixes the required value class, so subclasses may cast the checked value with
		// getValueMap.
		setRequiredValueClass( CoreTypeValueMap.class );
	}

	/**
	 * @see Constraint#Constraint(String)
	 * 
	 * @param pName The name of the constraint.
	 */
	protected ConstraintMap( final String pName ) {
		super( pName );

		setRequiredValueClass( CoreTypeValueMap.class );
	}

	/**
	 * @see Constraint#Constraint(String[])
	 * 
	 * @param pSubjectPath The subject path of the constraint.
	 */
	protected ConstraintMap( final String[] pSubjectPath ) {
		super( pSubjectPath );

		setRequiredValueClass( CoreTypeValueMap.class );
	}

	/**
	 * @see Constraint#Constraint(Constraint)
	 */
	protected ConstraintMap( final ConstraintMap pOrg ) {
		super( pOrg );
	}

	/**
	 * Duplication method.
	 * 
	 * @see Constraint#duplicate()
	 */
	public abstract ConstraintMap duplicate();


	/**
	 * Convenience method for subclasses only.
	 * 
	 * @param pValue
	 * @return <code>pValue</code> cast to {@link CoreTypeValueMap}.
	 */
	protected final CoreTypeValueMap getValueMap( final CoreTypeValue pValue ) {
		// A non-map value throws ClassCastException. A null value returns null.
		return (CoreTypeValueMap)pValue;
	}

}
