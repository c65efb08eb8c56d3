package net.brirodor.core;

import java.io.Serializable;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.SimplePatternList;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Base class for all constraints.
 */
public abstract class Constraint
		implements Assignable<Constraint>, Comparable<Constraint>, Duplicatable<Constraint>, Serializable {

	/**
	 * Message key of the {@link Description} added by
	 * {@link #validate(CoreTypeValue, String, String, DescriptionList)} when the value has the wrong type.
	 */
	public static final String MESSAGE_KEY_INVALID_TYPE = "value_must_be_of_type";

	private static final Logger logger = Logger.getLogger(Constraint.class);

	private static final long serialVersionUID = -9159420757407831689L;

	/**
	 * These caches are transient, so they are null after deserialization and are filled again
	 * lazily from CoreTypeRegistry. copyFrom carries them over, which is consistent only because
	 * assign allows the same class alone.
	 */
	private transient String cachedName;
	private transient String cachedTypeName;
	private transient String cachedMessageKey;

	/**
	 * Starts as CoreTypeValue.class in every constructor. setRequiredValueClass can only narrow it
	 * to a derivation, never widen it back.
	 */
	private Class mReqValueClass;

	// state dependencies
	private SimplePatternList mStates;

	/**
	 * Makes an exact copy of this.
	 *
	 * @return the exact copy
	 */
	@Override
	public abstract Constraint duplicate();

	/**
	 * Assigns all data from the pSource to this.
	 *
	 * @param pSource the source of the data to assign
	 *
	 * @throws ClassCastException if the classes of this and pSource differ
	 * @throws NullPointerException if pSource is null
	 */
	@Override
	public final void assign(Constraint pSource) {
		// This is an exact class match, not instanceof. A subclass instance cannot be assigned to
		// its parent class, or the reverse. A null pSource fails here with a NullPointerException
		// from getClass().
		if (getClass() != pSource.getClass()) {
			throw new ClassCastException("cannot assign " + pSource.getClass() + " to " + getClass());
		}

		// Self-assignment is skipped, so the state list is never replaced by a duplicate of
		// itself.
		if (pSource != this) {
			doAssign(pSource);
		}
	}

	/**
	 * Performs the assignment.
	 * Called by {@link #assign(Constraint)} to assign the content of the pParam to this.
	 *
	 * @param pParam the object to get the content from, must be of the same type as this
	 */
	protected void doAssign(Object pParam) {
		copyFrom((Constraint) pParam);
	}

	/**
	 * Returns the name of this constraint as registered at {@link CoreTypeRegistry}.
	 *
	 * @return the name of this constraint
	 */
	public final String getName() {
		// Looked up once per instance. If the registry returns null, the lookup repeats on every
		// call.
		if (cachedName == null) {
			cachedName = CoreTypeRegistry.getInstance().getConstraintName(getClass());
		}
		return cachedName;
	}

	/**
	 * Returns the name of the type of the required value class as registered at {@link CoreTypeRegistry}.
	 *
	 * @return the type name, {@code null} if the required value class is {@code CoreTypeValue}
	 */
	public final String getTypeName() {
		String result = null;
		// This is a reference comparison. Only the exact base class has no type name, so
		// getMessageKey then asks the registry with a null type name.
		if (mReqValueClass == CoreTypeValue.class) {
			// no type for CoreTypeValue
			result = null;
		} else {
			if (cachedTypeName == null) {
				cachedTypeName = CoreTypeRegistry.getInstance().getTypeName(mReqValueClass);
			}
			result = cachedTypeName;
		}
		return result;
	}

	/**
	 * Returns the message key, used to build a {@link Description} describing an item which
	 * violates this constraint during validation.
	 *
	 * @return the message key
	 */
	public String getMessageKey() {
		// Depends on getTypeName() and getName(). setRequiredValueClass resets cachedTypeName and
		// cachedMessageKey, so a later narrowing is looked up again.
		if (cachedMessageKey == null) {
			cachedMessageKey = CoreTypeRegistry.getInstance()
											   .getConstraintMessage(getTypeName(), getName());
		}
		return cachedMessageKey;
	}

	/**
	 * Returns the class of the type of value this constraint can handle.
	 * <p>
	 * Used during validation.
	 * During validation the pValue given to {@link #validate(CoreTypeValue, String, String, DescriptionList)}
	 * must be an instance of the required value class, otherwise
	 * the validation leads to a validation failure.
	 *
	 * @return the required value class, default is {@code CoreTypeValue}
	 */
	public final Class getRequiredValueClass() {
		return mReqValueClass;
	}

	/**
	 * Sets the required value class of this constraint.
	 *
	 * @param pValueClass the new required value class
	 *
	 * @throws IllegalArgumentException if pValueClass is not a derivation of the current required value class
	 */
	public final void setRequiredValueClass(Class pValueClass) {
		// Narrowing only. For example, CoreTypeValue to CoreTypeValueBinary is accepted, but going
		// back from CoreTypeValueBinary to CoreTypeValue throws.
		if (!JavaTool.isAssignableFrom(mReqValueClass, pValueClass)) {
			throw new IllegalArgumentException("invalid required value class: '"
											   + pValueClass.getName()
											   + "'. must be a derivation of class "
											   + mReqValueClass.getName());
		}

		mReqValueClass = pValueClass;
		cachedTypeName = null;
		cachedMessageKey = null;
	}

	/**
	 * Constructs a value to fulfill this constraint.
	 *
	 * @param pValue the value to construct, must not be null, must be an instance of
	 *               {@link #getRequiredValueClass()}
	 *
	 * @return true if the pValue has been changed, else false
	 *
	 * @throws IllegalArgumentException if pValue is not of class {@link #getRequiredValueClass()}
	 * @throws NullPointerException     if pValue is null
	 */
	public final boolean construct(CoreTypeValue pValue) {
		// nonNullArgument returns its argument, so the null check runs first. A null value gives a
		// NullPointerException instead of the IllegalArgumentException that isInstance(null) ==
		// false would otherwise cause.
		if (!mReqValueClass.isInstance(ArgumentTool.nonNullArgument(pValue, "pValue"))) {
			throw new IllegalArgumentException("invalid value type: '"
											   + pValue.getClass().getName()
											   + "'. must be an instance of "
											   + mReqValueClass.getName());
		}

		// Guarded so the registry lookups and string concatenation cost nothing when debug logging
		// is off.
		if (logger.isDebugEnabled()) {
			logger.debug("constructing for '"
						 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
						 + "-"
						 + getName()
						 + "' on "
						 + pValue);
		}

		boolean result = doConstruct(pValue);

		if (logger.isDebugEnabled()) {
			logger.debug("constructed with '"
						 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
						 + "-"
						 + getName()
						 + "' => "
						 + pValue);
		}

		return result;
	}

	/**
	 * Returns whether this constraints is an "applied" constraint.
	 * Applied constraints can change the value to fulfill their constraint requirement.
	 * <p>
	 * Default implementation returns false.
	 *
	 * @return true if this constraint can be applied, else false
	 *
	 * @see #apply(CoreTypeValue)
	 * @see #getApplyOrder()
	 */
	public boolean canBeApplied() {
		return false;
	}

	/**
	 * Returns a hint (a priority) when to apply this constraint during applying the constraints.
	 * <p>
	 * The order value is used to decide whether this constraint should be applied before/after
	 * another constraint of the same value. Normal apply order value is 0.
	 * This default implementation returns 0.
	 *
	 * @return the order priority (- => early, + is later, default is 0)
	 *
	 * @see #canBeApplied()
	 * @see #apply(CoreTypeValue)
	 */
	public int getApplyOrder() {
		return 0;
	}

	/**
	 * Applies this constraint to a given value.
	 * The given value must be an instance of a class returned by {@link #getRequiredValueClass()}
	 * or derivation of without null.
	 * <p>
	 * For non applied constraints (cannot be applied cause they can only validate
	 * or construct) the apply has no effect.
	 *
	 * @param pValue the value to apply this constraint on
	 *
	 * @return true if the pValue has been changed else false.
	 *         Returns always false if this constraint has no apply-functionality.
	 *
	 * @throws IllegalArgumentException if pValue is not of class {@link #getRequiredValueClass()}
	 * @throws NullPointerException     if pValue is null
	 *
	 * @see #canBeApplied()
	 */
	public final boolean apply(CoreTypeValue pValue) {
		boolean result = false;
		// The type check runs only for applied constraints. Non-applied ones return false without
		// checking the type of pValue.
		if (canBeApplied()) {
			if (!mReqValueClass.isInstance(ArgumentTool.nonNullArgument(pValue, "pValue"))) {
				throw new IllegalArgumentException("invalid value type: '"
												   + pValue.getClass().getName()
												   + "'. must be an instance of "
												   + mReqValueClass.getName());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("applying '"
							 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
							 + "-"
							 + getName()
							 + "' to "
							 + pValue);
			}
			// doApply is reached only after the null and type checks, which is what its contract
			// guarantees to subclasses.
			result = doApply(pValue);
			if (logger.isDebugEnabled()) {
				logger.debug("applied '"
							 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
							 + "-"
							 + getName()
							 + "' => "
							 + pValue);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("skipping apply of '"
							 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
							 + "-"
							 + getName()
							 + "' to "
							 + pValue);
			}
		}

		return result;
	}

	/**
	 * Checks whether a given value fulfills this constraint.
	 * If the value is not an instance of the required class specified via
	 * {@link #getRequiredValueClass()} the check will return false.
	 *
	 * @param pValue     the value to check, not {@code null}
	 * @param pValueName the name of the value, not {@code null} or empty
	 *
	 * @return true if the value is valid else false
	 *
	 * @throws NullPointerException     if pValue or pValueName is null
	 * @throws IllegalArgumentException if pValueName is empty
	 */
	public final boolean isValid(CoreTypeValue pValue, String pValueName) {
		return isValid(pValue, pValueName, null);
	}

	/**
	 * Checks whether a given pValue fulfills this constraint in a given state.
	 * If the value is not an instance of the required class specified via
	 * {@link #getRequiredValueClass()} the check will return false.
	 *
	 * @param pValue     the value to check, not {@code null}
	 * @param pValueName the name of the value, not {@code null} or empty
	 * @param pState     the state, can be {@code null}
	 *
	 * @return true if the value is valid else false
	 *
	 * @throws NullPointerException     if pValue or pValueName is null
	 * @throws IllegalArgumentException if pValueName is empty
	 */
	public final boolean isValid(CoreTypeValue pValue, String pValueName, String pState) {
		return validate(pValue, pValueName, pState, new DescriptionList());
	}

	/**
	 * Checks whether a given value fulfills this constraint.
	 * In other cases the check will throw a {@link ConstraintViolationException}.
	 *
	 * @param pValue     the value to check, not {@code null}
	 * @param pValueName the name of the value, not {@code null} or empty
	 *
	 * @throws NullPointerException         if pValue or pValueName is null
	 * @throws IllegalArgumentException     if pValueName is empty
	 * @throws ConstraintViolationException if the value is invalid
	 */
	public final void checkValid(CoreTypeValue pValue, String pValueName)
			throws ConstraintViolationException {
		checkValid(pValue, pValueName, null);
	}

	/**
	 * Checks whether a given pValue fulfills this constraint in a given state.
	 * In other cases the check will throw a {@link ConstraintViolationException}.
	 *
	 * @param pValue     the value to check, not {@code null}
	 * @param pValueName the name of the value, not {@code null} or empty
	 * @param pState     the state, can be {@code null}
	 *
	 * @throws NullPointerException         if pValue or pValueName is null
	 * @throws IllegalArgumentException     if pValueName is empty
	 * @throws ConstraintViolationException if the value is invalid
	 */
	public final void checkValid(CoreTypeValue pValue, String pValueName, String pState)
			throws ConstraintViolationException {
		DescriptionList desc = new DescriptionList();

		validate(pValue, pValueName, pState, desc);
		if (desc.getDescriptionCount() > 0) {
			throw new ConstraintViolationException(desc);
		}
	}

	/**
	 * Validates this constraint against a given value.
	 * <p>
	 * If an error occurs a description is added to pDescription.
	 *
	 * @param pValue       the value to check, not {@code null}
	 * @param pValueName   the name of the value, not {@code null} or empty
	 * @param pDescription the describing List a description is added to
	 *
	 * @return true if this check was okay, else false
	 *
	 * @throws NullPointerException     if pValue, pValueName or pDescription is null
	 * @throws IllegalArgumentException if pValueName is empty
	 */
	public final boolean validate(CoreTypeValue pValue, String pValueName, DescriptionList pDescription) {
		return validate(pValue, pValueName, null, pDescription);
	}

	/**
	 * Validates this constraint against a given pValue, in a given state.
	 * If the value is not an instance of the required class specified via
	 * {@link #getRequiredValueClass()} a description with {@link #MESSAGE_KEY_INVALID_TYPE} is added.
	 * <p>
	 * If an error occurs a description is added to pDescription.
	 *
	 * @param pValue       the value to check, not {@code null}
	 * @param pValueName   the name of the value, not {@code null} or empty
	 * @param pState       the state, can be {@code null}
	 * @param pDescription the describing List a description is added to
	 *
	 * @return true if this check was okay, else false
	 *
	 * @throws NullPointerException     if pValue, pValueName or pDescription is null
	 * @throws IllegalArgumentException if pValueName is empty
	 */
	public final boolean validate(
			CoreTypeValue pValue,
			String pValueName,
			String pState,
			DescriptionList pDescription) {
		if (logger.isDebugEnabled()) {
			logger.debug("validating '"
						 + CoreTypeRegistry.getInstance().getTypeName(pValue.getClass())
						 + "-"
						 + getName()
						 + "' on "
						 + pValue);
		}

		// The result compares counts before and after, so only descriptions added by this call
		// count. A list that already holds entries from other constraints still yields true if
		// nothing is added. For example, 3 entries before and 4 after gives false.
		int oldCount = pDescription.getDescriptionCount();

		// Outside the constraint's states nothing is checked at all, not even a null value or
		// empty name, and the result is true.
		if (appliesToState(pState)) {
			// Null and empty-name checks come before isInstance. Otherwise a null value would be
			// reported as a wrong type, because isInstance(null) is false, instead of throwing.
			checkValueAvailable(pValue, pValueName);
			if (mReqValueClass.isInstance(pValue)) {
				doValidate(pValue, pValueName, pState, pDescription);
			} else {
				// A type mismatch is reported as a description rather than thrown, unlike
				// construct and apply, which throw IllegalArgumentException.
				Description desc = new Description(
						Constraint.class,
						MESSAGE_KEY_INVALID_TYPE,
						pValueName,
						false,
						mReqValueClass.getName(),
						true,
						pValue.getClass().getName(),
						true);
				pDescription.addDescription(desc);
			}
		}

		return oldCount == pDescription.getDescriptionCount();
	}

	/**
	 * Returns true if this constraint has state patterns and they are not
	 * just the wildcard for all states.
	 *
	 * @return true if this constraint is state dependent, else false
	 *
	 * @see #appliesToState(String)
	 */
	public final boolean isStateDependent() {
		// The default constructor uses the single pattern "*", so it is not state dependent. An
		// empty pattern list is not state dependent either.
		return mStates.getStateCount() > 0 && !mStates.isAllStateWildcard();
	}

	/**
	 * Returns true if this constraint applies in the given state, else false.
	 *
	 * @param pState the state to check
	 *
	 * @return true if the state is allowed by the state patterns of this constraint, else false
	 */
	public final boolean appliesToState(String pState) {
		return mStates.isAllowed(pState);
	}

	/**
	 * Compares this object with the specified object for order.  Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 * Objects of different classes are ordered by their class names.
	 *
	 * @param pObject the Object to be compared
	 *
	 * @return a negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 *
	 * @see Comparable#compareTo(Object o)
	 */
	@Override
	public final int compareTo(Constraint pObject) {
		// null sorts before every constraint, because this compares greater than null.
		int result = 0;

		if (this == pObject) {
			result = 0;
		} else if (pObject == null) {
			result = 1;
		} else {
			if (getClass() != pObject.getClass()) {
				// Different constraint types are ordered by fully qualified class name, not by
				// registered constraint name.
				result = getClass().getName().compareTo(pObject.getClass().getName());
			} else {
				result = compareMembers(pObject);
			}
		}

		return result;
	}

	/**
	 * Compares THIS to pObject.
	 * THIS and pObject are of the same class.
	 * This implementation compares all members of this via {@link CompareTool#compare}.
	 *
	 * @param pObject to compare with as object
	 *
	 * @return result of THIS compared to pObject
	 *
	 * @throws ClassCastException if pObject is not a {@code Constraint}
	 * @throws NullPointerException if pObject is {@code null}
	 */
	protected int compareMembers(Object pObject) {
		// Members are compared in a fixed order: required value class first, then the state
		// patterns. Subclasses extend this by calling super.
		int result = 0;
		Constraint other = (Constraint) pObject;

		result = CompareTool.compare(mReqValueClass, other.mReqValueClass);
		if (result != 0) {
			return result;
		}

		result = CompareTool.compare(mStates, other.mStates);
		if (result != 0) {
			return result;
		}

		return result;
	}

	/**
	 * Returns true if this object is equal to the object passed to it.
	 * This method completes the contract with the hashCode() method.
	 * Two objects of different classes are never equal.
	 *
	 * @param pObj The reference object with which to compare.
	 *
	 * @return True if this object is the same as the pObj argument; false otherwise.
	 *
	 * @see #hashCode()
	 */
	@Override
	public final boolean equals(Object pObj) {
		if (pObj == this) {
			return true;
		}

		// The exact class check keeps equals symmetric between a class and its subclasses. isEqual
		// may therefore cast without checking.
		if (pObj == null || (getClass() != pObj.getClass())) {
			return false;
		}

		return isEqual(pObj);
	}

	/**
	 * Protected helper method for the {@link #equals(Object)} method.
	 * Guaranteed to be the same class.
	 *
	 * @param pObj The reference object with which to compare.
	 *
	 * @return True if this object is the logically equal to the pObj argument; false otherwise.
	 *
	 * @see #equals(Object)
	 * @see #computeHashCode()
	 */
	protected boolean isEqual(Object pObj) {
		Constraint other = (Constraint) pObj;

		return EqualTool.equals(mReqValueClass, other.mReqValueClass)
			   && EqualTool.equals(mStates, other.mStates);
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return A hash code value for this object.
	 *
	 * @see #equals(Object)
	 * @see #computeHashCode()
	 */
	@Override
	public final int hashCode() {
		// The class hash is mixed in, so constraints of different classes with equal members
		// usually hash differently. This matches equals, which never equates different classes.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/**
	 * Protected helper for the {@link #hashCode()} method.
	 *
	 * @return A hash code value of the members of this object.
	 */
	protected int computeHashCode() {
		return HashTool.combine(
				HashTool.compute(mReqValueClass),
				HashTool.compute(mStates));
	}

	@Override
	public String toString() {
		// getName() performs a registry lookup on first use, so toString depends on the registry
		// being available.
		return getName() + mStates.toString();
	}

	/**
	 * Create a new <code>Constraint</code> for the state pattern "*".
	 */
	protected Constraint() {
		// "*" is the pattern matching every state.
		this("*");
	}

	/**
	 * Create a new <code>Constraint</code> that will live in one state.
	 * The state is a state pattern.
	 *
	 * @param pState the state pattern
	 */
	protected Constraint(String pState) {
		this(new String[]{pState});
	}

	/**
	 * Create a new <code>Constraint</code> that will live in the given states.
	 * The states are state patterns.
	 *
	 * @param pStates the state patterns
	 */
	protected Constraint(String[] pStates) {
		// The base class starts as the widest value class so that subclass constructors can narrow
		// it with setRequiredValueClass.
		mReqValueClass = CoreTypeValue.class;
		mStates = new SimplePatternList(pStates);
	}

	/**
	 * Copies pSource to this.
	 * @param pSource Constraint to copy from
	 */
	protected Constraint(Constraint pSource) {
		// All fields come from copyFrom, including the caches. A null pSource throws a
		// NullPointerException.
		copyFrom(pSource);
	}

	/**
	 * Performs the validation of pValue in a given state. It is guaranteed that pValue is an
	 * instance of the class returned by {@link #getRequiredValueClass()}.
	 *
	 * <p>Validation errors must be added as {@link Description} objects to pDescription.</p>
	 *
	 * <p>This default implementation ignores the state and calls
	 * {@link #doValidate(CoreTypeValue, String, DescriptionList)}.</p>
	 *
	 * @param pValue       the value to check, guaranteed not null, guaranteed is an instance of
	 *                     {@link #getRequiredValueClass()}
	 * @param pValueName   the name of the parameter, guaranteed not null or empty
	 * @param pState       the state
	 * @param pDescription the list to add violations to
	 *
	 * @see #validate(CoreTypeValue, String, DescriptionList)
	 * @see #validate(CoreTypeValue, String, String, DescriptionList)
	 */
	protected void doValidate(
			CoreTypeValue pValue,
			String pValueName,
			String pState,
			DescriptionList pDescription) {
		// The default ignores pState. Subclasses needing state-specific checks override this
		// overload.
		doValidate(pValue, pValueName, pDescription);
	}

	/**
	 * Performs the validation of pValue.
	 *
	 * <p>It is guaranteed that pValue is an instance of the class
	 * returned by {@link #getRequiredValueClass()}.</p>
	 *
	 * <p>Validation errors must be added as {@link Description} objects to pDescription.</p>
	 *
	 * @param pValue       the value to check, guaranteed not null, guaranteed is an instance of
	 *                     {@link #getRequiredValueClass()}
	 * @param pValueName   the name of the parameter, guaranteed not null or empty
	 * @param pDescription the list to add violations to
	 *
	 * @see #validate(CoreTypeValue, String, DescriptionList)
	 * @see #validate(CoreTypeValue, String, String, DescriptionList)
	 */
	protected void doValidate(CoreTypeValue pValue, String pValueName, DescriptionList pDescription) {
		// subclasses must override this method
		throw new UnsupportedOperationException(getClass().getName() + "::doValidate() not yet implemented");
	}

	/**
	 * Performs the applying of pValue. It is guaranteed that pValue is not <code>null</code> and
	 * is an instance of the class returned by {@link #getRequiredValueClass()}.
	 * This method can have side effects on pValue changing its data.
	 *
	 * @param pValue the value to apply this constraint to, guaranteed not null,
	 *               guaranteed is an instance of {@link #getRequiredValueClass()}
	 *
	 * @return true if the pValue was changed
	 */
	protected boolean doApply(CoreTypeValue pValue) {
		// Reached only through apply when canBeApplied() is true. Any subclass returning true
		// there must override this method.
		throw new UnsupportedOperationException(getClass().getName() + "::doApply() not yet implemented");
	}

	/**
	 * Performs the construction of pValue to fulfill this constraint.
	 * It is guaranteed that pValue is an instance of the class returned by
	 * {@link #getRequiredValueClass()}.
	 *
	 * @param pValue the value to construct
	 *
	 * @return true if the pValue has been changed, this is always false in this base class
	 */
	protected boolean doConstruct(CoreTypeValue pValue) {
		// Base construct changes nothing, so construct() returns false unless a subclass overrides
		// this.
		return false;
	}

	/**
	 * Helper which checks whether pValue is available.
	 * Throws Exception if pValue is null or pValueName is empty.
	 *
	 * @param pValue     the Value
	 * @param pValueName the name
	 *
	 * @throws IllegalArgumentException if pValue or pValueName is empty
	 */
	protected final void checkValueAvailable(CoreTypeValue pValue, String pValueName)
			throws IllegalArgumentException {

		// The name is checked first. nonEmptyString returns it, and it then serves as the argument
		// name in the null check of pValue.
		ArgumentTool.nonNullArgument(pValue, ArgumentTool.nonEmptyString(pValueName, "pValueName"));
	}

	/**
	 * Returns the state patterns.
	 * Method left package-local, is only used by internal classes.
	 */
	SimplePatternList getStates() {
		return mStates;
	}

	/**
	 * Sets the state patterns.
	 * Method left package-local, is only used by internal classes.
	 *
	 * @param pStates the states
	 */
	void setStates(SimplePatternList pStates) {
		// Stores the given list itself without duplicating it, unlike copyFrom, so the caller and
		// this constraint share it.
		mStates = pStates;
	}

	/**
	 * Internal helper to copy the content from the pSource to this object
	 * without checking object ID.
	 * Used by the copy constructor and by {@link #doAssign(Object)}.
	 *
	 * @param pSource the source
	 */
	private void copyFrom(Constraint pSource) {
		cachedName = pSource.cachedName;
		cachedTypeName = pSource.cachedTypeName;
		cachedMessageKey = pSource.cachedMessageKey;

		// A Class reference can be shared. The state list is duplicated below so that later
		// changes to one copy's patterns do not reach the other.
		mReqValueClass = pSource.mReqValueClass;

		// duplicate the state list
		mStates = pSource.mStates.duplicate();
	}
}
