package com.galdafen.failure.commons.eval.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Context factory that always turns on strict variable checks.
 */
public class StrictContextFactory extends ContextFactory
{
  protected boolean hasFeature(Context cx, int featureIndex)
  {
   // Only strict variable checks are forced on, and every other feature keeps Rhino's default.
   if (featureIndex == Context.FEATURE_STRICT_VARS)
   {
       return true;
   }
   return super.hasFeature(cx, featureIndex);
  }
}
