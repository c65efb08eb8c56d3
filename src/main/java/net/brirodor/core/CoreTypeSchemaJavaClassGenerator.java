package net.brirodor.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReflectorNameMapper;
import net.brirodor.util.ReflectorNameMapperImplPlain;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;
import net.brirodor.util.ResourceLocator;
import net.brirodor.util.ResourceLocatorImplResource;

import org.xml.sax.SAXException;

/**
 * Helper class for generating a Java source file for a type that's part
 * of a <code>CoreTypeSchema</code>.
 */
public class CoreTypeSchemaJavaClassGenerator
implements Assignable<CoreTypeSchemaJavaClassGenerator>,
Duplicatable<CoreTypeSchemaJavaClassGenerator> {

  // Constants ----------------------------------------------------

  /** Default name for the template config file. */
  public static final String DEFAULT_TEMPLATE_CONFIG =
    "CoreTypeSchemaJavaClassGenerator.xml";

  /** Name of the default collection implementation. */
  public static final String DEFAULT_COLLECTION_CLASS =
    "java.util.ArrayList";

  /** Our logger. */
  private static final Logger logger =
    Logger.getLogger(CoreTypeSchemaJavaClassGenerator.class);

  // Private data -------------------------------------------------

  /**
   * The schema to generate code for.
   *
   * @see #CoreTypeSchemaJavaClassGenerator(CoreTypeSchema)
   * @see #CoreTypeSchemaJavaClassGenerator(CoreTypeSchema, CoreTypeSchemaJavaMapping)
   */
  private CoreTypeSchema schema;

  /**
   * The Java mapping to apply during code generation.
   *
   * @see #CoreTypeSchemaJavaClassGenerator(CoreTypeSchema)
   * @see #CoreTypeSchemaJavaClassGenerator(CoreTypeSchema, CoreTypeSchemaJavaMapping)
   */
  private CoreTypeSchemaJavaMapping mapping;

  /**
   * The replacement mapper containing the templates and built-in
   * variables.
   *
   * @see #generateSourceCode(String)
   * @see #generateSourceCode(String, ReplacementMapper, HashMap)
   */
  private transient ReplacementMapper mapper;

  // Constructors -------------------------------------------------

  /** Creates a new <code>CoreTypeSchemaJavaClassGenerator</code> instance. */
  public CoreTypeSchemaJavaClassGenerator(CoreTypeSchema pSchema) {
    // Without an explicit mapping, a default one is built from the same schema.
    this(pSchema, new CoreTypeSchemaJavaMapping(pSchema));
  }

  /** Creates a new <code>CoreTypeSchemaJavaClassGenerator</code> instance. */
  public CoreTypeSchemaJavaClassGenerator(CoreTypeSchema pSchema,
      CoreTypeSchemaJavaMapping pMapping) {
    // Both the schema and the mapping are required, and neither may be null.
    schema = ArgumentTool.nonNullArgument(pSchema, "pSchema");
    mapping = ArgumentTool.nonNullArgument(pMapping, "pMapping");
  }

  /** Copy constructor creating a new instance from the given object. */
  public CoreTypeSchemaJavaClassGenerator(CoreTypeSchemaJavaClassGenerator pOther) {
    // The copy shares the other instance's references rather than cloning them.
    copyFrom(pOther);
  }

  // Public methods -----------------------------------------------

  /**
   * Returns a duplicate of this instance.
   */
  @Override
  public CoreTypeSchemaJavaClassGenerator duplicate() {
    // Duplication goes through the copy constructor, so the duplicate shares the same schema,
    // mapping and cached mapper.
    return DuplicateTool.checkDuplicated
      (this, new CoreTypeSchemaJavaClassGenerator(this));
  }

  /**
   * Makes this instance an assigned copy of the specified object. The
   * class type and the class of the given object must be
   * compatible. If the given object is the same instance as this then
   * assignment will not happen as it is implicit that both objects
   * are equivalent already.
   *
   * @param pOther the object to assign the state from.
   *
   * @throws ClassCastException if the type or class of the given
   * object are not compatible for this kind of assignment.
   */
  @Override
  final public void assign(CoreTypeSchemaJavaClassGenerator pOther) {
    // Requires the exact same class, so subclasses are rejected. A null argument throws
    // NullPointerException from getClass.
    if ( getClass() != pOther.getClass() ) {
      throw new ClassCastException
        ("cannot assign " + pOther.getClass() + " to " + getClass());
    }
    // Assigning an instance to itself is a no-op.
    if ( pOther != this ) {
      doAssign(pOther);
    }
  }

  /**
   * This method does the actual assignment work. The provided object
   * can safely be cast to the current class.
   *
   * @param pOther the object to assign the state from.
   *
   * @throws ClassCastException if the other object cannot be
   * assigned to this one.
   */
  protected void doAssign(Object pOther) {
    copyFrom((CoreTypeSchemaJavaClassGenerator) pOther);
  }

  /**
   * Returns the source code for the specified type.
   *
   * @param pType the name of the type.
   *
   * @return the source code for the specified type.
   *
   * @throws ReplacementException if a replacement error occurs.
   * @throws IOException if an I/O error occurs.
   * @throws SAXException if the configuration file cannot be parsed.
   */
  public String generateSourceCode(String pType)
    throws ReplacementException, IOException, SAXException {
    // Uses the default template configuration and sets no extra variables.
    return generateSourceCode(pType, null, null);
  }

  /**
   * Helper method for recursively collecting the members for the
   * instance constructor. Returns true iff at least one constructor
   * member was collected for the type or one of its base types.
   *
   * @param pMapper the replacement mapper to fill the templates with.
   * @param pType the name of the type.
   * @param pImports import map
   * @param pDocList the constructor javadoc entries.
   * @param pParamList the constructor parameter entries.
   * @param pSuperList the super constructor argument entries.
   * @param pInstantiateList the constructor instantiation entries.
   * @param pMemberList the constructor member assignment entries.
   * @param pLevel recursion level, zero is this instance.
   *
   * @return true iff at least one constructor member was collected.
   *
   * @throws ReplacementException if a replacement error occurs.
   */
  private boolean appendConstructorMembers(ReplacementMapper pMapper,
                                           String pType,
                                           final HashMap<String, String> pImports,
                                           final StringBuilder pDocList,
                                           final StringBuilder pParamList,
                                           final StringBuilder pSuperList,
                                           final StringBuilder pInstantiateList,
                                           final StringBuilder pMemberList,
                                           final int pLevel)
    throws ReplacementException {
    CoreTypeRegistry registry =
      CoreTypeRegistry.getInstance();
    CoreTypeJavaMapping baseMapping =
      CoreTypeJavaMapping.getInstance();

    boolean result = false;

    // Registry-known built-in types contribute no constructor members, which also ends the
    // recursion when a base chain reaches one.
    if ( ! registry.isTypeNameKnown(pType) ) {

      // first collect the members of the base types recursively.

      String baseType = schema.getBaseSpecName(pType);
      if ( baseType != null ) {
        // Base types are collected before the type's own items, so inherited constructor
        // parameters come first and line up with the super constructor arguments.
        result = appendConstructorMembers(pMapper, baseType, pImports,
                                           pDocList,
                                           pParamList,
                                           pSuperList,
                                           pInstantiateList,
                                           pMemberList,
                                           (pLevel + 1));
      }

      // now iterate over any map item specs that have been defined
      // for the type itself.

      ReflectorNameMapper nameMapper = new ReflectorNameMapperImplPlain();
      CoreTypeSpec spec = schema.getSpec(pType);
      if ( spec.isComplex() ) {
        Iterator constraints = spec.getConstraints();
        while ( constraints.hasNext() ) {
          Constraint constraint = (Constraint) constraints.next();
          if ( constraint instanceof ConstraintMapItemSpec ) {
            ConstraintMapItemSpec mapItem = (ConstraintMapItemSpec) constraint;
            if ( mapItem.hasItemSpecs() ) {
              Iterator itemSpecNames = mapItem.getItemSpecNames();
              while ( itemSpecNames.hasNext() ) {
                String itemName = (String) itemSpecNames.next();
                CoreTypeSpec itemSpec = mapItem.getItemSpec(itemName);

                CoreTypeSchemaJavaMapping.FieldMapping fieldMapping =
                  mapping.getFieldMapping(pType, itemName);

                String itemType = mapItem.getItemType(itemName);
                String javaName;

                // get the java name for the map item. First try a
                // regular type mapping, then use the default
                // collection for complex items, else the built-in
                // java type.

                if ( mapping.isTypeMapped(itemType) ) {
                  javaName = mapping.getTypeMapping(itemType).getName();
                } else if ( itemSpec.isComplex() ) {
                  javaName = DEFAULT_COLLECTION_CLASS;
                } else {
                  javaName = baseMapping.getJavaTypeName(itemSpec.getTypeName());
                }

                // The field variables must be set before each fill, because the list entry
                // templates read them.
                pMapper.setVariable("field.name", itemName);
                pMapper.setVariable("field.property", nameMapper.mapClassName(itemName));
                pMapper.setVariable("field.type", getDeclaredType(javaName));
                pMapper.setVariable("field.new", getNewValueVariable(pMapper, javaName));
                pMapper.setVariable("field.member", fieldMapping.getName());

                // for all map items that are mapped as constructor
                // members we generate the doc and the parameter, plus
                // the member initialization for this type or the
                // super constructor argument for base types.

                if ( fieldMapping.isConstructor() ) {
                  pDocList.append(pMapper.fill("${ctor.jdoc.list.entry}"));
                  // Parameter entries are joined with a bare comma, while super arguments use a
                  // comma and space.
                  if ( pParamList.length() > 0 ) { pParamList.append(","); }
                  pParamList.append(pMapper.fill("${ctor.param.list.entry}"));
                  // Only the type being generated (level 0) assigns its own members. Items of base
                  // types are passed on as super constructor arguments instead.
                  if ( pLevel == 0 ) {
                    pMemberList.append(pMapper.fill("${ctor.member.list.entry}"));
                  } else {
                    if ( pSuperList.length() > 0 ) { pSuperList.append(", "); }
                    pSuperList.append(pMapper.fill("${ctor.super.list.entry}"));
                  }

                  // keep track of the fact that we have at least one
                  // constructor extension...

                  result = true;

                  // finally, we need to add the imports required for
                  // this element.

                  if ( pLevel > 0 ) {
                    recordImport(javaName, "ctor-param:"+itemName, pImports);
                  }
                } else if ( pLevel == 0 && fieldMapping.isInstantiate() ) {
                  pInstantiateList.append(pMapper.fill("${ctor.instantiate.list.entry}"));
                }
              }
            }
          }
        }
      } else {

        // special processing for CoreTypeBuiltin types that have a
        // required value object type always: we need to add our own
        // constructor.

        String type = schema.getBaseSpecName(pType);
        // Only a simple type whose direct base is a registry-known built-in gets the synthetic
        // "value" constructor member.
        if ( registry.isTypeNameKnown(type) ) {
          String javaName = baseMapping.getJavaTypeName(spec.getTypeName());
          Class clazz = spec.getRequiredValueObjectClass();
          final String itemName = "value";

          pMapper.setVariable("field.name", itemName);
          pMapper.setVariable("field.property", nameMapper.mapClassName(itemName));
          pMapper.setVariable("field.type", getDeclaredType(javaName));
          // The default value is looked up by the required value object class name here, while the
          // member code in generateSourceCode looks it up by javaName.
          pMapper.setVariable("field.new", getNewValueVariable(pMapper, clazz.getName()));

          CoreTypeSchemaJavaMapping.TypeMapping typeMapping =
            mapping.getTypeMapping(pType);
          // The member name comes from the type mapping when given, otherwise it is derived from
          // "value" and the value object class.
          if ( typeMapping.getMemberName() != null ) {
            pMapper.setVariable("field.member", typeMapping.getMemberName());
          } else {
            pMapper.setVariable("field.member", nameMapper.mapFieldName(itemName, clazz));
          }

          pDocList.append(pMapper.fill("${ctor.jdoc.list.entry}"));
          if ( pParamList.length() > 0 ) { pParamList.append(","); }
          pParamList.append(pMapper.fill("${ctor.param.list.entry}"));
          if ( pLevel == 0 ) {
            pMemberList.append(pMapper.fill("${ctor.member.list.entry}"));
          } else {
            if ( pSuperList.length() > 0 ) { pSuperList.append(", "); }
            pSuperList.append(pMapper.fill("${ctor.super.list.entry}"));
            recordImport(javaName, "ctor-param:data-member", pImports);
          }

          // keep track of the fact that we have at least one
          // constructor extension...

          result = true;
        }
      }
    }

    return result;
  }

  /**
   *
   * @param pMapper the replacement mapper holding the variables.
   * @param pValueType the java name of the value type.
   *
   * @return the variable reference that is to be used for creating a
   * default instance of the specified item type.
   */
  private String getNewValueVariable(final ReplacementMapper pMapper,
                                     final String pValueType) {
    // The per-type variable wins when defined. For example, "java.util.Date" first looks for
    // "new.value.java.util.Date" and falls back to "new.value".
    String variable = "new.value."+pValueType;
    if ( ! pMapper.containsVariable(variable) ) {
      variable = "new.value";
    }
    // Returns the variable's value, not a ${...} reference to it.
    return pMapper.getVariable(variable);
  }

  /**
   * Returns the source code for the specified type. The given replacement
   * mapper  may contain additional, user-supplied template definitions that
   * override the generator defaults.
   *
   * @param pType the name of the type.
   * @param pMapper the replacement mapper to use.
   * @param pVariables an optional hash of additional variables to set.
   *
   * @return the source code for the specified type.
   *
   * @throws ReplacementException if a replacement error occurs.
   * @throws IOException if an I/O error occurs.
   * @throws SAXException if the configuration file cannot be parsed.
   */
  public String generateSourceCode(String pType, ReplacementMapper pMapper, HashMap<String, String> pVariables)
    throws ReplacementException, IOException, SAXException {
    CoreTypeRegistry registry =
      CoreTypeRegistry.getInstance();
    ReplacementMapper mapper =
      resolveMapper(pMapper, pVariables);
    // Package variables must be set before the type and class variables, because later templates
    // may refer to them.
    setPackageVariables(mapper);

    // we can now use the mapper to extract the type's name parts.

    ReflectorNameMapper nameMapper =
      new ReflectorNameMapperImplPlain();
    CoreTypeSchemaJavaMapping.TypeMapping typeMapping =
      setTypeVariables(pType, mapper);

    String baseType = schema.getBaseSpecName(pType);
    String baseClass = baseType;
    if ( baseClass != null ) {
      CoreTypeSchemaJavaMapping.TypeMapping baseTypeMapping =
        mapping.getTypeMapping(baseClass);
      // A base type without a Java type mapping is not used as a base class, so the generated
      // class extends nothing from the schema.
      if ( baseTypeMapping != null ) {
        baseClass = baseTypeMapping.getName();
      } else {
        baseClass = null;
      }
    }

    CoreTypeJavaMapping baseMapping =
      CoreTypeJavaMapping.getInstance();

    // now we have to iterate over the super types and create the
    // constructors and attribute list. We also need to check the
    // type's own member fields. And we need to track imports as we go
    // along.

    HashMap<String, String> imports = new HashMap<>();

    StringBuilder ctorDocList = new StringBuilder();
    StringBuilder ctorParamList = new StringBuilder();
    StringBuilder ctorSuperList = new StringBuilder();
    StringBuilder ctorInstantiate = new StringBuilder();
    StringBuilder ctorMemberList = new StringBuilder();

    StringBuilder accessors = new StringBuilder();
    StringBuilder comparatorList = new StringBuilder();
    StringBuilder collectionList = new StringBuilder();

    StringBuilder memberInstantiateList = new StringBuilder();
    StringBuilder memberAssignmentList = new StringBuilder();
    StringBuilder memberInitList = new StringBuilder();
    StringBuilder memberIsInitList = new StringBuilder();
    StringBuilder memberResetList = new StringBuilder();
    StringBuilder memberIsResetList = new StringBuilder();
    StringBuilder memberComparisonList = new StringBuilder();
    StringBuilder memberEqualsList = new StringBuilder();
    StringBuilder memberHashcodeList = new StringBuilder();
    StringBuilder memberDescriptionList = new StringBuilder();
    StringBuilder memberList = new StringBuilder();

    CoreTypeSpec spec =
      schema.getSpec(pType);

    // Abstractness, generics and duplicate-override variables are decided before any member
    // template is filled.
    setClassVariables(pType, spec, baseType, baseClass, nameMapper, imports, mapper);

    // we can now define the members and all related code fragments.
    // We start with the constructor members.

    boolean hasDerivedConstructor =
      appendConstructorMembers(mapper, pType, imports,
                               ctorDocList,
                               ctorParamList,
                               ctorSuperList,
                               ctorInstantiate,
                               ctorMemberList,
                               0);

    boolean needsAssignTool = false;

    if ( ! registry.isTypeNameKnown(pType) ) {
      if ( spec.isComplex() ) {
        Iterator constraints = spec.getConstraints();
        while ( constraints.hasNext() ) {
          Constraint constraint = (Constraint) constraints.next();
          if ( constraint instanceof ConstraintMapItemSpec ) {
            ConstraintMapItemSpec mapItem = (ConstraintMapItemSpec) constraint;
            if ( mapItem.hasItemSpecs() ) {
              Iterator itemSpecNames = mapItem.getItemSpecNames();
              while ( itemSpecNames.hasNext() ) {
                String itemName = (String) itemSpecNames.next();
                CoreTypeSpec itemSpec = mapItem.getItemSpec(itemName);

                CoreTypeSchemaJavaMapping.FieldMapping fieldMapping =
                  mapping.getFieldMapping(pType, itemName);

                String itemType = mapItem.getItemType(itemName);
                String javaName;

                // get the java name for the map item. First try a
                // regular type mapping, then use the default
                // collection for complex items, else the built-in
                // java type.

                if ( mapping.isTypeMapped(itemType) ) {
                  javaName = mapping.getTypeMapping(itemType).getName();
                } else if ( itemSpec.isComplex() ) {
                  javaName = ArrayList.class.getName();
                } else {
                  javaName = baseMapping.getJavaTypeName(itemSpec.getTypeName());
                }

                boolean isJavaLang = javaName.startsWith("java.lang.");
                boolean isDate = "java.util.Date".equals(javaName);
                // DEFAULT_COLLECTION_CLASS equals ArrayList.class.getName(), so complex items
                // without a type mapping are always treated as collections here.
                boolean isCollection = DEFAULT_COLLECTION_CLASS.equals(javaName);
                boolean isBinary = "net.brirodor.util.Binary".equals(javaName);

                recordImport(javaName, "field:"+itemName, imports);

                mapper.setVariable("field.name", itemName);
                mapper.setVariable("field.property", nameMapper.mapClassName(itemName));
                mapper.setVariable("field.type", getDeclaredType(javaName));
                mapper.setVariable("field.new", getNewValueVariable(mapper, javaName));
                mapper.setVariable("field.member", fieldMapping.getName());

                if ( fieldMapping.getSinceVersion() != null ) {
                  mapper.setVariable("field.since", fieldMapping.getSinceVersion());
                } else {
                  // The reference stays unexpanded here and resolves to the class since-version
                  // when the templates are filled.
                  mapper.setVariable("field.since", "${class.since}");
                }

                boolean canInit = false;

                // java.lang, date and list members have their own
                // assignment templates; all others are assigned with
                // the general template.

                if ( isJavaLang ) {
                  memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.java}"));
                } else if ( isDate ) {
                  memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.date}"));
                } else if ( isCollection ) {
                  memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.list}"));
                } else {
                  needsAssignTool = true;
                  // Binary members and members with dedicated java, date or list assignment
                  // templates get only the simple initialization entry.
                  canInit = !isBinary;
                  memberAssignmentList.append(mapper.fill("${member.assignment.list.entry}"));
                }

                // Instantiation is independent of resettability and of the constructor entries
                // collected earlier.
                if ( fieldMapping.isInstantiate() ) {
                  memberInstantiateList.append(mapper.fill("${member.instantiate.list.entry}"));
                }

                // if the item cannot be reset then we must not call
                // Resettable functions on it.

                if ( fieldMapping.isResettable() ) {
                  memberInitList.append(mapper.fill("${member.init.list.entry.simple}"));
                  if ( canInit ) {
                    memberInitList.append(mapper.fill("${member.init.list.entry}"));
                  }
                  memberIsInitList.append(mapper.fill("${member.is.init.list.entry}"));
                  memberResetList.append(mapper.fill("${member.reset.list.entry}"));
                  memberIsResetList.append(mapper.fill("${member.is.reset.list.entry}"));
                }

                // these always get populated regardless of whether
                // the item is resettable or not.

                memberComparisonList.append(mapper.fill("${member.comparison.list.entry}"));
                memberEqualsList.append(mapper.fill("${member.equals.list.entry}"));
                memberHashcodeList.append(mapper.fill("${member.hashcode.list.entry}"));
                memberDescriptionList.append(mapper.fill("${member.description.list.entry}"));
                memberList.append(mapper.fill("${member.list.entry}"));

                // finally, we have to also consider the accessors and
                // comparators, which are not always generated.

                if ( fieldMapping.getGetterName() != null ) {
                  mapper.setVariable("field.getter", fieldMapping.getGetterName());
                  accessors.append(mapper.fill("${accessor.list.getter}"));
                }
                if ( fieldMapping.getSetterName() != null ) {
                  mapper.setVariable("field.setter", fieldMapping.getSetterName());
                  accessors.append(mapper.fill("${accessor.list.setter}"));
                }

                if ( fieldMapping.isComparator() ) {
                  mapper.setVariable("field.comparator", nameMapper.mapGetter(itemName)+"Comparator");

                  if ( fieldMapping.isVersionComparator() ) {
                    comparatorList.append(mapper.fill("${comparator.list.entry.v}"));
                    recordImport("net.brirodor.util.VersionImpl", "version-comparison", imports);
                  } else {
                    comparatorList.append(mapper.fill("${comparator.list.entry}"));
                  }
                }
              }
            }

            // we also have to include fill items, where a collection
            // holds broadly typed items.

            if ( mapItem.getAllItemTypeName() != null ) {
              // A fill item replaces the schema base class with ArrayList. That sets
              // isCollectionBase below, so the class extends ArrayList<${collection.type}> and
              // implements the interfaces itself.
              baseClass = ArrayList.class.getName();

              recordImport(baseClass, "base-class", imports);

              String typeName = mapItem.getAllItemTypeName();
              CoreTypeSpec itemSpec = schema.getSpec(typeName);
              String itemType;

              if ( itemSpec.isComplex() || mapping.isTypeMapped(typeName) ) {
                itemType = mapping.getTypeMapping(typeName).getName();
              } else {
                itemType = baseMapping.getJavaTypeName(itemSpec.getTypeName());
              }
              boolean isJavaLang = itemType.startsWith("java.lang.");

              recordImport(itemType, "item-type", imports);
              recordImport(Iterator.class.getName(), "iteration", imports);

              mapper.setVariable("collection.item", typeName);
              mapper.setVariable("collection.type", JavaTool.getPureClassName(itemType));

              // the collection item always needs to be added.

              collectionList.append(mapper.fill("${collection.list.entry}"));

              // java.lang items use their own assignment template.

              if ( isJavaLang ) {
                memberAssignmentList.append(mapper.fill("${member.assignment.coll.item.java}"));
              } else {
                memberAssignmentList.append(mapper.fill("${member.assignment.coll.item}"));
              }

              // the remaining collection entries are always populated.

              memberInitList.append(mapper.fill("${member.init.coll.item}"));

              memberIsInitList.append(mapper.fill("${member.is.init.coll.item}"));
              memberResetList.append(mapper.fill("${member.reset.coll.item}"));
              memberIsResetList.append(mapper.fill("${member.is.reset.coll.item}"));

              memberComparisonList.append(mapper.fill("${member.comparison.coll.item}"));
              memberEqualsList.append(mapper.fill("${member.equals.coll.item}"));
              memberHashcodeList.append(mapper.fill("${member.hashcode.coll.item}"));
              memberDescriptionList.append(mapper.fill("${member.description.coll.item}"));
            }
          }
        }
      } else {

        // special processing for CoreTypeBuiltin types that have a
        // required value object type: we must create a member from
        // the base type's value object class.

        String type = schema.getBaseSpecName(pType);
        if ( registry.isTypeNameKnown(type) ) {
          String javaName = baseMapping.getJavaTypeName(spec.getTypeName());
          Class clazz = spec.getRequiredValueObjectClass();

          boolean isJavaLang = javaName.startsWith("java.lang.");
          boolean isDate = "java.util.Date".equals(javaName);
          boolean isCollection = DEFAULT_COLLECTION_CLASS.equals(javaName);
          boolean isBinary = "net.brirodor.util.Binary".equals(javaName);

          recordImport(javaName, "data-member", imports);

          final String itemName = "value";

          mapper.setVariable("field.name", itemName);
          mapper.setVariable("field.property", nameMapper.mapClassName(itemName));
          mapper.setVariable("field.type", getDeclaredType(javaName));
          mapper.setVariable("field.new", getNewValueVariable(mapper, javaName));

          if ( typeMapping.getMemberName() != null ) {
            mapper.setVariable("field.member", typeMapping.getMemberName());
          } else {
            mapper.setVariable("field.member", nameMapper.mapFieldName(itemName, clazz));
          }
          if ( typeMapping.getSinceVersion() != null ) {
            mapper.setVariable("field.since", typeMapping.getSinceVersion());
          } else {
            mapper.setVariable("field.since", "${class.since}");
          }

          boolean canInit = false;

          if ( isJavaLang ) {
            memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.java}"));
          } else if ( isDate ) {
            memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.date}"));
          } else if ( isCollection ) {
            memberAssignmentList.append(mapper.fill("${member.assignment.list.entry.list}"));
          } else {
            needsAssignTool = true;
            canInit = !isBinary;
            memberAssignmentList.append(mapper.fill("${member.assignment.list.entry}"));
          }

          // unlike map items, the value member always gets the
          // initialization and reset code.

          memberInitList.append(mapper.fill("${member.init.list.entry.simple}"));
          if ( canInit ) {
            memberInitList.append(mapper.fill("${member.init.list.entry}"));
          }
          memberIsInitList.append(mapper.fill("${member.is.init.list.entry}"));
          memberResetList.append(mapper.fill("${member.reset.list.entry}"));
          memberIsResetList.append(mapper.fill("${member.is.reset.list.entry}"));

          memberComparisonList.append(mapper.fill("${member.comparison.list.entry}"));
          memberEqualsList.append(mapper.fill("${member.equals.list.entry}"));
          memberHashcodeList.append(mapper.fill("${member.hashcode.list.entry}"));
          memberDescriptionList.append(mapper.fill("${member.description.list.entry}"));
          memberList.append(mapper.fill("${member.list.entry}"));

          // the accessors are always generated, using the mapped
          // names or the derived ones.

          if ( typeMapping.getGetterName() != null ) {
            mapper.setVariable("field.getter", typeMapping.getGetterName());
          } else {
            mapper.setVariable("field.getter", nameMapper.mapGetter(itemName, clazz));
          }
          accessors.append(mapper.fill("${accessor.list.getter}"));
          if ( typeMapping.getSetterName() != null ) {
            mapper.setVariable("field.setter", typeMapping.getSetterName());
          } else {
            mapper.setVariable("field.setter", nameMapper.mapSetter(itemName, clazz));
          }
          accessors.append(mapper.fill("${accessor.list.setter}"));
        }
      }
    }

    // we can now add the collected lists to the mapper, enabling the
    // matching declaration templates only when a list has values.

    if ( accessors.length() > 0 ) {
      mapper.setVariable("accessor.list", accessors.toString());
      mapper.setVariable("accessors", "${accessor.declaration}");
    } else {
      mapper.setVariable("accessors", "");
    }
    if ( comparatorList.length() > 0 ) {
      recordImport("java.util.Comparator", "member-comparator", imports);

      mapper.setVariable("comparator.list", comparatorList.toString());
      mapper.setVariable("comparators", "${comparator.declaration}");
    } else {
      mapper.setVariable("comparators", "");
    }
    if ( collectionList.length() > 0 ) {
      mapper.setVariable("collection.list", collectionList.toString());
      mapper.setVariable("collection", "${collection.declaration}");
    } else {
      mapper.setVariable("collection", "");
    }

    // now we can set the member lists; any non-empty list marks the
    // type as having members.

    boolean hasMembers = false;

    if ( memberInstantiateList.length() > 0 ) {
      mapper.setVariable("member.instantiate.list", memberInstantiateList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.instantiate.list", "");
    }

    if ( memberAssignmentList.length() > 0 ) {
      mapper.setVariable("member.assignment.list", memberAssignmentList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.assignment.list", "");
    }

    if ( memberInitList.length() > 0 ) {
      mapper.setVariable("member.init.list", memberInitList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.init.list", "");
    }

    if ( memberIsInitList.length() > 0 ) {
      mapper.setVariable("member.is.init.list", memberIsInitList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.is.init.list", "");
    }

    if ( memberResetList.length() > 0 ) {
      mapper.setVariable("member.reset.list", memberResetList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.reset.list", "");
    }

    if ( memberIsResetList.length() > 0 ) {
      mapper.setVariable("member.is.reset.list", memberIsResetList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.is.reset.list", "");
    }

    if ( memberComparisonList.length() > 0 ) {
      mapper.setVariable("member.comparison.list", memberComparisonList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.comparison.list", "");
    }

    if ( memberEqualsList.length() > 0 ) {
      mapper.setVariable("member.equals.list", memberEqualsList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.equals.list", "");
    }

    if ( memberHashcodeList.length() > 0 ) {
      mapper.setVariable("member.hashcode.list", memberHashcodeList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.hashcode.list", "");
    }

    if ( memberDescriptionList.length() > 0 ) {
      mapper.setVariable("member.description.list", memberDescriptionList.toString());
      hasMembers = true;
    } else {
      mapper.setVariable("member.description.list", "");
    }

    // The helper imports depend only on memberList. hasMembers can already be true from other
    // lists, such as collection entries, without them.
    if ( memberList.length() > 0 ) {
      hasMembers = true;

      mapper.setVariable("member.list", memberList.toString());
      mapper.setVariable("members", "${member.declaration}");

      // AssignTool is needed only when some member took the general assignment template.
      if ( needsAssignTool ) {
        recordImport("net.brirodor.util.AssignTool", "member-copy", imports);
      }
      recordImport("net.brirodor.util.CompareTool", "impl-helper", imports);
      recordImport("net.brirodor.util.EqualTool", "impl-helper", imports);
      recordImport("net.brirodor.util.HashTool", "impl-helper", imports);
    } else {
      mapper.setVariable("members", "");
    }

    // the serial version uid is taken from the mapping, or a default
    // value is used.

    if ( typeMapping.getSerialVersionUID() != null ) {
      mapper.setVariable("member.suid.value", typeMapping.getSerialVersionUID());
    } else {
      // Without a mapped serial version uid, every generated class gets the same default literal.
      mapper.setVariable("member.suid.value", "0x1L");
    }

    // now either generate the base class and implemented interfaces
    // or not. However, we need to make sure that we don't write the
    // base type template if it's one of the Java predefined types
    // that we support natively already.

    boolean isCollectionBase = DEFAULT_COLLECTION_CLASS.equals(baseClass);

    // A registry-known base class is a predefined type supported natively, so no extends clause is
    // written for it.
    if ( baseClass != null && ! registry.isTypeNameKnown(baseClass) ) {
      mapper.setVariable("extends", " extends ");
      String pureClassName = JavaTool.getPureClassName(baseClass);

      if ( isCollectionBase ) {
        mapper.setVariable("base", pureClassName+"<${collection.type}>");
      } else {
        mapper.setVariable("base", pureClassName);
      }
    } else {
      mapper.setVariable("extends", "");
      mapper.setVariable("base", "");
    }

    // classes with a non-collection base class inherit the base
    // methods; all others implement the interfaces themselves.

    if ( baseClass != null && ! registry.isTypeNameKnown(baseClass) && ! isCollectionBase ) {
      mapper.setVariable("implements", "");
      mapper.setVariable("interfaces", "");
      mapper.setVariable("methods-base", "");
      mapper.setVariable("member.copy.base", "${member.copy.base.decl}");
    } else {
      // When the class has no mapped base, a registry-known base or a collection base, it
      // implements the interfaces itself through the base-method template, and the derived-method
      // template is suppressed even if member lists were filled.
      hasMembers = false;

      mapper.setVariable("implements", "${br}  implements ");
      mapper.setVariable("interfaces", "Assignable<${class.generic.impl}>, Comparable<${class.generic.impl}>,${br}  Duplicatable<${class.generic.impl}>, Initializable, Resettable, Serializable");
      recordImport(Assignable.class.getName(), "interface-impl", imports);
      recordImport(Duplicatable.class.getName(), "interface-impl", imports);
      recordImport("net.brirodor.util.HashTool", "impl-helper", imports);
      recordImport("net.brirodor.util.Initializable", "interface-impl", imports);
      recordImport("net.brirodor.util.Resettable", "interface-impl", imports);
      recordImport("java.io.Serializable", "interface-impl", imports);
      if ( needsAssignTool ) {
        recordImport("net.brirodor.util.AssignTool", "member-copy", imports);
      }
      if ( isCollectionBase ) {
        recordImport("net.brirodor.util.CompareTool", "impl-helper", imports);
        recordImport("java.util.Collections", "sorting", imports);
        recordImport("java.util.Comparator", "sorting", imports);
        recordImport("java.util.LinkedHashSet", "uniqueness", imports);
        recordImport("java.util.Iterator", "uniqueness", imports);
      }

      mapper.setVariable("methods-base", "${methods-base.decl}");
      mapper.setVariable("member.copy.base", "");
    }

    if ( hasMembers ) {
      mapper.setVariable("methods-derived", "${methods-derived.decl}");
    } else {
      mapper.setVariable("methods-derived", "");
    }
    if ( hasDerivedConstructor ) {
      mapper.setVariable("ctor", "${ctor.decl}");
    } else {
      mapper.setVariable("ctor", "");
    }

    // the constructor related lists collected above; the super list
    // is only padded when it has content.

    mapper.setVariable("ctor.jdoc.list", ctorDocList.toString());
    mapper.setVariable("ctor.param.list", ctorParamList.toString());
    // Non-empty super arguments are padded on both sides. For example, "a, b" becomes " a, b ".
    if ( ctorSuperList.length() > 0 ) {
      mapper.setVariable("ctor.super.list", " "+ctorSuperList.toString()+" ");
    } else {
      mapper.setVariable("ctor.super.list", "");
    }
    mapper.setVariable("ctor.instantiate.list", ctorInstantiate.toString());
    mapper.setVariable("ctor.member.list", ctorMemberList.toString());

    // we can now write the imports and fill the final template.

    setImportVariables(imports, mapper);

    // All variables, including the import list, must be set before the final file template is
    // filled.
    return mapper.fill("${file}");
  }

  // Private methods ----------------------------------------------

  /**
   * Returns the given mapper or, if none is given, the lazily loaded
   * default template mapper, with the given variables set.
   */
  private ReplacementMapper resolveMapper(ReplacementMapper pMapper, HashMap<String, String> pVariables)
    throws ReplacementException, IOException, SAXException {
    // A caller-supplied mapper is used as is and never cached. Only the default template mapper is
    // loaded once and kept in the transient field.
    ReplacementMapper result = pMapper;

    if ( pMapper == null ) {
      if ( mapper == null ) {
        ResourceLocator locator =
          new ResourceLocatorImplResource(getClass());
        mapper = ReplacementMapperConfigXmlHelper.parse
          (locator.open(DEFAULT_TEMPLATE_CONFIG), locator);
      }
      result = mapper;
    }
    if ( pVariables != null ) {
      for ( Map.Entry<String, String> e : pVariables.entrySet() ) {
        // Variables are set directly on the returned mapper, so with the default mapper they
        // persist into later generateSourceCode calls on this instance.
        result.setVariable(e.getKey(), e.getValue());
      }
    }

    return result;
  }

  /** Sets the package related built-ins. */
  private void setPackageVariables(ReplacementMapper pMapper) {
    if ( mapping.getPackageName() != null ) {
      pMapper.setVariable("package.name", mapping.getPackageName());
      pMapper.setVariable("package", "${package.declaration}");
    } else {
      pMapper.setVariable("package", "");
    }
  }

  /** Sets the built-in type variables for the given type. */
  private CoreTypeSchemaJavaMapping.TypeMapping setTypeVariables(final String pType,
                                                                 final ReplacementMapper pMapper) {
    CoreTypeSchemaJavaMapping.TypeMapping typeMapping =
      mapping.getTypeMapping(pType);

    // Defaults are stored as unexpanded references, ${date} and ${version}, to be resolved when
    // the file is filled.
    pMapper.setVariable("schema", schema.getName());
    pMapper.setVariable("type", pType);
    pMapper.setVariable("class", typeMapping.getName());

    if ( typeMapping.getCreatedDate() != null ) {
      pMapper.setVariable("class.created", typeMapping.getCreatedDate());
    } else {
      pMapper.setVariable("class.created", "${date}");
    }
    if ( typeMapping.getSinceVersion() != null ) {
      pMapper.setVariable("class.since", typeMapping.getSinceVersion());
    } else {
      pMapper.setVariable("class.since", "${version}");
    }

    return typeMapping;
  }

  /** Sets the class-related variables. */
  private void setClassVariables(final String pType,
                                 final CoreTypeSpec pSpec,
                                 final String pBaseType,
                                 final String pBaseClass,
                                 final ReflectorNameMapper pNameMapper,
                                 final HashMap<String, String> pImports,
                                 final ReplacementMapper pReplacer) {
    CoreTypeSpec base;

    base =
      (pBaseType != null
       ? schema.getSpec(pBaseType)
       : null);

    // A mapped base class is not used for the duplicate override or the copy cast when the base
    // type is abstract.
    boolean isBaseAbstract = base != null && base.isAbstract();
    boolean useBaseClass = pBaseClass != null && ! isBaseAbstract;

    // if the type is abstract we write all the basic templates for
    // abstract types, which state that the class must have a generic
    // parameter, that no duplicate method is generated, and that the
    // constructors are protected.

    if ( pSpec.isAbstract() ) {
      // Abstract types get a generic parameter T, protected constructors and no duplicate method.
      pReplacer.setVariable("abstract", "${abstract.tpl}");
      pReplacer.setVariable("class.generic.doc", "${class.generic.doc.tpl}");
      pReplacer.setVariable("class.generic.decl", "${class.generic.decl.tpl}");
      pReplacer.setVariable("class.generic.impl", "T");
      pReplacer.setVariable("ctor.access", "protected");
      pReplacer.setVariable("duplicate", "");
      pReplacer.setVariable("class.override.value", "${class}");
    } else {
      pReplacer.setVariable("abstract", "");
      pReplacer.setVariable("class.generic.doc", "");
      pReplacer.setVariable("class.generic.decl", "");
      pReplacer.setVariable("class.generic.impl", "${class}");
      pReplacer.setVariable("ctor.access", "public");
      pReplacer.setVariable("duplicate", "${methods-duplicate}");

      // for non-abstracts we only generate overrides of the duplicate
      // method iff there is a mapped, non-abstract base class.

      pReplacer.setVariable("duplicate.override",
                            ! useBaseClass ? "" : "${duplicate.override.tpl}");
      // Only non-abstract classes generate the duplicate method, so only they need DuplicateTool.
      recordImport("net.brirodor.util.DuplicateTool", "impl-helper", pImports);
      if ( useBaseClass ) {
        // walk up to the topmost concrete, non-predefined base type
        CoreTypeSpec s = base;
        String t = pBaseType;
        while ( s != null ) {
          // Climbs from the direct base while each next base is neither abstract nor predefined,
          // so t ends on the topmost concrete schema type in an unbroken chain of concrete bases.
          // A predefined spec has no base lookup at all and stops the walk at once.
          String n = (s.isPredefined() ? null : schema.getBaseSpecName(t));
          if ( n != null ) {
            s = schema.getSpec(n);
            // An abstract or predefined ancestor ends the walk without being taken, so t keeps the
            // last concrete type below it.
            if ( s.isAbstract() || s.isPredefined() ) {
              s = null;
            } else {
              t = n;
            }
          } else {
            s = null;
          }
        }
        CoreTypeSchemaJavaMapping.TypeMapping m =
          mapping.getTypeMapping(t);
        if ( m != null ) {
          t = m.getName();
        } else {
          // Without an explicit type mapping, the override value falls back to the class name
          // derived from the schema type name.
          t = pNameMapper.mapClassName(t);
        }

        pReplacer.setVariable("class.override.value", t);
        // The cast is needed only when the override value names a base class rather than the class
        // itself.
        pReplacer.setVariable("class.copy.cast", "( ${class} )");
      } else {
        pReplacer.setVariable("class.override.value", "${class}");
        pReplacer.setVariable("class.copy.cast", "");
      }
    }

    // finally we need to set up the generics stuff. This depends on
    // whether our base type is an abstract or a concrete.

    if ( isBaseAbstract ) {
      // A class with an abstract base must supply the base's generic parameter.
      pReplacer.setVariable("base.generic.decl", "${base.generic.decl.tpl}");
    } else {
      pReplacer.setVariable("base.generic.decl", "");
    }
  }

  /**
   * Helper method for writing out the import section. We need to map
   * the names and test them on whether they are in the same package
   * or in a subpackage,
   *
   * @param pImports the imports with their tags.
   * @param pMapper the replacement mapper to fill the templates with.
   *
   * @throws ReplacementException if a replacement error occurs.
   */
  private void setImportVariables(HashMap<String, String> pImports, ReplacementMapper pMapper)
    throws ReplacementException {
    Iterator i = pImports.keySet().iterator();
    ArrayList list = new ArrayList<>();

    while ( i.hasNext() ) {
      list.add(i.next());
    }
    String[] names = new String[list.size()];
    list.toArray(names);
    // HashMap iteration order is unspecified, so names are sorted to make the generated import
    // section stable between runs.
    Arrays.sort(names);

    StringBuilder imports = new StringBuilder();

    // The leading break after the package declaration is written only when there is both a package
    // and at least one import.
    if ( mapping.getPackageName() != null && names.length > 0 ) {
      imports.append("${br}");
    }

    // For a package "a.b.c" the prefix is "a.b.", and imports starting with it come first. With no
    // package, or fewer than two dots, the prefix is "<default>", which no qualified name starts
    // with, so every import falls into the second pass.
    String pkgPrefix = getPackagePrefix(mapping.getPackageName());
    String prevPkg = null;

    for ( int n = 0 ; n < 2 ; n++ ) {
      final boolean isSamePackage = (n == 0);

      // the first pass writes the imports sharing our package prefix,
      // the second pass all others. A blank line separates imports
      // from differing top-level packages.

      for ( int p = 0 ; p < names.length ; p++ ) {
        String s = names[p];
        if ( isSamePackage == (s.startsWith(pkgPrefix)) ) {
          // recordImport only stores names with a dot after the first character, so indexOf never
          // returns -1 here. For example, "java.util.Date" gives "java".
          String pkg = s.substring(0, s.indexOf('.'));
          // prevPkg is kept across both passes, so a blank line also separates the last
          // same-prefix import from the first other import when their top-level packages differ.
          if ( prevPkg != null && ! prevPkg.equals(pkg) ) {
            imports.append("${br}");
          }

          pMapper.setVariable("import.name", s);
          pMapper.setVariable("import.fields", pImports.get(s));
          // The debug template also receives the import tags that explain why each name was
          // recorded.
          if ( logger.isDebugEnabled() ) {
            imports.append(pMapper.fill("${import.list.entry.debug}"));
          } else {
            imports.append(pMapper.fill("${import.list.entry}"));
          }
          prevPkg = pkg;
        }
      }
    }
    pMapper.setVariable("import.list", imports.toString());
  }

  /**
   * Returns the package name up to and including its second dot, or
   * "&lt;default&gt;" if there is none.
   */
  private String getPackagePrefix(String pPackage) {
    String result = "<default>";

    if ( pPackage != null ) {
      int dot = pPackage.indexOf('.');
      // A leading dot at index 0 does not count, so ".a.b" also yields "<default>".
      if ( dot > 0 ) {
        int nextDot = pPackage.indexOf('.', dot+1);
        if ( nextDot > dot ) {
          result = pPackage.substring(0, nextDot+1);
        }
      }
    }

    return result;
  }

  /**
   * Records the given name with the given tag in the specified map. If name
   * contains a package separator but does not begin with "java.lang." it is
   * added to the map and will be written in the output. Names with more than
   * one tag value are handled by concatenating them in the order of insertion.
   *
   * @param pName the fully qualified class name.
   * @param pTag the reason for the import.
   * @param pImports the import map.
   */
  private void recordImport(String pName, String pTag, HashMap<String, String> pImports) {
    // Names without a package separator, such as primitive type names, and java.lang classes never
    // produce an import.
    if ( pName.indexOf(".") > 0 ) {
      if ( ! pName.startsWith("java.lang.") ) {
        if ( pImports.containsKey(pName) ) {
          String s = pImports.get(pName);
          // The check is a substring match, so a tag already contained in the existing tag list is
          // not appended again. Repeated records of the same name and tag leave a single entry.
          if ( s.indexOf(pTag) == -1 ) {
            s += ", " + pTag;
            pImports.put(pName, s);
          }
        } else {
          pImports.put(pName, pTag);
        }
      }
    }
  }

  /**
   * Returns the declared field type for a Java class name. Only the default collection class gets
   * "<Object>" appended, giving "ArrayList<Object>".
   */
  private String getDeclaredType(final String pJavaName) {
    String result = JavaTool.getPureClassName(pJavaName);
    if ( DEFAULT_COLLECTION_CLASS.equals(pJavaName) ) {
      result += "<Object>";
    }
    return result;
  }

  /**
   * Copies the schema, the mapping and the cached template mapper by reference.
   */
  private void copyFrom(CoreTypeSchemaJavaClassGenerator pOther) {
    schema = pOther.schema;
    mapping = pOther.mapping;
    // Only references are assigned, so a copy shares the schema, the mapping and the cached
    // template mapper with its source. Variables set while one of them generates are seen by the
    // other.
    mapper = pOther.mapper;
  }

}
