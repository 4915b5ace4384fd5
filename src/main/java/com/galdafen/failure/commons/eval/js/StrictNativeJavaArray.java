/*
 * Wraps a Java array for Rhino scripts so that reading or writing an index outside 0 to length-1
 * raises a script error.
 */
package com.galdafen.failure.commons.eval.js;

import java.lang.reflect.Array;

import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class StrictNativeJavaArray extends NativeJavaArray
{
  private int this_length;

  public StrictNativeJavaArray(Scriptable scope, Object array)
  {
    super(scope,array);
    // The length is captured once at construction, and a Java array can't be resized, so it stays
    // valid.
    this_length = Array.getLength(array);   
  }


  
  public Object get(int index, Scriptable start)
  {
    // Both bounds are checked: for a 3-element array, indexes -1 and 3 throw, while 0 through 2
    // pass through.
    if ((0 <= index) && (index < this_length))
    {
      return super.get(index,start);
    }
    else
    {
      throw ScriptRuntime.constructError("index out of range", "'" + index + "'");
    }
  }

  public static NativeJavaArray wrap(Scriptable scope, Object array)
  {
    return new StrictNativeJavaArray(scope,array);
  }

  public void put(int index, Scriptable start, Object value)
  {
        if ((0 <= index) && (index < this_length))
    {
      super.put(index,start,value);
    }
    else
    {
      throw ScriptRuntime.constructError("index out of range", "'" + index + "'");
    }
  }
}
