/*
 * Pairs a specification method with the model call that invoked it and, optionally, the oracle
 * call, and renders the call with its actual arguments as text.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Trace;

import java.util.Iterator;

/**
 * Вызов метода спецификации внутри протокола
 */
public class SpecificationMethodCall
{
	private SpecificationMethodDesc meth;
	private Trace.ModelCall mmc;
	private Trace.OracleCall oracle;
	
	public SpecificationMethodCall(SpecificationMethodDesc meth, Trace.ModelCall mmc)
	{
		this.meth = meth;
		this.mmc = mmc;
	}
	
	public SpecificationMethodCall(SpecificationMethodDesc meth, Trace.ModelCall mmc, Trace.OracleCall oracle)
	{
		this.meth = meth;
		this.mmc = mmc;
		this.oracle = oracle;
	}	
	
	public SpecificationMethodDesc getSpecificationMethod()
	{
		return meth;
	}
	
	public Trace.ModelCall getModelMethodCall()
	{
		return mmc;
	}
	
	public void setModelMethodCall(Trace.ModelCall mmc)
	{
		this.mmc = mmc;
	}

	/**
	 * Stays null when the two-argument constructor was used.
	 */
	public Trace.OracleCall getOracleCall() 
	{
		return oracle;
	}
	
	public String toString()
	{
		if (meth == null) return null;
		String identifier = meth.getIdentifier();
		// With no model call, or no '(' in the identifier, the bare identifier is returned.
		if (mmc == null) return identifier;
		int pos = identifier.indexOf("(");
		if (pos == -1) return identifier;
		// Example: identifier "foo(int)" with parameter int x = 5 and return value 7 gives "foo (
		// int x = 5 ) = 7"; a second parameter y = 6 adds ", int y = 6" before the closing " )".
		StringBuffer t = new StringBuffer();
		t.append(identifier.substring(0, pos));  
		t.append(" (");
		Iterator params = mmc.getCallInfo().getParameterList().iterator();
		while (params.hasNext())
		{
			Trace.Value val = (Trace.Value)params.next();
			t.append(' ');
			t.append(val.getType());
			t.append(' ');
			t.append(val.getName());
			t.append(" = ");
			t.append(val.getValue());
			if  (params.hasNext()) t.append(",");
		}
		t.append(" )");
		Trace.Value result = mmc.getCallInfo().getReturnValue();
		if (result != null)
		{
			t.append(" = ");
			t.append(result.getValue());
		}
		return t.toString();
	}
}
