package net.brirodor.core;

import net.brirodor.util.SimplePatternList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * the base class for all ConstraintXmlHandler objects. Some protected members
 * need a thorough understanding of the framework's internals to be accessed
 * in a worthwhile way.
 */
public abstract class ConstraintXmlHandler
{
  /**
   * the name of the attribute that holds the state information for the
   * contraint.
   */
  public final static String STATE_ATTR = "state";
  /**
   * a delmiter that separates individual states from each other.
   */
  public final static String STATE_DELIMITER = ",";
  /**
   * whether the xml element is converted attributewise by the xml handler
   * implementation of xml handlers of derived classes.
   */
  public boolean isAttributeSyntaxSupported()
  {
    return true;
  }

  /**
   * whether the xml element is converted elementwise an general by the xml
   * handler implementation of derived classes. Values of constraints that are
   * already represented elsewhere in the xml element may not support xml
   * element syntax at all.
   */
  public boolean isElementSyntaxSupported()
  {
    return true;
  }

  /**
   * interpret the xml attribute that holds the constraint's value. This
   * method is not normally used for property constraints but for annotation
   * constraints because a property constraint holds its value in the
   * <value>element whilst all annotation constraints share the same element
   * and are there by defined by their attributes, only.
   */
  public final void interpretFromAttribute(final Attr pAttribute, final Constraint pConstraint)
    throws ConstraintViolationException
  {
    // The check runs before the hook, so an unsupported syntax fails with the constraint's class
    // name before any subclass code runs.
    checkSyntaxSupported(isAttributeSyntaxSupported(), pConstraint, "can not be represented as an xml attribute");
    doInterpretFromAttribute(pAttribute, pConstraint);
  }

  /**
   * interpret the constraint's xml element and add the effect to the passed
   * constraint.
   */
  public final void interpretFromElement(final Element pElement, final Constraint pConstraint)
    throws ConstraintViolationException
  {
    checkSyntaxSupported(isElementSyntaxSupported(), pConstraint, "can not be represented as an xml element");
    final Attr lState = pElement.getAttributeNode(STATE_ATTR);
    // getSpecified() is false for a state attribute that only comes from a DTD or schema default,
    // so only an explicit state in the document changes the constraint's states.
    if(lState != null && lState.getSpecified())
      pConstraint.setStates(new SimplePatternList(lState.getValue(), STATE_DELIMITER));

    // States from the element are already set when the hook runs.
    doInterpretFromElement(pElement, pConstraint);
  }

  /**
   * translates the constraint's value into an xml attribute in case the
   * constraint's syntax is {@link #isAttributeSyntaxSupported() supported}.
   * The xml attribute representation of a constraint is vaid only for
   * imported bean definition files if the constraint supports property level
   * declarations. Attribute syntax is not used for annotation constraints.
   */
  public final void formatAsAttribute(final Constraint pConstraint, final Attr pAttribute)
  {
    checkSyntaxSupported(isAttributeSyntaxSupported(), pConstraint, "can not be represented as an xml attribute");
    doFormatAsAttribute(pConstraint, pAttribute);
  }

  /**
   * translate the constraint into am equivalent xml elements.
   */
  public final void formatAsElement(final Constraint pConstraint, final Element pParent)
  {
    checkSyntaxSupported(isElementSyntaxSupported(), pConstraint, "can not be represented as an xml element");
    // An existing state attribute is removed when the constraint is not state dependent, so a
    // parent element that is reused never keeps states from an earlier format.
    if(pConstraint.isStateDependent())
      pParent.setAttribute(STATE_ATTR, pConstraint.getStates().getStateList(STATE_DELIMITER));
    else
      pParent.removeAttribute(STATE_ATTR);

    doFormatAsElement(pConstraint, pParent);
  }

  /**
   * whether the xml element that represents an instance of a derived class is
   * to be used in a schema <element>declaration.
   */
  public final boolean isSchemaElementSyntaxSupported()
  {
    return schemaElementSyntaxSupported;
  }

  /**
   * whether the xml element that represents an instance of a derived class is
   * to be used in a schema <complextType>declaration.
   */
  public final boolean isSchemaTypeSyntaxSupported()
  {
    return schemaTypeSyntaxSupported;
  }

  /**
   * the name of the xml element that represents an instance of a derived
   * class in a schema.
   */
  public final String getSchemaXmlName()
  {
    return schemaXmlName;
  }

  /**
   * formats a schema element declaration for an instance of a derived class
   * if the syntax is {@link #isSchemaElementSyntaxSupported() supported} and
   * the constraint is not {@link Constraint#isStateDependent() state.
   * dependent}.
   */
  public final void formatToSchemaElement(final Constraint pConstraint, final Element pParent)
  {
    checkSyntaxSupported(isSchemaElementSyntaxSupported(), pConstraint,
      "can not be represented in a schema xml element declaration");
    // The syntax check runs first, so an unsupported handler throws even for a state dependent
    // constraint. A supported one then skips state dependent constraints without writing anything.
    if(!pConstraint.isStateDependent())
      doFormatToSchemaElement(pConstraint, pParent);
  }

  /**
   * formats a schema type declaration for an instance of a derived class if
   * the syntax is {@link #isSchemaTypeSyntaxSupported() supported} and the
   * constraint is not {@link Constraint#isStateDependent() state. dependent}.
   */
  public final void formatToSchemaType(final Constraint pConstraint, final Element pParent)
  {
    checkSyntaxSupported(isSchemaTypeSyntaxSupported(), pConstraint,
      "can not be represented in a schema xml type declaration");
    // Same order as in formatToSchemaElement: the support check throws before the state test
    // quietly skips.
    if(!pConstraint.isStateDependent())
      doFormatToSchemaType(pConstraint, pParent);
  }

  /**
   * The default hooks throw. A subclass that keeps a syntax flag true must override the matching
   * hook, since both flags default to true.
   */
  protected void doInterpretFromAttribute(final Attr pAttribute, final Constraint pConstraint)
    throws ConstraintViolationException
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doInterpretFromAttribute() not yet implemented");
  }

  protected void doInterpretFromElement(final Element pElement, final Constraint pConstraint)
    throws ConstraintViolationException
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doInterpretFromElement() not yet implemented");
  }

  protected void doFormatAsAttribute(final Constraint pConstraint, final Attr pAttribute)
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doFormatAsAttribute() not yet implemented");
  }

  protected void doFormatAsElement(final Constraint pConstraint, final Element pParent)
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doFormatAsElement() not yet implemented");
  }

  protected void doFormatToSchemaElement(final Constraint pConstraint, final Element pParent)
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doFormatToSchemaElement() not yet implemented");
  }

  protected void doFormatToSchemaType(final Constraint pConstraint, final Element pParent)
  {
    throw new UnsupportedOperationException(getClass().getName() + "::doFormatToSchemaType() not yet implemented");
  }

  /**
   * Package private, so only code in this package decides whether a handler takes part in schema
   * output.
   */
  final void setSchemaElementSyntaxSupported(final boolean pbSupported)
  {
    schemaElementSyntaxSupported = pbSupported;
  }

  final void setSchemaTypeSyntaxSupported(final boolean pbSupported)
  {
    schemaTypeSyntaxSupported = pbSupported;
  }

  final void setSchemaXmlName(final String pXmlName)
  {
    schemaXmlName = pXmlName;
  }

  /*
   * tests whether the xml constraint element syntax is supported. Used
   * internally only for code reuse and consistent error message formatting.
   */
  private void checkSyntaxSupported(final boolean pbSyntaxSupported, final Constraint pConstraint,
    final String pMessage) throws UnsupportedOperationException
  {
    // The message names the constraint's class, not the handler's, so the failure points at the
    // constraint type that was used.
    if(!pbSyntaxSupported)
      throw new UnsupportedOperationException(pConstraint.getClass().getName() + " " + pMessage);
  }

  /**
   * Both schema flags start false and the name starts null until the package setters are called,
   * so the schema format methods throw until then.
   */
  private boolean schemaTypeSyntaxSupported;
  private boolean schemaElementSyntaxSupported;
  private String schemaXmlName;
}
