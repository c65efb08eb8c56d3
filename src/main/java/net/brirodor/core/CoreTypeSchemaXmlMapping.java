package net.brirodor.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EmptyIterator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Version;
import net.brirodor.util.VersionImpl;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * An xml mapping for a {@link CoreTypeSchema}.
 *
 */
public final class CoreTypeSchemaXmlMapping implements Assignable<CoreTypeSchemaXmlMapping>, Duplicatable<CoreTypeSchemaXmlMapping>, Serializable
{
	/**
	 *
	 * The type of mapping for a Core Type name to an xml representation.
	 *
	 */
	public static final class Mapping implements Duplicatable<Mapping>, Serializable
	{
		/**
		 *
		 * The type of a mapping: attribute, element or content.
		 *
		 */
		public static enum Type
		{
			ATTRIBUTE, ELEMENT, CONTENT;
			
			private static final long serialVersionUID = 4879684822072518475L;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see net.brirodor.util.Duplicatable#duplicate()
		 *
		 */
		@Override
		public Mapping duplicate()
		{
			return DuplicateTool.checkDuplicated(this, new Mapping(this));
		}
		
		/**
		 *
		 * Retrieve the name of the mapped attr or element, depending on the
		 * type of the mapping.
		 *
		 * @return the name
		 */
		public String getName()
		{
			return mName;
		}

		/**
		 *
		 * Retrieve the type of the mapping
		 *
		 * @return the mapping type
		 */
		public Type getType()
		{
			return mType;
		}

		/**
		 *
		 * Retrieve the name of a data attribute for an element-map
		 *
		 *
		 * @return the attribute name
		 */
		public String getElementDataAttributeName()
		{
			return mElementDataAttributeName;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 *
		 */
		@Override
		public final boolean equals(Object pRhs)
		{
			if (pRhs == this)
			{
				return true;
			}
			if (pRhs == null ||
			    getClass() != pRhs.getClass())
			{
				return false;
			}
			return isEqual(pRhs);
		}

		/**
		 * Compares the same three fields that computeHashCode hashes, so equal mappings hash
		 * equally.
		 */
		protected boolean isEqual(Object pRhs)
		{
			Mapping lRhs = (Mapping) pRhs;
			return EqualTool.equals(mName, lRhs.mName) &&
			       EqualTool.equals(mType, lRhs.mType) &&
			       EqualTool.equals(mElementDataAttributeName, lRhs.mElementDataAttributeName);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see java.lang.Object#hashCode()
		 *
		 */
		@Override
		public final int hashCode()
		{
			// Mixing in the class hash matches equals, which rejects other classes.
			return HashTool.combine(getClass().hashCode(),
			                        computeHashCode());
		}

		protected int computeHashCode()
		{
			return HashTool.combine(new int[] { HashTool.compute(mName),
			                                    HashTool.compute(mType),
			                                    HashTool.compute(mElementDataAttributeName) });
		}

		@Override
		public String toString()
		{
			return toString("data");
		}

		/**
		 * The result renders the mapping around the given data. For name n and data d: ATTRIBUTE
		 * gives n="d"; ELEMENT gives <n>d</n>, or <n v="d"/> with data attribute v; CONTENT gives
		 * d alone.
		 */
		public String toString(String pData)
		{
			switch (mType)
			{
				case ATTRIBUTE:
				{
					return (mName + "=\"" + pData + "\"");
				}
				case ELEMENT:
				{
					if (mElementDataAttributeName == null)
					{
						return ("<" + mName + ">" + pData + "</" + mName + ">");
					}
					return ("<" + mName + " " + mElementDataAttributeName + "=\"" + pData + "\"/>");
				}
				case CONTENT:
				{
					return (pData);
				}
				default:
				{
					throw new IllegalStateException("unsupported case: " + mType);
				}
			}
		}

		private String mName;

		private Type mType;

		private String mElementDataAttributeName;

		/**
		 * Left empty for parse, which fills mName, mType and mElementDataAttributeName afterwards.
		 */
		private Mapping() {
			// do nothing
		}
		
		/**
		 * Create a mapping for the specified name
		 *
		 * @param pName
		 *            the name
		 */
		private Mapping(final String pName)
		{
			mName = pName;
		}
		
		/**
		 * copy constructor
		 *
		 * @param pMapping
		 */
		private Mapping(Mapping pMapping)
		{
			mName = pMapping.mName;
			mType = pMapping.mType;
			mElementDataAttributeName = pMapping.mElementDataAttributeName;
		}
		
		private static final long serialVersionUID = -8910462611859306854L;
	}

	/**
	 * Create an empty mapping version
	 */
	public CoreTypeSchemaXmlMapping()
	{
		// A new empty mapping carries the library's full version until setVersion or parse
		// replaces it.
		mVersion = VersionInfo.INSTANCE.getVersionFull();
		mTypeMappings = new HashMap<String, Mapping>();
		mFieldMappings = new HashMap<String, HashMap<String, Mapping>>();
	}
	
	/**
	 * Create a "default" mapping for the specified schema. Elements will be
	 * mapped to element and attributes will be mapped to attribute proxies.
	 *
	 * @param pSchema
	 *            the schema to map
	 */
	public CoreTypeSchemaXmlMapping(CoreTypeSchema pSchema)
	{
		this();

		ArgumentTool.nonNullArgument(pSchema, "pSchema");
		// The mapping takes the schema's version; setVersion rejects null and wraps it in a new
		// VersionImpl.
		setVersion(pSchema.getVersion());

		Iterator lTypeNames = pSchema.getSpecNames();
		while (lTypeNames.hasNext())
		{
			String lTypeName = (String) lTypeNames.next();

			CoreTypeSpec lSpec = pSchema.getSpec(lTypeName);

			// Every schema type maps to an element named after the type, with its data as text
			// content.
			Mapping lTypeMapping = new Mapping(lTypeName);
			lTypeMapping.mType = Mapping.Type.ELEMENT;
			mTypeMappings.put(lTypeName, lTypeMapping);

			if (lSpec.isComplex())
			{
				HashMap<String, Mapping> lFieldMappings = new HashMap<String, Mapping>();
				Iterator lConstraints = lSpec.getConstraints();
				while (lConstraints.hasNext())
				{
					Constraint lConstraint = (Constraint) lConstraints.next();
					if (lConstraint instanceof ConstraintMapItemSpec)
					{
						ConstraintMapItemSpec lMapItemSpecConstraint = (ConstraintMapItemSpec) lConstraint;
						if (lMapItemSpecConstraint.hasItemSpecs())
						{
							Iterator lItemNames = lMapItemSpecConstraint.getItemSpecNames();
							while (lItemNames.hasNext())
							{
								String lItemName = (String) lItemNames.next();
								CoreTypeSpec lItemSpec = lMapItemSpecConstraint.getItemSpec(lItemName);

								Mapping lItemTypeMapping = new Mapping(lItemName);
								// Complex item specs become elements, all others become
								// attributes, each named after the item.
								lItemTypeMapping.mType = lItemSpec.isComplex() ? Mapping.Type.ELEMENT : Mapping.Type.ATTRIBUTE;
								lFieldMappings.put(lItemName, lItemTypeMapping);
							}
						}
						// A generic ALL_FIELDS mapping is added only when the item type is a spec
						// known to the schema. Its element is named after that type.
						if (lMapItemSpecConstraint.getAllItemTypeName() != null)
						{
							if (pSchema.isSpecNameKnown(lMapItemSpecConstraint.getAllItemTypeName()))
							{
								Mapping lItemTypeMapping = new Mapping(lMapItemSpecConstraint.getAllItemTypeName());
								lItemTypeMapping.mType = Mapping.Type.ELEMENT;
								lFieldMappings.put(ALL_FIELDS, lItemTypeMapping);
							}
						}
					}
				}
				// Empty field maps are not stored. For such a type isFieldMapped returns false and
				// getFieldMappings returns an empty iterator.
				if (lFieldMappings.size() > 0)
				{
					mFieldMappings.put(lTypeName, lFieldMappings);
				}
			}
		}
	}

	/**
	 * Create an instance which is a copy of pCoreTypeSchemaXmlMapping
	 *
	 * @param pCoreTypeSchemaXmlMapping
	 *            the mapping to duplicate
	 */
	public CoreTypeSchemaXmlMapping(CoreTypeSchemaXmlMapping pCoreTypeSchemaXmlMapping)
	{
		// The copy constructor does not call this(). copyFrom must therefore assign every field.
		copyFrom(pCoreTypeSchemaXmlMapping);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see net.brirodor.util.Duplicatable#duplicate()
	 *
	 */
	@Override
	public CoreTypeSchemaXmlMapping duplicate()
	{
		return DuplicateTool.checkDuplicated(this, new CoreTypeSchemaXmlMapping(this));
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see net.brirodor.util.Assignable#assign(java.lang.Object)
	 *
	 */
	@Override
	public final void assign(CoreTypeSchemaXmlMapping pRhs)
	{
		// Assignment requires the exact same class. Self-assignment is skipped, and a null
		// argument throws NullPointerException.
		if (getClass() != pRhs.getClass())
		{
			throw new ClassCastException("cannot assign " + pRhs.getClass() + " to " + getClass());
		}
		if (pRhs != this)
		{
			doAssign(pRhs);
		}
	}

	/**
	 * @param pObject
	 *            the source object
	 */
	protected void doAssign(Object pObject)
	{
		final CoreTypeSchemaXmlMapping lRhs = (CoreTypeSchemaXmlMapping) pObject;
		copyFrom(lRhs);
	}

	/**
	 * Get the version of the instance
	 *
	 * @return the version
	 */
	public Version getVersion()
	{
		return mVersion;
	}

	/**
	 * Set the version of this core type schema xml mapping
	 *
	 * @param pVersion
	 *            the new version for the xml mapping
	 */
	public void setVersion(Version pVersion)
	{
		mVersion = new VersionImpl(ArgumentTool.nonNullArgument(pVersion, "pVersion"));
	}

	/**
	 * Test if this xml mapping is compatible with the specified schema
	 *
	 * @param pCoreTypeSchema
	 *            the schema to test for compatibility
	 * @return true if compatible false otherwise
	 */
	public boolean isCompatibleWith(CoreTypeSchema pCoreTypeSchema)
	{
		// Any incompatibility, including a null schema, is reported as false rather than thrown.
		try
		{
			checkCompatibleWith(pCoreTypeSchema);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Check if this xml mapping is compatible with the specified schema
	 *
	 * @param pCoreTypeSchema
	 *            th schema to test for compatibility
	 * @throws IllegalArgumentException
	 *             if not compatible
	 */
	public void checkCompatibleWith(CoreTypeSchema pCoreTypeSchema)
		throws IllegalArgumentException
	{
		if (pCoreTypeSchema == null)
		{
			throw new IllegalArgumentException("null schema");
		}

		// for each mapped type ...
		Iterator lTypeNames = mTypeMappings.keySet().iterator();
		while (lTypeNames.hasNext())
		{
			String lTypeName = (String) lTypeNames.next();

			// ... check if there is a spec for such a type ...
			if (!pCoreTypeSchema.isSpecNameKnown(lTypeName))
			{
				// ... there is no such type, since it is mapped we must
				// not assert
				continue;
			}
			// ... an spec exists!
			CoreTypeSpec lSpec = pCoreTypeSchema.getSpec(lTypeName);
			// ... no further tests possible if it is not a complex spec
			if (!lSpec.isComplex())
			{
				continue;
			}

			// ... check that no type is mapped as an element which is
			// rooted in a complex type
			Mapping lMapping = mTypeMappings.get(lTypeName);
			// A complex type must map to an element holding child content, not to one with a data
			// attribute.
			if (lMapping.mElementDataAttributeName != null)
			{
				// ... should be mapped as an attribute and not an element
				throw new IllegalArgumentException("type " + lTypeName + " is mapped as an element with a data attribute but the schema defines it as a complex type");
			}

			// ... check that no attr(type) is mapped as a complexType
			HashMap lMappings = mFieldMappings.get(lTypeName);
			if (lMappings == null)
			{
				// ... there are no sub-field mappings
				continue;
			}
			// ... extract the item type mappings of the spec
			Iterator lConstraints = lSpec.getConstraints();
			while (lConstraints.hasNext())
			{
				Constraint lConstraint = (Constraint) lConstraints.next();
				if (!(lConstraint instanceof ConstraintMapItemSpec))
				{
					continue;
				}
				ConstraintMapItemSpec lMapItemSpecConstraint = (ConstraintMapItemSpec) lConstraint;
				// ... ok we have found a Map/Item spec, check each
				// own field mapping
				Iterator lEntries = lMappings.entrySet().iterator();
				while (lEntries.hasNext())
				{
					Map.Entry lEntry = (Map.Entry) lEntries.next();
					String lAttrName = (String) lEntry.getKey();

					// ... only check those fields which are actually
					// in the spec
					CoreTypeSpec lItemSpec = lMapItemSpecConstraint.getItemSpec(lAttrName);
					// Mapped fields that the constraint does not declare are skipped.
					if (lItemSpec == null)
					{
						continue;
					}
					Mapping lItemMapping = (Mapping) lEntry.getValue();
					if (lItemSpec.isComplex())
					{
						// A complex item must be an ELEMENT mapping without a data attribute.
						if (lItemMapping.mType != Mapping.Type.ELEMENT)
						{
							throw new IllegalArgumentException(lTypeName + "/" + lAttrName + " is mapped as an attribute or as content but the schema defines it as a complex type (" + lMapItemSpecConstraint.getItemType(lAttrName) + ")");
						}
						if (lItemMapping.mElementDataAttributeName != null)
						{
							// ... should be mapped as an attribute and not an element
							throw new IllegalArgumentException(lTypeName + "/" + lAttrName + " is mapped as an element with a data attribute but the schema defines it as a complex type (" + lMapItemSpecConstraint.getItemType(lAttrName) + ")");
						}
					}
				} // end for all field mappings
				// NOTE: do not quit after first map/item spec since there
				// might be more than one
			} // end for all map/item specs
		} // end-while for all type mappings
	}

	/**
	 * Check if this xml mapping is compatible with the specified schema and if
	 * all types and fields are mapped
	 *
	 * @param pCoreTypeSchema
	 *            the schema to test for compatibility
	 * @return true if compatible and all types are mapped
	 */
	public boolean canHandle(CoreTypeSchema pCoreTypeSchema)
	{
		try
		{
			checkCanHandle(pCoreTypeSchema);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Check if this xml mapping is compatible with the specified schema and if
	 * all types and fields are mapped
	 *
	 * @param pCoreTypeSchema
	 *            the schema to test for compatibility
	 * @throws IllegalArgumentException
	 *             if not compatible or not all types mapped
	 */
	public void checkCanHandle(CoreTypeSchema pCoreTypeSchema)
		throws IllegalArgumentException
	{
		// Compatibility is checked first, so a null schema throws IllegalArgumentException before
		// getSpecNames is reached. Beyond that, every schema type must be mapped.
		checkCompatibleWith(pCoreTypeSchema);

		// ... we are compatible, nw check the each type mapped ...
		Iterator lTypeNames = pCoreTypeSchema.getSpecNames();
		while (lTypeNames.hasNext())
		{
			String lTypeName = (String) lTypeNames.next();
			CoreTypeSpec lSpec = pCoreTypeSchema.getSpec(lTypeName);

			Mapping lMapping = mTypeMappings.get(lTypeName);
			if (lMapping == null)
			{
				throw new IllegalArgumentException("the schema type " + lTypeName + " is not mapped");
			}

			// ... can only map complex types to element, everyone else
			// must be an attribute
			if (lMapping.mElementDataAttributeName != null &&
			    lSpec.isComplex())
			{
				throw new IllegalArgumentException("the schema type " + lTypeName + " is complex but the mapping defines it as an attribute");
			}
		}

		return;
	}

	/**
	 * Check if the specified type is mapped
	 *
	 * @param pTypeName
	 *            the type to check
	 * @return true if the type is mapped false otherwise
	 */
	public boolean isTypeMapped(String pTypeName)
	{
		return (mTypeMappings.containsKey(pTypeName));
	}

	/**
	 * Retrieve the mapping for the type name
	 *
	 * @param pTypeName
	 *            the core type name
	 * @return the associated mapping or null if the type is not mapped
	 */
	public Mapping getTypeMapping(String pTypeName)
	{
		return mTypeMappings.get(pTypeName);
	}

	/**
	 * Add a type mapping rooted in an XML element. All types which are to be
	 * persisted using the xml mapping must be mapped.
	 *
	 * @param pTypeName
	 *            the type to map
	 * @throws IllegalArgumentException
	 *             if the type name is invalid
	 * @throws IllegalArgumentException
	 *             if an element by the same name is already mapped
	 * @throws IllegalArgumentException
	 *             if the type is already mapped
	 */
	public void mapType(String pTypeName)
		throws IllegalArgumentException
	{
		mapType(pTypeName, pTypeName, null);
	}

	/**
	 * Add a type mapping rooted in an XML element. All types which are to be
	 * persisted using the xml mapping must be mapped. The mapping defines the
	 * name of the xml element which will contain the type and optionally, the
	 * name of an attribute of the root element which will contain the data.
	 *
	 * @param pTypeName
	 *            the type to map
	 * @param pElementName
	 *            the name of the mapped xml element
	 * @param pElementDataAttributeName
	 *            the name of an attribute of the root element which will contain
	 *            the data or null if the data is to be contained in the text
	 *            content of the root element
	 *            <p />
	 *            <code>
	 *            &lt;pElementName pElementDataAttributeName="data"/&gt;
	 *            </code>
	 *
	 * @throws IllegalArgumentException
	 *             if the type name is invalid
	 * @throws IllegalArgumentException
	 *             if an element by the same name is already mapped
	 * @throws IllegalArgumentException
	 *             if the type is already mapped
	 */
	public void mapType(String pTypeName, String pElementName, String pElementDataAttributeName)
		throws IllegalArgumentException
	{
		// ... type name must be valid
		if (!CoreTypes.isValidCoreTypeName(pTypeName))
		{
			throw new IllegalArgumentException("invalid type name: " + pTypeName);
		}
		// ... type may not already be mapped
		if (mTypeMappings.containsKey(pTypeName))
		{
			throw new IllegalArgumentException("type already mapped: " + pTypeName);
		}
		// ... element name must be valid
		if (!XmlTool.isValidName(pElementName))
		{
			throw new IllegalArgumentException("invalid element name: " + pElementName);
		}
		// ... attribute name must be null or valid
		if (pElementDataAttributeName != null &&
		    !XmlTool.isValidName(pElementDataAttributeName))
		{
			throw new IllegalArgumentException("invalid attribute name: " + pElementDataAttributeName);
		}
		// xsi:nil is reserved for marking null data.
		if (pElementDataAttributeName != null && NULL_DATA_ATTR.equals(pElementDataAttributeName))
		{
			throw new IllegalArgumentException("attribute name: xsi:nil is reserved");
		}
		// Element names must be unique across all type mappings, not only type names.
		Iterator lMappings = mTypeMappings.values().iterator();
		while (lMappings.hasNext())
		{
			Mapping lMapping = (Mapping) lMappings.next();
			if (lMapping.mName.equals(pElementName))
			{
				throw new IllegalArgumentException("type " + pTypeName + " may not map to element " + pElementName + " as that collides with an existing mapping");
			}
		}

		Mapping lTypeMapping = new Mapping(pElementName);
		lTypeMapping.mType = Mapping.Type.ELEMENT;
		lTypeMapping.mElementDataAttributeName = pElementDataAttributeName;
		mTypeMappings.put(pTypeName, lTypeMapping);

		return;
	}

	/**
	 * Check if the field (attr/element) of the specified type is mapped
	 *
	 * @param pTypeName
	 *            the name of the type
	 * @param pFieldName
	 *            the field to check
	 * @return true if the field is mapped
	 */
	public boolean isFieldMapped(String pTypeName, String pFieldName)
	{
		HashMap lFieldMappings = mFieldMappings.get(pTypeName);
		if (lFieldMappings != null)
		{
			// Any field counts as mapped when the type has an ALL_FIELDS mapping.
			return (lFieldMappings.containsKey(pFieldName) || lFieldMappings.containsKey(ALL_FIELDS));
		}
		return false;
	}

	/**
	 * Retrieve the mapping for the field of the specified type
	 *
	 * @param pTypeName
	 *            the name of the core type which has the field
	 * @param pFieldName
	 *            the field name
	 * @return the mapping or null if the field is not mapped. if there is a
	 *         mapping for all fields, which is returned if set and no specific
	 *         field mapping exists
	 */
	public Mapping getFieldMapping(String pTypeName, String pFieldName)
	{
		Mapping lMapping = null;

		HashMap lFieldMappings = mFieldMappings.get(pTypeName);
		if (lFieldMappings != null)
		{
			lMapping = (Mapping) lFieldMappings.get(pFieldName);
			// A specific field mapping takes precedence over the ALL_FIELDS fallback.
			if (lMapping == null)
			{
				// ... there is no specific field mapping, use general ...
				lMapping = (Mapping) lFieldMappings.get(ALL_FIELDS);
			}
		}

		return lMapping;
	}

	/**
	 * Retrieve an iterator over field mappings for the specified type or an
	 * empty iterator if the type does not have any mapped fields
	 *
	 * @param pTypeName
	 *            the core type name
	 * @return the iterator of Mappings
	 */
	public Iterator getFieldMappings(String pTypeName)
	{
		HashMap lFieldMappings = mFieldMappings.get(pTypeName);
		if (lFieldMappings != null)
		{
			// The iterator includes the ALL_FIELDS mapping, if present, along with the named ones.
			return lFieldMappings.values().iterator();
		}
		return new EmptyIterator();
	}

	/**
	 * Add a field mapping of an attribute for the specified type. Mapping
	 * fields of a type requires that the type is already mapped.
	 *
	 * @param pTypeName
	 *            name of the spec
	 * @param pFieldName
	 *            name of the attribute
	 * @param pDeclarationName
	 *            the mapped xml attribute name
	 * @throws IllegalArgumentException
	 *             if the type is not yet mapped
	 * @throws IllegalArgumentException
	 *             if the field is already mapped
	 * @throws IllegalArgumentException
	 *             if an attribute by the same name is already mapped for this
	 *             type
	 */
	public void mapFieldAsAttribute(String pTypeName, String pFieldName, String pDeclarationName)
		throws IllegalArgumentException
	{
		// ... type must be mapped ...
		if (!mTypeMappings.containsKey(pTypeName))
		{
			throw new IllegalArgumentException("type not yet mapped: " + pTypeName);
		}
		// ... attribute must have a valid non-null name ...
		if (pFieldName == null || pFieldName.length() == 0)
		{
			throw new IllegalArgumentException("invalid field name: " + pFieldName);
		}
		// ... attribute name must be valid ...
		if (!XmlTool.isValidName(pDeclarationName))
		{
			throw new IllegalArgumentException("invalid attribute name: " + pDeclarationName);
		}
		if (pDeclarationName != null && NULL_DATA_ATTR.equals(pDeclarationName))
		{
			throw new IllegalArgumentException("attribute name: xsi:nil is reserved");
		}
		// The per-type field map is created on first use and stays in place even if a later check
		// below throws.
		HashMap lFieldMappings = mFieldMappings.get(pTypeName);
		if (lFieldMappings == null)
		{
			lFieldMappings = new HashMap();
			mFieldMappings.put(pTypeName, lFieldMappings);
		}
		// ... field may not already be mapped ...
		if (lFieldMappings.containsKey(pFieldName))
		{
			throw new IllegalArgumentException("field already mapped: " + pFieldName);
		}
		// ... attribute name must not be used by another attribute for this
		// type ...
		Iterator lMappings = lFieldMappings.values().iterator();
		while (lMappings.hasNext())
		{
			Mapping lMapping = (Mapping) lMappings.next();
			// Only attribute mappings are compared, so a field attribute may share its name with a
			// field element.
			if (lMapping.mType == Mapping.Type.ATTRIBUTE &&
			    lMapping.mName.equals(pDeclarationName))
			{
				throw new IllegalArgumentException("type " + pTypeName + " already contains a field mapping which defines an attribute " + pDeclarationName + " -> collides with mapping for field " + pFieldName);
			}
		}

		Mapping lProxyMapping = new Mapping(pDeclarationName);
		lProxyMapping.mType = Mapping.Type.ATTRIBUTE;
		lFieldMappings.put(pFieldName, lProxyMapping);

		return;
	}

	/**
	 * Add a field mapping for the specified type. Mapping fields of a type
	 * requires that the type is already mapped.
	 *
	 * @param pTypeName
	 *            name of the spec
	 * @param pFieldName
	 *            name of the field in the spec
	 * @param pElementName
	 *            the mapped xml element name
	 * @throws IllegalArgumentException
	 *             if the type is not yet mapped
	 * @throws IllegalArgumentException
	 *             if the field is already mapped
	 * @throws IllegalArgumentException
	 *             if an element by the same name is already mapped for this type
	 */
	public void mapFieldAsElement(String pTypeName, String pFieldName, String pElementName)
		throws IllegalArgumentException
	{
		mapFieldAsElement(pTypeName, pFieldName, pElementName, null);
	}

	/**
	 * Add a field mapping for the specified type. Mapping fields of a type
	 * requires that the type is already mapped.
	 *
	 * @param pTypeName
	 *            name of the spec
	 * @param pFieldName
	 *            name of the field in the spec
	 * @param pElementName
	 *            the mapped xml element name
	 * @param pElementDataAttributeName
	 *            an optional name of the data attribute or null if the element
	 *            should map to text content
	 *            <p />
	 *            <code>
	 *            &lt;pElementName pElementDataAttributeName="data"/&gt;
	 *            </code>
	 * @throws IllegalArgumentException
	 *             if the type is not yet mapped
	 * @throws IllegalArgumentException
	 *             if the field is already mapped
	 * @throws IllegalArgumentException
	 *             if an element by the same name is already mapped for this type
	 */
	public void mapFieldAsElement(String pTypeName, String pFieldName, String pElementName, String pElementDataAttributeName)
		throws IllegalArgumentException
	{
		// ... type must be mapped ...
		if (!mTypeMappings.containsKey(pTypeName))
		{
			throw new IllegalArgumentException("type not yet mapped: " + pTypeName);
		}
		// ... field name must be valid
		if (pFieldName == null || pFieldName.length() == 0)
		{
			throw new IllegalArgumentException("invalid field name: " + pFieldName);
		}
		// ... element name must be valid
		if (!XmlTool.isValidName(pElementName))
		{
			throw new IllegalArgumentException("invalid element name: " + pElementName);
		}
		// ... attribute name must be null or valid
		if (pElementDataAttributeName != null &&
		    !XmlTool.isValidName(pElementDataAttributeName))
		{
			throw new IllegalArgumentException("invalid attribute name: " + pElementDataAttributeName);
		}
		if (pElementDataAttributeName != null && NULL_DATA_ATTR.equals(pElementDataAttributeName))
		{
			throw new IllegalArgumentException("attribute name: xsi:nil is reserved");
		}
		HashMap lFieldMappings = mFieldMappings.get(pTypeName);
		if (lFieldMappings == null)
		{
			lFieldMappings = new HashMap();
			mFieldMappings.put(pTypeName, lFieldMappings);
		}
		// ... field may not already be mapped ...
		if (lFieldMappings.containsKey(pFieldName))
		{
			throw new IllegalArgumentException("field already mapped: " + pFieldName);
		}
		// ... element name must not be used by another element for this
		// type ...
		Iterator lMappings = lFieldMappings.values().iterator();
		while (lMappings.hasNext())
		{
			Mapping lMapping = (Mapping) lMappings.next();
			// Only element mappings are compared, so a field element may share its name with a
			// field attribute.
			if (lMapping.mType == Mapping.Type.ELEMENT &&
			    lMapping.mName.equals(pElementName))
			{
				throw new IllegalArgumentException("type " + pTypeName + " already contains a field mapping which defines an element " + pElementName + " -> collides with mapping for field " + pFieldName);
			}
		}

		Mapping lProxyMapping = new Mapping(pElementName);
		lProxyMapping.mType = Mapping.Type.ELEMENT;
		lProxyMapping.mElementDataAttributeName = pElementDataAttributeName;
		lFieldMappings.put(pFieldName, lProxyMapping);

		return;
	}

	/**
	 * Get the schema for xml mapping instances
	 *
	 * @return the schema
	 */
	public static Schema getSchema()
	{
		return SchemaHolder.SCHEMA;
	}

	private static Schema loadSchema()
	{
		return XmlSchemaTool.loadValidClassSchema(CoreTypeSchemaXmlMapping.class);
	}

	/**
	 * Fill the member data from the specified inputstream
	 *
	 * @param pStream
	 *            the stream to read and parse
	 *
	 * @throws IOException
	 *             if the stream cannot be read
	 * @throws SAXException
	 *             if the xml stream cannot be parsed and validated
	 */
	public void parse(InputStream pStream)
		throws IOException, SAXException
	{
		LOGGER.debug("parsing xml document");
		// Parsing merges into the current content rather than clearing it first. A type mapping
		// with the same type name is replaced. Field mappings already stored for that type are
		// kept and updated in place by field name.
		Document lXmlDocument = XmlSchemaTool.parseValidated(getSchema(), pStream);

		LOGGER.debug("interpreting xml document");
		Element lMapElement = lXmlDocument.getDocumentElement();

		{
			NodeList lVersionElements = lMapElement.getElementsByTagName(VERSION_ELEMENT_NAME);
			// This relies on the schema-validated document holding a version element with a text
			// child. If it does not, item(0) or getFirstChild returns null and a
			// NullPointerException follows.
			Element lVersionElement = (Element) lVersionElements.item(0);
			Node lVersion = lVersionElement.getFirstChild();
			String lVersionText = lVersion.getNodeValue();
			setVersion(new VersionImpl(lVersionText));
		}

		// ... all map elements
		{
			NodeList lMapNodes = lMapElement.getChildNodes();
			int lMapNodeCount = lMapNodes.getLength();
			for (int i = 0; i < lMapNodeCount; i++)
			{
				Node lMapNode = lMapNodes.item(i);
				if (lMapNode.getNodeType() != Node.ELEMENT_NODE ||
				    !MAP_ELEMENT_NAME.equals(lMapNode.getNodeName()))
				{
					continue;
				}
				Element lMapping = (Element) lMapNode;
				// ... extract the parts of the mapping ...
				String lType = lMapping.getAttribute(TYPE_ATTRIBUTE_NAME);
				String lTypeAsElement = lMapping.getAttribute(AS_ELEMENT_ATTRIBUTE_NAME);
				String lTypeWithDataAttribute = lMapping.getAttribute(WITH_DATA_ATTRIBUTE_NAME);

				Mapping lTypeMapping = new Mapping(lTypeAsElement);
				lTypeMapping.mType = Mapping.Type.ELEMENT;
				// DOM getAttribute returns an empty string for an absent attribute. An empty
				// withDataAttribute is therefore stored as null, meaning the data is text content.
				lTypeMapping.mElementDataAttributeName = lTypeWithDataAttribute.length() > 0 ? lTypeWithDataAttribute : null;
				mTypeMappings.put(lType, lTypeMapping);

				// getElementsByTagName searches all descendants, not only children. Field maps use
				// the same element name "map" as type maps. The outer loop tells them apart by
				// looking only at direct children of the root, so every "map" found here belongs
				// to this type.
				NodeList lFieldMappings = lMapping.getElementsByTagName(FIELD_MAP_ELEMENT_NAME);
				int lFieldCount = lFieldMappings.getLength();
				NodeList lAllFieldMappings = lMapping.getElementsByTagName(MAP_ALL_FIELDS_ELEMENT_NAME);
				int lAllFieldCount = lAllFieldMappings.getLength();

				// A type whose data sits in an attribute of its element cannot also carry field
				// mappings. The check covers both named field maps and mapAllFields.
				if (lTypeMapping.mElementDataAttributeName != null && (lFieldCount > 0 || lAllFieldCount > 0))
				{
					throw new SAXException(lType + " defines the " + WITH_DATA_ATTRIBUTE_NAME + " and thus may not have field mappings");
				}
				if (NULL_DATA_ATTR.equals(lTypeMapping.mElementDataAttributeName))
				{
					throw new SAXException("attribute name: xsi:nil is reserved");
				}

				HashMap lFieldDeclarations = mFieldMappings.get(lType);
				if (lFieldDeclarations == null)
				{
					if (lFieldCount > 0 || lAllFieldCount > 0)
					{
						// ... we have element mappings, create the backing storage
						lFieldDeclarations = new HashMap();
						mFieldMappings.put(lType, lFieldDeclarations);
					}
				}

				if (lAllFieldCount > 0)
				{
					// ... we have a generic field mapping
					Element lAllField = (Element) lAllFieldMappings.item(0);
					String lAllFieldAsElement = lAllField.getAttribute(AS_ELEMENT_ATTRIBUTE_NAME);
					String lAllFieldWithDataAttribute = lAllField.getAttribute(WITH_DATA_ATTRIBUTE_NAME);
					if (NULL_DATA_ATTR.equals(lAllFieldWithDataAttribute))
					{
						throw new SAXException("attribute name: xsi:nil is reserved");
					}
					// lFieldDeclarations is non-null here: when lAllFieldCount is above zero it
					// either existed already or was created just above.
					Mapping lAllMapping = (Mapping) lFieldDeclarations.get(ALL_FIELDS);
					if (lAllMapping == null)
					{
						lAllMapping = new Mapping();
						lFieldDeclarations.put(ALL_FIELDS, lAllMapping);
					}
					lAllMapping.mName = lAllFieldAsElement;
					lAllMapping.mType = Mapping.Type.ELEMENT;
					lAllMapping.mElementDataAttributeName = (lAllFieldWithDataAttribute.length() > 0 ? lAllFieldWithDataAttribute : null);
				}

				String lContentFieldName = null;
				// ... all field mappings for the core type
				for (int j = 0; j < lFieldCount; j++)
				{
					// ... extract the parts of the field mapping ...
					Element lField = (Element) lFieldMappings.item(j);
					String lName = lField.getAttribute(FIELD_ATTRIBUTE_NAME);

					Attr lAsAttributeNode = lField.getAttributeNode(AS_ATTRIBUTE_ATTRIBUTE_NAME);
					Attr lAsElementNode = lField.getAttributeNode(AS_ELEMENT_FIELD_ATTRIBUTE_NAME);
					Attr lAsContentNode = lField.getAttributeNode(AS_CONTENT_ATTRIBUTE_NAME);
					boolean lAsAttribute = lAsAttributeNode != null;
					boolean lAsElement = lAsElementNode != null;
					// asContent counts only when its value is exactly "true". asContent="false" is
					// treated as if the attribute were absent, so lAsContentValue is either "true"
					// or empty.
					boolean lAsContent = (lAsContentNode != null && "true".equals(lAsContentNode.getValue()));
					String lAsAttributeValue = lAsAttribute ? lAsAttributeNode.getValue() : "";
					String lAsElementValue = lAsElement ? lAsElementNode.getValue() : "";
					String lAsContentValue = lAsContent ? lAsContentNode.getValue() : "";
					String lWithDataAttribute = lField.getAttribute(WITH_DATA_ATTRIBUTE_FIELD_NAME);

					// Exactly one of asAttribute, asElement and asContent must be set. The two
					// checks below reject more than one and none.
					int lUsed = 0;
					if (lAsAttribute)
					{
						lUsed++;
					}
					if (lAsElement)
					{
						lUsed++;
					}
					if (lAsContent)
					{
						lUsed++;
					}
					// ... only one mapping property may be set ...
					if (lUsed > 1)
					{
						// Lists the conflicting properties with their values for the error
						// message.
						StringBuilder lProperties = new StringBuilder();
						if (lAsAttribute)
						{
							lProperties.append(AS_ATTRIBUTE_ATTRIBUTE_NAME).append("=").append(lAsAttributeValue);
						}
						if (lAsElement)
						{
							if (lProperties.length() > 0)
							{
								lProperties.append(", ");
							}
							lProperties.append(AS_ELEMENT_FIELD_ATTRIBUTE_NAME).append("=").append(lAsElementValue);
						}
						if (lAsContent)
						{
							if (lProperties.length() > 0)
							{
								lProperties.append(", ");
							}
							lProperties.append(AS_CONTENT_ATTRIBUTE_NAME).append("=").append(lAsContentValue);
						}
						throw new SAXException(lType + "/" + lName + ": only one of [" + AS_ATTRIBUTE_ATTRIBUTE_NAME + "," + AS_ELEMENT_FIELD_ATTRIBUTE_NAME + "," + AS_CONTENT_ATTRIBUTE_NAME + "] may be specified, but " + lProperties + " were given");
					}
					if (lUsed == 0)
					{
						// ... no mapping property was set ...
						throw new SAXException(lType + "/" + lName + ": one of [" + AS_ATTRIBUTE_ATTRIBUTE_NAME + "," + AS_ELEMENT_FIELD_ATTRIBUTE_NAME + "," + AS_CONTENT_ATTRIBUTE_NAME + "] must be specified");
					}
					// withDataAttribute is meaningful only for a field mapped as an element.
					if (lWithDataAttribute.length() > 0 && !lAsElement)
					{
						throw new SAXException(lType + "/" + lName + ": " + WITH_DATA_ATTRIBUTE_NAME + " may only be specified for a " + AS_ELEMENT_FIELD_ATTRIBUTE_NAME + " mapping");
					}
					if (lAsContent)
					{
						// At most one field per type may be mapped as content. lContentFieldName
						// remembers the first one so the error can name it.
						if (lContentFieldName != null)
						{
							throw new SAXException(lType + "/" + lName + ": " + AS_CONTENT_ATTRIBUTE_NAME + " may only be specified for one field, but the field '" + lContentFieldName + "' has already been mapped as such");
						}
						lContentFieldName = lName;
					}
					// The attribute values are empty strings when not set, so only a name actually
					// given can match the reserved xsi:nil.
					if (NULL_DATA_ATTR.equals(lAsAttributeValue) || NULL_DATA_ATTR.equals(lWithDataAttribute))
					{
						throw new SAXException("attribute name: xsi:nil is reserved");
					}

					// A content mapping keeps the field name as its declaration. The other two
					// take the name given in asAttribute or asElement.
					String lDeclaration = lName;
					if (lAsAttribute)
					{
						// ... mapped as an attribute ...
						lDeclaration = lAsAttributeValue;
					}
					else if (lAsElement)
					{
						// ... mapped as an element
						lDeclaration = lAsElementValue;
					}

					// lFieldDeclarations is non-null inside this loop, because the loop only runs
					// when lFieldCount is above zero.
					Mapping lFieldMapping = (Mapping) lFieldDeclarations.get(lName);
					if (lFieldMapping == null)
					{
						lFieldMapping = new Mapping();
						lFieldDeclarations.put(lName, lFieldMapping);
					}
					lFieldMapping.mName = lDeclaration;
					// element and content mappings are explicit, otherwise the
					// field is mapped as an attribute
					lFieldMapping.mType = lAsElement ? Mapping.Type.ELEMENT : (lAsContent ? Mapping.Type.CONTENT : Mapping.Type.ATTRIBUTE);
					lFieldMapping.mElementDataAttributeName = lWithDataAttribute.length() > 0 ? lWithDataAttribute : null;
				}

				// ... post process the field declarations for duplicates
				if (lFieldDeclarations != null)
				{
					// The duplicate check runs over the whole accumulated field map for the type,
					// including entries kept from earlier parse or mapField calls. CONTENT
					// mappings take part in neither check. The ALL_FIELDS mapping takes part in
					// the element check like any named field.
					HashMap lAttributeDeclarations = new HashMap();
					HashMap lElementDeclarations = new HashMap();
					Iterator lDeclarations = lFieldDeclarations.values().iterator();
					while (lDeclarations.hasNext())
					{
						Mapping lDeclaration = (Mapping) lDeclarations.next();
						if (lDeclaration.mType == Mapping.Type.ELEMENT)
						{
							if (lElementDeclarations.containsKey(lDeclaration.mName))
							{
								throw new SAXException(lType + " contains two fields which map to element " + lDeclaration.mName);
							}
							lElementDeclarations.put(lDeclaration.mName, lDeclaration);
						}
						else if (lDeclaration.mType == Mapping.Type.ATTRIBUTE)
						{
							if (lAttributeDeclarations.containsKey(lDeclaration.mName))
							{
								throw new SAXException(lType + " contains two fields which map to attribute " + lDeclaration.mName);
							}
							lAttributeDeclarations.put(lDeclaration.mName, lDeclaration);
						}
					}
				}
			}
		}

		return;
	}

	/**
	 * Format the xml mapping to the specified stream
	 *
	 * @param pStream
	 *            the stream to write to
	 *
	 * @throws IOException
	 *             if writing failed
	 * @throws SAXException
	 *             if writing failed
	 */
	public void format(OutputStream pStream)
		throws IOException, SAXException
	{
		LOGGER.debug("creating xml document");
		Document lDocument = XmlInstanceTool.newDocument();

		LOGGER.debug("formatting xml document");
		Element lMap = lDocument.createElement(ROOT_ELEMENT_NAME);
		// The default namespace declaration is written as a plain attribute on the root element.
		lMap.setAttribute(XMLNS_ATTRIBUTE_NAME, CoreTypes.NAMESPACE);
		lDocument.appendChild(lMap);

		Element lVersion = lDocument.createElement(VERSION_ELEMENT_NAME);
		Node lVersionText = lDocument.createTextNode(getVersion().toString());
		lVersion.appendChild(lVersionText);
		lMap.appendChild(lVersion);

		// Type and field names are sorted so that the output does not depend on HashMap iteration
		// order. Repeated formatting of an equal mapping then yields the same document.
		String[] lTypeNames = new String[mTypeMappings.size()];
		mTypeMappings.keySet().toArray(lTypeNames);
		Arrays.sort(lTypeNames);
		for (int i = 0; i < lTypeNames.length; i++)
		{
			String lTypeName = lTypeNames[i];
			Mapping lMapping = mTypeMappings.get(lTypeName);

			Element lMapElement = lDocument.createElement(MAP_ELEMENT_NAME);
			lMapElement.setAttribute(TYPE_ATTRIBUTE_NAME, lTypeName);
			lMapElement.setAttribute(AS_ELEMENT_ATTRIBUTE_NAME, lMapping.mName);
			if (lMapping.mElementDataAttributeName != null)
			{
				lMapElement.setAttribute(WITH_DATA_ATTRIBUTE_NAME, lMapping.mElementDataAttributeName);
			}
			lMap.appendChild(lMapElement);

			HashMap lFieldDeclarations = mFieldMappings.get(lTypeName);
			if (lFieldDeclarations != null)
			{
				String lFieldNames[] = new String[lFieldDeclarations.size()];
				lFieldDeclarations.keySet().toArray(lFieldNames);
				Arrays.sort(lFieldNames);
				for (int j = 0; j < lFieldNames.length; j++)
				{
					String lFieldName = lFieldNames[j];
					Element lFieldMapping = null;
					// The ALL_FIELDS key is written as a mapAllFields element without a _field
					// attribute. Since '*' sorts before digits and letters, it comes before field
					// keys that start with one.
					if (ALL_FIELDS.equals(lFieldName))
					{
						lFieldMapping = lDocument.createElement(MAP_ALL_FIELDS_ELEMENT_NAME);
					}
					else
					{
						lFieldMapping = lDocument.createElement(FIELD_MAP_ELEMENT_NAME);
						lFieldMapping.setAttribute(FIELD_ATTRIBUTE_NAME, lFieldName);
					}
					lMapElement.appendChild(lFieldMapping);

					Mapping lFieldDeclaration = (Mapping) lFieldDeclarations.get(lFieldName);
					switch (lFieldDeclaration.mType)
					{

						case ELEMENT:
						{
							lFieldMapping.setAttribute(AS_ELEMENT_FIELD_ATTRIBUTE_NAME, lFieldDeclaration.mName);
							if (lFieldDeclaration.mElementDataAttributeName != null)
							{
								// ... the element should contain its data in an attribute
								lFieldMapping.setAttribute(WITH_DATA_ATTRIBUTE_FIELD_NAME, lFieldDeclaration.mElementDataAttributeName);
							}
							break;
						}
						case ATTRIBUTE:
						{
							lFieldMapping.setAttribute(AS_ATTRIBUTE_ATTRIBUTE_NAME, lFieldDeclaration.mName);
							break;
						}
						case CONTENT:
						{
							// A content mapping writes only asContent="true" and not its name.
							// Parsing restores the name from the _field attribute, which equals
							// the map key.
							lFieldMapping.setAttribute(AS_CONTENT_ATTRIBUTE_NAME, "true");
							break;
						}
						default:
						{
							throw new IllegalStateException("unsupported case: " + lFieldDeclaration.mType);
						}
					}
				}
			}
		}

		LOGGER.debug("serializing xml document");
		new XmlSerializer().serialize(lDocument, pStream);

		return;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 *
	 */
	@Override
	public final boolean equals(Object pRhs)
	{
		if (pRhs == this)
		{
			return true;
		}
		if (pRhs == null ||
		    getClass() != pRhs.getClass())
		{
			return false;
		}
		return isEqual(pRhs);
	}

	/**
	 * @param pRhs
	 *            the object to compare to
	 * @return true when equal
	 */
	protected boolean isEqual(Object pRhs)
	{
		CoreTypeSchemaXmlMapping lRhs = (CoreTypeSchemaXmlMapping) pRhs;
		return EqualTool.equals(mVersion, lRhs.mVersion) && EqualTool.equals(mTypeMappings, lRhs.mTypeMappings) && EqualTool.equals(mFieldMappings, lRhs.mFieldMappings);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#hashCode()
	 *
	 */
	@Override
	public final int hashCode()
	{
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/**
	 * @return the hash code of the instance
	 */
	protected int computeHashCode()
	{
		return HashTool.combine(new int[]{HashTool.compute(mVersion), HashTool.compute(mTypeMappings), HashTool.compute(mFieldMappings)});
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder lBuffer = new StringBuilder();
		lBuffer.append("mapping-").append(mVersion.toString()).append("={");

		String[] lTypeNames = new String[mTypeMappings.size()];
		int i = 0;
		Iterator lNameIterator = mTypeMappings.keySet().iterator();
		while (lNameIterator.hasNext())
		{
			String lTypeName = (String) lNameIterator.next();
			lTypeNames[i] = lTypeName;
			i++;
		}
		Arrays.sort(lTypeNames);
		for (i = 0; i < lTypeNames.length; i++)
		{
			String lTypeName = lTypeNames[i];
			Mapping lMapping = mTypeMappings.get(lTypeName);

			if (i > 0)
			{
				lBuffer.append(", ");
			}
			lBuffer.append(lTypeName);
			lBuffer.append("=<");
			lBuffer.append(lMapping.mName);

			HashMap lFieldDeclarations = mFieldMappings.get(lTypeName);
			if (lFieldDeclarations != null)
			{
				// Any content or element field forces an open and close tag. Only attribute fields
				// lead to a self-closing element. For example, type T mapped to element t with
				// field a as attribute x gives T=<t x="[a]"/>.
				boolean lHasChildContent = false;
				String lContentValue = null;
				String lFieldNames[] = new String[lFieldDeclarations.size()];
				int j = 0;
				lFieldDeclarations.keySet().toArray(lFieldNames);
				Arrays.sort(lFieldNames);
				for (j = 0; j < lFieldNames.length; j++)
				{
					String lFieldName = lFieldNames[j];
					Mapping lFieldDeclaration = (Mapping) lFieldDeclarations.get(lFieldName);
					switch (lFieldDeclaration.mType)
					{

						case ATTRIBUTE:
						{
							lBuffer.append(" ");
							lBuffer.append(lFieldDeclaration.toString("[" + lFieldName + "]"));
							break;
						}
						case CONTENT:
						{
							lHasChildContent = true;
							lContentValue = lFieldDeclaration.toString("[" + lFieldName + "]");
							break;
						}
						case ELEMENT:
						{
							lHasChildContent = true;
							break;
						}
						default:
						{
							throw new IllegalStateException("unsupported case: " + lFieldDeclaration.mType);
						}
					}
				}

				if (lHasChildContent)
				{
					lBuffer.append(">");
					// A content field takes the place of all element fields in this summary. When
					// one exists, element fields are not listed.
					if (lContentValue != null)
					{
						lBuffer.append(lContentValue);
					}
					else
					{
						for (j = 0; j < lFieldNames.length; j++)
						{
							String lFieldName = lFieldNames[j];
							Mapping lFieldDeclaration = (Mapping) lFieldDeclarations.get(lFieldName);
							if (lFieldDeclaration.mType == Mapping.Type.ELEMENT)
							{
								lBuffer.append(lFieldDeclaration.toString("[" + lFieldName + "]"));
							}
						}
					}
					lBuffer.append("</");
					lBuffer.append(lMapping.mName);
					lBuffer.append(">");
				}
				else
				{
					lBuffer.append("/>");
				}
			}
			else if (lMapping.mElementDataAttributeName != null)
			{
				// ... map to an element holding its data in an attribute ...
				lBuffer.append(" ");
				lBuffer.append(lMapping.mElementDataAttributeName);
				lBuffer.append("=\"[");
				lBuffer.append(lTypeName);
				lBuffer.append("]\"/>");
			}
			else
			{
				// ... map only to an element ...
				lBuffer.append(">[");
				lBuffer.append(lTypeName);
				lBuffer.append("]</");
				lBuffer.append(lMapping.mName);
				lBuffer.append(">");
			}
		}
		lBuffer.append("}");

		return (lBuffer.toString());
	}

	/**
	 * Copy data from the specified Xml Mapping
	 *
	 * @param pMapping
	 *            the instance to copy from
	 */
	private void copyFrom(CoreTypeSchemaXmlMapping pMapping)
	{
		// The version reference is shared with the source. Both maps are passed through
		// DuplicateTool.duplicateMap.
		mVersion = pMapping.mVersion;
		mTypeMappings = DuplicateTool.duplicateMap(pMapping.mTypeMappings);
		mFieldMappings = DuplicateTool.duplicateMap(pMapping.mFieldMappings);
	}

	/**
	 * Holder idiom: the schema is loaded once, on the first getSchema call, and JVM class
	 * initialisation makes that load happen only once per class loader.
	 */
	private static final class SchemaHolder
	{
		// the schema is loaded when this holder class is first initialized
		public static final Schema SCHEMA = loadSchema();
	}

	/** the version of the instance */
	private Version mVersion;

	/** the type to element/attribute mapping instances */
	private HashMap<String, Mapping> mTypeMappings;
	/** the mapping of fields to attributes/elements of a type */
	private HashMap<String, HashMap<String, Mapping>> mFieldMappings;

	/** the schema of xml mappings */
	public static final String XML_SCHEMA_NAME = "CoreTypeSchemaXmlMapping.xsd";
	/** The reserved attribute name marking null data. */
	public static final String NULL_DATA_ATTR = "xsi:nil";
	/** the name of the generically mapped fields */
	public static final String ALL_FIELDS = "*";
	
	/** the logger instance */
	private static final Logger LOGGER = Logger.getLogger(CoreTypeSchemaXmlMapping.class);

	private static final long serialVersionUID = -7980342152687874988L;
	
	private static final String ROOT_ELEMENT_NAME = "CoreTypeSchemaXmlMapping";
	private static final String XMLNS_ATTRIBUTE_NAME = "xmlns";
	private static final String VERSION_ELEMENT_NAME = "version";

	private static final String MAP_ELEMENT_NAME = "map";
	private static final String TYPE_ATTRIBUTE_NAME = "_type";
	private static final String AS_ELEMENT_ATTRIBUTE_NAME = "asElement";
	private static final String WITH_DATA_ATTRIBUTE_NAME = "withDataAttribute";

	/**
	 * Field maps share the element name "map" with type maps and are told apart by nesting.
	 */
	private static final String FIELD_MAP_ELEMENT_NAME = "map";
	private static final String MAP_ALL_FIELDS_ELEMENT_NAME = "mapAllFields";
	private static final String FIELD_ATTRIBUTE_NAME = "_field";
	private static final String AS_ATTRIBUTE_ATTRIBUTE_NAME = "asAttribute";
	/**
	 * The field and type variants use the same attribute names; separate constants keep the two
	 * levels independent.
	 */
	private static final String AS_ELEMENT_FIELD_ATTRIBUTE_NAME = "asElement";
	private static final String AS_CONTENT_ATTRIBUTE_NAME = "asContent";
	private static final String WITH_DATA_ATTRIBUTE_FIELD_NAME = "withDataAttribute";
}
