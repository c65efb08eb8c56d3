package net.brirodor.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.brirodor.util.Logger;
import net.brirodor.util.VersionImpl;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility to parse and format a CoreTypeXml document.
 */
public final class CoreTypeSchemaXmlHelper {
  
  // file layout
  public static final String DOCUMENT_TAG = "CoreTypeSchema";
  public static final String XML_NAMESPACE_ATTR = "xmlns";

  public static final String SCHEMA_NAME_TAG = "name";
  public static final String SCHEMA_VERSION_TAG = "version";
  
  public static final String SIMPLE_TYPE_TAG = "simpleType";
  public static final String COMPLEX_TYPE_TAG = "complexType";

  public static final String TYPE_BASED_ON_ATTR = "basedOn";
  public static final String TYPE_NAME_ATTR = "name";
  public static final String ABSTRACT_ATTR = "abstract";

  public static final String TYPE_CONSTRAINTS_TAG = "typeConstraints";
  public static final String FIELD_CONSTRAINTS_TAG = "fieldConstraints";
  public static final String FIELD_CONSTRAINT_TYPE_ATTR = "type";

  public static final String FIELD_TAG = "field";
  public static final String FIELD_TYPE_ATTR = "type";
  public static final String FIELD_NAME_ATTR = "name";

  private static final Logger logger = Logger.getLogger(CoreTypeSchemaXmlHelper.class);

  //========================================================================
  // public operations

  /**
   * Parses an xml document containing the schema of the type system and
   * returns the equivalent in-memory structure.
   * @param in - xml source
   * @return the schema of the type system
   * @exception SAXException if the input stream does not conform to the core type schema
   * @exception ConstraintViolationException if adding a constraint fails
   */
  public static CoreTypeSchema parse(InputStream in)
  throws IOException, SAXException,
         ConstraintViolationException {

    logger.debug("parsing xml document");
    
    // parse and validate the document first
    Document doc = XmlSchemaTool.parseValidated(
      CoreTypeSchema.getSchema(),
      in
    );

    // the document has been validated, therefore no structural checking is
    // necessary at this point
    logger.debug("interpreting xml document");
    Element root = doc.getDocumentElement();
    
    // the schema name for this schema
    Element schemaNameElement = (Element)root.getElementsByTagName(SCHEMA_NAME_TAG).item(0);
    // Validation guarantees the element exists; the text is taken from its first child node only.
    String schemaNameText = schemaNameElement.getFirstChild().getNodeValue();
    CoreTypeSchema schema = new CoreTypeSchema(schemaNameText);
    
    // the schema version for this schema
    Element schemaVersionElement = (Element)root.getElementsByTagName(SCHEMA_VERSION_TAG).item(0);
    String schemaVersionText = schemaVersionElement.getFirstChild().getNodeValue();
    schema.setVersion(new VersionImpl(schemaVersionText));
    
    NodeList childNodes = root.getChildNodes();
    // Only direct children are types, taken in document order; that order decides which bases are
    // known.
    for (int i = 0, limit = childNodes.getLength(); i < limit; i++) {
      Node childNode = childNodes.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element)childNode;
        if (SIMPLE_TYPE_TAG.equals(element.getTagName()) ||
            COMPLEX_TYPE_TAG.equals(element.getTagName())) {
          interpretType(schema, element);
        }
      }
    }

    // make sure it is semantically valid
    schema.checkSchemaValid();
    
    return schema;
  }
  
  /**
   * Formats the core type schema into an xml document (preferring the use of
   * attributes for constraint syntax).
   * @param schema - the core type schema to format
   * @param out - the stream to render to
   */
  public static void format(
    CoreTypeSchema schema,
    OutputStream out
  ) throws IOException, SAXException {
    // Constraints that support both syntaxes are written as attributes.
    format(schema, true, out);
  }

  /**
   * Formats the core type schema into an xml document.
   * @param schema - the core type schema to format
   * @param attrOverElem - whether to prefer the use of attributes for
   *                       constraint syntax
   * @param out - the stream to render to
   */
  public static void format(
    CoreTypeSchema schema,
    boolean attrOverElem,
    OutputStream out
  ) throws IOException, SAXException {
    // Writes name, version, then every type not in the registry, bases first.
    logger.debug("creating xml document");
    
    Document doc = XmlInstanceTool.newDocument();
    logger.debug("formatting xml document");
    Element root = doc.createElement(DOCUMENT_TAG);
    // The namespace is written as an ordinary attribute on the root element.
    root.setAttribute(XML_NAMESPACE_ATTR, CoreTypes.NAMESPACE);

    doc.appendChild(root);
    
    // send the schema name; this is required
    Element schemaNameElement = doc.createElement(SCHEMA_NAME_TAG);
    schemaNameElement.appendChild(doc.createTextNode(schema.getName()));
    root.appendChild(schemaNameElement);

    // send the schema version; this is required
    Element schemaVersionElement = doc.createElement(SCHEMA_VERSION_TAG);
    schemaVersionElement.appendChild(
      doc.createTextNode(schema.getVersion().toString())
    );
    root.appendChild(schemaVersionElement);
    
    // first skip all of the standard types
    CoreTypeRegistry regz = CoreTypeRegistry.getInstance();

    // Used as a set of names already handled. Pre-filling it with the registry's standard types
    // keeps them out of the output and ends the base-type recursion in formatSpec.
    HashMap typeNames = new HashMap();
    for (Iterator it = regz.getTypeNames(); it.hasNext(); ) {
      String typeName = (String)it.next();
      typeNames.put(typeName, typeName);
    }
    
    // now that the standard types are skipped, introduce the schema's own types
    for (Iterator it = schema.getSpecNames(); it.hasNext(); ) {
      String typeName = (String)it.next();
      // A type already written as the base of an earlier type is skipped here, so each type
      // appears once.
      if (!typeNames.containsKey(typeName)) {
        formatSpec(typeNames, schema, typeName, attrOverElem, root);
        typeNames.put(typeName, typeName);
      }
    }
    
    logger.debug("serializing xml document");
    XmlSerializer serializer = new XmlSerializer();
    serializer.serialize(doc, out);
  }
  
  //========================================================================
  // private operations

  private CoreTypeSchemaXmlHelper() {}
  
  /**
   * Increases the schema with the types parsed from the XML element.
   */
  private static void interpretType(
    CoreTypeSchema schema, Element typeElement
  ) throws SAXException, ConstraintViolationException {
    logger.debug("interpreting type");
    
    // which type is this based on?
    String baseName = typeElement.getAttribute(TYPE_BASED_ON_ATTR);
    
    // and the name of this type
    String typeName = typeElement.getAttribute(TYPE_NAME_ATTR);
    
    // The base type must already be known to the schema when this element is reached, so a type
    // can only be based on types defined earlier in the document. The base is resolved before the
    // duplicate check, so an unknown base is reported first.
    CoreTypeSpec baseSpec = getRequiredSpec(schema, baseName, "base", typeName);
    if (schema.isSpecNameKnown(typeName)) {
      throw new SAXException("a type with the name '" +
                             typeName +
                             "' is already defined");
    }
    
    // The new spec takes its value class from the base type.
    CoreTypeSpec spec = new CoreTypeSpec(baseSpec.getRequiredValueClass());

    // A simple type may only extend a simple type, and a complex type only a complex one.
    if (SIMPLE_TYPE_TAG.equals(typeElement.getTagName())) {
      
      if (baseSpec.isComplex()) {
        throw new SAXException("a simple type ('" +
                               typeName +
                               "') cannot be based on a complex type ('" +
                               baseName +
                               "')");
      }

      // fill in all of the constraints (make sure to do each of the
      // constraint syntaxes)
      interpretSimpleTypeBody(spec, typeElement);
    }
    else if (COMPLEX_TYPE_TAG.equals(typeElement.getTagName())) {
      
      if (!baseSpec.isComplex()) {
        throw new SAXException("a complex type ('" +
                               typeName +
                               "') cannot be based on a simple type ('" +
                               baseName +
                               "')");
      }
      
      interpretComplexType(schema, spec, typeElement);
    }
    
    // add it
    schema.addSpec(typeName, spec, baseName);
  }

  /**
   * Constraints may be given both as attributes and as child elements of the type element itself.
   */
  private static void interpretSimpleTypeBody(
    CoreTypeSpec spec, Element element
  ) throws SAXException, ConstraintViolationException {
    interpretConstraintAttributes(spec, element);
    interpretConstraintElements(spec, element);
    // Constraints are sorted only after both syntaxes have been read, since either may add
    // constraints.
    spec.sortConstraints();
  }
  
  /**
   * Top-level constraints, field constraints and fields each come from their own child elements;
   * they are joined into one ConstraintMapItemSpec added to the spec.
   */
  private static void interpretComplexType(
    CoreTypeSchema schema, CoreTypeSpec spec, Element typeElement
  ) throws SAXException, ConstraintViolationException {
    
    String typeName = typeElement.getAttribute(TYPE_NAME_ATTR);
    // Only the exact value "true" marks the type abstract; any other value, or none, leaves it
    // concrete.
    spec.setAbstract("true".equals(typeElement.getAttribute(ABSTRACT_ATTR)));
    
    // fill in all of the constraints at the top level (make sure to do each of the
    // constraint syntaxes)
    NodeList constraintsList =
      typeElement.getElementsByTagName(TYPE_CONSTRAINTS_TAG);
    // getElementsByTagName searches all descendants; only the first match in document order is
    // used.
    if (constraintsList.getLength() > 0) {
      Element element = (Element)constraintsList.item(0);
      interpretConstraintAttributes(spec, element);
      interpretConstraintElements(spec, element);
    }
    
    // parse the field constraints as a special constraint map
    // (make sure to do each of the constraint syntaxes)
    ConstraintMapItemSpec itemSpec = null;
    
    NodeList fieldsList =
      typeElement.getElementsByTagName(FIELD_CONSTRAINTS_TAG);
    if (fieldsList.getLength() > 0) {
      Element element = (Element)fieldsList.item(0);
      // The field constraints are not tied to one field type, so their constraints are looked up
      // against CoreTypeValue.
      CoreTypeSpec fieldSpec = new CoreTypeSpec(CoreTypeValue.class);
      interpretConstraintAttributes(fieldSpec, element);
      interpretConstraintElements(fieldSpec, element);
      fieldSpec.sortConstraints();
      
      itemSpec = new ConstraintMapItemSpec(fieldSpec);
      
      Attr typeAttr = element.getAttributeNode(FIELD_CONSTRAINT_TYPE_ATTR);
      // Only an explicitly written type sets the type for all items; a schema default does not.
      if (typeAttr != null && typeAttr.getSpecified()) {
        itemSpec.setAllItemTypeName(typeAttr.getValue());
      }
    }
    
    // parse the fields as more specific fields
    fieldsList =
      typeElement.getElementsByTagName(FIELD_TAG);
    if (fieldsList.getLength() > 0) {
      // With fields but no field constraints, the item spec has no all-item spec.
      if (itemSpec == null) {
        itemSpec = new ConstraintMapItemSpec();
      }
      for (int i = 0, limit = fieldsList.getLength(); i < limit; i++) {
        Element elem = (Element)fieldsList.item(i);
        
        String typeId = elem.getAttribute(FIELD_TYPE_ATTR);
        String fieldName = elem.getAttribute(FIELD_NAME_ATTR);
        
        // The guard avoids building the message when debug logging is off.
        if (logger.isDebugEnabled()) logger.debug("interpreting field " + fieldName);

        CoreTypeSpec baseSpec = null;
        // The type being defined is added to the schema only after this method returns, so a field
        // of its own type cannot be looked up there and uses the spec under construction instead.
        if (typeName.equals(typeId)) {
          baseSpec = spec; // the field refers to the type being defined
        }
        else {
          // get the spec for this type id
          baseSpec = getRequiredSpec(
            schema, typeId, "field-type", fieldName
          );
        }
        
        // create a spec for this field
        CoreTypeSpec fieldSpec = new CoreTypeSpec(baseSpec.getRequiredValueClass());
        
        // make sure to do each of the constraint syntaxes
        interpretConstraintAttributes(fieldSpec, elem);
        interpretConstraintElements(fieldSpec, elem);
        
        // sort it
        fieldSpec.sortConstraints();
        
        // The type name is kept alongside the field spec so formatting can write it back as the
        // field's type.
        itemSpec.addItemSpec(fieldName, typeId, fieldSpec);
      }
    }
    
    if (itemSpec != null) {
      // Gives the item spec the schema to resolve item type names against.
      itemSpec.setSpecLibrary(schema);
      spec.addConstraint(itemSpec);
    }
    
    // sort it
    spec.sortConstraints();
  }
  
  /**
   * Adds all of the constraints in the attributes found in this element to the
   * spec provided.
   */
  private static void interpretConstraintAttributes(
    CoreTypeSpec spec, Element element
  ) throws SAXException, ConstraintViolationException {
    logger.debug("interpreting constraint attributes");
    
    CoreTypeRegistry regz = CoreTypeRegistry.getInstance();
    ConstraintXmlHandlerRegistry xmlRegz =
      ConstraintXmlHandlerRegistry.getInstance();
    // The constraint lookup is keyed by the registry name of the spec's value class, not by the
    // schema type name.
    String typeName = regz.getTypeName(spec.getRequiredValueClass());

    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0, limit = attributes.getLength(); i < limit; i++) {
      Node attrNode = attributes.item(i);
      if (attrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
        Attr attr = (Attr)attrNode;
        String attributeName = attr.getName();
        // Only attributes written explicitly in the document count; values filled in as schema
        // defaults are ignored. "basedOn", "name" and "type" describe the type or field itself and
        // are never read as constraint names.
        if (attr.getSpecified() &&
            !TYPE_BASED_ON_ATTR.equals(attributeName) &&
            !TYPE_NAME_ATTR.equals(attributeName) &&
            !FIELD_CONSTRAINT_TYPE_ATTR.equals(attributeName)) {
          if (logger.isDebugEnabled()) logger.debug("looking at attribute '" +
                        attributeName +
                        "' on element '" +
                        element.getTagName() +
                        "'");

          // Throws SAXException when the registry has no constraint of this name for the type.
          Class clazz = lookupConstraintClass(regz, typeName, attributeName);
          ConstraintXmlHandler handler = xmlRegz.getHandler(clazz);
          if (!handler.isAttributeSyntaxSupported()) {
            throw new SAXException("constraint '" +
                                   attributeName +
                                   "' for type '" +
                                   typeName +
                                   "' cannot be specified as an attribute");
          }
          
          // create the constraint, set the class
          Constraint c = regz.createConstraint(clazz);
          c.setRequiredValueClass(spec.getRequiredValueClass());
          
          // allow the class to fill itself in
          handler.interpretFromAttribute(attr, c);
          
          // add it to the spec
          spec.addConstraint(c);
        }
      }
    }
  }
  
  /**
   * Adds all of the constraints in the child elements found in this element to the
   * spec provided.
   */
  private static void interpretConstraintElements(
    CoreTypeSpec spec, Element element
  ) throws SAXException, ConstraintViolationException {
    logger.debug("interpreting constraint elements");
    
    CoreTypeRegistry regz = CoreTypeRegistry.getInstance();
    ConstraintXmlHandlerRegistry xmlRegz =
      ConstraintXmlHandlerRegistry.getInstance();
    String typeName = regz.getTypeName(spec.getRequiredValueClass());
    
    NodeList childNodes = element.getChildNodes();
    for (int i = 0, limit = childNodes.getLength(); i < limit; i++) {
      Node childNode = childNodes.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        Element childElement = (Element)childNode;
        String childName = childElement.getTagName();
        
        if (logger.isDebugEnabled()) logger.debug("looking at child '" +
                      childName +
                      "' on element '" +
                      element.getTagName() +
                      "'");
        
        // get the constraint class
        Class clazz = lookupConstraintClass(regz, typeName, childName);
        ConstraintXmlHandler handler = xmlRegz.getHandler(clazz);
        if (!handler.isElementSyntaxSupported()) {
          throw new SAXException("constraint '" +
                                 childName +
                                 "' for type '" +
                                 typeName +
                                 "' cannot be specified as a child element");
        }
        
        // create the constraint, set the class
        Constraint c = regz.createConstraint(clazz);
        c.setRequiredValueClass(spec.getRequiredValueClass());
        
        // allow the class to fill itself in
        handler.interpretFromElement(childElement, c);
        
        // add it to the spec
        spec.addConstraint(c);
      }
    }
  }
  
  /**
   * Formats the type into the element provided, formatting its base type
   * first if that has not been formatted yet.
   */
  private static void formatSpec(
    HashMap typeNames,
    CoreTypeSchema schema,
    String typeName,
    boolean attrOverElem,
    Element element) {
    
    // check to see if the spec for this type has a base type
    // if the base type has not been formatted yet, then it has to be
    String baseName = schema.getBaseSpecName(typeName);
    
    // A base type is written before the type that uses it, because parsing rejects a type whose
    // base has not yet been seen. The recursion stops at a null base name or at a name already in
    // typeNames.
    if (baseName != null && !typeNames.containsKey(baseName)) {
      formatSpec(typeNames, schema, baseName, attrOverElem, element);
      typeNames.put(baseName, baseName); // since it's formatted now...
    }
    
    // format it
    CoreTypeSpec spec = schema.getSpec(typeName);

    if (logger.isDebugEnabled()) logger.debug("formatting " + 
                  (spec.isComplex() ? "complex" : "simple") +
                  " type: " +
                  typeName);
    
    if (spec.isComplex()) {
      formatComplexType(spec, typeName, baseName, attrOverElem, element);
    }
    else {
      formatSimpleType(spec, typeName, baseName, attrOverElem, element);
    }
  }
  
  private static void formatSimpleType(
    CoreTypeSpec spec,
    String typeName,
    String baseName,
    boolean attrOverElem,
    Element element) {
    
    // add the child for the spec
    Element typeElement = element
      .getOwnerDocument()
      .createElement(SIMPLE_TYPE_TAG);

    typeElement.setAttribute(TYPE_BASED_ON_ATTR, baseName);
    typeElement.setAttribute(TYPE_NAME_ATTR, typeName);

    formatConstraintAttributes(spec, attrOverElem, typeElement);
    formatConstraintElements(spec, attrOverElem, typeElement);
    
    element.appendChild(typeElement);
  }

  /**
   * The typeConstraints and fieldConstraints elements are written only when non-empty; fields
   * follow as separate elements.
   */
  private static void formatComplexType(
    CoreTypeSpec spec,
    String typeName,
    String baseName,
    boolean attrOverElem,
    Element element) {

    // add the child for the spec
    Element typeElement = element
      .getOwnerDocument()
      .createElement(COMPLEX_TYPE_TAG);
    
    typeElement.setAttribute(TYPE_BASED_ON_ATTR, baseName);
    typeElement.setAttribute(TYPE_NAME_ATTR, typeName);
    if (spec.isAbstract()) {
      typeElement.setAttribute(ABSTRACT_ATTR, "true");
    }
    
    // format the top level values into a type constraints element inside
    // this type element
    Element fieldConstraints =
      typeElement
        .getOwnerDocument()
        .createElement(TYPE_CONSTRAINTS_TAG);
    // The typeConstraints element is appended only if at least one constraint went into it.
    boolean isAdded =
      formatConstraintAttributes(spec, attrOverElem, fieldConstraints);
    isAdded |= formatConstraintElements(spec, attrOverElem, fieldConstraints);
    
    if (isAdded) {
      typeElement.appendChild(fieldConstraints);
    }
    
    // format the field values into an element inside the type element
    fieldConstraints =
      typeElement
        .getOwnerDocument()
        .createElement(FIELD_CONSTRAINTS_TAG);
    
    // Reset so fieldConstraints is appended only when it received something of its own.
    isAdded = false;
    for (Iterator it = spec.getConstraints(); it.hasNext(); ) {
      Constraint c = (Constraint)it.next();
      
      // Field constraints and fields are both read from ConstraintMapItemSpec constraints.
      if (c instanceof ConstraintMapItemSpec) {
        ConstraintMapItemSpec itemSpec = (ConstraintMapItemSpec)c;

        CoreTypeSpec allItemSpec = itemSpec.getAllItemSpec();
        if (allItemSpec != null) {
          isAdded |= formatConstraintAttributes(allItemSpec, attrOverElem, fieldConstraints);
          isAdded |= formatConstraintElements(allItemSpec, attrOverElem, fieldConstraints);
        }
        // A type for all items counts as content even when no constraint was written.
        if (itemSpec.getAllItemTypeName() != null) {
          fieldConstraints.setAttribute(FIELD_CONSTRAINT_TYPE_ATTR, itemSpec.getAllItemTypeName());
          isAdded = true;
        }
      }
    }
    if (isAdded) {
      typeElement.appendChild(fieldConstraints);
    }
    
    // format any field children as field elements, inside this type element
    for (Iterator it = spec.getConstraints(); it.hasNext(); ) {
      Constraint c = (Constraint)it.next();
      
      if (c instanceof ConstraintMapItemSpec) {
        ConstraintMapItemSpec itemSpec = (ConstraintMapItemSpec)c;
        
        // Fields are written in the order getItemSpecNames returns them.
        if (itemSpec.hasItemSpecs()) {
          for (Iterator itNames = itemSpec.getItemSpecNames(); itNames.hasNext(); ) {
            String fieldName = (String)itNames.next();
            CoreTypeSpec childSpec = itemSpec.getItemSpec(fieldName);
            
            if (logger.isDebugEnabled()) logger.debug("adding field child " + fieldName);
            
            Element fieldElement = typeElement
              .getOwnerDocument()
              .createElement(FIELD_TAG);
            
            fieldElement.setAttribute(FIELD_NAME_ATTR, fieldName);
            fieldElement.setAttribute(
              FIELD_TYPE_ATTR, itemSpec.getItemType(fieldName)
            );
            
            formatConstraintAttributes(
              childSpec,
              attrOverElem,
              fieldElement
            );
            formatConstraintElements(
              childSpec,
              attrOverElem,
              fieldElement
            );
            
            typeElement.appendChild(fieldElement);
          }
        }
      }
    }
    
    element.appendChild(typeElement);
  }
  
  /**
   * Returns whether any attribute was written.
   */
  private static boolean formatConstraintAttributes(
    CoreTypeSpec spec,
    boolean attrOverElem,
    Element element
  ) {
    logger.debug("formatting constraint attributes");

    ConstraintXmlHandlerRegistry regz =
      ConstraintXmlHandlerRegistry.getInstance();
    
    boolean isAdded = false;
    for (Iterator it = spec.getConstraints(); it.hasNext(); ) {
      Constraint c = (Constraint)it.next();
      ConstraintXmlHandler handler = regz.getHandler(c.getClass());
      // A state-dependent constraint is never written as an attribute. With both syntaxes
      // supported, attrOverElem decides; with only attribute syntax, the attribute is written
      // regardless.
      if (handler.isAttributeSyntaxSupported() && !c.isStateDependent()) {
        // if using elements by default, make sure to skip it
        if (attrOverElem || !handler.isElementSyntaxSupported()) {
          // put in an attribute
          String attributeName = c.getName();
          if (logger.isDebugEnabled()) logger.debug("setting attribute '" +
                        attributeName +
                        "' on element '" +
                        element.getTagName() +
                        "'");
          // The attribute is created empty so that an Attr node exists for the handler to fill in.
          element.setAttribute(attributeName, "");
          
          // let the constraint fill itself in
          handler.formatAsAttribute(c, element.getAttributeNode(attributeName));
          
          isAdded = true;
        }
      }
    }
    
    return isAdded;
  }
  
  /**
   * Returns whether any child element was written.
   */
  private static boolean formatConstraintElements(
    CoreTypeSpec spec,
    boolean attrOverElem,
    Element element
  ) {
    logger.debug("formatting constraint elements");

    ConstraintXmlHandlerRegistry regz =
      ConstraintXmlHandlerRegistry.getInstance();
    
    boolean isAdded = false;
    for (Iterator it = spec.getConstraints(); it.hasNext(); ) {
      Constraint c = (Constraint)it.next();

      ConstraintXmlHandler handler = regz.getHandler(c.getClass());
      if (handler.isElementSyntaxSupported()) {
        // if using attributes by default, make sure to skip it (stateDep can be element only)
        if (!attrOverElem || c.isStateDependent() || !handler.isAttributeSyntaxSupported()) {
          // put in a child element
          String elementName = c.getName();
          if (logger.isDebugEnabled()) logger.debug("adding child '" +
                        elementName +
                        "' to element '" +
                        element.getTagName() +
                        "'");
          Element childElement = element
            .getOwnerDocument()
            .createElement(elementName);
          
          // let the constraint fill itself in
          handler.formatAsElement(c, childElement);
          
          element.appendChild(childElement);
          isAdded = true;
        }
      }
    }
    
    return isAdded;
  }
  
  //========================================================================
  // private utilities
  
  private static CoreTypeSpec getRequiredSpec(
    CoreTypeSchema schema,
    String typeName,
    String relationship,
    String forName
  ) throws SAXException {

    // The message lists every type known at this point, to show what could have been referenced.
    if (!schema.isSpecNameKnown(typeName)) {
      StringBuilder sb = new StringBuilder();
      sb.append("usage of an unknown type '");
      sb.append(typeName);
      sb.append("' as ");
      sb.append(relationship);
      sb.append(" for '");
      sb.append(forName);
      sb.append("' (available types at this point: ");
      // The array is sized from the spec count and filled up to count, so the sorted names list
      // every known type.
      String[] specNames = new String[schema.getSpecCount()];
      int count = 0;
      for (Iterator it = schema.getSpecNames(); it.hasNext(); ) {
        specNames[count++] = (String)it.next();
      }
      // Sorted so the list of available types is alphabetical.
      Arrays.sort(specNames);

      for (int i = 0; i < count; i++) {
        if (i > 0) sb.append(", ");
        sb.append(specNames[i]);
      }
      sb.append(")");
      throw new SAXException(sb.toString());
    }

    return schema.getSpec(typeName);
  }
  
  /**
   * Translates the registry's NoSuchElementException into a SAXException that names the
   * constraint.
   */
  private static Class lookupConstraintClass(
    CoreTypeRegistry regz, String typeName, String constraintName
  ) throws SAXException {
    
    Class clazz;

    try {
      clazz = regz.getConstraintClass(typeName, constraintName);
    }
    catch (NoSuchElementException e) {
      // A null type name is reported as a constraint lookup across all types.
      if (typeName == null) {
        throw new SAXException("no constraint '" +
                               constraintName +
                               "' defined for all types");
      }
      else {
        throw new SAXException("no constraint '" +
                               constraintName +
                               "' defined for type '" +
                               typeName +
                               "'");
      }
    }
    
    return clazz;
  }
}
