package com.galdafen.failure.commons.eval.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;

public class StrictNativeJavaObject   extends NativeJavaObject
{

  public StrictNativeJavaObject(Scriptable scope, Object javaObject, Class staticType)
  {
    super(scope, javaObject, staticType);
  }



  private boolean exposedAsScriptScope = false;

  void setIsExposedAsScriptScope(boolean exposedAsScriptScope)
  {
    this.exposedAsScriptScope = exposedAsScriptScope;
  }


  /**
   * Reports a runtime error instead of returning NOT_FOUND for unknown members;
   * when exposed as a script scope, missing names are looked up in the parent first.
   */
  public Object	get(String name, Scriptable start)
  {

    // NOT_FOUND is tested before the parent lookup, so an object used as a scope can still resolve
    // names from outer scopes.
    Object res  = super.get(name, start);

    if(exposedAsScriptScope && res==NOT_FOUND && parent!=null)
           res = ScriptableObject.getProperty(parent,name);


    // Unknown members are reported as errors instead of returning undefined, so typos in scripts
    // fail loudly.
    if (res == UniqueTag.NOT_FOUND)
    {
      String msg = ScriptRuntime.getMessage2("msg.java.member.not.found",
          javaObject != null
              ? javaObject.getClass().getName()
              : staticType.getName(),
          name);
      throw Context.reportRuntimeError(msg);

    }
    return res;
  }

  public void put(String name,
                  Scriptable start,
                  Object value)
  {

    // An ordinary object is written once, here; the code below is for an object used as a scope.
    if(!exposedAsScriptScope)
       super.put(name,start,value);
    else if (has(name, start))
    {
      super.put(name, start, value);
    }
    else
    {
      // A name the object lacks goes to its prototype, or else to the parent scope, so plain
      // assignments in a script reach the enclosing scope.
      if (prototype != null)
      {
        // put is proxied to prototype as defined in JS
        prototype.put(name, prototype, value);
      }
      else
      {       // ...or directly to parent as parent.put(name, value)
        ScriptableObject.putProperty(parent,name,value);
      }
    }
  }


}
