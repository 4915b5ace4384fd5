package com.galdafen.failure.commons.eval;

/**
 * An expression text in a named language that an IEvaluator computes. A null language means the
 * default one (see GenericEvaluator).
 */
public interface Computable
{
  /**
   * JavaScriptEvaluator runs this text as one whole script body.
   */
  public String getText();

  public void setText(String text);

  public String getLanguage();

  public void setLanguage(String language);
}
