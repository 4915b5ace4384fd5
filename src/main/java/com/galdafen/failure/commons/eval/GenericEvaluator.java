/*
 * Routes each evaluation to the evaluator registered for the Computable's language, falling back
 * to JavaScript when the language is null. Both entry points first check that names and values are
 * either both null or arrays of equal length. They then delegate to the cached evaluator from
 * EvaluatorFactory.
 */
package com.galdafen.failure.commons.eval;

/**
 * Singleton evaluator. This class delegates all evaluations to EvaluatorFactory.
 */
public class GenericEvaluator implements IEvaluator
{
  // singleton
  private static final GenericEvaluator instance = new GenericEvaluator();

  public static GenericEvaluator getInstance()
  {
    return instance;
  }

  private GenericEvaluator()
  {
  }

  /**
   * See comments to @link IEvaluator#evaluate
   */
  public Object evaluate(Computable c, String[] objNames, Object[] objValues) throws EvaluationException
  {
    checkNamesAndValues(objNames, objValues);

    String language = c.getLanguage();

    if(language==null)
      language = EvaluatorFactory.getDefaultLanguage();
    // An unregistered language makes getEvaluator throw IllegalArgumentException, which escapes
    // unchecked rather than as EvaluationException; an empty string is not replaced by the
    // default.
    IEvaluator ev = EvaluatorFactory.getInstance().getEvaluator(language);
    return ev.evaluate(c, objNames, objValues);
  }

  /**
   * See comments to @link IEvaluator#evaluateAsBoolean
   */
  public boolean evaluateAsBoolean(Computable c, String[] objNames, Object[] objValues) throws EvaluationException
  {
    checkNamesAndValues(objNames, objValues);

    String language = c.getLanguage();

    if(language==null)
      language = EvaluatorFactory.getDefaultLanguage();
    IEvaluator ev = EvaluatorFactory.getInstance().getEvaluator(language);
    return ev.evaluateAsBoolean(c, objNames, objValues);
  }


  /**
   * For example, names {"x"} with values {100} pass, while names {"x"} with null values, or arrays
   * of lengths 1 and 2, are rejected.
   */
  private void checkNamesAndValues(String[] objNames, Object[] objValues)
  {
    if (objNames != null)
    {
      if (objValues == null)
      {
        throw new IllegalArgumentException("objects are null whereas names are not");

      }
      if (objNames.length != objValues.length)
      {
        throw new IllegalArgumentException("lengthes of names and values aren't equal");
      }
    }
    else
    {
      if (objValues != null)
      {
        throw new IllegalArgumentException("names are null whereas objects are not");
      }
    }

  }
}
