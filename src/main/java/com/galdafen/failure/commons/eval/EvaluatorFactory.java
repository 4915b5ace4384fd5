/*
 * Maps language names to IEvaluator classes and lazily creates one shared evaluator per language.
 * The singleton's constructor registers JavaScriptEvaluator under "JavaScript", the only entry in
 * the class table. getEvaluator first checks the class table. It then reuses a cached instance, or
 * builds one reflectively through the class's public no-argument constructor and caches it.
 * checkLanguage turns a null, empty or unregistered name into a DataContentException for the given
 * DataKind.
 */
package com.galdafen.failure.commons.eval;

import com.galdafen.failure.commons.data.DataContentException;
import com.galdafen.failure.commons.data.DataKind;
import com.galdafen.failure.commons.eval.js.JavaScriptEvaluator;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Creates and caches evaluators by language name.
 */
public class EvaluatorFactory
{
  // singleton
  private final static EvaluatorFactory instance = new EvaluatorFactory();

  public static EvaluatorFactory getInstance()
  {
    return instance;
  }

  public static final String JavaScript = "JavaScript";

  private Hashtable calcClassTable = new Hashtable();


  private EvaluatorFactory()
  {
    calcClassTable.put(JavaScript, JavaScriptEvaluator.class);
  }


  public static String getDefaultLanguage()
  {
    return JavaScript;
  }


  private Hashtable calcInstanceTable = new Hashtable();

  /**
   * Возвращает экземпляр IEvaluator, соответствующий language; если язык неизвестен,
   * бросает IllegalArgumentException.
   */
  public IEvaluator getEvaluator(String language)
  {

    Class calcClass = (Class) calcClassTable.get(language);
    if (calcClass == null)
    {
      throw new IllegalArgumentException("no calculator for '" + language + "'");
    }

    // An evaluator is constructed only on its language's first request, and later calls return
    // that same object.
    IEvaluator pc = (IEvaluator) calcInstanceTable.get(language);
    if (pc == null)
    {
      Constructor ctor = null;
      try
      {
        ctor = calcClass.getConstructor();
      }
      catch (Throwable th)
      {
        // Reflection failures, including exceptions thrown by the evaluator's constructor, are
        // rethrown unchecked with the original as cause.
        throw new RuntimeException(th);
      }

      try
      {
        pc = (IEvaluator) ctor.newInstance();
      }
      catch (Throwable th)
      {
        throw new RuntimeException(th);
      }

      calcInstanceTable.put(language, pc);
    }

    return pc;
  }

  public boolean isKnownLanguage(String language)
  {
    return (calcClassTable.containsKey(language));
  }


  /**
   * Checks run in the order null, empty, unknown, so a null value reports "language is null"
   * instead of reaching Hashtable.containsKey, which rejects null keys.
   */
  public void checkLanguage(DataKind dataKind,String language) throws DataContentException
  {
    if(language==null)
    {
      throw new DataContentException(dataKind, "language is null");
    }
    if(language.equals(""))
    {
          throw new DataContentException(dataKind, "empty language value provided");
    }
    if(!isKnownLanguage(language))
      throw new DataContentException(dataKind, "unknown language '" + language + "'");
  }


}
