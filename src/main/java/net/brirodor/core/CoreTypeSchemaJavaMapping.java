package net.brirodor.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReflectorNameMapper;
import net.brirodor.util.ReflectorNameMapperImplPlain;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A mapping from a CoreTypeSchema to Java.
 * This mapping maps every core type that is defined in a CoreTypeSchema to a Java class in a specified Java package.
 * Additionally each type may be provided with get- and set-methods and every field of a type may be mapped to a
 * class member and, again, get- and/or set-methods. A default mapping may be created from a given CoreTypeSchema
 * (see {@link #CoreTypeSchemaJavaMapping(CoreTypeSchema)}), which names every mapped type and field by means of a
 * ReflectorNameMapper.
 * Otherwise the mapping rules have to be provided manually (using {@link #mapType(String, String, Long)} and
 * {@link #mapField(String, String, String)}).
 */
public final class CoreTypeSchemaJavaMapping implements Assignable<CoreTypeSchemaJavaMapping>,
        Duplicatable<CoreTypeSchemaJavaMapping>,
        Serializable {

    /**
     * The name of the xml schema that is used to restrict the format of xml serializations
     * of CoreTypeSchemaJavaMappings.
     */
    public static final String XML_SCHEMA_NAME = "CoreTypeSchemaJavaMapping.xsd";

    private static final Logger LOGGER = Logger.getLogger(CoreTypeSchemaJavaMapping.class);

    /**
     * Kept fixed so that serialized instances stay readable. Changing it makes Java serialization
     * reject earlier streams with an InvalidClassException.
     */
    private static final long serialVersionUID = -815414264141545927L;

    private static final String ROOT_ELEMENT_NAME = "CoreTypeSchemaJavaMapping";

    private static final String ATTR_XMLNS = "xmlns";

    private static final String ELEMENT_PACKAGE = "package";
    private static final String TAG_MAP = "map";
    private static final String ATTR_TYPE    = "_type";
    private static final String ATTR_AS_CLASS = "asClass";
    private static final String ATTR_WITH_GETTER = "withGetter";
    private static final String ATTR_WITH_SETTER = "withSetter";
    private static final String ATTR_WITH_SERIAL_VERSION_UID = "withSerialVersionUID";
    private static final String ATTR_WITH_VALUE_MEMBER = "withValueMember";
    private static final String ATTR_CREATED = "created";
    private static final String ATTR_SINCE = "since";

    /**
     * Field mappings use the same element name as type mappings. They are told apart only by being
     * nested inside a type mapping element.
     */
    private static final String TAG_FIELD_MAP = "map";
    private static final String ATTR_FIELD = "_field";
    private static final String ATTR_AS_MEMBER = "asMember";
    /**
     * The same attribute names as at type level; the element they appear on decides their meaning.
     */
    private static final String ATTR_FIELD_WITH_GETTER = "withGetter";
    private static final String ATTR_FIELD_WITH_SETTER = "withSetter";
    private static final String ATTR_CONSTRUCTOR = "constructor";
    private static final String ATTR_INSTANTIATE = "instantiate";
    private static final String ATTR_RESETTABLE = "resettable";
    private static final String ATTR_COMPARATOR = "comparator";
    private static final String ATTR_VERSION_COMPARATOR = "versionComparator";
    private static final String ATTR_FIELD_SINCE = "since";


    /**
     * A FieldMapping contains the mapping rules that define which member of a mapped Java type refers to which
     * field of a core type specification.
     * The mapping rules define the name of the member variable and, optionally, the name of the get- and
     * set-methods. If no name is specified for either get- or set-method, no method will be referred.
     * Additionally the mapping rules contain flags for construction, instantiation, reset, comparison and
     * version comparison as well as the version in which the field has been introduced.
     */
    public static final class FieldMapping implements Duplicatable<FieldMapping>, Serializable {

        /**
         * Kept fixed for the same serialization compatibility as the enclosing class.
         */
        private static final long serialVersionUID = 319088811061545151L;

        private String mName;
        private String mGetterName;
        private String mSetterName;
        private boolean mbConstructor;
        private boolean mbInstantiate;
        /**
         * Fields are resettable unless stated otherwise; all other flags start false.
         */
        private boolean mbResettable = true;
        private boolean mbComparator;
        private boolean mbVersionComparator;
        private String mSinceVersion;

        /**
         * The constructors are private. Only the enclosing class creates FieldMappings, and it
         * sets their fields directly.
         */
        private FieldMapping() {
            super();
        }

        private FieldMapping(String pName) {
            super();
            mName = pName;
        }

        private FieldMapping(FieldMapping pFieldMapping) {
            super();
            mName = pFieldMapping.mName;
            mGetterName = pFieldMapping.mGetterName;
            mSetterName = pFieldMapping.mSetterName;
            mbConstructor = pFieldMapping.mbConstructor;
            mbInstantiate = pFieldMapping.mbInstantiate;
            mbResettable = pFieldMapping.mbResettable;
            mbComparator = pFieldMapping.mbComparator;
            mbVersionComparator = pFieldMapping.mbVersionComparator;
            mSinceVersion = pFieldMapping.mSinceVersion;
        }

        /* (non-Javadoc)
         * @see net.brirodor.util.Duplicatable#duplicate()
         */
        @Override
        public FieldMapping duplicate() {
            return DuplicateTool.checkDuplicated(this, new FieldMapping(this));
        }

        /**
         * Returns the name of the member variable.
         * @return the name of the member variable
         */
        public String getName() {
            return mName;
        }

        /**
         * Returns the name of the get-method.
         * @return the name of the get-method; null if no such method will be referred (member variable accessed directly)
         */
        public String getGetterName() {
            return mGetterName;
        }

        /**
         * Returns the name of the set-method. 
         * @return the name of the set-method; null if no such method will be referred (member variable accessed directly)
         */
        public String getSetterName() {
            return mSetterName;
        }

        /**
         * Returns flag signaling whether the member variable is set while creating a new value object.
         * @return true if the member variable is set while creating a new value object; false otherwise
         */
        public final boolean isConstructor() {
            return mbConstructor;
        }

        /**
         * Returns flag signaling whether the member variable is instantiated while creating a new value object.
         * @return true if the member variable is instantiated while creating a new value object; false otherwise
         */
        public final boolean isInstantiate() {
            return mbInstantiate;
        }

        /**
         * Returns flag signaling whether the member variable is subject to reset.
         * @return true if the member variable is subject to reset; false otherwise
         */
        public final boolean isResettable() {
            return mbResettable;
        }

        /**
         * Returns flag signaling whether the member variable is subject to equality comparison.
         * @return true if the member variable is subject to equality comparison; false otherwise
         */
        public final boolean isComparator() {
            return mbComparator;
        }

        /**
         * Returns flag signaling whether the member variable is subject to version dependent equality comparison.
         * @return true if the member variable is subject to version dependent equality comparison; false otherwise
         */
        public final boolean isVersionComparator() {
            return mbVersionComparator;
        }

        /**
         * Returns the version number in which the (virtual) field has been introduced.
         * @return the version number in which the field has been introduced; null if the (virtual) field has always been present
         */
        public final String getSinceVersion() {
            return mSinceVersion;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(Object pOther) {
            final boolean bEqual;
            if (pOther == this) {
                bEqual = true;
            } else if ((pOther != null) && (getClass() == pOther.getClass())) {
                bEqual = isEqual(pOther);
            } else {
                bEqual = false;
            }
            return bEqual;
        }

        protected boolean isEqual(Object pOther) {
            FieldMapping other = (FieldMapping) pOther;
            return EqualTool.equals(mName, other.mName)
                    && EqualTool.equals(mGetterName, other.mGetterName)
                    && EqualTool.equals(mSetterName, other.mSetterName)
                    && EqualTool.equals(mbConstructor, other.mbConstructor)
                    && EqualTool.equals(mbInstantiate, other.mbInstantiate)
                    && EqualTool.equals(mbResettable, other.mbResettable)
                    && EqualTool.equals(mbComparator, other.mbComparator)
                    && EqualTool.equals(mbVersionComparator, other.mbVersionComparator)
                    && EqualTool.equals(mSinceVersion, other.mSinceVersion);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode() {
            return HashTool.combine(getClass().hashCode(), computeHashCode());
        }

        protected int computeHashCode() {
            return HashTool.combine(new int[] {
                    HashTool.compute(mName),
                    HashTool.compute(mGetterName),
                    HashTool.compute(mSetterName),
                    HashTool.compute(mbConstructor),
                    HashTool.compute(mbInstantiate),
                    HashTool.compute(mbResettable),
                    HashTool.compute(mbComparator),
                    HashTool.compute(mbVersionComparator),
                    HashTool.compute(mSinceVersion) });
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // All nine values are printed in a fixed order, with "null" for absent names, so each
            // slash-separated position always holds the same property.
            StringBuilder builder = new StringBuilder();
            builder.append(mName);
            builder.append("/");
            builder.append(mGetterName);
            builder.append("/");
            builder.append(mSetterName);
            builder.append("/");
            builder.append(mbConstructor);
            builder.append("/");
            builder.append(mbInstantiate);
            builder.append("/");
            builder.append(mbResettable);
            builder.append("/");
            builder.append(mbComparator);
            builder.append("/");
            builder.append(mbVersionComparator);
            builder.append("/");
            builder.append(mSinceVersion);
            return builder.toString();
        }

    }


    /**
     * A TypeMapping contains the base mapping rules that determine which core type is mapped onto which Java class,
     * which get-/set-methods shall be referred, which member variable shall contain the actual core type value, and
     * when and in which version the mapping has been created.
     */
    public static final class TypeMapping implements Duplicatable<TypeMapping>, Serializable {

        /**
         * Kept fixed for the same serialization compatibility as the enclosing class.
         */
        private static final long serialVersionUID = 8524172076817348680L;

        private String mName;
        private String mGetterName;
        private String mSetterName;
        private String mSerialVersionUID;
        private String mMemberName;
        private String mCreatedDate;
        private String mSinceVersion;

        /**
         * Only the enclosing class creates TypeMappings and sets their fields directly.
         */
        private TypeMapping() {
            super();
        }

        private TypeMapping(String pName) {
            super();
            mName = pName;
        }

        private TypeMapping(TypeMapping pTypeMapping) {
            super();
            mName = pTypeMapping.mName;
            mGetterName = pTypeMapping.mGetterName;
            mSetterName = pTypeMapping.mSetterName;
            mSerialVersionUID = pTypeMapping.mSerialVersionUID;
            mMemberName = pTypeMapping.mMemberName;
            mCreatedDate = pTypeMapping.mCreatedDate;
            mSinceVersion = pTypeMapping.mSinceVersion;
        }

        /* (non-Javadoc)
         * @see net.brirodor.util.Duplicatable#duplicate()
         */
        @Override
        public TypeMapping duplicate() {
            return DuplicateTool.checkDuplicated(this, new TypeMapping(this));
        }

        /**
         * Returns the name of the mapped Java class.
         * @return the name of the mapped Java class
         */
        public String getName() {
            return mName;
        }

        /**
         * Returns the name of the get-method.
         * @return the name of the get-method; null if no such method will be referred (member variable accessed directly)
         */
        public String getGetterName() {
            return mGetterName;
        }

        /**
         * Returns the name of the set-method. 
         * @return the name of the set-method; null if no such method will be referred (member variable accessed directly)
         */
        public String getSetterName() {
            return mSetterName;
        }

        /**
         * Returns the serial version UID that shall be used for the mapped Java class.
         * @return a serial version UID
         */
        public String getSerialVersionUID() {
            return mSerialVersionUID;
        }

        /**
         * Returns the name of the member variable.
         * @return the name of the member variable
         */
        public String getMemberName() {
            return mMemberName;
        }

        /**
         * Returns the date of creation.
         * @return the date of creation as String
         */
        public final String getCreatedDate() {
            return mCreatedDate;
        }

        /**
         * Returns the version number in which the mapped type has been introduced.
         * @return the version number in which the mapped type has been introduced; null if the mapped type has always been present
         */
        public final String getSinceVersion() {
            return mSinceVersion;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(Object pOther) {
            final boolean bEqual;
            if (pOther == this) {
                bEqual = true;
            } else if ((pOther != null) && (getClass() == pOther.getClass())) {
                bEqual = isEqual(pOther);
            } else {
                bEqual = false;
            }
            return bEqual;
        }

        protected boolean isEqual(Object pOther) {
            TypeMapping other = (TypeMapping) pOther;
            return EqualTool.equals(mName, other.mName)
                    && EqualTool.equals(mGetterName, other.mGetterName)
                    && EqualTool.equals(mSetterName, other.mSetterName)
                    && EqualTool.equals(mSerialVersionUID, other.mSerialVersionUID)
                    && EqualTool.equals(mMemberName, other.mMemberName)
                    && EqualTool.equals(mCreatedDate, other.mCreatedDate)
                    && EqualTool.equals(mSinceVersion, other.mSinceVersion);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode() {
            return HashTool.combine(getClass().hashCode(), computeHashCode());
        }

        protected int computeHashCode() {
            return HashTool.combine(new int[] {
                    HashTool.compute(mName),
                    HashTool.compute(mGetterName),
                    HashTool.compute(mSetterName),
                    HashTool.compute(mSerialVersionUID),
                    HashTool.compute(mMemberName),
                    HashTool.compute(mCreatedDate),
                    HashTool.compute(mSinceVersion) });
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            final StringBuilder builder;

            // Null parts are left out entirely, so a segment's meaning cannot be read from its
            // position. A getter name and a member name look alike in "Foo/getX" and "Foo/x".
            builder = new StringBuilder(mName);
            if (mGetterName != null) {
                builder.append("/");
                builder.append(mGetterName);
            }
            if (mSetterName != null) {
                builder.append("/");
                builder.append(mSetterName);
            }
            if (mSerialVersionUID != null) {
                builder.append("/");
                builder.append(mSerialVersionUID);
            }
            if (mMemberName != null) {
                builder.append("/");
                builder.append(mMemberName);
            }
            if (mCreatedDate != null) {
                builder.append("/");
                builder.append(mCreatedDate);
            }
            if (mSinceVersion != null) {
                builder.append("/");
                builder.append(mSinceVersion);
            }
            return builder.toString();
        }


    }
    

    /** The name of the Java package that contains the mapped Java classes (fully qualified and delimited by '.'). */
    private String mPackageName;

    /** A mapping of (Core)Types onto Java classes (mapped by the name of the type). */
    private HashMap<String, TypeMapping> mTypeMappings;

    /** A mapping of fields of mapped types onto members and accessor methods. Stored as nested maps (Type -> (Field -> Mapping)). */
    private HashMap<String, HashMap<String, FieldMapping>> mFieldMappings;


    /**
     * Generate a default CoreTypeSchemaJavaMapping without any default rules.
     */
    public CoreTypeSchemaJavaMapping() {
        // With no schema, no name mapper is needed and no rules are created; the package name
        // stays null.
        this(null, null, null);
    }

    /**
     * Generate a default CoreTypeSchemaJavaMapping that uses the specified package name for all mapped classes but
     * provides no default rules.
     * @param pPackageName the package name
     */
    public CoreTypeSchemaJavaMapping(String pPackageName) {
        this(null, pPackageName, null);
    }

    /**
     * Generate a default CoreTypeSchemaJavaMapping that by default maps Java classes that loosely reflect the structure
     * of the type specifications that are provided in the specified CoreTypeSchema.
     * Only complex types that are not known to the CoreTypeRegistry are mapped.
     * This method is equivalent to {@link #CoreTypeSchemaJavaMapping(CoreTypeSchema, String, ReflectorNameMapper)}
     * called with a null-package name and a default ReflectorNameMapper-implementation.
     * @param pSchema a core type schema that specifies the structure of the types that may be used
     */
    public CoreTypeSchemaJavaMapping(CoreTypeSchema pSchema) {
        this(pSchema, null, new ReflectorNameMapperImplPlain());
    }

    /**
     * Generate a default CoreTypeSchemaJavaMapping that uses the specified package name for all mapped classes and
     * and by default maps Java classes that loosely reflect the structure of the type specifications that are provided
     * in the specified CoreTypeSchema.
     * Only complex types that are not known to the CoreTypeRegistry are mapped.
     * This method is equivalent to {@link #CoreTypeSchemaJavaMapping(CoreTypeSchema, String, ReflectorNameMapper)}
     * called with a default ReflectorNameMapper-implementation.
     * @param pSchema a core type schema that specifies the structure of the types that may be used
     * @param pPackageName the package name
     */
    public CoreTypeSchemaJavaMapping(CoreTypeSchema pSchema, String pPackageName) {
        this(pSchema, pPackageName, new ReflectorNameMapperImplPlain());
    }

    /**
     * Generate a default CoreTypeSchemaJavaMapping that uses the specified package name for all mapped classes and
     * and by default maps Java classes that loosely reflect the structure of the type specifications that are provided
     * in the specified CoreTypeSchema. The different names of classes, methods, and members are all determined by
     * the provided ReflectorNameMapper.
     * Only complex types that are not known to the CoreTypeRegistry are mapped.
     * @param pSchema a core type schema that specifies the structure of the types that may be used; may be null
     * @param pPackageName the package name
     * @param pNameMapper the ReflectorNameMapper; required if pSchema is not null
     */
    public CoreTypeSchemaJavaMapping(CoreTypeSchema pSchema, String pPackageName, ReflectorNameMapper pNameMapper) {
        super();
        mPackageName = pPackageName;
        mTypeMappings = new HashMap<String, TypeMapping>();
        mFieldMappings = new HashMap<String, HashMap<String, FieldMapping>>();
        if (pSchema != null) {
            // The name mapper is only needed to derive names from a schema; without a schema it
            // may be null.
            ArgumentTool.nonNullArgument(pNameMapper, "pNameMapper");
            CoreTypeRegistry registry = CoreTypeRegistry.getInstance();
            Iterator typeNames = pSchema.getSpecNames();
            while (typeNames.hasNext()) {
                String typeName = (String) typeNames.next();
                CoreTypeSpec typeSpec = pSchema.getSpec(typeName);
                // Simple types and types already known to the CoreTypeRegistry get no mapping.
                // checkCanHandle applies the same test, so a mapping built from a schema passes
                // checkCanHandle for that schema as long as the registry is unchanged.
                if (typeSpec.isComplex() && !registry.isTypeNameKnown(typeName)) {
                    // The class name comes from the name mapper and carries no package; the
                    // package is kept separately in mPackageName.
                    mTypeMappings.put(typeName, new TypeMapping(pNameMapper.mapClassName(typeName)));
                    HashMap<String, FieldMapping> fieldMapping = new HashMap<String, FieldMapping>();
                    Iterator constraints = typeSpec.getConstraints();
                    while (constraints.hasNext()) {
                    	Constraint constraint = (Constraint) constraints.next();
                    	if (constraint instanceof ConstraintMapItemSpec) {
                    		ConstraintMapItemSpec itemConstraint = (ConstraintMapItemSpec) constraint;
                            if (itemConstraint.hasItemSpecs()) {
                            	Iterator itemNames = itemConstraint.getItemSpecNames();
                                while (itemNames.hasNext()) {
                                    String itemName = (String) itemNames.next();
                                    Class itemClass = itemConstraint.getItemSpec(itemName).getRequiredValueObjectClass();
                                    // Default field mappings take member, getter and setter names
                                    // from the mapper. Their flags keep the FieldMapping defaults
                                    // (resettable true, all others false), and no since version is
                                    // set.
                                    FieldMapping itemMapping = new FieldMapping(pNameMapper.mapFieldName(itemName, itemClass));
                                    itemMapping.mGetterName = pNameMapper.mapGetter(itemName, itemClass);
                                    itemMapping.mSetterName = pNameMapper.mapSetter(itemName, itemClass);
                                    fieldMapping.put(itemName, itemMapping);
                                }
                            }
                        }
                    }
                    // Types without item specs get no entry in mFieldMappings. The lookup methods
                    // treat a missing entry as "no field mapped".
                    if (fieldMapping.size() > 0) {
                        mFieldMappings.put(typeName, fieldMapping);
                    }
                }
            }
        }
    }

    /**
     * Copy constructor.
     * @param pOriginal the original CoreTypeSchemaJavaMapping
     */
    public CoreTypeSchemaJavaMapping(CoreTypeSchemaJavaMapping pOriginal) {
        super();
        copyFrom(pOriginal);
    }

    /* (non-Javadoc)
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public CoreTypeSchemaJavaMapping duplicate() {
        return DuplicateTool.checkDuplicated(this, new CoreTypeSchemaJavaMapping(this));
    }

    /* (non-Javadoc)
     * @see net.brirodor.util.Assignable#assign(java.lang.Object)
     */
    @Override
    public final void assign(CoreTypeSchemaJavaMapping pOther) {
        // A null argument fails here with a NullPointerException from getClass(). A different
        // runtime class is rejected with a ClassCastException.
        if (getClass() != pOther.getClass()) {
            throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + getClass());
        }
        // Assigning an object to itself leaves it unchanged.
        if (pOther != this) {
            doAssign(pOther);
        }
    }

    /**
     * Performs the actual assignment.
     * @param pOther the original
     */
    protected void doAssign(Object pOther) {
        copyFrom((CoreTypeSchemaJavaMapping) pOther);
    }

    /**
     * Returns the name of the Java package that contains the mapped Java classes (fully qualified and delimited by '.').
     * @return the name of the Java package that contains the mapped Java classes
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Sets the name of the Java package that contains the mapped Java classes (fully qualified and delimited by '.').
     * @param pPackageName the name of the Java package that contains the mapped Java classes
     */
    public void setPackageName(String pPackageName) {
        mPackageName = pPackageName;
    }

    /**
     * Returns whether this mapping has been designed to handle the specified core type schema - whether all defined
     * complex types are mapped onto Java classes.
     * @param pSchema a core type schema
     * @return true if all defined complex types that are not known to the CoreTypeRegistry are mapped; false otherwise
     */
    public boolean canHandle(CoreTypeSchema pSchema) {
        // Any IllegalArgumentException from checkCanHandle is reported as false.
        boolean bCanHandle;
        try {
            checkCanHandle(pSchema);
            bCanHandle = true;
        } catch (IllegalArgumentException e) {
            bCanHandle = false;
        }
        return bCanHandle;
    }

    /**
     * Verifies whether this mapping has been designed to handle the specified core type schema - whether all defined
     * complex types are mapped onto Java classes.
     * @param pSchema a core type schema
     * @throws IllegalArgumentException if at least one complex type that is not known to the CoreTypeRegistry is not mapped
     */
    public void checkCanHandle(CoreTypeSchema pSchema) throws IllegalArgumentException {
        ArgumentTool.nonNullArgument(pSchema, "pSchema");
        CoreTypeRegistry registry = CoreTypeRegistry.getInstance();
        Iterator typeNames = pSchema.getSpecNames();
        while (typeNames.hasNext()) {
            String typeName = (String) typeNames.next();
            CoreTypeSpec typeSpec = pSchema.getSpec(typeName);
            // Stops at the first complex, unregistered and unmapped type, so the message names
            // only that one.
            if (typeSpec.isComplex() && !registry.isTypeNameKnown(typeName) && (mTypeMappings.get(typeName) == null)) {
                throw new IllegalArgumentException("the schema type " + typeName + " is not mapped");
            }
        }
    }

    /**
     * Returns whether a mapping for the specified type name is stored.
     * @param pTypeName the type name (used as key for the mapping)
     * @return true if a mapping for the name of the specified type is found; false otherwise
     */
    public boolean isTypeMapped(String pTypeName) {
        return mTypeMappings.containsKey(pTypeName);
    }

    /**
     * Returns the mapping for the specified type name.
     * @param pTypeName the type name (used as key for the mapping)
     * @return the TypeMapping; null if no mapping for the specified name has been stored
     */
    public TypeMapping getTypeMapping(String pTypeName) {
        return mTypeMappings.get(pTypeName);
    }

    /**
     * Adds a mapping for the specified type name to the Java class with the same name in this mapping's
     * package.
     * Note that the specified type name must be valid and must not have already been mapped. 
     * The new mapping defines no getter or setter methods for the mapped type.
     * @param pTypeName the type name (used as key for the mapping)
     * @throws IllegalArgumentException if the type name is invalid or has already been mapped before;
     *                                  or if the type name is no qualified name (i.e. contains no '.')
     *                                  and collides with the name of any already mapped Java class
     */
    public void mapType(String pTypeName) throws IllegalArgumentException {
        // The type name doubles as the class name, so it must also pass the Java class name check
        // of the three-argument overload.
        mapType(pTypeName, pTypeName, null);
    }

    /**
     * Adds a mapping for the specified type name to the specified Java class name.
     * Note that the specified type name must be valid and must not have already been mapped. An unqualified class
     * name must not collide with the name of any already mapped Java class; a qualified class name must not start
     * with this mapping's package name. The new mapping defines no getter or setter methods for the mapped type,
     * but may define a serial version UID.
     * @param pTypeName the type name (used as key for the mapping)
     * @param pClassName the name of the mapped Java class
     * @param pUID a serial version UID; may be null
     * @throws IllegalArgumentException if the type name is invalid or has already been mapped before;
     *                                  if the class name is invalid;
     *                                  if the class name is no qualified name (i.e. contains no '.') and collides
     *                                  with the name of any already mapped Java class;
     *                                  or if the qualified class name starts with this mapping's package name
     * @see #mapType(String)
     */
    public void mapType(String pTypeName, String pClassName, Long pUID) throws IllegalArgumentException {
        if (!CoreTypes.isValidCoreTypeName(pTypeName)) {
            throw new IllegalArgumentException("invalid type name: " + pTypeName);
        }
        if (mTypeMappings.containsKey(pTypeName)) {
            throw new IllegalArgumentException("type already mapped: " + pTypeName);
        }
        if (!JavaTool.isValidJavaClassName(pClassName, true)) {
            throw new IllegalArgumentException("invalid class name: " + pClassName);
        }
        // Only unqualified class names are checked against existing mappings. A name containing
        // '.' is rejected instead when it starts with this mapping's package name, since mapped
        // names are stored relative to that package: for package "a.b", use "Foo", not "a.b.Foo".
        if (pClassName.indexOf(".") == -1) {
            Iterator iItems = mTypeMappings.values().iterator();
            while (iItems.hasNext()) {
                TypeMapping item = (TypeMapping) iItems.next();
                if (item.getName().equals(pClassName)) {
                    throw new IllegalArgumentException("type " + pTypeName + " may not map to class " + pClassName + " as that collides with an existing mapping");
                }
            }
            
        } else {
            if ((mPackageName != null) && (pClassName.startsWith(mPackageName))) {
                throw new IllegalArgumentException("don't specify the package name explicitly");
            }
        }
        TypeMapping typeMapping = new TypeMapping(pClassName);
        if (pUID != null) {
            typeMapping.mSerialVersionUID = "0x" + Long.toHexString(pUID) + "L";
        }
        mTypeMappings.put(pTypeName, typeMapping);
    }

    /**
     * Returns the (CoreType) type name that is mapped to the specified class.
     * @param pClass the class
     * @return a type name
     * @throws CoreTypeMappingException if the class is unknown or if the mapping is ambiguous
     * @throws NullPointerException if pClass is null
     */
    public String getMappedTypeNameForClass(Class pClass) throws CoreTypeMappingException {
        return getMappedTypeNameForClass(pClass.getName());
    }

    /**
     * Returns the (CoreType) type name that is mapped to the specified class.
     * @param pClassName the name of the class
     * @return a type name
     * @throws CoreTypeMappingException if the class is unknown or if the mapping is ambiguous
     * @throws NullPointerException if pClassName is null
     */
    public String getMappedTypeNameForClass(String pClassName) throws CoreTypeMappingException {
        // Checked explicitly so that a null name fails here with the argument name instead of
        // inside startsWith.
        if (pClassName == null) {
            throw new NullPointerException("pClassName");
        }
        final String className;
        // Mapped class names are stored without the package, so a fully qualified name loses the
        // package prefix and the following '.'. For example, package "a.b" and "a.b.Foo" give
        // "Foo". Names that do not start with the package are compared as given.
        if ((mPackageName != null) && pClassName.startsWith(mPackageName + ".")) {
            className = pClassName.substring(mPackageName.length() + 1);
        } else {
            className = pClassName;
        }
        
        String typeName = null;
        // All mappings are scanned instead of stopping at the first match. Two types mapped to the
        // same class are reported as ambiguous rather than resolved by HashMap order.
        Iterator iItemNames = mTypeMappings.keySet().iterator();
        while (iItemNames.hasNext()) {
            String item = (String) iItemNames.next();
            if (mTypeMappings.get(item).getName().equals(className)) {
                if (typeName != null) {
                    throw new CoreTypeMappingException("mapping from class " + className + " to a type is ambiguous: " + typeName + " and " + item + " both map to this class");
                }
                typeName = item;
            }
        }
        if (typeName == null) {
            throw new CoreTypeMappingException("found no mapping for class " + className);
        }
        return typeName;
    }

    /**
     * Returns whether a mapping for a field of the specified type with the specified name is stored.
     * @param pTypeName the type name (used as key for the mapping)
     * @param pFieldName the name of the core type field to which the member is mapped
     * @return true if a mapping for the specified field of the specified type is found; false otherwise
     */
    public boolean isFieldMapped(String pTypeName, String pFieldName) {
        boolean bFound;
        HashMap<String, FieldMapping> fieldMapping = mFieldMappings.get(pTypeName);
        if (fieldMapping != null) {
            bFound = fieldMapping.containsKey(pFieldName);
        } else {
            bFound = false;
        }
        return bFound;
    }

    /**
     * Returns the mapping for the specified field of the specified type.
     * @param pTypeName the type name
     * @param pFieldName the name of the field
     * @return the FieldMapping;
     *         null if no mapping for the specified type-field-combination has been stored
     */
    public FieldMapping getFieldMapping(String pTypeName, String pFieldName) {
        FieldMapping fieldMapping = null;
        HashMap<String, FieldMapping> typeMapping = mFieldMappings.get(pTypeName);
        if (typeMapping != null) {
            fieldMapping = typeMapping.get(pFieldName);
        }
        return fieldMapping;
    }

    /**
     * Adds a mapping for the specified field name of the specified type to the specified member name.
     * Note that the specified type must already be mapped. Moreover, the specified field must not have
     * already been mapped. The new field mapping defines the member name. It defines no getter or setter method.
     * This method is equivalent to {@link #mapField(String, String, String, String, String)}
     * called with null-methods.
     * @param pTypeName the type name
     * @param pFieldName the field name
     * @param pMemberName the member name
     * @throws IllegalArgumentException if the type is not mapped, the field name is invalid or already mapped,
     *                                  or the member name is invalid or already used
     */
    public void mapField(String pTypeName, String pFieldName, String pMemberName) throws IllegalArgumentException {
        mapField(pTypeName, pFieldName, pMemberName, null, null);
    }

    /**
     * Adds a mapping for the specified field name of the specified type to the specified set of Java aspects.
     * Note that the specified type must already be mapped. Moreover, the specified field must not have
     * already been mapped. The new field mapping defines the member name and, optionally, get- and set-method.
     * @param pTypeName the type name
     * @param pFieldName the field name
     * @param pMemberName the member name
     * @param pGetterName the getter name (null if no method should be referred)
     * @param pSetterName the setter name (null if no method should be referred)
     * @throws IllegalArgumentException if the type is not mapped, the field name is invalid or already mapped,
     *                                  any of the Java names is invalid, or the member name is already used
     */
    public void mapField(String pTypeName, String pFieldName, String pMemberName, String pGetterName, String pSetterName) throws IllegalArgumentException {
        HashMap<String, FieldMapping> fieldMapping;
        // Fields can only be mapped for a type that mapType has already mapped.
        if (!mTypeMappings.containsKey(pTypeName)) {
            throw new IllegalArgumentException("type not yet mapped: " + pTypeName);
        }
        if ((pFieldName == null) || (pFieldName.length() == 0)) {
            throw new IllegalArgumentException("invalid field name: " + pFieldName);
        }
        if (!JavaTool.isValidJavaIdentifier(pMemberName)) {
            throw new IllegalArgumentException("invalid element name: " + pMemberName);
        }
        if ((pGetterName != null) && !JavaTool.isValidJavaIdentifier(pGetterName)) {
            throw new IllegalArgumentException("invalid getter name: " + pGetterName);
        }
        if ((pSetterName != null) && !JavaTool.isValidJavaIdentifier(pSetterName)) {
            throw new IllegalArgumentException("invalid setter name: " + pSetterName);
        }
        // The per-type field map is created on first use. A newly created map is empty, so the
        // checks below cannot fail after it has been stored.
        fieldMapping = mFieldMappings.get(pTypeName);
        if (fieldMapping == null) {
            fieldMapping = new HashMap<String, FieldMapping>();
            mFieldMappings.put(pTypeName, fieldMapping);
        }
        if (fieldMapping.containsKey(pFieldName)) {
            throw new IllegalArgumentException("field already mapped: " + pFieldName);
        }

        // Member names must be unique within a type. Getter and setter names are only checked here
        // for being valid Java identifiers.
        Iterator iItems = fieldMapping.values().iterator();
        while (iItems.hasNext()) {
            FieldMapping item = (FieldMapping) iItems.next();
            if (item.mName.equals(pMemberName)) {
                throw new IllegalArgumentException("type " + pTypeName + " already contains a field mapping which defines a member "
                                                   + pMemberName + " -> collides with mapping for field " + pFieldName);
            }
        }
        
        FieldMapping item = new FieldMapping(pMemberName);
        item.mGetterName = pGetterName;
        item.mSetterName = pSetterName;
        fieldMapping.put(pFieldName, item);
    }


    /**
     * A Java type/field aspect mapping schema is required to verify whether an xml serialization of a
     * CoreTypeSchemaJavaMapping is syntactically valid.
     * The schema is only created once and may be reused any time.
     * @return a CoreTypeSchemaJavaMapping (xml) schema
     */
    public static Schema getSchema() {
        // Every call returns the same Schema instance.
        return SchemaHolder.SCHEMA;
    }

    /**
     * Contructs the xml schema that is used for validation of xml serializations of CoreTypeSchemaJavaMappings.
     * @return a CoreTypeSchemaJavaMapping schema
     */
    private static Schema loadSchema() {
        return XmlSchemaTool.loadValidClassSchema(CoreTypeSchemaJavaMapping.class);
    }        


    // //////////////////////////////////////////////////////////////////
    // XML mapping
    // //////////////////////////////////////////////////////////////////

    /**
     * Parses the specified input stream for xml data that define a CoreTypeSchemaJavaMapping.
     * @param pInput the input stream
     * @throws IOException if the data cannot be read due to an I/O error
     * @throws SAXException if the XML data contains invalid xml syntax or maps two fields onto the same member or method
     */
    public void parse(InputStream pInput) throws IOException, SAXException {
        LOGGER.debug("parsing xml document");
        // The document is validated against the mapping schema while it is parsed. The code below
        // reads attributes and child nodes without further checks and depends on that validation.
        Document doc = XmlSchemaTool.parseValidated(getSchema(), pInput);

        LOGGER.debug("interpreting xml document");

        Element root = doc.getDocumentElement();
        final NodeList packageNameNodes;
        
        packageNameNodes = root.getElementsByTagName(ELEMENT_PACKAGE);
        // Only the first package element anywhere below the root is used. Without one the package
        // name is reset to null, so a package name set before parsing does not survive.
        if ((packageNameNodes != null) && (packageNameNodes.getLength() > 0)) {
            Element element = (Element) packageNameNodes.item(0);
            String value = element.getFirstChild().getNodeValue();
            setPackageName(value);
        } else {
            setPackageName(null);
        }
        
        // Type mappings and field mappings share the element name "map". Only direct children of
        // the root are type mappings, so the root's child list is scanned. Calling
        // getElementsByTagName on the root would also return the nested field mappings.
        NodeList nodes = root.getChildNodes();
        final int nodeCount = nodes.getLength();
        for (int iNode = 0; iNode < nodeCount; ++iNode) {
            final Node node = nodes.item(iNode);
            if (node.getNodeType() == Node.ELEMENT_NODE && TAG_MAP.equals(node.getNodeName())) {
                Element element = (Element) node;
                final String typeName;
                final String className;
                final Attr getterNode;
                final Attr setterNode;
                final Attr uidNode;
                final Attr memberNode;
                final Attr createdNode;
                final Attr sinceNode;
                final TypeMapping typeMapping;
                final NodeList fieldMapNodes;
                final int fieldMapCount;
                HashMap<String, FieldMapping> fieldMapping;

                typeName = element.getAttribute(ATTR_TYPE);
                className = element.getAttribute(ATTR_AS_CLASS);
                getterNode = element.getAttributeNode(ATTR_WITH_GETTER);
                setterNode = element.getAttributeNode(ATTR_WITH_SETTER);
                uidNode = element.getAttributeNode(ATTR_WITH_SERIAL_VERSION_UID);
                memberNode = element.getAttributeNode(ATTR_WITH_VALUE_MEMBER);
                createdNode = element.getAttributeNode(ATTR_CREATED);
                sinceNode = element.getAttributeNode(ATTR_SINCE);

                typeMapping = new TypeMapping(className);
                // getSpecified() separates attributes written in the document from default values
                // supplied by the validating schema. Only explicitly written attributes are taken;
                // the others leave the member null.
                if ((getterNode != null) && getterNode.getSpecified()) {
                    typeMapping.mGetterName = getterNode.getValue();
                }
                if ((setterNode != null) && setterNode.getSpecified()) {
                    typeMapping.mSetterName = setterNode.getValue();
                }
                if ((uidNode != null) && uidNode.getSpecified()) {
                    typeMapping.mSerialVersionUID = uidNode.getValue();
                }
                if ((memberNode != null) && memberNode.getSpecified()) {
                    typeMapping.mMemberName = memberNode.getValue();
                }
                if ((createdNode != null) && createdNode.getSpecified()) {
                    typeMapping.mCreatedDate = createdNode.getValue();
                }
                if ((sinceNode != null) && sinceNode.getSpecified()) {
                    typeMapping.mSinceVersion = sinceNode.getValue();
                }
                // An existing TypeMapping for the same type name is replaced. The field mappings
                // of that type are merged instead: existing entries are reused and overwritten,
                // and fields not listed in the document keep their earlier mapping.
                mTypeMappings.put(typeName, typeMapping);
                
                // getElementsByTagName returns every descendant "map" element of this type mapping
                // in document order. Each of them is read as a field mapping of this type.
                fieldMapNodes = element.getElementsByTagName(TAG_FIELD_MAP);
                fieldMapCount = fieldMapNodes.getLength();
                fieldMapping = mFieldMappings.get(typeName);
                // The per-type field map is created only when the document lists field mappings.
                // Otherwise fieldMapping may stay null and the uniqueness check below is skipped.
                if ((fieldMapping == null) && (fieldMapCount > 0)) {
                    fieldMapping = new HashMap<String, FieldMapping>();
                    mFieldMappings.put(typeName, fieldMapping);
                }
                for (int iMapping = 0; iMapping < fieldMapCount; ++iMapping) {
                    // The variable now holds the field element; the type element is not needed
                    // after its field nodes were collected.
                    element = (Element) fieldMapNodes.item(iMapping);
                    final String fieldName;
                    final String memberName;
                    final String getterName;
                    final String setterName;
                    final String bConstructor;
                    final String bInstantiate;
                    final String bResettable;
                    final String bComparator;
                    final String bVersionComparator;
                    final String sinceVersion;
                    FieldMapping mapping;

                    // For an absent attribute the DOM getAttribute returns an empty string, not
                    // null, which is why each value below is tested for length as well as for
                    // null.
                    fieldName = element.getAttribute(ATTR_FIELD);
                    memberName = element.getAttribute(ATTR_AS_MEMBER);
                    getterName = element.getAttribute(ATTR_FIELD_WITH_GETTER);
                    setterName = element.getAttribute(ATTR_FIELD_WITH_SETTER);
                    bConstructor = element.getAttribute(ATTR_CONSTRUCTOR);
                    bInstantiate = element.getAttribute(ATTR_INSTANTIATE);
                    bResettable = element.getAttribute(ATTR_RESETTABLE);
                    bComparator = element.getAttribute(ATTR_COMPARATOR);
                    bVersionComparator = element.getAttribute(ATTR_VERSION_COMPARATOR);
                    sinceVersion = element.getAttribute(ATTR_FIELD_SINCE);
                    // If the field is already mapped, the existing FieldMapping instance is
                    // changed in place, so a reference obtained earlier through getFieldMapping
                    // sees the new values. Every attribute is rewritten, so nothing of the earlier
                    // field mapping survives.
                    mapping = fieldMapping.get(fieldName);
                    if (mapping == null) {
                        mapping = new FieldMapping();
                        fieldMapping.put(fieldName, mapping);
                    }
                    mapping.mName = memberName;
                    if ((getterName == null) || (getterName.length() <= 0)) {
                        mapping.mGetterName = null;
                    } else {
                        mapping.mGetterName = getterName;
                    }
                    if ((setterName == null) || (setterName.length() <= 0)) {
                        mapping.mSetterName = null;
                    } else {
                        mapping.mSetterName = setterName;
                    }
                    // An absent attribute, or any value other than exactly "true", gives false.
                    // format writes constructor and instantiate only when they are true.
                    if ((bConstructor == null) || (bConstructor.length() <= 0)) {
                        mapping.mbConstructor = false;
                    } else {
                        mapping.mbConstructor = "true".equals(bConstructor);
                    }
                    if ((bInstantiate == null) || (bInstantiate.length() <= 0)) {
                        mapping.mbInstantiate = false;
                    } else {
                        mapping.mbInstantiate = "true".equals(bInstantiate);
                    }
                    if ((bResettable == null) || (bResettable.length() <= 0)) {
                        // An absent or empty resettable attribute means true, matching the
                        // FieldMapping default. format writes this attribute only when the flag is
                        // false.
                        mapping.mbResettable = true;
                    } else {
                        mapping.mbResettable = "true".equals(bResettable);
                    }
                    if ((bComparator == null) || (bComparator.length() <= 0)) {
                        mapping.mbComparator = false;
                    } else {
                        mapping.mbComparator = "true".equals(bComparator);
                    }
                    if ((bVersionComparator == null) || (bVersionComparator.length() <= 0)) {
                        mapping.mbVersionComparator = false;
                    } else {
                        mapping.mbVersionComparator = "true".equals(bVersionComparator);
                    }
                    if ((sinceVersion == null) || (sinceVersion.length() <= 0)) {
                        mapping.mSinceVersion = null;
                    } else {
                        mapping.mSinceVersion = sinceVersion;
                    }
                }
                // This check covers all field mappings of the type, including those kept from
                // before this parse. No two fields may share a member name. Getters and setters
                // share one namespace, so a getter of one field may not carry the name of another
                // field's setter, and one field may not use the same name for both. The mappings
                // are already stored when the SAXException is thrown.
                if (fieldMapping != null) {
                    HashMap<String, FieldMapping> memberMapping = new HashMap<String, FieldMapping>();
                    HashMap<String, FieldMapping> methodMapping = new HashMap<String, FieldMapping>();
                    Iterator iMappings = fieldMapping.values().iterator();
                    while (iMappings.hasNext()) {
                        FieldMapping mapping = (FieldMapping) iMappings.next();
                        if (memberMapping.containsKey(mapping.mName)) {
                            throw new SAXException(typeName + " contains two fields which map to member " + mapping.mName);
                        }
                        memberMapping.put(mapping.mName, mapping);
                        if (mapping.mGetterName != null) {
                            if (methodMapping.containsKey(mapping.mGetterName)) {
                                throw new SAXException(typeName + " contains two fields which map to method " + mapping.mGetterName);
                            }
                            methodMapping.put(mapping.mGetterName, mapping);
                        }
                        if (mapping.mSetterName != null) {
                            if (methodMapping.containsKey(mapping.mSetterName)) {
                                throw new SAXException(typeName + " contains two fields which map to method " + mapping.mSetterName);
                            }
                            methodMapping.put(mapping.mSetterName, mapping);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates an xml representation of this mapping.
     * @param pOutput the stream onto which the xml data shall be written
     * @throws IOException if the xml data cannot be written due to an I/O error
     * @throws SAXException if the XML data contains invalid xml syntax
     */
    public void format(OutputStream pOutput) throws IOException, SAXException {
        LOGGER.debug("creating xml document");
        // The document is built in memory first and serialized only at the end, so an exception
        // before that point writes nothing to pOutput.
        Document doc = XmlInstanceTool.newDocument();

        LOGGER.debug("formatting xml document");
        Element root = doc.createElement(ROOT_ELEMENT_NAME);
        root.setAttribute(ATTR_XMLNS, CoreTypes.NAMESPACE);
        doc.appendChild(root);


        // An empty package name is not written, so parsing the output yields null instead of the
        // empty string.
        if ((mPackageName != null) && (mPackageName.length() > 0)) {
            Element element = doc.createElement(ELEMENT_PACKAGE);
            element.appendChild(doc.createTextNode(mPackageName));
            root.appendChild(element);
        }

        String[] items = new String[mTypeMappings.size()];
        mTypeMappings.keySet().toArray(items);
        // Type names, and below them field names, are sorted so the output does not depend on
        // HashMap iteration order. The same mapping therefore always produces the same document.
        Arrays.sort(items);
        for (int iType = 0; iType < items.length; ++iType) {
            final String typeName;
            final TypeMapping typeMapping;
            final Element typeNode;
            final HashMap<String, FieldMapping> fieldMapping;
            final String[] fieldNames;

            typeName = items[iType];
            typeMapping = mTypeMappings.get(typeName);
            typeNode = doc.createElement(TAG_MAP);
            typeNode.setAttribute(ATTR_TYPE, typeName);
            typeNode.setAttribute(ATTR_AS_CLASS, typeMapping.getName());
            if (typeMapping.mGetterName != null) {
                typeNode.setAttribute(ATTR_WITH_GETTER, typeMapping.mGetterName);
            }
            if (typeMapping.mSetterName != null) {
                typeNode.setAttribute(ATTR_WITH_SETTER, typeMapping.mSetterName);
            }
            if (typeMapping.mSerialVersionUID != null) {
                typeNode.setAttribute(ATTR_WITH_SERIAL_VERSION_UID, typeMapping.mSerialVersionUID);
            }
            if (typeMapping.mMemberName != null) {
                typeNode.setAttribute(ATTR_WITH_VALUE_MEMBER, typeMapping.mMemberName);
            }
            if (typeMapping.mCreatedDate != null) {
                typeNode.setAttribute(ATTR_CREATED, typeMapping.mCreatedDate);
            }
            if (typeMapping.mSinceVersion != null) {
                typeNode.setAttribute(ATTR_SINCE, typeMapping.mSinceVersion);
            }
            root.appendChild(typeNode);
            fieldMapping = mFieldMappings.get(typeName);
            if (fieldMapping != null) {
                fieldNames = new String[fieldMapping.size()];
                fieldMapping.keySet().toArray(fieldNames);
                Arrays.sort(fieldNames);
                for (int iField = 0; iField < fieldNames.length; ++iField) {
                    final String fieldName;
                    FieldMapping mapping;
                    final Element fieldNode;

                    fieldName = fieldNames[iField];
                    fieldNode = doc.createElement(TAG_FIELD_MAP);
                    fieldNode.setAttribute(ATTR_FIELD, fieldName);
                    typeNode.appendChild(fieldNode);
                    mapping = fieldMapping.get(fieldName);

                    fieldNode.setAttribute(ATTR_AS_MEMBER, mapping.mName);
                    if (mapping.mGetterName != null) {
                        fieldNode.setAttribute(ATTR_FIELD_WITH_GETTER, mapping.mGetterName);
                    }
                    if (mapping.mSetterName != null) {
                        fieldNode.setAttribute(ATTR_FIELD_WITH_SETTER, mapping.mSetterName);
                    }
                    if (mapping.mbConstructor) {
                        fieldNode.setAttribute(ATTR_CONSTRUCTOR, "true");
                    }
                    if (mapping.mbInstantiate) {
                        fieldNode.setAttribute(ATTR_INSTANTIATE, "true");
                    }
                    if (!mapping.mbResettable) {
                        fieldNode.setAttribute(ATTR_RESETTABLE, "false");
                    }
                    if (mapping.mbComparator) {
                        fieldNode.setAttribute(ATTR_COMPARATOR, "true");
                    }
                    if (mapping.mbVersionComparator) {
                        fieldNode.setAttribute(ATTR_VERSION_COMPARATOR, "true");
                    }
                    if (mapping.mSinceVersion != null) {
                        fieldNode.setAttribute(ATTR_FIELD_SINCE, mapping.mSinceVersion);
                    }
                }
            }
        }
        LOGGER.debug("serializing xml document");
        new XmlSerializer().serialize(doc, pOutput);

    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object pOther) {
        // Only instances of exactly the same class can be equal; the package name and both maps
        // are compared in isEqual.
        final boolean bEqual;
        if (pOther == this) {
            bEqual = true;
        } else if ((pOther != null) && (getClass() == pOther.getClass())) {
            bEqual = isEqual(pOther);
        } else {
            bEqual = false;
        }
        return bEqual;
    }

    protected boolean isEqual(Object pOther) {
        CoreTypeSchemaJavaMapping other = (CoreTypeSchemaJavaMapping) pOther;
        return EqualTool.equals(mPackageName, other.mPackageName)
                && EqualTool.equals(mTypeMappings, other.mTypeMappings)
                && EqualTool.equals(mFieldMappings, other.mFieldMappings);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // getClass().hashCode() is the identity hash of the Class object, so the value can differ
        // between JVM runs and must not be persisted. It agrees with equals, which also requires
        // the same class.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
                HashTool.compute(mPackageName),
                HashTool.compute(mTypeMappings),
                HashTool.compute(mFieldMappings) });
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Type and field names are sorted for a stable result. For example, package "a.b" with
        // type "T" mapped to "Foo" and field "f" mapped to member "x" gives
        // "mapping-a.b=[T=Foo{f=x/null/null/false/false/true/false/false/null}]".
        StringBuilder builder = new StringBuilder();

        builder.append("mapping-");
        builder.append(mPackageName);
        builder.append("=[");
        String[] items = new String[mTypeMappings.size()];
        int iType = 0;
        Iterator iTypeNames = mTypeMappings.keySet().iterator();
        while (iTypeNames.hasNext()) {
            items[iType] = (String) iTypeNames.next();
            ++iType;
        }
        Arrays.sort(items);
        for (iType = 0; iType < items.length; ++iType) {
            String typeName = items[iType];
            TypeMapping typeMapping = mTypeMappings.get(typeName);
            if (iType > 0) {
                builder.append(", ");
            }
            builder.append(typeName);
            builder.append("=");
            builder.append(typeMapping.getName());
            if (typeMapping.getSerialVersionUID() != null) {
                builder.append("/");
                builder.append(typeMapping.getSerialVersionUID());
            }
            builder.append("{");
            HashMap<String, FieldMapping> fieldMapping = mFieldMappings.get(typeName);
            if (fieldMapping != null) {
                String[] fieldNames = new String[fieldMapping.size()];
                fieldMapping.keySet().toArray(fieldNames);
                Arrays.sort(fieldNames);
                for (int iField = 0; iField < fieldNames.length; ++iField) {
                    final String fieldName;
                    FieldMapping mapping;

                    fieldName = fieldNames[iField];
                    mapping = fieldMapping.get(fieldName);
                    if (iField > 0) {
                        builder.append("; ");
                    }
                    builder.append(fieldName);
                    builder.append("=");
                    builder.append(mapping.toString());
                }
            }
            builder.append("}");
        }
        builder.append("]");
        return builder.toString();
    }
    

    /**
     * The package name String is shared with the original. Both maps are replaced by the results
     * of DuplicateTool.duplicateMap instead of taking over the original's map instances.
     */
    private void copyFrom(CoreTypeSchemaJavaMapping pOriginal) {
        mPackageName = pOriginal.mPackageName;
        mTypeMappings = (HashMap) DuplicateTool.duplicateMap(pOriginal.mTypeMappings);
        mFieldMappings = (HashMap) DuplicateTool.duplicateMap(pOriginal.mFieldMappings);
    }

    
    /** Holds the lazily loaded validation schema. */
    private static final class SchemaHolder {

        /**
         * The schema is loaded when SchemaHolder is first initialised, which happens on the first
         * getSchema() call. Class initialisation runs this once, even with concurrent callers. If
         * loading throws, initialisation fails and later calls to getSchema() fail as well.
         */
        public static final Schema SCHEMA = loadSchema();
    }

}
