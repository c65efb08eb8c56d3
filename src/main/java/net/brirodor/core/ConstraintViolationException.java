package net.brirodor.core;

import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionException;
import net.brirodor.util.lang.DescriptionList;

/**
 * This is a DescriptionException that reports a failure to comply with a
 * constraint.
 */
public final class ConstraintViolationException extends DescriptionException
{
  /**
   * @generated
   */
  private static final long serialVersionUID = 1159895943424617816L;

  /**
   * Constructs a new <code>ConstraintViolationException</code> object from
   * the passed description.
   * @param pDescription an object describing the cause of the constraint
   *          violation.
   * @generated
   */
  public ConstraintViolationException(final Description pDescription)
  {
    super(pDescription);
  }

  /**
   * constrtucts an constraint violation from the passed description list.
   */
  public ConstraintViolationException(final DescriptionList pDescriptions)
  {
    super(pDescriptions);
  }

  /**
   * Constructs a new <code>ConstraintViolationException</code> object from
   * the passed data.
   * @param pClass the class that reports the constraint violation.
   * @param pDescriptionKey a String defining the key of the text describing
   *          the cause of the violation in a property file.
   * @generated
   */
  public ConstraintViolationException(final Class pClass, final String pDescriptionKey)
  {
    super(pClass, pDescriptionKey);
  }

  /**
   * Constructs a new <code>ConstraintViolationException</code> object from
   * the passed data.
   * @param pClass the class that reports the constraint violation.
   * @param pDescriptionKey a String defining the key of the text describing
   *          the cause of the translation violation in a property file.
   * @param pValue the value that caused the constraint violation.
   * @param pbRequiresTranslation whether the passed value needs translation
   *          when puttin it into the text constructed from the text in the
   *          properties file.
   * @generated
   */
  public ConstraintViolationException(final Class pClass, final String pDescriptionKey, final Object pValue,
    final boolean pbRequiresTranslation)
  {
    super(pClass, pDescriptionKey, pValue, pbRequiresTranslation);
  }

  /**
   * Constructs a new <code>ConstraintViolationException</code> object from
   * the passed data.
   * @param pClass the class that reports the constraint violation.
   * @param pDescriptionKey a String defining the key of the text describing
   *          the cause of the translation violation in a property file.
   * @param pValue1 the first value that caused the translation violation.
   * @param pbRequiresTranslation1 whether the first passed value needs
   *          translation when puttin it into the text constructed from the
   *          text in the properties file.
   * @param pValue2 the second value that caused the translation violation.
   * @param pbRequiresTranslation2 whether the second passed value needs
   *          translation when puttin it into the text constructed from the
   *          text in the properties file.
   * @generated
   */
  public ConstraintViolationException(final Class pClass, final String pDescriptionKey, final Object pValue1,
    final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2)
  {
    super(pClass, pDescriptionKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2);
  }

  /**
   * Constructs a new <code>ConstraintViolationException</code> object from
   * the passed data.
   * @param pClass the class that reports the constraint violation.
   * @param pDescriptionKey a String defining the key of the text describing
   *          the cause of the translation violation in a property file.
   * @param pValue1 the first value that caused the translation violation.
   * @param pbRequiresTranslation1 whether the first passed value needs
   *          translation when puttin it into the text constructed from the
   *          text in the properties file.
   * @param pValue2 the second value that caused the translation violation.
   * @param pbRequiresTranslation2 whether the second passed value needs
   *          translation when puttin it into the text constructed from the
   *          text in the properties file.
   * @param pValue3 the third value that caused the translation violation.
   * @param pbRequiresTranslation3 whether the third passed value needs
   *          translation when puttin it into the text constructed from the
   *          text in the properties file.
   */
  public ConstraintViolationException(final Class pClass, final String pDescriptionKey, final Object pValue1,
    final boolean pbRequiresTranslation1, final Object pValue2, final boolean pbRequiresTranslation2,
    final Object pValue3, final boolean pbRequiresTranslation3)
  {
    super(pClass, pDescriptionKey, pValue1, pbRequiresTranslation1, pValue2, pbRequiresTranslation2, pValue3,
      pbRequiresTranslation3);
  }
}
