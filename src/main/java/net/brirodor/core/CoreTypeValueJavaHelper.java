/*
 * Converts between CoreTypeValue trees described by a CoreTypeSchema and plain Java object graphs.
 * A CoreTypeSchemaJavaMapping names the Java class for each schema type and the field or accessor
 * for each map item. The public classToValue and valueToClass methods resolve the type mapping and
 * check the object's class, then recurse through applyObjectToValue or applyValueToObject. Those
 * walk a complex type's item-spec constraints up its base-spec chain, treat a type with an
 * all-items type as a collection, and copy a simple type's single value through one member or
 * accessor. Reflection goes through Reflector instances cached per class. Optional schema
 * validation runs on a filled value or before a value is read.
 */
package net.brirodor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Reflector;
import net.brirodor.util.ReflectorException;
import net.brirodor.util.ReflectorNameMapperImplPlain;

/**
 * A helper class for translating between {@link CoreTypeSchema} CoreTypeValue trees and POJO Java class trees. Complex java types
 * and collections are handled by manipulating field values through reflection.
 */
public final class CoreTypeValueJavaHelper implements Duplicatable<CoreTypeValueJavaHelper> {

    private static final Logger log = Logger.getLogger(CoreTypeValueJavaHelper.class);

    private CoreTypeSchema schema;

    private CoreTypeSchemaJavaMapping mapping;

    /**
     * False unless set; when true, classToValue checks the finished target and both valueToClass
     * overloads check the source before anything is read from it.
     */
    private boolean performSchemaValidation;

    /**
     * Used by loadTypeClass to resolve mapped class names; the constructor falls back to this
     * class's own loader when none is given.
     */
    private ClassLoader classLoader;

    /**
     * Holds one Reflector per Java class, filled lazily by getReflector; it is left out of
     * copyFrom, equality and hashing, so a copy starts with an empty cache.
     */
    private final HashMap<Class<?>, Reflector> reflectors;

    /**
     * Passes a null loader, so classes are loaded through this helper class's own loader.
     */
    public CoreTypeValueJavaHelper(CoreTypeSchema pSchema, CoreTypeSchemaJavaMapping pMapping) {
        this(pSchema, pMapping, null);
    }

    public CoreTypeValueJavaHelper(CoreTypeSchema pSchema, CoreTypeSchemaJavaMapping pMapping, ClassLoader pClassLoader) {
        this.reflectors = new HashMap<Class<?>, Reflector>();
        this.schema = ArgumentTool.nonNullArgument(pSchema, "pSchema");
        this.mapping = ArgumentTool.nonNullArgument(pMapping, "pMapping");
        this.classLoader = (pClassLoader == null) ? getClass().getClassLoader() : pClassLoader;
    }

    /**
     * Shares the original's schema, mapping and loader references and copies its validation flag,
     * but builds its own empty reflector cache.
     */
    public CoreTypeValueJavaHelper(CoreTypeValueJavaHelper pOrig) {
        this.reflectors = new HashMap<Class<?>, Reflector>();

        copyFrom(pOrig);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public CoreTypeValueJavaHelper duplicate() {
        return DuplicateTool.checkDuplicated(this, new CoreTypeValueJavaHelper(this));
    }

    /**
     * Returns whether value schema validation is performed during translation.
     * 
     * @return a boolean value
     */
    public boolean isPerformSchemaValidation() {
        return performSchemaValidation;
    }

    /**
     * Affects every later translation call on this instance, in both directions.
     */
    public void setPerformSchemaValidation(boolean pPerformSchemaValidation) {
        performSchemaValidation = pPerformSchemaValidation;
    }

    /**
     * Translates the object instance tree under {@code pSource} into a CoreTypeValue tree instance for type {@code pType}.
     * 
     * @param pType
     *            the context type
     * @param pSource
     *            the source POJO object
     * @return a CoreTypeValue tree instance, or {@code null} if the source object is {@code null}
     * @throws ConstraintViolationException
     *             if schema validation is enabled and a constraint check fails
     * @throws CoreTypeMappingException
     *             if the target tree can't be created because of mapping or reflection problems
     */
    @SuppressWarnings({ "JavaDoc" })
    public CoreTypeValue classToValue(String pType, Object pSource) throws ConstraintViolationException, CoreTypeMappingException {
        // A null source returns null without asking the schema for a value; otherwise a fresh
        // value of pType is created and filled by the overload below.
        CoreTypeValue value = null;

        if (pSource != null) {
            value = schema.createValue(pType);
            classToValue(pType, pSource, value);
        }

        return value;
    }

    /**
     * Copies the property values in the POJO object instance tree under {@code pSource}, to the like-named CoreTypeValue instances under
     * {@code pTarget}.
     * 
     * @param pType
     *            the context type
     * @param pSource
     *            the source POJO object
     * @param pTarget
     *            the target CoreTypeValue instance
     * @throws ConstraintViolationException
     *             if schema validation is enabled and a constraint check fails
     * @throws CoreTypeMappingException
     *             if the target tree can't be created because of mapping or reflection problems
     */
    @SuppressWarnings("JavaDoc")
    public void classToValue(String pType, Object pSource, CoreTypeValue pTarget) throws ConstraintViolationException,
            CoreTypeMappingException {
        // A null source leaves pTarget untouched and skips validation.
        if (pSource == null)
            return;

        if (log.isInfoEnabled())
            log.info("translating value to type " + pType);

        // Throws for an unmapped type before any reflection is done.
        CoreTypeSchemaJavaMapping.TypeMapping typeMapping = requireTypeMapping(pType);

        // Loads the mapped class and rejects a source that is not an instance of it, so a wrong
        // object fails before the target is touched.
        checkObjectType(pType, typeMapping, pSource);

        // This check runs after the class check, so a mismatched source is reported ahead of a
        // missing target.
        if (pTarget == null)
            throw new CoreTypeMappingException("invalid object for type " + pType + ": null");

        applyObjectToValue(pType, pSource, typeMapping, pTarget);

        // Validation runs only after the target is filled, so a constraint failure leaves pTarget
        // already modified.
        if (performSchemaValidation)
            schema.checkValid(pType, pTarget, pType);
    }

    /**
     * Translates the CoreTypeValue tree rooted at {@code pSource} of type {@code pType}, and creates a new corresponding Java class object
     * tree.
     * 
     * @param pType
     *            the context type
     * @param pSource
     *            the source CoreTypeValue instance
     * @return an object instance
     * @throws ConstraintViolationException
     *             if schema validation is enabled and a constraint check fails
     * @throws CoreTypeMappingException
     *             if the target tree can't be created because of mapping or reflection problems
     */
    @SuppressWarnings({ "JavaDoc" })
    public Object valueToClass(String pType, CoreTypeValue pSource) throws ConstraintViolationException, CoreTypeMappingException {
        Object target = null;

        if (pSource != null) {
            // Validation comes first, so an invalid source raises an exception before any object
            // is created.
            if (performSchemaValidation)
                schema.checkValid(pType, pSource, pType);

            if (log.isInfoEnabled())
                log.info("translating value from type " + pType);

            CoreTypeSchemaJavaMapping.TypeMapping typeMapping = requireTypeMapping(pType);

            // Loads the mapped class, prefixing the mapping's package if the name has no dot, and
            // constructs an instance through its cached Reflector.
            target = createObjectInstance(typeMapping.getName());

            applyValueToObject(pType, pSource, typeMapping, target);
        }

        return target;
    }

    /**
     * Translates the property values in the CoreTypeValue tree rooted at {@code pSource} of type {@code pType}, and applies them to a
     * corresponding POJO Java class object instance.
     * 
     * @param pType
     *            the context type
     * @param pSource
     *            the source CoreTypeValue instance
     * @param pTarget
     *            the target object instance
     * @throws ConstraintViolationException
     *             if schema validation is enabled and a constraint check fails
     * @throws CoreTypeMappingException
     *             if the target tree can't be created because of mapping or reflection problems
     */
    public void valueToClass(String pType, CoreTypeValue pSource, Object pTarget) throws ConstraintViolationException,
            CoreTypeMappingException {
        if (pSource == null)
            return;

        if (performSchemaValidation)
            schema.checkValid(pType, pSource, pType);

        if (log.isInfoEnabled())
            log.info("translating value from type " + pType);

        CoreTypeSchemaJavaMapping.TypeMapping typeMapping = requireTypeMapping(pType);

        // Unlike the creating overload, this checks pTarget against the mapped class; a null
        // pTarget fails here because Class.isInstance(null) is false.
        checkObjectType(pType, typeMapping, pTarget);

        applyValueToObject(pType, pSource, typeMapping, pTarget);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#equals
     */
    @Override
    public final boolean equals(Object pOther) {
        if (pOther == this)
            return true;
        if ((pOther == null) || getClass() != pOther.getClass())
            return false;
        // Requires the exact same runtime class, then compares the fields listed in isEqual.
        return isEqual(pOther);
    }

    protected boolean isEqual(Object pOther) {
        CoreTypeValueJavaHelper right = (CoreTypeValueJavaHelper) pOther;
        // Compares schema, mapping, validation flag and class loader; the reflector cache is
        // ignored, so a duplicate compares equal to its original.
        return EqualTool.equals(schema, right.schema) && EqualTool.equals(mapping, right.mapping)
                && EqualTool.equals(performSchemaValidation, right.performSchemaValidation)
                && EqualTool.equals(classLoader, right.classLoader);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#hashCode
     */
    @Override
    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        // Hashes the same four fields that isEqual compares, keeping hashing consistent with
        // equality.
        return HashTool.combine(new int[] { HashTool.compute(schema), HashTool.compute(mapping), HashTool.compute(performSchemaValidation),
                HashTool.compute(classLoader) });
    }

    /**
     * {@inheritDoc}
     * 
     * @see Object#toString
     */
    @Override
    public String toString() {
        return "schema:" + schema + ", mapping:" + mapping;
    }

    /**
     * Copies references only; the schema, mapping and loader objects end up shared between
     * original and copy.
     */
    private void copyFrom(CoreTypeValueJavaHelper pOrig) {
        schema = pOrig.schema;
        mapping = pOrig.mapping;
        performSchemaValidation = pOrig.performSchemaValidation;
        classLoader = pOrig.classLoader;
    }

    @SuppressWarnings("CollectionDeclaredAsConcreteClass")
    private void applyValueToObject(String pType, CoreTypeValue pSource, CoreTypeSchemaJavaMapping.TypeMapping pTypeMapping, Object pTarget)
            throws CoreTypeMappingException {
        // Dispatches on the spec: complex values are read as CoreTypeValueMap, and any other value
        // is copied as a single value object.
        CoreTypeSpec spec = schema.getSpec(pType);
        if (spec.isComplex()) {
            CoreTypeValueMap sourceMap = (CoreTypeValueMap) pSource;
            // Only this spec's own constraints are searched here, not its base specs; an all-items
            // type marks the value as a list whose items fill a Collection target.
            String allItemType = resolveItemType(spec, null);
            if (allItemType != null) {
                // The target collection is cleared and refilled, so elements it held before the
                // call are lost.
                if (pTarget instanceof Collection) {
                    Collection targetColl = (Collection) pTarget;
                    targetColl.clear();

                    CoreTypeSchemaJavaMapping.TypeMapping itemMapping = null;
                    // With a mapped item type each item becomes a new instance of the mapped class
                    // filled recursively; otherwise each item's raw value object is added as is.
                    if (mapping.isTypeMapped(allItemType))
                        itemMapping = requireTypeMapping(allItemType);

                    for (Iterator iter = sourceMap.getItems(); iter.hasNext();) {
                        CoreTypeValue sourceVal = (CoreTypeValue) iter.next();
                        if (itemMapping != null) {
                            Object targetObj = createObjectInstance(itemMapping.getName());
                            applyValueToObject(allItemType, sourceVal, itemMapping, targetObj);
                            targetColl.add(targetObj);
                        } else {
                            targetColl.add(sourceVal.getValueObject());
                        }
                    }
                } else {
                    // A non-Collection target is left unchanged, with only a warning.
                    log.warn("ignoring non-Collection " + pTarget.getClass() + " for type '" + pType + "'");
                }
            } else {
                // Visits pType and then each base spec until getBaseSpecName returns null, so
                // inherited named items are copied as well.
                CoreTypeSpec workingSpec = spec;
                String working = pType;
                do {
                    for (Iterator constraintsIter = workingSpec.getConstraints(); constraintsIter.hasNext();) {
                        Constraint curConstraint = (Constraint) constraintsIter.next();
                        if (!(curConstraint instanceof ConstraintMapItemSpec))
                            continue;
                        ConstraintMapItemSpec curItemSpecConstraint = (ConstraintMapItemSpec) curConstraint;
                        if (!curItemSpecConstraint.hasItemSpecs())
                            continue;
                        for (Iterator itemNamesIter = curItemSpecConstraint.getItemSpecNames(); itemNamesIter.hasNext();) {
                            String name = (String) itemNamesIter.next();
                            // The lookup starts from pType, not from the base spec being visited,
                            // so a field mapping on a derived type takes precedence over the base
                            // type's mapping for the same name.
                            CoreTypeSchemaJavaMapping.FieldMapping fieldMapping = findFieldMapping(pType, name);
                            if (fieldMapping == null)
                                continue;
                            if (log.isDebugEnabled())
                                log.debug("using mapping '" + fieldMapping + "' for field " + name);
                            // An item absent from the source map is handled as a null source
                            // value.
                            CoreTypeValue sourceVal = sourceMap.containsItem(name) ? sourceMap.getItem(name) : null;
                            String itemType = curItemSpecConstraint.getItemType(name);
                            CoreTypeSchemaJavaMapping.TypeMapping subValTypeMapping = null;
                            String subValTargetClassName = null;

                            // Picks the class for the field: a mapped item type uses its mapped
                            // class; an unmapped non-primitive item uses ArrayList; an unmapped
                            // primitive needs no class.
                            boolean targetItemMapped = mapping.isTypeMapped(itemType);
                            if (targetItemMapped) {
                                subValTypeMapping = requireTypeMapping(itemType);
                                subValTargetClassName = subValTypeMapping.getName();
                            } else if (sourceVal != null) {
                                if (!sourceVal.isPrimitive())
                                    subValTargetClassName = ArrayList.class.getName();
                            }

                            // The current field value is read first so that an existing Collection
                            // can be kept.
                            Object subValTargetObj = getFieldValue(pTarget, fieldMapping.getName(), fieldMapping.getGetterName());
                            boolean setSubValTargetObj = true;
                            // An existing Collection is cleared in place and not written back, so
                            // the object already held by the field stays the same instance.
                            if (subValTargetObj instanceof Collection) {
                                if (log.isDebugEnabled())
                                    log.debug("keeping existing field instance: " + subValTargetObj);

                                ((Collection) subValTargetObj).clear();
                                setSubValTargetObj = false;
                            } else if (targetItemMapped || (sourceVal != null && !sourceVal.isPrimitive())) {
                                if (log.isDebugEnabled())
                                    log.debug("replacing existing field instance: " + subValTargetObj + " "
                                            + (subValTargetObj != null ? subValTargetObj.getClass().getName() : ""));

                                subValTargetObj = createObjectInstance(subValTargetClassName);
                            }

                            if (sourceVal != null) {
                                if (targetItemMapped)
                                    applyValueToObject(itemType, sourceVal, subValTypeMapping, subValTargetObj);
                                else {
                                    if (sourceVal.isPrimitive()) {
                                        subValTargetObj = sourceVal.getValueObject();
                                    } else {
                                        // One level only: each sub-item's raw value object is
                                        // added, without any further mapping.
                                        Collection targetCollection = (Collection) subValTargetObj;
                                        for (Iterator subItems = ((CoreTypeValueMap) sourceVal).getItems(); subItems.hasNext();)
                                            targetCollection.add(((CoreTypeValue) subItems.next()).getValueObject());
                                    }
                                }
                            } else {
                                // With no source item the field is set to null whenever the
                                // working object is non-null, including a collection just cleared
                                // or an instance just created; a field left null with nothing
                                // created is not written.
                                setSubValTargetObj = subValTargetObj != null;
                                subValTargetObj = null;
                            }

                            if (setSubValTargetObj)
                                setFieldValue(pTarget, fieldMapping.getName(), fieldMapping.getSetterName(), subValTargetObj);
                        }
                    }
                    working = schema.getBaseSpecName(working);
                    workingSpec = working != null ? schema.getSpec(working) : null;
                } while (workingSpec != null);
            }
        } else {
            // A simple type is stored in one member; with neither a setter nor a member name
            // mapped, the member name is derived from "value" and the spec's required value object
            // class.
            String useSetterName = pTypeMapping.getSetterName();
            String useMemberName = pTypeMapping.getMemberName();
            if (useMemberName == null && useSetterName == null)
                useMemberName = new ReflectorNameMapperImplPlain().mapFieldName("value", spec.getRequiredValueObjectClass());
            setFieldValue(pTarget, useMemberName, useSetterName, pSource.getValueObject());
        }
    }

    private void applyObjectToValue(String pType, Object pSource, CoreTypeSchemaJavaMapping.TypeMapping pTypeMapping, CoreTypeValue pTarget)
            throws CoreTypeMappingException {
        // Mirror of applyValueToObject: fills the value tree from the object graph using the same
        // constraint walk.
        CoreTypeSpec spec = schema.getSpec(pType);
        if (spec.isComplex()) {
            CoreTypeValueMap targetMap = (CoreTypeValueMap) pTarget;

            String allItemType = resolveItemType(spec, null);
            if (allItemType != null) {
                if (pSource instanceof Collection) {
                    Collection sourceColl = (Collection) pSource;

                    // A reset map gets initValueObject and a set map is cleared, so items are
                    // added to an empty map either way.
                    if (targetMap.isReset())
                        targetMap.initValueObject();
                    else
                        targetMap.clear();
                    CoreTypeSchemaJavaMapping.TypeMapping itemMapping = null;
                    if (mapping.isTypeMapped(allItemType))
                        itemMapping = requireTypeMapping(allItemType);
                    for (Iterator iter = sourceColl.iterator(); iter.hasNext();) {
                        Object sourceObj = iter.next();
                        // Each element gets a new value of the all-item type, filled recursively
                        // when that type is mapped, or given the element itself as its value
                        // object.
                        CoreTypeValue itemVal = schema.createValue(allItemType);
                        if (itemMapping != null)
                            applyObjectToValue(allItemType, sourceObj, itemMapping, itemVal);
                        else
                            itemVal.setValueObject(sourceObj);
                        targetMap.addItem(itemVal);
                    }
                } else {
                    // A non-Collection source leaves the target map unchanged, with only a
                    // warning.
                    log.warn("ignoring non-Collection " + pSource.getClass() + " for type '" + pType + "'");
                }
            } else {
                CoreTypeSpec workingSpec = spec;
                String working = pType;
                do {
                    for (Iterator constraintsIter = workingSpec.getConstraints(); constraintsIter.hasNext();) {
                        Constraint curConstraint = (Constraint) constraintsIter.next();
                        if (!(curConstraint instanceof ConstraintMapItemSpec))
                            continue;
                        ConstraintMapItemSpec curItemSpecConstraint = (ConstraintMapItemSpec) curConstraint;
                        if (!curItemSpecConstraint.hasItemSpecs())
                            continue;
                        for (Iterator itemNamesIter = curItemSpecConstraint.getItemSpecNames(); itemNamesIter.hasNext();) {
                            String name = (String) itemNamesIter.next();
                            CoreTypeSchemaJavaMapping.FieldMapping fieldMapping = findFieldMapping(pType, name);
                            if (fieldMapping == null)
                                continue;
                            if (log.isDebugEnabled())
                                log.debug("using mapping '" + fieldMapping + "' for field " + name);
                            // The existing item, if any, receives the new data so that the item
                            // object stays in place.
                            CoreTypeValue subVal = targetMap.containsItem(name) ? targetMap.getItem(name) : null;
                            Object subObj = getFieldValue(pSource, fieldMapping.getName(), fieldMapping.getGetterName());

                            String itemType = curItemSpecConstraint.getItemType(name);

                            // A mapped item is built as a new value: filled from the field object,
                            // or reset when the field is null. Its value object is then copied
                            // into the existing item, set into a present null entry, or added
                            // under the item's name.
                            if (mapping.isTypeMapped(itemType)) {
                                CoreTypeSchemaJavaMapping.TypeMapping subValTypeMapping = requireTypeMapping(itemType);
                                CoreTypeValue newSubVal = schema.createValue(itemType);

                                if (subObj != null)
                                    applyObjectToValue(itemType, subObj, subValTypeMapping, newSubVal);
                                else
                                    newSubVal.reset();

                                if (subVal != null)
                                    subVal.setValueObject(newSubVal.getValueObject());
                                else if (targetMap.containsItem(name))
                                    targetMap.setItem(name, newSubVal);
                                else
                                    targetMap.addItem(name, newSubVal);
                            } else if (subVal != null) {
                                if (subVal.isPrimitive() || subObj == null) {
                                    // An unmapped primitive item takes the field value as is, null
                                    // included; a null field resets any unmapped item.
                                    subVal.setValueObject(subObj);
                                } else {
                                    // The field is taken to hold a Collection; a reset target map
                                    // is initialised, otherwise it is cleared.
                                    CoreTypeValueMap targetCollectionValue = (CoreTypeValueMap) subVal;
                                    if (targetCollectionValue.isReset())
                                        targetCollectionValue.initValueObject();
                                    else
                                        targetCollectionValue.clear();
                                    Collection sourceCollection = (Collection) subObj;
                                    for (Iterator subVals = sourceCollection.iterator(); subVals.hasNext();) {
                                        Object subItemObj = subVals.next();
                                        if (subItemObj != null) {
                                            // Each element's schema type is found from its runtime
                                            // class; requireTypeMapping throws if that type name
                                            // is not mapped.
                                            String subItemTypeName = mapping.getMappedTypeNameForClass(subItemObj.getClass());
                                            CoreTypeSchemaJavaMapping.TypeMapping subValTypeMapping = requireTypeMapping(subItemTypeName);
                                            CoreTypeValue collectionValue = schema.createValue(subItemTypeName);
                                            applyObjectToValue(subItemTypeName, subItemObj, subValTypeMapping, collectionValue);
                                            targetCollectionValue.addItem(collectionValue);
                                        } else {
                                            log.warn("ignoring null element of collection " + name);
                                        }
                                    }

                                }
                            } else {
                                // An unmapped item missing from the target map is not created.
                                log.warn("ignoring unmapped null child element of field " + name);
                            }
                        }

                    }

                    working = schema.getBaseSpecName(working);
                    workingSpec = working != null ? schema.getSpec(working) : null;
                } while (workingSpec != null);
            }
        } else {
            // Same default member name as the setter side, so a simple type round-trips through
            // the same member.
            String useGetterName = pTypeMapping.getGetterName();
            String useMemberName = pTypeMapping.getMemberName();
            if (useMemberName == null && useGetterName == null)
                useMemberName = new ReflectorNameMapperImplPlain().mapFieldName("value", spec.getRequiredValueObjectClass());
            pTarget.setValueObject(getFieldValue(pSource, useMemberName, useGetterName));
        }
    }

    /**
     * Tries pType and then each base spec name in turn; the first non-null mapping wins, and null
     * means no type in the chain maps the field. For example, with Child based on Parent and only
     * Parent mapping "id", Parent's mapping is returned.
     */
    private CoreTypeSchemaJavaMapping.FieldMapping findFieldMapping(String pType, String pFieldName) {
        String workingType = pType;
        CoreTypeSchemaJavaMapping.FieldMapping result;
        do {
            result = mapping.getFieldMapping(workingType, pFieldName);
            if (result != null)
                break;
        } while ((workingType = schema.getBaseSpecName(workingType)) != null);
        return result;
    }

    private String findItemTypeName(String pType, String pItemName) {
        String workingType = pType;
        String result = null;
        do {
            String subResult = resolveItemType(schema.getSpec(workingType), pItemName);
            // Inside a do-while, continue jumps to the loop condition, so the walk moves on to the
            // base spec instead of stopping.
            if (subResult == null)
                continue;
            result = subResult;
            break;
        } while ((workingType = schema.getBaseSpecName(workingType)) != null);
        return result;
    }

    /**
     * Scans the constraints in order, and the first match ends the scan. Within one
     * ConstraintMapItemSpec, a named item spec takes precedence over that constraint's all-item
     * type. With a null name only all-item types are considered. Returns null when nothing
     * matches.
     */
    private String resolveItemType(CoreTypeSpec pSpec, String pFieldName) {
        String result = null;
        for (Iterator constraintsIter = pSpec.getConstraints(); constraintsIter.hasNext();) {
            Constraint curConstraint = (Constraint) constraintsIter.next();
            if (!(curConstraint instanceof ConstraintMapItemSpec))
                continue;
            ConstraintMapItemSpec curItemSpecConstraint = (ConstraintMapItemSpec) curConstraint;
            if (pFieldName != null && curItemSpecConstraint.getItemSpec(pFieldName) != null) {
                result = curItemSpecConstraint.getItemType(pFieldName);
                break;
            }
            if (curItemSpecConstraint.getAllItemTypeName() != null) {
                result = curItemSpecConstraint.getAllItemTypeName();
                break;
            }
        }

        return result;
    }

    private CoreTypeSchemaJavaMapping.TypeMapping requireTypeMapping(String pType) throws CoreTypeMappingException {
        // Any translation step that reaches an unmapped type stops here with an exception instead
        // of guessing a class.
        if (!mapping.isTypeMapped(pType))
            throw new CoreTypeMappingException("unmapped type: " + pType);
        CoreTypeSchemaJavaMapping.TypeMapping typeMapping = mapping.getTypeMapping(pType);
        if (log.isDebugEnabled())
            log.debug("using mapping '" + typeMapping + "' for type " + pType);
        return typeMapping;
    }

    private Class<?> loadTypeClass(String pClassName) throws CoreTypeMappingException {
        String fullClassName = pClassName;
        // A name with no dot is qualified with the mapping's package when one is set, for example
        // "Item" with package "pkg" becomes "pkg.Item"; dotted names are used as given.
        if (fullClassName.indexOf('.') == -1 && mapping.getPackageName() != null)
            fullClassName = mapping.getPackageName() + "." + pClassName;
        try {
            return classLoader.loadClass(fullClassName);
        } catch (ClassNotFoundException e) {
            // Only the exception's text is kept in the message; the cause is not attached.
            throw new CoreTypeMappingException("class not found: " + e);
        }
    }

    private Reflector getReflector(Class<?> pUseClass) throws ReflectorException {
        Reflector result = reflectors.get(pUseClass);
        if (result == null) {
            // Each new Reflector has disableAccessChecks called before it is cached, and later
            // lookups for the same class reuse it; a construction failure propagates as
            // ReflectorException.
            result = new Reflector(pUseClass);
            result.disableAccessChecks();
            reflectors.put(pUseClass, result);
        }
        return result;
    }

    private Object createObjectInstance(String pClassName) throws CoreTypeMappingException {
        try {
            Class<?> useClass = loadTypeClass(pClassName);
            if (log.isDebugEnabled())
                log.debug("creating object instance: " + useClass.getName());
            return getReflector(useClass).createInstance();
        } catch (ReflectorException e) {
            // Only the message of the ReflectorException is kept in the new exception.
            throw new CoreTypeMappingException(e.getMessage());
        }
    }

    private void checkObjectType(String pType, CoreTypeSchemaJavaMapping.TypeMapping pTypeMapping, Object pObject)
            throws CoreTypeMappingException {
        Class<?> typeClass = loadTypeClass(pTypeMapping.getName());
        // Class.isInstance is false for null, so a null object is always rejected here.
        if (!typeClass.isInstance(pObject))
            throw new CoreTypeMappingException("invalid object for type " + pType + ": " + pObject);
    }

    private Object getFieldValue(Object pObject, String pName, String pGetterName) throws CoreTypeMappingException {
        Object result = null;
        // A null object yields null without any reflection; a reflection failure is logged and
        // rethrown as a mapping exception.
        if (pObject != null) {
            try {
                result = getReflector(pObject.getClass()).getField(pObject, pName, pGetterName);
            } catch (ReflectorException e) {
                log.warn("Reflector field access failed", e);
                throw new CoreTypeMappingException(e.getMessage());
            }
        }
        return result;
    }

    private void setFieldValue(Object pObject, String pName, String pSetterName, Object pValue) throws CoreTypeMappingException {
        // A null object makes this a silent no-op; a reflection failure is logged and rethrown.
        if (pObject != null) {
            try {
                getReflector(pObject.getClass()).setField(pObject, pName, pSetterName, null, pValue);
            } catch (ReflectorException e) {
                log.warn("Reflector field access failed", e);
                throw new CoreTypeMappingException(e.getMessage());
            }
        }
    }

}
