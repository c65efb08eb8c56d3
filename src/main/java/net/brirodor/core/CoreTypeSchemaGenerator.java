/*
 * Builds an XML Schema (XSD) as a DOM document for one CoreTypeSchema paired with its
 * CoreTypeSchemaXmlMapping, and compiles that document into a javax.xml.validation.Schema on
 * demand. generateTypeDefinitionSchema creates the xsd:schema root and an annotation. It then
 * emits the registry's base types in sorted name order, followed by the schema's own mapped types.
 * Each type becomes a named simple or complex type plus a global xsd:element that carries its
 * value. Complex types get either list content, when a "*" field mapping exists, or record content
 * with elements first and attributes after. Constraints become facets or element/attribute
 * settings through handlers from ConstraintXmlHandlerRegistry. The document and the compiled
 * Schema are cached in fields, and the reset overloads clear them so the next call rebuilds.
 */
package net.brirodor.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class CoreTypeSchemaGenerator {

    /**
     * Prefix bound to the target namespace on the schema root; every reference to a generated type
     * is written as "bz-dyn:" plus the core type name.
     */
    public static final String SCHEMA_PREFIX = "bz-dyn";

    private static final Logger LOG =
            Logger.getLogger(CoreTypeSchemaGenerator.class);

    /**
     * W3C XSD namespace used for every xsd:* element created here; the root also binds it to the
     * prefix "xsd".
     */
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private CoreTypeSchema schema;
    private CoreTypeSchemaXmlMapping schemaXmlMapping;
    /**
     * Computed once in the constructor from schema name, schema version and mapping version. For
     * example, schema "orders", version "2" and mapping version "1" give "orders-2-1.xsd". It is
     * used in the file header comment and the log message.
     */
    private transient String schemaName;
    /**
     * Cached generated XSD document; null means it has not been built yet or was reset.
     * getTypeDefinitionSchema fills it.
     */
    private transient Document typeDefinitionDocument;
    /**
     * Cached compiled Schema, derived from typeDefinitionDocument. Null means the next
     * getXmlSchema call compiles it again.
     */
    private transient Schema xmlSchema;


    public CoreTypeSchemaGenerator(
            CoreTypeSchema pSchema,
            CoreTypeSchemaXmlMapping pMapping) {
        schema = ArgumentTool.nonNullArgument(pSchema, "pSchema");
        schemaXmlMapping = ArgumentTool.nonNullArgument(pMapping, "pMapping");
        // The name is fixed here and never recomputed, so it reflects the versions the schema and
        // mapping report at construction time.
        schemaName = schema.getName() + "-" + schema.getVersion() +
                "-" + schemaXmlMapping.getVersion() + ".xsd";
    }


    public final String getSchemaName() {
        return schemaName;
    }



    /**
     * Clears both caches, not only the Schema, because the Schema is compiled from the document.
     * Clearing only xmlSchema would recompile the old document.
     */
    public Schema getXmlSchema(boolean reset) throws SAXException {
        if (reset) {
            typeDefinitionDocument = null;
            xmlSchema = null;
        }
        return getXmlSchema();
    }

    /**
     * The first call generates the document through getTypeDefinitionSchema if needed, then
     * compiles it with XmlSchemaTool.loadSchema. Later calls return the cached instance.
     */
    public Schema getXmlSchema() throws SAXException {
        if (xmlSchema == null) {
            xmlSchema = XmlSchemaTool.loadSchema(getTypeDefinitionSchema());
        }
        return xmlSchema;
    }

    /**
     * Clears only the document cache; an already compiled xmlSchema stays cached and is still
     * returned by getXmlSchema(). Use getXmlSchema(true) to rebuild both.
     */
    public Document getTypeDefinitionSchema(boolean reset)
            throws SAXException {
        if (reset) {
            typeDefinitionDocument = null;
        }
        return getTypeDefinitionSchema();
    }

    public Document getTypeDefinitionSchema() throws SAXException {
        if (typeDefinitionDocument == null) {
            typeDefinitionDocument = generateTypeDefinitionSchema();
        }
        return typeDefinitionDocument;
    }


    /**
     * Always builds a new document and touches neither cache, so callers get a fresh copy. The
     * document children end up in this order: a header comment, the xsd:schema root, and an
     * end-of-file comment. Under the root come the annotation, the base types section and the
     * schema types section. A SAXException from the helpers aborts generation and propagates to
     * the caller.
     */
    public Document generateTypeDefinitionSchema() throws SAXException {
        if (LOG.isInfoEnabled()) {
            LOG.info("generating schema " + schemaName);
        }
        Document schemaDocument = XmlInstanceTool.newDocument();
        // The header comment is a document-level node placed before the root element, not inside
        // it.
        schemaDocument.appendChild(schemaDocument.createComment(
                XmlTool.getXmlSchemaFileHeader("(generated)", schemaName)));
        Element xsdRoot = createSchemaRoot(
                schemaDocument,
                CoreTypes.NAMESPACE,
                SCHEMA_PREFIX);
        schemaDocument.appendChild(xsdRoot);

        Element annotation = schemaDocument.createElementNS(
                XSD_NAMESPACE, "xsd:annotation");
        Element documentation = schemaDocument.createElementNS(
                XSD_NAMESPACE, "xsd:documentation");
        // xml:lang must be set in the XML namespace so it is serialized with the reserved xml
        // prefix.
        documentation.setAttributeNS(
                "http://www.w3.org/XML/1998/namespace", "xml:lang", "en");
        documentation.appendChild(schemaDocument.createTextNode(
                "This schema defines the valid types for the combination of " +
                        "the schema " +
                        schema.getName() + " (v." + schema.getVersion() + ") " +
                        "with the corresponding mapping " +
                        "(v." + schemaXmlMapping.getVersion() + ")."));
        annotation.appendChild(documentation);
        xsdRoot.appendChild(annotation);

        xsdRoot.appendChild(schemaDocument.createComment(
                XmlTool.getDelimiterComment()));
        xsdRoot.appendChild(schemaDocument.createComment(
                XmlTool.getDelimiterComment("internal (base) types")));

        // Base types are emitted first under their own delimiter. Schema types later refer to them
        // by the bz-dyn prefix, for example as restriction or extension bases.
        appendBaseTypes(xsdRoot);

        xsdRoot.appendChild(schemaDocument.createComment(
                XmlTool.getDelimiterComment()));
        xsdRoot.appendChild(schemaDocument.createComment(
                XmlTool.getDelimiterComment("schema types")));

        appendSchemaTypes(xsdRoot);

        // Appended to the document after the root, so the end-of-file comment is a sibling of
        // xsd:schema rather than its last child.
        schemaDocument.appendChild(schemaDocument.createComment(
                XmlTool.getEOFComment()));
        return schemaDocument;
    }



    // =========================================================================
    // = COMMON TYPES DURING SCHEMA CREATION
    // =========================================================================

    private void appendBaseTypes(Element pParentNode) throws SAXException {
        // Emits one named type and one global element for every type name known to
        // CoreTypeRegistry. The XSD base type name comes from CoreTypeXmlMapping, and element
        // names and data attributes come from this schema's mapping.
        Document document = pParentNode.getOwnerDocument();

        CoreTypeRegistry typeRegistry = CoreTypeRegistry.getInstance();
        CoreTypeXmlMapping baseTypeXmlMapping = CoreTypeXmlMapping.getInstance();

        // The names are copied into an array and sorted so the base types always appear in
        // alphabetical order, whatever order the registry iterator yields.
        Iterator typeNameIterator = typeRegistry.getTypeNames();
        ArrayList typeNameList = new ArrayList();
        while (typeNameIterator.hasNext()) {
            typeNameList.add(typeNameIterator.next());
        }
        String[] typeNameArray = new String[typeNameList.size()];
        typeNameList.toArray(typeNameArray);
        Arrays.sort(typeNameArray);

        for (int ii = 0; ii < typeNameArray.length; ii++) {
            String typeName = typeNameArray[ii];
            // isComplex is called on the result without a null check, so each registry type name
            // needs a spec in this schema.
            CoreTypeSpec spec = schema.getSpec(typeName);

            Element valueHolder = document.createElementNS(
                    XSD_NAMESPACE, "xsd:element");
            CoreTypeSchemaXmlMapping.Mapping typeMapping =
                    schemaXmlMapping.getTypeMapping(typeName);
            // The element name defaults to the core type name; a type mapping replaces it with the
            // mapping's name.
            String overrideName = typeName;
            if (typeMapping != null) {
                overrideName = typeMapping.getName();
            }

            if (! spec.isComplex()) {
                // map the core type to a simple schema type
                String baseName =
                        baseTypeXmlMapping.getXmlTypeName(typeName);
                Element xsType = document.createElementNS(
                        XSD_NAMESPACE, "xsd:simpleType");
                xsType.setAttribute("name", typeName);
                Element xsRest = document.createElementNS(
                        XSD_NAMESPACE, "xsd:restriction");
                xsRest.setAttribute("base", "xsd:" + baseName);
                xsType.appendChild(xsRest);
                pParentNode.appendChild(xsType);

                // Without a type mapping, the element gets neither a type attribute nor content,
                // and XSD treats such a declaration as anyType.
                if (typeMapping != null) {
                    // When a data attribute name is mapped, the value is carried in that attribute
                    // on an anonymous complex type instead of as the element's text. The attribute
                    // is then typed by the simple type just emitted.
                    if (typeMapping.getElementDataAttributeName() != null) {
                        Element xsct = document.createElementNS(
                                XSD_NAMESPACE, "xsd:complexType");
                        Element xsAttr = document.createElementNS(
                                XSD_NAMESPACE, "xsd:attribute");
                        xsAttr.setAttribute("type", SCHEMA_PREFIX + ":" +
                                typeName);
                        xsAttr.setAttribute("name",
                                typeMapping.getElementDataAttributeName());
                        xsct.appendChild(xsAttr);
                        valueHolder.appendChild(xsct);
                    }
                    else {
                        valueHolder.setAttribute("type", SCHEMA_PREFIX + ":" +
                                typeName);
                    }
                }
            } else {
                // map the core type to a complex schema type
                Element xsType = document.createElementNS(
                        XSD_NAMESPACE, "xsd:complexType");
                xsType.setAttribute("name", typeName);
                pParentNode.appendChild(xsType);

                valueHolder.setAttribute("type", SCHEMA_PREFIX + ":" +
                    typeName);
            }
            // Every base-type element is nillable, whatever the spec's constraints.
            // appendSimpleSchemaType, by contrast, sets nillable only when there is no NotNull
            // constraint.
            valueHolder.setAttribute("nillable", "true");
            valueHolder.setAttribute("name", overrideName);
            pParentNode.appendChild(valueHolder);
        }
    }


    // =========================================================================
    // = SCHEMA TYPES DURING SCHEMA CREATION
    // =========================================================================

    private void appendSchemaTypes(Element pParentNode) throws SAXException {
        // Walks the schema's own spec names in the order the schema yields them, not sorted. It
        // skips names the registry knows, since those were emitted as base types, and names
        // without a type mapping, which get no declaration at all. Each emitted type is preceded
        // by a delimiter comment naming it.
        CoreTypeRegistry typeRegistry = CoreTypeRegistry.getInstance();
        Iterator typeNameIterator = schema.getSpecNames();
        while (typeNameIterator.hasNext()) {
            String typeName = (String) typeNameIterator.next();
            if (typeRegistry.isTypeNameKnown(typeName)) {
                continue;
            }
            if (! schemaXmlMapping.isTypeMapped(typeName)) {
                continue;
            }
            pParentNode.appendChild(pParentNode.getOwnerDocument()
                    .createComment(XmlTool.getDelimiterComment(typeName)));

            CoreTypeSpec spec = schema.getSpec(typeName);
            if (spec.isComplex()) {
                appendComplexSchemaType(pParentNode, typeName, spec);
            }
            else {
                appendSimpleSchemaType(pParentNode, typeName, spec);
            }
        }
    }


    private void appendSimpleSchemaType(
            Element pParentNode, String pTypeName, CoreTypeSpec pSpec)
                throws SAXException {

        Document document = pParentNode.getOwnerDocument();
        ConstraintXmlHandlerRegistry xmlHandlerRegistry =
                ConstraintXmlHandlerRegistry.getInstance();
        // The restriction base is the spec's base spec in this schema, referenced in the bz-dyn
        // namespace. That base must therefore also be declared in the generated document for the
        // schema to compile.
        String baseSpecName = schema.getBaseSpecName(pTypeName);

        Element xsType = document.createElementNS(
                XSD_NAMESPACE, "xsd:simpleType");
        xsType.setAttribute("name", pTypeName);

        Element xsRest = document.createElementNS(
                XSD_NAMESPACE, "xsd:restriction");
        xsRest.setAttribute("base", SCHEMA_PREFIX + ":" + baseSpecName);
        xsType.appendChild(xsRest);
        // This pass applies only constraints whose handler supports type syntax, writing them as
        // facets inside the restriction. Element-syntax constraints are applied by a later pass to
        // the attribute or the element.
        Iterator constraintIterator = pSpec.getConstraints();
        while (constraintIterator.hasNext()) {
            Constraint constraint = (Constraint) constraintIterator.next();
            ConstraintXmlHandler xmlHandler =
                    xmlHandlerRegistry.getHandler(constraint);
            if (xmlHandler.isSchemaTypeSyntaxSupported()) {
                xmlHandler.formatToSchemaType(constraint, xsRest);
            }
        }

        pParentNode.appendChild(xsType);

        // A value is required only when it has NotNull and no Default, because a default supplies
        // the value. For example, NotNull alone gives use="required", while NotNull plus Default
        // does not.
        boolean hasNotNull = hasNotNullConstraint(pSpec);
        boolean isRequired = (! hasDefaultConstraint(pSpec) &&
                hasNotNull);
        Element valueHolder = document.createElementNS(
                XSD_NAMESPACE, "xsd:element");
        String overrideName = pTypeName;
        CoreTypeSchemaXmlMapping.Mapping typeMapping =
            schemaXmlMapping.getTypeMapping(pTypeName);
        if (typeMapping != null) {
            overrideName = typeMapping.getName();
            if (typeMapping.getElementDataAttributeName() != null) {
                Element xsct = document.createElementNS(
                        XSD_NAMESPACE, "xsd:complexType");
                Element xsAttr = document.createElementNS(
                        XSD_NAMESPACE, "xsd:attribute");
                xsAttr.setAttribute("type", SCHEMA_PREFIX + ":" +
                        pTypeName);
                xsAttr.setAttribute("name",
                        typeMapping.getElementDataAttributeName());
                // isRequired only affects the attribute form; the global element form gets no
                // minOccurs.
                if (isRequired) {
                    xsAttr.setAttribute("use", "required");
                }
                // With a data attribute, element-syntax constraints go on the attribute carrying
                // the value rather than on the wrapping element.
                constraintIterator = pSpec.getConstraints();
                while (constraintIterator.hasNext()) {
                    Constraint constraint =
                            (Constraint) constraintIterator.next();
                    ConstraintXmlHandler xmlHandler =
                            xmlHandlerRegistry.getHandler(constraint);
                    if (xmlHandler.isSchemaElementSyntaxSupported()) {
                        xmlHandler.formatToSchemaElement(constraint, xsAttr);
                    }
                }

                xsct.appendChild(xsAttr);
                valueHolder.appendChild(xsct);
            }
            else {
                valueHolder.setAttribute("type", SCHEMA_PREFIX + ":" +
                        pTypeName);
            }
        }
        valueHolder.setAttribute("name", overrideName);

        // This condition is the exact complement of the data-attribute branch above, so each
        // element-syntax constraint is written to exactly one node, either the attribute or the
        // element.
        if ((typeMapping == null) ||
            (typeMapping.getElementDataAttributeName() == null)) {
            constraintIterator = pSpec.getConstraints();
            while (constraintIterator.hasNext()) {
                Constraint constraint = (Constraint) constraintIterator.next();
                ConstraintXmlHandler xmlHandler =
                        xmlHandlerRegistry.getHandler(constraint);
                if (xmlHandler.isSchemaElementSyntaxSupported()) {
                    xmlHandler.formatToSchemaElement(constraint, valueHolder);
                }
            }
        }

        // nillable is set only when the spec lacks NotNull, so a NotNull value cannot be sent as
        // xsi:nil.
        if (! hasNotNull) {
            valueHolder.setAttribute("nillable", "true");
        }

        pParentNode.appendChild(valueHolder);
    }


    private void appendComplexSchemaType(
            Element pParentNode, String pTypeName, CoreTypeSpec pSpec)
                throws SAXException {

        // The first CONTENT field mapping switches the type to simple content. The extension base
        // is then that item's type instead of the spec's base spec. For example, a record whose
        // field "value" is mapped as CONTENT with item type "Text" becomes simpleContent extending
        // bz-dyn:Text.
        Document document = pParentNode.getOwnerDocument();

        boolean isSimpleContent = false;
        CoreTypeSpec contentSpec = null;
        String contentTypeName = null;
        Iterator fieldMappingIterator =
                schemaXmlMapping.getFieldMappings(pTypeName);
        while (fieldMappingIterator.hasNext()) {
            CoreTypeSchemaXmlMapping.Mapping mapping =
                    (CoreTypeSchemaXmlMapping.Mapping) fieldMappingIterator.next();
            if (mapping.getType() == CoreTypeSchemaXmlMapping.Mapping.Type.CONTENT) {
                contentSpec = pSpec.getItemSpec(mapping.getName());
                contentTypeName = contentSpec.getTypeName();
                isSimpleContent = true;
                break;
            }
        }
        String baseSpecName = (isSimpleContent
                ? contentTypeName
                : schema.getBaseSpecName(pTypeName));

        CoreTypeSchemaXmlMapping.Mapping typeMapping =
                schemaXmlMapping.getTypeMapping(pTypeName);

        Element xsType = document.createElementNS(
                XSD_NAMESPACE, "xsd:complexType");
        xsType.setAttribute("name", pTypeName);

        Element contentElem = document.createElementNS(
                XSD_NAMESPACE,
                isSimpleContent ? "xsd:simpleContent" : "xsd:complexContent");
        Element xsExt = document.createElementNS(
                XSD_NAMESPACE, "xsd:extension");
        xsExt.setAttribute("base", SCHEMA_PREFIX + ":" + baseSpecName);

        // A field mapping under the name "*" marks the type as a list. Otherwise its items are
        // laid out as record elements and attributes inside the extension.
        if (schemaXmlMapping.getFieldMapping(pTypeName, "*") != null) {
            appendListContent(xsExt, pTypeName, pSpec);
        }
        else {
            appendRecordContent(xsExt, pTypeName, pSpec);
        }

        contentElem.appendChild(xsExt);
        xsType.appendChild(contentElem);
        pParentNode.appendChild(xsType);

        Element valueHolder = document.createElementNS(
                XSD_NAMESPACE, "xsd:element");
        // The global element always references the named complex type and, unlike simple types, is
        // never marked nillable.
        String overrideName = pTypeName;
        if (typeMapping != null) {
            overrideName = typeMapping.getName();
        }
        valueHolder.setAttribute("name", overrideName);
        valueHolder.setAttribute("type", SCHEMA_PREFIX + ":" + pTypeName);
        pParentNode.appendChild(valueHolder);
    }


    private void appendListContent(
            Element pParentNode, String pTypeName, CoreTypeSpec pSpec)
                throws SAXException {
        // appendComplexSchemaType calls this only after the same "*" lookup returned a mapping.
        // The method emits one repeated item element inside a sequence.
        Document document = pParentNode.getOwnerDocument();

        // -1 stands for "no maximum" and becomes unbounded below; minItems defaults to 0, so lists
        // may be empty.
        int maxItems = -1;
        int minItems = 0;
        String allItemTypeName = null;

        // The loop does not stop early, so if a constraint kind occurs more than once, the last
        // one wins.
        Iterator constraintIterator = pSpec.getConstraints();
        while (constraintIterator.hasNext()) {
            Constraint c = (Constraint) constraintIterator.next();
            if (c instanceof ConstraintMapItemSpec) {
                allItemTypeName = ((ConstraintMapItemSpec) c).
                        getAllItemTypeName();
            }
            else if (c instanceof ConstraintMapMaxSize) {
                maxItems = ((ConstraintMapMaxSize) c).getMaxSize();
            }
            else if (c instanceof ConstraintMapMinSize) {
                minItems = ((ConstraintMapMinSize) c).getMinSize();
            }
        }
        // Without an item type the item element cannot be typed. The exception aborts the whole
        // generation, and nothing is cached.
        if (allItemTypeName == null) {
            throw new SAXException(
                    "cannot create list schema declaration without " +
                    "a ConstraintMapItemSpec for type " + pTypeName);
        }

        Element seqElem = document.createElementNS(
                XSD_NAMESPACE, "xsd:sequence");
        Element valueHolder = document.createElementNS(
                XSD_NAMESPACE, "xsd:element");

        String overrideName = pTypeName;
        CoreTypeSchemaXmlMapping.Mapping typeMapping =
            schemaXmlMapping.getFieldMapping(pTypeName, "*");
        if (typeMapping != null) {
            overrideName = typeMapping.getName();

            if (typeMapping.getElementDataAttributeName() != null) {
                Element xsct = document.createElementNS(
                        XSD_NAMESPACE, "xsd:complexType");
                Element xsAttr = document.createElementNS(
                        XSD_NAMESPACE, "xsd:attribute");
                xsAttr.setAttribute("type", SCHEMA_PREFIX + ":" +
                        allItemTypeName);
                xsAttr.setAttribute("name",
                        typeMapping.getElementDataAttributeName());
                // The value attribute of a list item is always required, unlike record items,
                // where use depends on NotNull and Default.
                xsAttr.setAttribute("use", "required");

                xsct.appendChild(xsAttr);
                valueHolder.appendChild(xsct);
            }
            else {
                valueHolder.setAttribute("type", SCHEMA_PREFIX + ":" +
                        allItemTypeName);
            }
        }

        valueHolder.setAttribute("name", overrideName);
        // Only a positive maximum is written as a number, and any value not above zero becomes
        // unbounded. For example, max 5 and min 1 give minOccurs="1" maxOccurs="5", while no max
        // constraint gives maxOccurs="unbounded".
        if (maxItems > 0) {
            valueHolder.setAttribute("maxOccurs", "" + maxItems);
        }
        else {
            valueHolder.setAttribute("maxOccurs", "unbounded");
        }
        valueHolder.setAttribute("minOccurs", "" + minItems);

        seqElem.appendChild(valueHolder);
        pParentNode.appendChild(seqElem);
    }


    private void appendRecordContent(
            Element pParentNode, String pTypeName, CoreTypeSpec pSpec)
                throws SAXException {

        Document document = pParentNode.getOwnerDocument();

        // locate ConstraintMapItemSpec from spec
        ConstraintMapItemSpec constraintMapItemSpec = null;
        // Only the first ConstraintMapItemSpec is used; the loop stops as soon as one is found.
        Iterator constraintIterator = pSpec.getConstraints();
        while (constraintIterator.hasNext() &&
                (constraintMapItemSpec == null)) {
            Constraint c = (Constraint) constraintIterator.next();
            if (c instanceof ConstraintMapItemSpec) {
                constraintMapItemSpec = (ConstraintMapItemSpec) c;
            }
        }
        if (constraintMapItemSpec == null) {
            throw new SAXException(
                    "cannot create record schema declaration without " +
                    "a ConstraintMapItemSpec for type " + pTypeName);
        }
        // If the spec shared by all items has NotNull, every mapped item counts as not-null. It is
        // then required unless it has its own Default.
        boolean forceRequired = hasNotNullConstraint(constraintMapItemSpec.
                getAllItemSpec());

        Element seqElem = document.createElementNS(
                XSD_NAMESPACE, "xsd:sequence");

        // append elements in proper order
        boolean hasElements = false;
        // Two passes over the same item names. Element mappings go into a sequence in item order,
        // then attribute mappings are appended after it, since XSD requires attribute declarations
        // to follow the model group inside an extension.
        Iterator itemSpecNameIterator = constraintMapItemSpec.getItemSpecNames();
        while (itemSpecNameIterator.hasNext()) {
            String itemName = (String) itemSpecNameIterator.next();

            CoreTypeSchemaXmlMapping.Mapping fieldMapping =
                    schemaXmlMapping.getFieldMapping(pTypeName, itemName);
            // Items without a mapping, or mapped as another kind such as CONTENT or ATTRIBUTE, are
            // skipped in this pass.
            if (fieldMapping == null) {
                continue;
            }
            if (fieldMapping.getType() !=
                    CoreTypeSchemaXmlMapping.Mapping.Type.ELEMENT) {
                continue;
            }
            String itemTypeName = constraintMapItemSpec.getItemType(itemName);
            CoreTypeSpec itemSpec = constraintMapItemSpec.getItemSpec(itemName);

            // For example, with forceRequired true, an item that has a Default is still optional
            // and gets minOccurs="0".
            boolean isRequired = (! hasDefaultConstraint(itemSpec) &&
                    (forceRequired || hasNotNullConstraint(itemSpec)));

            Element valueHolder = document.createElementNS(
                    XSD_NAMESPACE, "xsd:element");
            valueHolder.setAttribute("name", fieldMapping.getName());

            // The element wraps an anonymous complex type whose one attribute holds the value.
            // Constraints and the restriction are applied to that attribute, not to the element.
            if (fieldMapping.getElementDataAttributeName() != null) {
                Element xsct = document.createElementNS(
                        XSD_NAMESPACE, "xsd:complexType");
                Element xsAttr = document.createElementNS(
                        XSD_NAMESPACE, "xsd:attribute");
                Element xsType = document.createElementNS(
                        XSD_NAMESPACE, "xsd:simpleType");
                Element xsRest = document.createElementNS(
                        XSD_NAMESPACE, "xsd:restriction");
                xsType.appendChild(xsRest);
                xsAttr.setAttribute("name", fieldMapping.getElementDataAttributeName());
                if (isRequired) {
                    xsAttr.setAttribute("use", "required");
                }

                applyRestriction(
                        xsAttr, xsType, xsRest, itemSpec, itemTypeName);
                xsct.appendChild(xsAttr);
                valueHolder.appendChild(xsct);
            }
            else {
                Element xsType = document.createElementNS(
                        XSD_NAMESPACE, "xsd:simpleType");
                Element xsRest = document.createElementNS(
                        XSD_NAMESPACE, "xsd:restriction");
                xsType.appendChild(xsRest);
                applyRestriction(
                        valueHolder, xsType, xsRest, itemSpec, itemTypeName);
            }
            // XSD's default minOccurs is 1, so only optional items need the attribute.
            if (! isRequired) {
                valueHolder.setAttribute("minOccurs", "0");
            }

            seqElem.appendChild(valueHolder);
            hasElements = true;
        }
        // The sequence is attached only when at least one element item was emitted, which avoids
        // an empty xsd:sequence.
        if (hasElements) {
            pParentNode.appendChild(seqElem);
        }

        // append attributes in proper order
        itemSpecNameIterator = constraintMapItemSpec.getItemSpecNames();
        while (itemSpecNameIterator.hasNext()) {
            String itemName = (String) itemSpecNameIterator.next();

            CoreTypeSchemaXmlMapping.Mapping fieldMapping =
                    schemaXmlMapping.getFieldMapping(pTypeName, itemName);
            if (fieldMapping == null) {
                continue;
            }
            if (fieldMapping.getType() !=
                    CoreTypeSchemaXmlMapping.Mapping.Type.ATTRIBUTE) {
                continue;
            }
            String itemTypeName = constraintMapItemSpec.getItemType(itemName);
            CoreTypeSpec itemSpec = constraintMapItemSpec.getItemSpec(itemName);

            // Same rule as for element items: required means NotNull, directly or through the
            // shared item spec, and no Default.
            boolean isRequired = (! hasDefaultConstraint(itemSpec) &&
                    (forceRequired || hasNotNullConstraint(itemSpec)));

            Element valueHolder = document.createElementNS(
                    XSD_NAMESPACE, "xsd:attribute");
            Element xsType = document.createElementNS(
                    XSD_NAMESPACE, "xsd:simpleType");
            Element xsRest = document.createElementNS(
                    XSD_NAMESPACE, "xsd:restriction");
            xsType.appendChild(xsRest);
            valueHolder.setAttribute("name", fieldMapping.getName());
            if (isRequired) {
                valueHolder.setAttribute("use", "required");
            }

            applyRestriction(
                    valueHolder, xsType, xsRest, itemSpec, itemTypeName);

            pParentNode.appendChild(valueHolder);
        }
    }


    private void applyRestriction(
            Element pItemNode,
            Element pXsTypeNode,
            Element pXsRestNode,
            CoreTypeSpec pSpec,
            String pItemTypeName) {

        // Each constraint is sent to exactly one place: element/attribute syntax is preferred when
        // supported, otherwise it becomes a facet in the restriction. This differs from
        // appendSimpleSchemaType, where a handler supporting both syntaxes is applied twice.
        ConstraintXmlHandlerRegistry xmlHandlerRegistry =
                ConstraintXmlHandlerRegistry.getInstance();

        // The base is set before any facet is added, so the anonymous type always restricts the
        // item's named type.
        pXsRestNode.setAttribute(
                "base", SCHEMA_PREFIX + ":" + pItemTypeName);
        boolean appliedRestriction = false;
        Iterator constraintIterator = pSpec.getConstraints();
        while (constraintIterator.hasNext()) {
            Constraint constraint = (Constraint) constraintIterator.next();
            ConstraintXmlHandler xmlHandler =
                    xmlHandlerRegistry.getHandler(constraint);
            if (xmlHandler.isSchemaElementSyntaxSupported()) {
                xmlHandler.formatToSchemaElement(constraint, pItemNode);
            }
            else if (xmlHandler.isSchemaTypeSyntaxSupported()) {
                xmlHandler.formatToSchemaType(
                        constraint, pXsRestNode);
                appliedRestriction = true;
            }
        }

        // The anonymous simpleType is attached only when it received a facet. Otherwise the item
        // references the named type directly. For example, an item of type Text with no facet-only
        // constraint gets type="bz-dyn:Text".
        if (appliedRestriction) {
            pItemNode.appendChild(pXsTypeNode);
        }
        else {
            pItemNode.setAttribute(
                "type", SCHEMA_PREFIX + ":" + pItemTypeName);
        }
    }


    /**
     * A null spec counts as having no Default. The method returns true at the first
     * ConstraintDefault found.
     */
    private boolean hasDefaultConstraint(CoreTypeSpec pSpec) {
        if (pSpec != null) {
            Iterator constraintIterator = pSpec.getConstraints();
            while (constraintIterator.hasNext()) {
                Constraint constraint = (Constraint) constraintIterator.next();
                if (constraint instanceof ConstraintDefault) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * A null spec counts as having no NotNull, which lets callers pass item specs that may be
     * absent.
     */
    private boolean hasNotNullConstraint(CoreTypeSpec pSpec) {
        if (pSpec != null) {
            Iterator constraintIterator = pSpec.getConstraints();
            while (constraintIterator.hasNext()) {
                Constraint constraint = (Constraint) constraintIterator.next();
                if (constraint instanceof ConstraintNotNull) {
                    return true;
                }
            }
        }
        return false;
    }


    private Element createSchemaRoot(
            Document pDocument,
            String pNamespace,
            String pNamespacePrefix) {

        // Local elements are qualified with the target namespace, while local attributes stay
        // unqualified.
        Element xsdRoot = pDocument.createElementNS(
                XSD_NAMESPACE,
                "xsd:schema");
        xsdRoot.setAttribute("targetNamespace", pNamespace);
        xsdRoot.setAttribute("elementFormDefault", "qualified");
        xsdRoot.setAttribute("attributeFormDefault", "unqualified");
        // The prefixes are bound through the xmlns namespace so that QNames in attribute values,
        // such as base="bz-dyn:Text" or base="xsd:string", resolve when the document is compiled
        // or serialized.
        xsdRoot.setAttributeNS(
                "http://www.w3.org/2000/xmlns/", "xmlns:" + pNamespacePrefix,
                pNamespace);
        xsdRoot.setAttributeNS(
                "http://www.w3.org/2000/xmlns/", "xmlns:xsd",
                XSD_NAMESPACE);
        return xsdRoot;
    }
}
