/*
 * Wraps the shared GenericEvaluator so that each EvaluationException becomes a stored message and
 * a fallback result instead of being thrown. The default constructor creates a private storage;
 * the other lets several evaluators fill one storage, which callers read through
 * getStoredMessages.
 */
package com.galdafen.failure.commons.message;

import com.galdafen.failure.commons.eval.Computable;
import com.galdafen.failure.commons.eval.EvaluationException;
import com.galdafen.failure.commons.eval.GenericEvaluator;
import com.galdafen.failure.commons.eval.IEvaluator;

public class SilentEvaluator implements IEvaluator {
	
	EvaluationMessageStorage ev_ms = null;
	
	public SilentEvaluator() { 
		ev_ms = new EvaluationMessageStorage();
	}
	
	public SilentEvaluator(EvaluationMessageStorage ev_ms) { 
		this.ev_ms = ev_ms;
	}

	public Object evaluate(Computable c, String[] objNames, Object[] objValues) {
		try {
			Object res = GenericEvaluator.getInstance().evaluate(c, objNames, objValues);
			// A null result is also returned as UNDEFINED_VALUE, so callers cannot tell it apart
			// from a failure.
			if (res  !=  null) {
				return res;
			} else {
			    return UNDEFINED_VALUE;
		    }
		} catch (EvaluationException ev_e) {
			ev_ms.storeMessage(ev_e);
			return IEvaluator.UNDEFINED_VALUE;
		}
	}

	public boolean evaluateAsBoolean(Computable c, 
									 String[] objNames, 
									 Object[] objValues) {
		try {
			return GenericEvaluator.getInstance().evaluateAsBoolean(c, objNames, objValues);
		} catch (EvaluationException ev_e) {
			ev_ms.storeMessage(ev_e);
			return false;
		}
	}

	public EvaluationMessageStorage getStoredMessages() {
		return ev_ms;
	}

}
