package net.brirodor.core;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.Logger;
import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * Validates the String value against a regular expression that is considered
 * as the constraint's option. The regular expression is evaluated to
 * determine, whether the String matches it.
 */
public class ConstraintStringRegExp extends ConstraintString
{
  /**
   * @generated
   */
  private static final long serialVersionUID = -4752048550381514349L;
  private static final Logger logger = Logger.getLogger(ConstraintStringRegExp.class);

  /*
   * the message description key.
   */
  public static final String MESSAGE_KEY = "string_not_a_valid_regex";

  /* transient state information. */
  private transient String lastPattern = null;
  private transient RegularExpression regExp = null;

  /** construct the initilaized StringRegExpValidator. */
  ConstraintStringRegExp()
  {
    super(new CoreTypeValueString());
  }

  /** construct the initilaized StringRegExpValidator. */
  public ConstraintStringRegExp(final String pRegExPattern)
  {
    super(new CoreTypeValueString(pRegExPattern));
    compilePattern();
  }

  /** construct the initilaized StringRegExpValidator. */
  public ConstraintStringRegExp(final String pName, final String pRegExPattern)
  {
    super(pName, new CoreTypeValueString(pRegExPattern));
    compilePattern();
  }

  /** construct the initilaized StringRegExpValidator. */
  public ConstraintStringRegExp(final String[] pNames, final String pRegExPattern)
  {
    super(pNames, new CoreTypeValueString(pRegExPattern));
    compilePattern();
  }

  /** constructs an ConstraintStringRegExp as a shallow Copy of pValue. */
  public ConstraintStringRegExp(final ConstraintStringRegExp pValue)
  {
    super(pValue);
  }

  /** @see net.brirodor.core.Constraint#duplicate() */
  public ConstraintStringRegExp duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ConstraintStringRegExp(this));
  }

  /** @see net.brirodor.core.Constraint#getApplyOrder() */
  public int getApplyOrder()
  {
    return 10; // applied after the other constraints
  }

  /** @see ConstraintWithValue#doValidate(CoreTypeValue,String,DescriptionList) */
  protected final void doValidate(final CoreTypeValue pValue, final String pName, final DescriptionList pDescriptions)
  {
    final String lString = getValueString(pValue).getValue();
    if(lString != null)
    {
      boolean lbMatches = false;

      try
      {
        compilePattern();
        if(logger.isInfoEnabled())
          logger.info("matching '" + lString + "' against pattern '" + lastPattern + "'");

        lbMatches = regExp.isMatch(lString);
        if(logger.isDebugEnabled())
          logger.debug("matching '" + lString + "' against pattern '" + lastPattern + "' yielded: " + lbMatches);
      }
      catch(final IllegalArgumentException e)
      {
        pDescriptions.addDescription(new Description(getClass(), MESSAGE_KEY, getValue().getValueObject(), true, e
          .getMessage(), true));
      }

      if(!lbMatches)
        pDescriptions.addDescription(createDescription(pValue, pName));
    }
  }

  /** creates a standard-Description. */
  protected Description createDescription(final CoreTypeValue pValue, final String pName)
  {
    return new Description(getClass(), getMessageKey(), getValueString(pValue).getValue(), true, getValueString(
      getValue()).getValue(), true, pName, false);
  }

  /*
   * compile the pattern string into a valid regular expression.
   */
  private void compilePattern()
  {
    final String lRegExPattern = getValueString(getValue()).getValue();

    ArgumentTool.assertTrue(lRegExPattern != null && lRegExPattern.length() > 0, "lRegExPattern is empty");
    if(lRegExPattern != lastPattern && !lRegExPattern.equals(lastPattern))
    {
      if(logger.isInfoEnabled())
        logger.info("constructing regular expression from '" + lRegExPattern + "'");

      try
      {
        regExp = new RegularExpression(lRegExPattern);
      }
      catch(final RegularExpressionException e)
      {
        throw new IllegalArgumentException(e.getCause().getMessage());
      }
      lastPattern = lRegExPattern;

      if(logger.isDebugEnabled())
        logger.debug("finished constructing regular expression from '" + lastPattern + "'");
    }
  }
}
