/*
 * Describes a value type as a required CoreTypeValue subclass plus a set of Constraint objects
 * stored by name, and uses it to create, construct, constrain and validate CoreTypeValue
 * instances. Constraints live in mConstraints. prepareConstraints lazily builds sortedConstraints,
 * a copy ordered by apply order, and passes the largest ConstraintMapMinSize minimum on to the
 * ConstraintMapItemSpec constraint. Every change to the constraint set clears that cache so the
 * next use rebuilds it. For CoreTypeValueMap specs, the ConstraintMapItemSpec constraints are
 * searched to answer item, element-type and collection queries. Equality, ordering and hashing all
 * use the value class, both flags and the constraint map.
 */
package net.brirodor.core;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * <a name="hdr.Overview"/>
 * <h2>
 * Overview
 * </h2>
 * <p>
 * The class <b> <code> CoreTypeSpec </code> </b> represents</a> the data type
 * of an Core type. Instances of class
 * <b> <code> CoreTypeSpec </code> </b>
 * can be used to verify a
 * {@link net.brirodor.core.CoreTypeValue value object},
 * i.e., to verify if an
 * Core type value matches
 * an Core type specification.
 * <p>
 * Each type spec is associated with a Core type value class, which must be a
 * derivation of class
 * <b> <code> CoreTypeValue </code> </b> ,
 * which is required by values to conform with a type spec. In addition, each
 * type spec can optionally specify a set of
 * <nobr>
 * {@link net.brirodor.core.Constraint conditions},
 * </nobr>
 * which are put on top of the inherent type definition imposed
 * by
 * the fixed value class.
 */
public final class CoreTypeSpec

implements Assignable<CoreTypeSpec>,
Comparable<CoreTypeSpec>,
Duplicatable<CoreTypeSpec>,
Serializable {
	// attributes ---------------------------------------------------------------

	/**
	 * The message key for this class.
	 */
	public static final String MESSAGE_KEY = "map_invalid_item_class";
	private static final Logger logger = Logger.getLogger(CoreTypeSpec.class);
	private static final long serialVersionUID = 3815619396659896374L;
	/**
	 * Filled from CoreTypeRegistry on first use. Because it is transient, it and typeNameResolved
	 * come back empty after deserialization and are looked up again.
	 */
	private transient String cachedTypeName;
	/**
	 * A separate flag, so that a null lookup result is cached as well and not repeated on each
	 * call.
	 */
	private transient boolean typeNameResolved;
	private Class mReqValueClass;
	private boolean mbPredefined;
	private boolean mbAbstract;
	/**
	 * Keyed by Constraint.getName(); adding a constraint under an existing name replaces the
	 * earlier one.
	 */
	private OrderedHashMap<String, Constraint> mConstraints;
	/**
	 * Constraint values sorted by apply order; null means stale. Being transient, a deserialized
	 * instance rebuilds it on first use.
	 */
	private transient Constraint[] sortedConstraints;

	// construction / destruction -----------------------------------------------

	/**
	 * Standard-constructor for an object of this class.
	 *
	 * @param pRequiredValueClass
	 *            the class of the CoreTypeValue which instances of this class
	 *            will validate
	 * @throws IllegalArgumentException
	 *             if
	 *             <code> pRequiredValueClass </code>
	 *             is
	 *             <b> <code> null </code> </b> or is not a derivation
	 *             of class
	 *             <b> <code> CoreTypeValue </code> </b> .
	 */

	public CoreTypeSpec(final Class pRequiredValueClass)
			throws IllegalArgumentException {
		// Specs built through this public constructor are never predefined; only the package-local
		// constructor can set that flag.
		this(pRequiredValueClass, false);
	}

	/**
	 * A package local constructor that allows for the creation of predefined
	 * CoreTypeSpecs.
	 *
	 * @param pRequiredValueClass
	 *            the class of the CoreTypeValue which instances of this class
	 *            will validate
	 * @param pbPredefined
	 *            true if this is a predefined type, false otherwise
	 */
	CoreTypeSpec(final Class pRequiredValueClass, final boolean pbPredefined)
			throws IllegalArgumentException {
		super();
		ArgumentTool.nonNullArgument(pRequiredValueClass,
				"pRequiredValueClass");
		// Accepts CoreTypeValue itself or any subclass. Abstract classes pass this check and are
		// only refused later, by canCreateValue, when a value is created.
		if (!CoreTypeValue.class.isAssignableFrom(pRequiredValueClass)) {
			throw new IllegalArgumentException(
					"invalid required value class: '"
							+ pRequiredValueClass.getName()
							+ "'. must be a derivation of class "
							+ CoreTypeValue.class.getName());
		}
		mReqValueClass = pRequiredValueClass;
		mbPredefined = pbPredefined;
		mConstraints = new OrderedHashMap();
		// The constraint set starts empty, and the cache stays null until prepareConstraints runs.
		sortedConstraints = null;
	}

	/**
	 * Duplicate-constructor for an object of this class.
	 *
	 * @param pOriginal
	 *            the object to create this new object from.
	 */
	public CoreTypeSpec(final CoreTypeSpec pOriginal) {
		super();
		// Shares copyFrom with assign, so duplicating and assigning leave the same state.
		copyFrom(pOriginal);
	}

	public CoreTypeSpec duplicate() {
		return DuplicateTool.checkDuplicated(this,
				new CoreTypeSpec(this));
	}

	public final void assign(final CoreTypeSpec pOtherObj) {
		// Class identity check. Assigning a spec to itself is skipped as a no-op.
		if (this.getClass() != pOtherObj.getClass()) {
			throw new ClassCastException("cannot assign "
					+ pOtherObj.getClass() + " to " + this.getClass());
		}
		if (pOtherObj != this) {
			doAssign(pOtherObj);
		}
	}

	protected void doAssign(final Object pOtherObj) {
		copyFrom((CoreTypeSpec) pOtherObj);
	}

	// access -------------------------------------------------------------------

	public Class getRequiredValueClass() {
		return mReqValueClass;
	}

	public final boolean isPredefined() {
		return mbPredefined;
	}

	public final boolean isAbstract() {
		return mbAbstract;
	}

	public final void setAbstract(final boolean pbAbstract) {
		mbAbstract = pbAbstract;
	}

	public Class getRequiredValueObjectClass() {
		// Resolves in two steps: value class to registered type name via getTypeName, then name to
		// Java type via CoreTypeJavaMapping.
		return CoreTypeJavaMapping.getInstance().getJavaType(getTypeName());
	}

	public final boolean isComplex() {
		// Compares by identity, so only a spec whose required class is exactly CoreTypeValueMap
		// counts as complex and takes part in the item lookups below.
		return mReqValueClass == CoreTypeValueMap.class;
	}

	public final boolean canCreateValue() {
		// Both the spec flag and the class modifier must allow it. For example, a spec for the
		// abstract CoreTypeValue returns false even when mbAbstract is false.
		return (!mbAbstract) && (!Modifier.isAbstract(mReqValueClass.getModifiers()));
	}

	public CoreTypeValue createValue() {
		return createValue(true);
	}

	public CoreTypeValue createValue(final boolean pbApplyConstraints) {
		try {
			if (!canCreateValue()) {
				throw new IllegalStateException(
						"cannot create value of abstract class: '"
								+ mReqValueClass.getName());
			}
			// Reflective creation needs an accessible no-argument constructor; a failure surfaces
			// as an Error, not a checked exception.
			final CoreTypeValue value = (CoreTypeValue) mReqValueClass.newInstance();
			if (pbApplyConstraints) {
				// With the flag false, the value is returned as freshly created, without any
				// constraint's apply step.
				applyConstraints(value);
			}
			return value;
		} catch (final InstantiationException ex) {
			throw new Error("cannot instantiate value: " + ex, ex);
		} catch (final IllegalAccessException ex) {
			throw new Error("cannot instantiate value: " + ex, ex);
		}
	}

	public boolean constructValue(final CoreTypeValue pValue) {
		// Called for its side effect of pushing the minimum size onto the item spec constraint.
		// The loop itself walks the map in its own order, not in apply order.
		prepareConstraints();
		boolean bChanged = false;
		final Iterator itConstraints = mConstraints.valueIterator();
		while (itConstraints.hasNext()) {
			// Uses |= so that every constraint's construct runs, even after one has reported a
			// change.
			bChanged |= (((Constraint) itConstraints.next())).construct(pValue);
		}
		return bChanged;
	}

	public void addConstraint(final Constraint pConstraint)
			throws IllegalArgumentException {
		ArgumentTool.nonNullArgument(pConstraint, "pConstraint");
		// A constraint is stored only when JavaTool.isAssignableFrom accepts its required class
		// against this spec's value class.
		if (!JavaTool.isAssignableFrom(pConstraint.getRequiredValueClass(),
				mReqValueClass)) {
			throw new IllegalArgumentException(
					"invalid constraint. spec is for class "
							+ mReqValueClass.getName() + " but the constraint"
							+ " requires a "
							+ pConstraint.getRequiredValueClass().getName());
		} else {
			mConstraints.put(pConstraint.getName(), pConstraint);
			// Invalidates the apply-order cache so that the new constraint is included next time.
			sortedConstraints = null;
		}
	}

	public void sortConstraints() {
		final Constraint[] constraints = new Constraint[mConstraints
				.size()];
		mConstraints.values().toArray(constraints);
		// Orders by name, unlike the apply order used by prepareConstraints.
		Arrays.sort(constraints, new Comparator<Constraint>() {
			@Override
			public int compare(final Constraint pConstraint1,
					final Constraint pConstraint2) {
				return pConstraint1.getName().compareTo(pConstraint2.getName());
			}
		});

		// The map is emptied and refilled in ascending name order from the sorted array.
		mConstraints.clear();

		for (int i = 0; i < constraints.length; i++) {
			final Constraint theConstraint = constraints[i];
			mConstraints.put(theConstraint.getName(), theConstraint);
		}
		// Resets the cache so that the next prepareConstraints rebuilds it from the refilled map.
		sortedConstraints = null;
	}

	public Iterator<Constraint> getConstraints() {
		return mConstraints.valueIterator();
	}

	public boolean isCollection() {
		// True only for a complex spec whose item spec constraint names a type for all items.
		return getCollectionElementTypeName() != null;
	}

	public String getCollectionElementTypeName() {
		String strElementType = null;
		if (isComplex()) {
			final Iterator itConstraints = getConstraints();
			// Stops at the first ConstraintMapItemSpec that returns a non-null name; one that
			// returns null lets the search go on. A non-complex spec yields null.
			while (itConstraints.hasNext() && (strElementType == null)) {
				final Constraint constraint = (Constraint) itConstraints
						.next();
				if (constraint instanceof ConstraintMapItemSpec) {
					final ConstraintMapItemSpec mapItemSpecConstraint = (ConstraintMapItemSpec) constraint;
					strElementType = mapItemSpecConstraint.getAllItemTypeName();
				}
			}
		}
		return strElementType;
	}

	public Map<String, CoreTypeSpec> getItemSpecs() {
		// The result is null for a non-complex spec and an unmodifiable, possibly empty, map for a
		// complex one.
		Map<String, CoreTypeSpec> specs = null;
		if (isComplex()) {
			specs = new HashMap<>();
			final Iterator itConstraints = getConstraints();
			while (itConstraints.hasNext()) {
				final Constraint constraint = (Constraint) itConstraints
						.next();
				if (constraint instanceof ConstraintMapItemSpec) {
					final ConstraintMapItemSpec mapItemSpecConstraint = (ConstraintMapItemSpec) constraint;
					if (mapItemSpecConstraint.hasItemSpecs()) {
						final Iterator itNames = mapItemSpecConstraint.getItemSpecNames();
						while (itNames.hasNext()) {
							final String strName = (String) itNames.next();
							// Names from several item spec constraints are merged, and a later
							// constraint's spec for the same name overwrites the earlier one.
							specs.put(strName, mapItemSpecConstraint.getItemSpec(strName));
						}
					}
				}
			}
			specs = Collections.unmodifiableMap(specs);
		}
		return specs;
	}

	public CoreTypeSpec getItemSpec(final String pItemName) {
		if (isComplex()) {
			final Iterator itConstraints = getConstraints();
			while (itConstraints.hasNext()) {
				final Constraint constraint = (Constraint) itConstraints
						.next();
				if (constraint instanceof ConstraintMapItemSpec) {
					final ConstraintMapItemSpec mapItemSpecConstraint = (ConstraintMapItemSpec) constraint;
					final CoreTypeSpec itemSpec = mapItemSpecConstraint
							.getItemSpec(pItemName);
					// Unlike getItemSpecs, here the first constraint that knows the name wins.
					if (itemSpec != null) {
						return itemSpec;
					}
				}
			}
		}
		return null;
	}

	public String getItemType(final String pItemName) {
		if (isComplex()) {
			final Iterator itConstraints = getConstraints();
			while (itConstraints.hasNext()) {
				final Constraint constraint = (Constraint) itConstraints
						.next();
				if (constraint instanceof ConstraintMapItemSpec) {
					final ConstraintMapItemSpec mapItemSpecConstraint = (ConstraintMapItemSpec) constraint;
					// A constraint is asked for the type only if it has a spec for the name, so
					// null means no constraint declares the item or the spec is not complex.
					if (mapItemSpecConstraint.getItemSpec(pItemName) != null) {
						return (mapItemSpecConstraint.getItemType(pItemName));
					}
				}
			}
		}
		return null;
	}

	public boolean containsItemOfType(final String pType) {
		boolean bContainsChildOfKind = false;
		if (isComplex()) {
			final Iterator itConstraints = getConstraints();
			// Stops at the first item spec constraint that reports the type.
			while (itConstraints.hasNext() && !bContainsChildOfKind) {
				final Constraint constraint = (Constraint) itConstraints
						.next();
				if (constraint instanceof ConstraintMapItemSpec) {
					bContainsChildOfKind = ((ConstraintMapItemSpec) constraint)
							.containsItemOfType(pType);
				}
			}
		}
		return bContainsChildOfKind;
	}

	public boolean canBeFullyApplied() {
		// An empty constraint set gives true here and false from canAnythingBeApplied.
		final Iterator itConstraints = getConstraints();
		while (itConstraints.hasNext()) {
			if (!((Constraint) itConstraints.next()).canBeApplied()) {
				return false;
			}
		}
		return true;
	}

	public boolean canAnythingBeApplied() {
		final Iterator itConstraints = getConstraints();
		while (itConstraints.hasNext()) {
			if (((Constraint) itConstraints.next()).canBeApplied()) {
				return true;
			}
		}
		return false;
	}

	public final boolean applyConstraints(final CoreTypeValue pValue) {
		boolean bApplied = false;
		if (mConstraints.size() > 0) {
			prepareConstraints();
			StringBuilder msg = null;
			// Walks the cached apply-order array, so constraints with lower getApplyOrder values
			// run first.
			for (int i = 0; i < sortedConstraints.length; i++) {
				if (logger.isDebugEnabled()) {
					// The builder exists only when debug is on. The second isDebugEnabled check
					// must give the same answer, because msg stays null otherwise.
					msg = new StringBuilder(sortedConstraints[i].getName());
				}
				final boolean bApplyResult = sortedConstraints[i].apply(pValue);
				// Every constraint is applied; the result is true if at least one of them reported
				// applying.
				bApplied |= bApplyResult;
				if (logger.isDebugEnabled()) {
					msg.append(": ");
					msg.append(bApplyResult ? "applied" : "skipped");
					logger.debug(msg.toString());
				}
			}
		}
		return bApplied;
	}

	public final boolean isValid(final CoreTypeValue pValue,
			final String pItemName) {
		// Discards the descriptions and reports only whether any were produced.
		return isValid(pValue, pItemName, null);
	}

	public final boolean isValid(final CoreTypeValue pValue,
			final String pItemName, final String pOtherItemName) {
		return validate(pValue, pItemName, pOtherItemName,
				new DescriptionList());
	}

	public final void checkValid(final CoreTypeValue pValue,
			final String pItemName) throws ConstraintViolationException {
		checkValid(pValue, pItemName, null);
	}

	public final void checkValid(final CoreTypeValue pValue,
			final String pItemName, final String pOtherItemName)
			throws ConstraintViolationException {
		final DescriptionList descriptions = new DescriptionList();
		validate(pValue, pItemName, pOtherItemName, descriptions);
		// The list starts fresh, so any description means failure, and the exception carries all
		// of them.
		if (descriptions.getDescriptionCount() > 0) {
			throw new ConstraintViolationException(descriptions);
		}
	}

	public final boolean validate(final CoreTypeValue pValue,
			final String pItemName, final DescriptionList pDescriptions) {
		return validate(pValue, pItemName, null, pDescriptions);
	}

	public final boolean validate(final CoreTypeValue pValue,
			final String pItemName, final String pOtherItemName,
			final DescriptionList pDescriptions) {
		// The result compares the count before and after, so descriptions already in the caller's
		// list don't make this call fail. For example, 2 before and 3 after gives false.
		final int iCount = pDescriptions.getDescriptionCount();
		// A wrong value class is recorded but doesn't stop the constraints from adding their own
		// descriptions.
		if (!mReqValueClass.isInstance(pValue)) {
			pDescriptions.addDescription(new Description(getClass(),
					MESSAGE_KEY, pItemName, false, mReqValueClass.getName(), true,
					pValue.getClass().getName(), true));
		}
		if (mConstraints != null) {
			if (mConstraints.size() > 0) {
				prepareConstraints();
				final Iterator itConstraints = mConstraints.valueIterator();
				while (itConstraints.hasNext()) {
					((Constraint) itConstraints.next()).validate(pValue,
							pItemName, pOtherItemName, pDescriptions);
				}
			}
		}
		return iCount == pDescriptions.getDescriptionCount();
	}

	public final int compareTo(final CoreTypeSpec pOtherObj) {
		if (this == pOtherObj) {
			return 0;
		} else if (pOtherObj == null) {
			// null sorts before any spec, and specs of different classes are ordered by class
			// name.
			return +1;
		} else if (this.getClass() != pOtherObj.getClass()) {
			return this.getClass().getName()
					.compareTo(pOtherObj.getClass().getName());
		} else {
			return compareMembers(pOtherObj);
		}
	}

	protected int compareMembers(final Object pOtherObj) {
		int iResult;
		final CoreTypeSpec obj = (CoreTypeSpec) pOtherObj;

		// Compares the value class, the predefined flag, the abstract flag, then the constraint
		// map. The cached type name and sorted array are left out here, as in isEqual and
		// computeHashCode, which keeps the three consistent.
		iResult = CompareTool.compare(mReqValueClass, obj.mReqValueClass);
		if (iResult != 0) {
			return iResult;
		}

		iResult = CompareTool.compare(mbPredefined, obj.mbPredefined);
		if (iResult != 0) {
			return iResult;
		}

		iResult = CompareTool.compare(mbAbstract, obj.mbAbstract);
		if (iResult != 0) {
			return iResult;
		}

		iResult = CompareTool.compare(mConstraints, obj.mConstraints);
		if (iResult != 0) {
			return iResult;
		}

		return iResult;
	}

	public final boolean equals(final Object pOtherObj) {
		if (pOtherObj == this) {
			return true;
		} else if (pOtherObj == null) {
			return false;
		} else if (this.getClass() != pOtherObj.getClass()) {
			return false;
		} else {
			return isEqual(pOtherObj);
		}
	}

	protected boolean isEqual(final Object pOtherObj) {
		final CoreTypeSpec obj = (CoreTypeSpec) pOtherObj;

		return (EqualTool.equals(mReqValueClass, obj.mReqValueClass))
				&& (EqualTool.equals(mbPredefined, obj.mbPredefined))
				&& (EqualTool.equals(mbAbstract, obj.mbAbstract))
				&& (EqualTool.equals(mConstraints, obj.mConstraints));
	}

	public final int hashCode() {
		int iHashCode;

		iHashCode = this.getClass().hashCode();
		// Mixes the class hash with the member hash through HashTool.combine.
		iHashCode = HashTool.combine(iHashCode, computeHashCode());

		return iHashCode;
	}

	protected int computeHashCode() {
		final int[] ahComponents = {
				HashTool.compute(mReqValueClass),
				HashTool.compute(mbPredefined), HashTool.compute(mbAbstract),
				HashTool.compute(mConstraints) };
		return HashTool.combine(ahComponents);
	}

	public String getTypeName() {
		// Resolves only once per instance, whether or not the registry knows the class.
		if (!typeNameResolved) {
			cachedTypeName = CoreTypeRegistry.getInstance().getTypeName(
					mReqValueClass);
			typeNameResolved = true;
		}
		return cachedTypeName;
	}

	public String toString() {
		String strTypeName = getTypeName();
		if (strTypeName == null) {
			// A class with no registered name is shown as "any".
			strTypeName = "any";
		}
		return ("<type=" + strTypeName + "; constraints=" + mConstraints.values() + ">");
	}

	// private ------------------------------------------------------------------

	private void copyFrom(final CoreTypeSpec pOriginal) {
		// The type name cache is copied because it depends only on the value class, which is
		// copied too.
		cachedTypeName = pOriginal.cachedTypeName;
		typeNameResolved = pOriginal.typeNameResolved;
		mReqValueClass = pOriginal.mReqValueClass;
		mbPredefined = pOriginal.mbPredefined;
		mbAbstract = pOriginal.mbAbstract;
		mConstraints = DuplicateTool
				.duplicate(pOriginal.mConstraints);
		// Reset so that this instance builds its own sorted array and doesn't share the
		// original's.
		sortedConstraints = null;
	}

	/**
	 * Builds the cached array of constraints sorted by apply order and passes
	 * the largest map minimum size on to the map item spec constraint.
	 */
	private void prepareConstraints() {
		// Rebuilds only when the cache is stale. Arrays.sort on objects is stable, so constraints
		// with equal apply order keep their map order.
		if (sortedConstraints == null) {
			sortedConstraints = new Constraint[mConstraints.size()];
			mConstraints.values().toArray(sortedConstraints);
			Arrays.sort(sortedConstraints, new Comparator<Constraint>() {
				@Override
				public int compare(Constraint pConstraint1,
						Constraint pConstraint2) {
					final int iOrder1 = pConstraint1.getApplyOrder();
					final int iOrder2 = pConstraint2.getApplyOrder();
					if (iOrder1 < iOrder2) {
						return -1;
					} else if (iOrder1 > iOrder2) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			ConstraintMapItemSpec mapItemSpecConstraint = null;
			// Starts at 0, so without any ConstraintMapMinSize nothing is passed on.
			int iMaxMinSize = 0;
			for (int i = 0; i < sortedConstraints.length; i++) {
				if (sortedConstraints[i] instanceof ConstraintMapMinSize) {
					final ConstraintMapMinSize minSize = (ConstraintMapMinSize) sortedConstraints[i];
					iMaxMinSize = Math.max(iMaxMinSize, minSize.getMinSize());
				} else if (sortedConstraints[i] instanceof ConstraintMapItemSpec) {
					// If several item spec constraints exist, the last one in apply order is the
					// one that receives the minimum.
					mapItemSpecConstraint = (ConstraintMapItemSpec) sortedConstraints[i];
				}
			}
			// For example, minimum sizes 2 and 5 give 5, which is set on the item spec constraint.
			// With no item spec constraint, the maximum is computed and dropped.
			if ((mapItemSpecConstraint != null) && (iMaxMinSize > 0)) {
				mapItemSpecConstraint.setMinSize(iMaxMinSize);
			}
		}
	}
}
