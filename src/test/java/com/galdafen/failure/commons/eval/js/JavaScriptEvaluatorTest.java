/*
 * Checks how the default script language turns the last value of a script into a boolean, and that
 * a JavaScript evaluator can still be made after the shared instance has been used.
 */
package com.galdafen.failure.commons.eval.js;

import com.galdafen.failure.commons.eval.GenericEvaluator;
import com.galdafen.failure.commons.location.ComputableWithLocation;

import junit.framework.TestCase;

public class JavaScriptEvaluatorTest extends TestCase
{
  /**
   * No language is set, so GenericEvaluator runs the text in its default language.
   */
  private static ComputableWithLocation script(String text)
  {
    ComputableWithLocation c = new ComputableWithLocation();
    c.setText(text);
    return c;
  }

  public void testUndefinedAsTheLastValueIsFalse() throws Exception
  {
    assertFalse(GenericEvaluator.getInstance().evaluateAsBoolean(script("UNDEFINED"), null, null));
    // Assigning result makes that the answer even though the script's last value is UNDEFINED.
    assertTrue(GenericEvaluator.getInstance().evaluateAsBoolean(script("result = 1 < 2; UNDEFINED"), null, null));
  }

  public void testASecondEvaluatorCanBeMade() throws Exception
  {
    GenericEvaluator.getInstance().evaluate(script("1"), null, null);
    assertEquals(Boolean.TRUE, new JavaScriptEvaluator().evaluate(script("1 < 2"), null, null));
  }
}
