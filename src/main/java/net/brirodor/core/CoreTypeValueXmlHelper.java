package net.brirodor.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import net.brirodor.core.CoreTypeSchemaXmlMapping.Mapping;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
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
 * The core type xml helper interprets between XML data stored in streams
 * following a schema described by a core schema xml mapping and core type
 * values packaged in a specific core type schema.
 */
public final class CoreTypeValueXmlHelper implements Duplicatable<CoreTypeValueXmlHelper> {

  //----------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------

  /** The logger. */
  private static final Logger LOGGER = Logger.getLogger(CoreTypeValueXmlHelper.class);

  /** The 'true'.  */
  private static final String TRUE_VALUE = "true";

  //----------------------------------------------------------------------
  // FIELDS
  //----------------------------------------------------------------------

  /** The schema. */
  private CoreTypeSchema schema;
  /** The mapping. */
  private CoreTypeSchemaXmlMapping mapping;
  /** The generator. */
  private CoreTypeSchemaGenerator generator;

  /** The flag for perform schema validation. */
  private boolean performSchemaValidation;
  /** The flag for perform xml schema validation. */
  private boolean performXmlSchemaValidation;
  /** The flag for write dynamic schema attributes. */
  private boolean writeDynamicSchemaAttributes;

  /**
   * The cached schema name, taken from the generator on demand.
   */
  private transient String schemaName;

  //----------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------

  /**
   * Public constructor that a supports default configuration.
   * 
   * @param pSchema The schema (never <code>null</code>).
   * @param pMapping The mapping (never <code>null</code>).
   * @throws IllegalArgumentException If the argument is invalid.
   */
  public CoreTypeValueXmlHelper(CoreTypeSchema pSchema, CoreTypeSchemaXmlMapping pMapping) {
    // Passes no generator, so the main constructor builds one from this schema and mapping.
    this(pSchema, pMapping, null);
  }

  /**
   * Public constructor.
   * 
   * @param pSchema The schema (never <code>null</code>).
   * @param pMapping The mapping (never <code>null</code>).
   * @param pGenerator The generator (may be <code>null</code>).
   * @throws IllegalArgumentException If an argument is invalid.
   */
  public CoreTypeValueXmlHelper(CoreTypeSchema pSchema, CoreTypeSchemaXmlMapping pMapping,
      CoreTypeSchemaGenerator pGenerator) {
    // arguments
    schema = ArgumentTool.nonNullArgument(pSchema, "pSchema");
    // A null schema or mapping is rejected here, so every later method can use both without
    // checks.
    mapping = ArgumentTool.nonNullArgument(pMapping, "pMapping");
    if (pGenerator != null) {
      generator = pGenerator;
    } else {
      // A generator built here uses the same schema and mapping as this helper, so the XML schema
      // it supplies matches what parse and format expect.
      generator = new CoreTypeSchemaGenerator(schema, mapping);
    }
  }

  /** 
   * Public copy constructor.
   * 
   * @param pOther The other instance that is copied (never <code>null</code>).
   */
  public CoreTypeValueXmlHelper(CoreTypeValueXmlHelper pOther) {
    // Only references are taken over, so the copy shares schema, mapping and generator with the
    // original. Flags and the cached schema name are copied by value.
    copyFrom(pOther);
  }

  //----------------------------------------------------------------------
  // OVERRIDE Duplicatable
  //----------------------------------------------------------------------

  /**
   * {@inheritDoc}.
   */
  @Override
  public CoreTypeValueXmlHelper duplicate() {
    return DuplicateTool.checkDuplicated(this, new CoreTypeValueXmlHelper(this));
  }

  //----------------------------------------------------------------------
  // MEMBER ACCESS
  //----------------------------------------------------------------------

  /**
   * Query the flag for perform schema validation.
   * 
   * @return The flag.
   */
  public boolean isPerformSchemaValidation() {
    return performSchemaValidation;
  }

  /**
   * Set the flag for perform schema validation. By default schema validation
   * is not performed.
   *
   * @param pPerformSchemaValidation The value.
   */
  public void setPerformSchemaValidation(boolean pPerformSchemaValidation) {
    performSchemaValidation = pPerformSchemaValidation;
  }

  /**
   * Query the flag for perform xml schema validation.
   * 
   * @return The flag.
   */
  public boolean isPerformXmlSchemaValidation() {
    return performXmlSchemaValidation;
  }

  /**
   * Set the flag for perform xml schema validation. Changing the flag clears
   * the cached schema name.
   *
   * @param pPerformXmlValidation The value.
   */
  public void setPerformXmlSchemaValidation(boolean pPerformXmlValidation) {
    // The cache is cleared only on a real change. getSchemaName fills it only while XML schema
    // validation is on.
    if (performXmlSchemaValidation != pPerformXmlValidation) {
      performXmlSchemaValidation = pPerformXmlValidation;
      schemaName = null;
    }
  }

  /**
   * Query the flag for write dynamic schema attributes.
   * 
   * @return The flag.
   */
  public final boolean isWriteDynamicSchemaAttributes() {
    return writeDynamicSchemaAttributes;
  }

  /**
   * Set the flag for write dynamic schema attributes.
   *
   * @param pWriteDynamicSchemaAttributes The value.
   */
  public final void setWriteDynamicSchemaAttributes(boolean pWriteDynamicSchemaAttributes) {
    writeDynamicSchemaAttributes = pWriteDynamicSchemaAttributes;
  }

  /**
   * Query the schema name.
   * 
   * @return The schema name.
   */
  private String getSchemaName() {
    // The name is fetched from the generator on first use and only while XML schema validation is
    // on. Otherwise the cached value is returned, which is null unless it was filled earlier or
    // copied.
    if (performXmlSchemaValidation && (schemaName == null)) {
      schemaName = generator.getSchemaName();
    }
    return schemaName;
  }

  //----------------------------------------------------------------------
  // PARSE API
  //----------------------------------------------------------------------

  /**
   * Parse the contents of specified input stream to fill the specified value with
   * data following the schema of specified type. The value should have been 
   * created from the same schema for type instantiation.
   * <p>
   * {@link SAXException} may be thrown when errors occurred other than validation errors.
   * {@link ConstraintViolationException} may be thrown when validation errors occurred.
   * {@link #isPerformSchemaValidation()} enforces validation.
   * 
   * @param pType The type.
   * @param pInputStream The input stream.
   * @return The value. 
   * @throws IOException If an input or output error occurred.
   * @throws SAXException If an parser error occurred.
   * @throws ConstraintViolationException If a validation error occurred.
   */
  public CoreTypeValue parse(String pType, InputStream pInputStream) 
      throws IOException, SAXException, ConstraintViolationException {

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("parsing xml document for type " + pType);
    }

    Document document;
    if (performXmlSchemaValidation) {
      // With XML schema validation on, the document is checked against the generator's schema
      // while it is read. Invalid input then fails here, before any value is built.
      document = XmlSchemaTool.parseValidated(generator.getXmlSchema(), pInputStream);
    } else {
      document = XmlInstanceTool.parse(pInputStream);
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("interpreting xml document for type " + pType);
    }

    // get document tag mapping
    Mapping typeMapping = mapping.getTypeMapping(pType);

    Element documentElement = document.getDocumentElement();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("using mapping '" + typeMapping + "' for type " + pType);
      LOGGER.debug("parsing document tag '" + typeMapping.getName() + "'");
    }
        
    // The root tag must equal the mapped name for the type. Otherwise parsing stops before a value
    // is created.
    if (!typeMapping.getName().equals(documentElement.getTagName())) {
      throw new SAXException("expected document tag <" + typeMapping.getName()
          + "> for type " + pType 
          + " but found <" + documentElement.getTagName() + "> instead");
    }

    // parse document tag
    CoreTypeValue value = schema.createValue(pType);
    // The whole element tree is read into the fresh value first. Validation below therefore always
    // sees a complete value.
    parseElement(pType, typeMapping, value, documentElement);

    // validation
    if (performSchemaValidation) {
      // Schema validation runs only after parsing, so a ConstraintViolationException means the XML
      // itself was well formed.
      schema.checkValid(pType, value, pType);
    }

    return value;
  }

  /**
   * Parse the specified element with given mapping into specified value packaged 
   * in specified item type.
   * 
   * @param pItemType The item type.
   * @param pMapping The mapping.
   * @param pValue The value.
   * @param pElement The element
   * @throws ConstraintViolationException If a validation error occurred.
   * @throws SAXException If an parser error occurred.
   */
  private void parseElement(String pItemType, Mapping pMapping, CoreTypeValue pValue, Element pElement) 
      throws ConstraintViolationException, SAXException {

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("parsing '" + pItemType + "' with mapping " + pMapping + " from tag <" + pElement.getTagName() 
          + "> into '" + pValue + "'");
    }

    // Every mapping type handles a missing or nil node by resetting the value. format writes reset
    // values back the same way, so a round trip keeps nulls.
    switch(pMapping.getType()) {
    case ATTRIBUTE : {
        // the value is packaged in an attribute data of the element
        // string parser used
        Attr attributeNode = pElement.getAttributeNode(pMapping.getName());
        // An attribute that is only defaulted by the document's grammar (getSpecified is false)
        // counts as absent, the same as a missing one.
        if ((attributeNode == null) || (!attributeNode.getSpecified())) {
          // attribute missing: represents a null value
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("attribute '" + pMapping.getName() + "' on tag '" 
                + pElement.getTagName() + "' is missing: represents null");
          }
          pValue.reset();
        } else {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("parsing attribute '" + pMapping.getName() + "' on tag '" 
                + pElement.getTagName() + "' from string '" + attributeNode.getValue() + "'");
          }
          pValue.parseXML(attributeNode.getValue());
        }
      }
      break;

    case CONTENT : {
        // the value is packaged as content of the element
        // string parser used
        parseContent(pElement, pValue);
        break;
      }

    case ELEMENT : {
        // Only the exact qualified name "xsi:nil" with the value "true" marks the element as null.
        // This check comes first, so a nil element never needs its data attribute.
        final Attr nilAttributeNode = pElement.getAttributeNode(CoreTypeSchemaXmlMapping.NULL_DATA_ATTR);        
        if ((nilAttributeNode != null) && nilAttributeNode.getSpecified() && TRUE_VALUE.equals(nilAttributeNode.getValue())) {
          // nil attribute found
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("tag '" + pElement.getTagName() + "' is marked as null");
          }
          pValue.reset();
        } else if (pMapping.getElementDataAttributeName() != null) {
          // data attribute is specified
          final Attr attr = pElement.getAttributeNode(pMapping.getElementDataAttributeName());
          // A mapping with a data attribute requires that attribute on every element that is not
          // nil.
          if ((attr == null) || (!attr.getSpecified())) {
            throw new SAXException("attribute '" + pMapping.getElementDataAttributeName() 
                + "' is missing on tag '" 
                  + pElement.getTagName() + "' although '" + CoreTypeSchemaXmlMapping.NULL_DATA_ATTR + "' was not specified");
          }
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("parsing attribute '" + pMapping.getElementDataAttributeName() + "' on tag '" 
                + pElement.getTagName() + "' from string '" + attr.getValue() + "'");
          }
          // using string parser
          pValue.parseXML(attr.getValue());
        } else if (schema.getSpec(pItemType).isComplex()) {
          
          // the item is a complex type stored in a value map
          ArrayList extraValues = null;
          // Complex specs are held in a CoreTypeValueMap, so this cast depends on the value having
          // been created from the same schema.
          CoreTypeValueMap valueMap = (CoreTypeValueMap) pValue;
          
          // init if reset
          if (valueMap.isReset()) {
            // A reset map has no items yet. Initialising it first gives the field loop below
            // something to iterate.
            valueMap.initValueObject();
          }
          
          // determine whether the collection type specifies an embedded element type
          CoreTypeSpec spec = schema.getSpec(pItemType);
          String embeddedElementCollectionType = spec.getCollectionElementTypeName();
          Mapping embeddedElementTypeMapping = null;
          if (embeddedElementCollectionType != null) {
            embeddedElementTypeMapping = findFieldMapping(pItemType, CoreTypeSchemaXmlMapping.ALL_FIELDS);
          }
          
          // The collection element count only decides whether a first item is created. Further
          // elements become extra values in the field loop.
          if (embeddedElementTypeMapping != null) {
            // the collection type specifies an embedded element type
            // count the number of embedded child elements
            int embeddedElementCount = 0;
            String embeddedElementName = embeddedElementTypeMapping.getName();
            NodeList childNodes = pElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
              Node child = childNodes.item(i);
              if ((child.getNodeType() == Node.ELEMENT_NODE) 
                  && embeddedElementName.equals(child.getNodeName())) {
                embeddedElementCount++;
              }
            }
            if (LOGGER.isDebugEnabled()) {
              // The logged count is the difference between child elements and existing items.
              // Example: 3 children and 0 items log 3, but only 1 item is added here.
              LOGGER.debug("adding " + (embeddedElementCount - valueMap.getItemCount())
                  + " elements of type '" + embeddedElementCollectionType + "' to value of type '" 
                  + pItemType + "' which is a collection type");
            }
            
            // add the first embedded child element
            if ((embeddedElementCount > 0) && (valueMap.getItemCount() == 0)) {
              valueMap.addItem(schema.createValue(embeddedElementCollectionType));
            }
          }
          
          // process fields
          Iterator itemNames = valueMap.getItemNames();
          // Only items already in the map are read. Child elements with no matching item are
          // ignored.
          while (itemNames.hasNext()) {
            String itemName = (String) itemNames.next();
            // The mapping is looked up on this type first, then on its base types.
            Mapping itemMapping = findFieldMapping(pItemType, itemName);
            if (itemMapping != null) {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("using mapping '" + itemMapping + "' for field " + itemName);
              }
              CoreTypeValue itemValue = valueMap.getItem(itemName);
              String itemTypeName = findItemTypeName(pItemType, itemName);
              Mapping.Type itemMappingType = itemMapping.getType();
              switch (itemMappingType) {
              case CONTENT :
                // parse value from content of element
                parseContent(pElement, itemValue);
                break;
              case ELEMENT :
              case ATTRIBUTE : {
                  ArrayList matchingNodes = null;
                  Element itemElement = pElement;
                  // An ATTRIBUTE field is read from the current element itself. An ELEMENT field
                  // is read from direct child elements with the mapped tag name.
                  if (itemMappingType == Mapping.Type.ELEMENT) {
                    // collect matching nodes            
                    matchingNodes = new ArrayList(); 
                    String matchName = itemMapping.getName();
                    NodeList childNodes = pElement.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++) {
                      Node child = childNodes.item(i);
                      // Matching uses getNodeName, so the prefix must match as written. Only
                      // direct children are compared.
                      if ((child.getNodeType() == Node.ELEMENT_NODE) 
                          && matchName.equals(child.getNodeName())) {
                        matchingNodes.add(child);
                      }
                    }
                    if (matchingNodes.size() > 0) {
                      itemElement = (Element) matchingNodes.get(0);
                    } else {
                      // Having no matching child resets the item below, which is how a null field
                      // is written.
                      itemElement = null;
                    }
                  }
                                  
                  // parse values
                  if (itemElement != null) {
                    if (LOGGER.isDebugEnabled()) {
                      LOGGER.debug("parsing field tag '" + itemMapping.getName() + "'");
                    }
                    CoreTypeValue extraValueTemplate = null;
                    // remember value template 
                    if ((matchingNodes != null) && (matchingNodes.size() > 1)) {
                      extraValueTemplate = itemValue.duplicate();
                    }
                    // The first matching element always fills the existing item. Elements from the
                    // second on get new values.
                    parseElement(itemTypeName, itemMapping, itemValue, itemElement);
                    // parse values for extra matching nodes from second on
                    if ((matchingNodes != null) && (matchingNodes.size() > 1)) {
                      if (extraValues == null) {
                        extraValues = new ArrayList();
                      }
                      for (int i = 1; i < matchingNodes.size(); i++) {
                        Element element = (Element) matchingNodes.get(i);
                        // create extra value from template
                        CoreTypeValue extraValue = extraValueTemplate.duplicate();
                        if (LOGGER.isDebugEnabled()) {
                          LOGGER.debug("creating field from tag '" + itemMapping.getName() + "'");
                        }
                        // Extra values are collected and added only after the field loop ends. The
                        // loop therefore walks only the items that existed before it started.
                        extraValues.add(extraValue);
                        parseElement(itemTypeName, itemMapping, extraValue, element);
                      }
                    }
                  } else {
                    // element missing: represents a null value
                    if (LOGGER.isDebugEnabled()) {
                      LOGGER.debug("field tag '" + itemMapping.getName() + "' is missing: represents null");
                    }
                    itemValue.reset();
                  }
                }
                break;

              default:
                throw new IllegalStateException("unsupported case: " + itemMappingType);
              }              
            } else {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ignoring unmapped field " + itemName);
              }
            }
          }
          // add extra values from repeated matching nodes
          if (extraValues != null) {
            Iterator i = extraValues.iterator();
            while (i.hasNext()) {
              CoreTypeValue extraValue = (CoreTypeValue) i.next();
              valueMap.addItem(extraValue);
            }
          }
        } else {
          // parse value from content of element
          parseContent(pElement, pValue);
        }
      }
      break;
      
    default:
      throw new IllegalStateException("unsupported case: " + pMapping.getType());
    }
  }

  /**
   * Parse the value from the content of the element into the value.
   * Note that the string parse is used.
   * 
   * @param pElement The element.
   * @param pValue The destination value.
   * @throws ConstraintViolationException If a validation error occurred.
   */
  private void parseContent(Element pElement, CoreTypeValue pValue) 
        throws ConstraintViolationException {
    // value packaged as content of document tag
    Node valueNode = pElement.getFirstChild();
    // Only the first child node is read. Example: for <a>x<!--c-->y</a> the content is "x". An
    // empty element gives "".
    String content = ""; // default for missing content: empty string
    if (valueNode != null) {
      content = valueNode.getNodeValue(); 
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("parsing content of tag '" + pElement.getTagName() + "' from string '" + content + "'");
    }
    // A first child with no node value, such as a nested element, also parses as "".
    pValue.parseXML((content != null) ? content : "");
  }

  //----------------------------------------------------------------------
  // FORMAT API
  //----------------------------------------------------------------------

  /**
   * Format the specified value with data following the schema of specified type
   * and write to the specified stream. The type should have been used
   * for the creation of value.
   * <p>
   * {@link SAXException} may be thrown when errors occurred other than validation errors.
   * {@link ConstraintViolationException} may be thrown when validation errors occurred.
   * {@link #isPerformSchemaValidation()} enforces validation.
   * 
   * @param pType The type.
   * @param pValue The value.
   * @param pOutputStream The output stream.
   * @throws IOException If an input or output error occurred.
   * @throws SAXException If a parser error occurred.
   * @throws ConstraintViolationException If a validation error occurred.
   */
  public void format(String pType, CoreTypeValue pValue, OutputStream pOutputStream) 
      throws IOException, SAXException, ConstraintViolationException {

    // validation
    if (performSchemaValidation) {
      // Validation runs before any output is built, so an invalid value writes nothing to the
      // stream.
      schema.checkValid(pType, pValue, pType);
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("creating xml document for type " + pType);
    }

    Document document = XmlInstanceTool.newDocument();

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("formatting xml document for type " + pType);
    }

    Mapping typeMapping = mapping.getTypeMapping(pType);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("using mapping '" + typeMapping + "' for type " + pType);
      LOGGER.debug("creating document tag '" + typeMapping.getName() + "'");
    }
    
    Element documentElement = document.createElement(typeMapping.getName());
    document.appendChild(documentElement);

    boolean schemaLocationSet = false;
    if (performXmlSchemaValidation) {
      // The namespace is declared only when XML schema validation is on. The schema location is
      // added only when dynamic attributes are also requested.
      documentElement.setAttribute("xmlns", CoreTypes.NAMESPACE);
      if (writeDynamicSchemaAttributes) {
        documentElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // getSchemaName is not null here because XML schema validation is on, so it is fetched
        // from the generator.
        documentElement.setAttribute("xsi:schemaLocation", CoreTypes.NAMESPACE + " " + getSchemaName());
        schemaLocationSet = true;
      }
    }
    // The recursion reports whether any xsi:nil was written anywhere in the tree.
    boolean nilNamespaceSet = formatElement(pType, typeMapping, pValue, documentElement);

    // The xsi prefix is declared on the root only if nil attributes need it and the schema
    // location block has not declared it already.
    if (nilNamespaceSet && !schemaLocationSet) {
      documentElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    }

    // serialize the document to the stream
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("serializing xml document for type " + pType);
    }

    XmlSerializer serializer = new XmlSerializer();
    // The document is always serialised as UTF-8.
    serializer.setEncoding("UTF-8");
    serializer.serialize(document, pOutputStream);
  }

  /**
   * Format the specified value packaged in specified item type into the 
   * specified element with the given mapping.
   * 
   * @param pItemType The item type.
   * @param pMapping The mapping.
   * @param pValue The value.
   * @param pElement The element.
   * @return <code>true</code> if an <code>xsi:nil</code> attribute was written.
   */
  private boolean formatElement(String pItemType, Mapping pMapping, CoreTypeValue pValue, Element pElement) {

    // The result is ORed across nested calls, so one nil deep in the tree is enough to make it
    // true.
    boolean result = false;

    switch(pMapping.getType()) {
    case ATTRIBUTE : {
        // value is packaged in attribute data of element
        // string formatter is used
        if (pValue.isReset()) {
          // null values are ignored
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("skipping attribute '" + pMapping.getName() + "' on tag '" + pElement.getTagName()
                + "' as its value is null");
          }
        } else {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setting attribute '" + pMapping.getName() + "' on tag '" + pElement.getTagName()
                + "' to value '" + pValue.formatXML() + "'");
          }
          pElement.setAttribute(pMapping.getName(), pValue.formatXML());
        }
      }
      break;

    case CONTENT : {
        // value is packaged as content of element
        // string formatter is used
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("setting content of tag '" + pElement.getTagName() + "' to value '" + pValue.formatXML() + "'");
        }
        pElement.appendChild(pElement.getOwnerDocument().createTextNode(pValue.formatXML()));
      }
      break;

    case ELEMENT :
      // A reset element is written as xsi:nil="true". Returning true makes format declare the xsi
      // prefix on the root.
      if (pValue.isReset()) {
        // reset value represents a null value
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("marking tag '" + pElement.getTagName() + "' as null");
        }
        pElement.setAttribute(CoreTypeSchemaXmlMapping.NULL_DATA_ATTR, TRUE_VALUE);
        result = true;
      } else if (pMapping.getElementDataAttributeName() != null) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("setting attribute '" + pMapping.getElementDataAttributeName() + "' on tag '"
              + pElement.getTagName() + "' to value '" + pValue.formatXML() + "'");
        }

        // data attribute is named to take the value: use the string formatter
        pElement.setAttribute(pMapping.getElementDataAttributeName(), pValue.formatXML());
      } else if (schema.getSpec(pItemType).isComplex()) {
        // complex type stored in value map
        CoreTypeValueMap valueMap = (CoreTypeValueMap) pValue;
        // traverse the fields (items) of the valueMap and store the values in the
        // document according to the mapping
        Iterator itemNames = valueMap.getItemNames();
        while (itemNames.hasNext()) {
          String itemName = (String) itemNames.next();
          Mapping itemMapping = findFieldMapping(pItemType, itemName);
          if (itemMapping != null) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("using mapping '" + itemMapping + "' for field " + itemName);
            }
            
            CoreTypeValue itemValue = valueMap.getItem(itemName);
          
            // Reset fields write nothing at all, not even an empty child element. parse reads the
            // missing child back as null.
            if (!itemValue.isReset()) {
              String itemTypeName = findItemTypeName(pItemType, itemName);
              Element itemElement = pElement;
              Mapping.Type itemMappingType = itemMapping.getType();
              switch (itemMappingType) {
              case ELEMENT :
              case ATTRIBUTE :
                if (itemMappingType == Mapping.Type.ELEMENT) {
                  if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("creating field tag '" + itemMapping.getName() + "'");
                  }
                  // create inner document element
                  itemElement = pElement.getOwnerDocument().createElement(itemMapping.getName());
                  pElement.appendChild(itemElement);
                }
                // recursively format value into item element
                result |= formatElement(itemTypeName, itemMapping, itemValue, itemElement);
                break;

              case CONTENT : {
                  if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("setting content of tag '" + pElement.getTagName()
                        + "' to value '" + itemValue.formatXML() + "'");
                  }
                  
                  // set document element content
                  pElement.appendChild(pElement.getOwnerDocument().createTextNode(itemValue.formatXML()));
                }
                break;

              default:
                throw new IllegalStateException("unsupported case: " + itemMappingType);
              }
            } else {
              // null values are ignored
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("skipping null field " + itemName);
              }
            }
          } else {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("ignoring unmapped field " + itemName);
            }
          }
        }
      } else {
        // use the string formatter to store the value in the document 
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("setting content of tag '" + pElement.getTagName()
              + "' to value '" + pValue.formatXML() + "'");
        }
        pElement.appendChild(pElement.getOwnerDocument().createTextNode(pValue.formatXML()));
      }
      break;
              
    default:
      throw new IllegalStateException("unsupported case: " + pMapping.getType());
    }
    
    return result;
  }

  //----------------------------------------------------------------------
  // OVERRIDE Object
  //----------------------------------------------------------------------

  /**
   * {@inheritDoc}
   * <p>
   * Both objects must be of the same class
   */
  @Override
  public final boolean equals(Object pOther) {
    if (pOther == this) {
      return true;
    } else if ((pOther == null) || (getClass() != pOther.getClass())) {
      return false;
    } else {
      return isEqual(pOther);
    }
  }

  /**
   * Overridden implementation of {@link Object#equals(Object)}.
   *
   * @param pOther The other instance of the same class.
   * @return <code>true</code> if equal.
   */
  protected boolean isEqual(Object pOther) {
    CoreTypeValueXmlHelper other = (CoreTypeValueXmlHelper) pOther;
    return 
      EqualTool.equals(schema, other.schema)
      && EqualTool.equals(mapping, other.mapping)
      && EqualTool.equals(generator, other.generator)
      && EqualTool.equals(performSchemaValidation, other.performSchemaValidation)
      && EqualTool.equals(performXmlSchemaValidation, other.performXmlSchemaValidation)
      && EqualTool.equals(writeDynamicSchemaAttributes, other.writeDynamicSchemaAttributes)
      && EqualTool.equals(schemaName, other.schemaName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int hashCode() {
    // The hash uses the same fields as isEqual, so equal helpers always get equal hash codes.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  /**
   * Overridden implementation of {@link Object#hashCode()}. 
   * 
   * @return The hash code.
   */
  protected int computeHashCode() {
    return HashTool.combine(new int[] {
      HashTool.compute(schema),
      HashTool.compute(mapping),
      HashTool.compute(generator),
      HashTool.compute(performSchemaValidation),
      HashTool.compute(performXmlSchemaValidation),
      HashTool.compute(writeDynamicSchemaAttributes),
      HashTool.compute(schemaName)
    });
  }

  /**
   * Returns a description of this object as a string.
   *
   * @return The string representation.
   */
  @Override
  public String toString() {
    return "schema:" + schema + ", mapping:" + mapping;
  }

  //----------------------------------------------------------------------
  // INHERITABLE HELPERS
  //----------------------------------------------------------------------

  /**
   * Copies the fields from the specified other instance.
   *
   * @param pOther The other instance.
   */
  private void copyFrom(CoreTypeValueXmlHelper pOther) {
    // References are shared, not duplicated, so both instances use the same schema, mapping and
    // generator objects.
    schema = pOther.schema;
    mapping = pOther.mapping;
    generator = pOther.generator;
    performSchemaValidation = pOther.performSchemaValidation;
    performXmlSchemaValidation = pOther.performXmlSchemaValidation;
    writeDynamicSchemaAttributes = pOther.writeDynamicSchemaAttributes;
    // schemaName field is transient
    schemaName = pOther.schemaName;
  }

  //----------------------------------------------------------------------
  // HELPERS
  //----------------------------------------------------------------------

  /**
   * Find the mapping for the specified field for the specified item type
   * or his ancestors.
   * 
   * @param pItemType The item type.
   * @param pFieldName The item name.
   * @return The mapping or <code>null</code> if not found.
   */
  private Mapping findFieldMapping(String pItemType, String pFieldName) {
    // The walk starts at the given type and follows base specs until getBaseSpecName returns null.
    // The most derived mapping wins.
    String currItemType = pItemType;
    do {
      Mapping result = mapping.getFieldMapping(currItemType, pFieldName);
      if (result != null) {
        return result;
      }
      currItemType = schema.getBaseSpecName(currItemType);
    } while (currItemType != null);
    return null;
  }

  /**
   * Find the item type name for the specified field for the specified item type
   * or his ancestors.
   * 
   * @param pItemType The item type.
   * @param pFieldName The item name.
   * @return The type name or <code>null</code> if not found.
   */
  private String findItemTypeName(String pItemType, String pFieldName) {
    String currItemType = pItemType;
    do {
      CoreTypeSpec spec = schema.getSpec(currItemType);
      Iterator constraints = spec.getConstraints();
      while (constraints.hasNext()) {
        Constraint constraint = (Constraint) constraints.next();
        // The first map item constraint that names the field decides the type. If it does not name
        // the field, its catch-all item type is used when present. Otherwise the search goes on to
        // later constraints and then to base types.
        if (constraint instanceof ConstraintMapItemSpec) {
          ConstraintMapItemSpec mapConstraint = (ConstraintMapItemSpec) constraint;
          if (mapConstraint.getItemSpec(pFieldName) != null) {
            return mapConstraint.getItemType(pFieldName);
          } else if (mapConstraint.getAllItemTypeName() != null) {
            return mapConstraint.getAllItemTypeName();
          }
        }
      }
      currItemType = schema.getBaseSpecName(currItemType);
    } while (currItemType != null);
    // The result is null when no type in the chain describes the field.
    return null;
  }

}
