package com.galdafen.failure.commons.eval.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Context factory that always turns on feature 8 (strict variable checks).
 */
public class StrictContextFactory extends ContextFactory
{
  protected boolean hasFeature(Context cx, int featureIndex)
  {
   // Only feature index 8 is forced on, and every other feature keeps Rhino's default.
   if (featureIndex == 8)
   {
       return true;
   }
   return super.hasFeature(cx, featureIndex);
  }
}
