package com.galdafen.failure.commons.eval.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Wraps Java objects and arrays so that a script gets an error for a member or index they do not
 * have, instead of undefined.
 */
public class StrictWrapFactory extends WrapFactory
{
  private static final StrictWrapFactory instance = new StrictWrapFactory();

  public static StrictWrapFactory getInstance()
  {
    return instance;
  }

  public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType)
  {
    // Arrays are caught before the base class, which would wrap them as a plain NativeJavaArray.
    if (obj != null && obj.getClass().isArray())
      return StrictNativeJavaArray.wrap(scope, obj);
    return super.wrap(cx, scope, obj, staticType);
  }

  /**
   * The base wrap calls this for other Java objects, so each one gets the strict wrapper.
   */
  public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType)
  {
    return new StrictNativeJavaObject(scope, javaObject, staticType);
  }
}
