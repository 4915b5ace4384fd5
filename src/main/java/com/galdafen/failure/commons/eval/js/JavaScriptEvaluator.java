package com.galdafen.failure.commons.eval.js;

import com.galdafen.failure.commons.eval.Computable;
import com.galdafen.failure.commons.eval.EvaluationException;
import com.galdafen.failure.commons.eval.IEvaluator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/**
 * Evaluates Computable texts as JavaScript with Rhino.
 */
public class JavaScriptEvaluator implements IEvaluator
{
  public JavaScriptEvaluator()
  {

    // initGlobal sets the global factory for the whole JVM, and Rhino throws if a global factory
    // is already set, so only the first instance sets it.
    if (!ContextFactory.hasExplicitGlobal())
      ContextFactory.initGlobal(new StrictContextFactory());
    strictFactory = StrictWrapFactory.getInstance();
    context = new Context();
    context.setWrapFactory(strictFactory);
    top_scope = ScriptRuntime.initStandardObjects(context, null, true);
    // Scripts can refer to the same UNDEFINED_VALUE marker under the name UNDEFINED.
    top_scope.put("UNDEFINED", top_scope, strictFactory.wrap(context, top_scope, UNDEFINED_VALUE, Object.class));
  }


  private final static Object INIT_RESULT_VALUE = new Object();


  public boolean evaluateAsBoolean(Computable c, String[] objNames, Object[] objValues) throws EvaluationException
  {

    boolean verdict = false;
    try
    {
      Object o = rawEvaluation(c, objNames, objValues);
      // UNDEFINED_VALUE is checked before toBoolean because, as a wrapped Java object, it would
      // otherwise count as true; the script's last value comes back still wrapped.
      if (o == UNDEFINED_VALUE || o instanceof Wrapper && ((Wrapper) o).unwrap() == UNDEFINED_VALUE)
        verdict = false;
      else
        verdict = ScriptRuntime.toBoolean(o);
      // also see JavaDoc for ScriptRuntime.toBoolean()
    }
    catch (Throwable th)
    {
      // Evaluation errors from rawEvaluation pass through unchanged, and any other Throwable is
      // converted, keeping only its message.
      if (th instanceof EvaluationException)
        throw (EvaluationException) th;
      throw new EvaluationException(c, th.getMessage());
    }

    return verdict;
  }

  private Scriptable top_scope = null;
  private Context context = null;
  StrictWrapFactory strictFactory = null;

  private Object rawEvaluation(Computable c, String[] objNames, Object[] objValues) throws EvaluationException
  {

    Object res = null;
    // The single shared Context is entered for each call, so concurrent evaluations on one
    // instance share its state.
    Context.enter(this.context);
    try
    {

      // creating scope of evaluation
      Scriptable local_top_scope = new NativeObject();
      // A fresh scope for each call keeps variables from earlier scripts out of this one, while
      // the prototype chain still reaches the standard objects.
      local_top_scope.setParentScope(null);
      local_top_scope.setPrototype(top_scope);

      // runtime-variables are wrapped and set to the local scope
      Scriptable lower_scope = local_top_scope;
      if (objNames != null)
      {
        for (int i = 0; i < objNames.length; i++)
        {

          // This assumes objValues is at least as long as objNames; a null name throws
          // NullPointerException here.
          Object ov_i = objValues[i];
          Class ov_i_class = (ov_i == null) ? null : ov_i.getClass();

          // An empty name makes the object the scope itself, so its members become bare names.
          // Later empty entries nest above earlier ones, and only the last becomes the evaluation
          // scope.
          if (objNames[i].equals(""))
          {
            Object wr = strictFactory.wrap(context, lower_scope, ov_i, ov_i_class);
            if (wr instanceof Scriptable)
            {
              if (wr instanceof StrictNativeJavaObject)
                // inner object is allowed to be used as an outer scope
                ((StrictNativeJavaObject) wr).setIsExposedAsScriptScope(true);
            }
            else
            {
              throw new EvaluationException(c,
                  "object of type '" + ov_i_class + "' cann't be set as a scope of evaluator");
            }
            
            lower_scope = (Scriptable) wr;
          }
          else
          {
            Object wr = strictFactory.wrap(context, local_top_scope, ov_i, ov_i_class);
            // Named values go into the top local scope, which is the root of every nested object
            // scope.
            local_top_scope.put(objNames[i], local_top_scope, wr);
          }
        }
      }

      // 'result' starts with a marker value
      local_top_scope.put("result", local_top_scope, strictFactory.wrap(context, local_top_scope, INIT_RESULT_VALUE, Object.class));
      /*
The result is either assigned by the script to the 'result' variable or
taken from the value returned by evaluateString.
       */
      Object ev_res = context.evaluateString(lower_scope, c.getText(), "", 1, null);
      // 'result' is read from the local top scope, so assigning it inside an object scope only
      // lands here if put forwards it there.
      res = local_top_scope.get("result", local_top_scope);

      if (res instanceof Wrapper)
        res = ((Wrapper) res).unwrap();

      if (res == INIT_RESULT_VALUE)
        res = ev_res; // 'result' was not assigned by the script
    }
    catch (Throwable th)
    {

      throw new EvaluationException(c, th.getMessage());
    }
    finally
    {
      // Exiting in finally balances the enter even when evaluation throws.
      Context.exit();
    }

    return res;

  }

  public Object evaluate(Computable c, String[] objNames, Object[] objValues) throws EvaluationException
  {

    Object res = rawEvaluation(c, objNames, objValues);
    // Rhino wrappers are unwrapped, so callers get the Java object rather than its script wrapper.
    return (res instanceof Wrapper) ?  ((Wrapper) res).unwrap() : res;
  }
}
