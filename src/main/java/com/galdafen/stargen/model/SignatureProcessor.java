/*
 * Splits a signature string into return type, package, class and method parts; each part starts as
 * a placeholder that stays when the string lacks that part. For model and oracle calls, a package
 * name supplied by the call replaces the parsed one when it is not null.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Trace;

public class SignatureProcessor
{
	public static final String DEFAULT_PACKAGE = "~default package~";
	public static final String UNDEFINED_PACKAGE = "~default package~";
	private String packageDefinition;
	private String signature;
	public static final String UNDEFINED_CLASS = "~undefined class~";
	private String classDefinition;
	public static final String UNDEFINED_METHOD = "~undefined method~";
	private String methodDefinition;
	public static final String UNDEFINED_RETURN_TYPE = "~undefined return type~";
	private String returnType;
	
	public SignatureProcessor(Trace.ModelCall modelMethod)
	{
		packageDefinition = UNDEFINED_PACKAGE;
		signature = "";
		classDefinition = UNDEFINED_CLASS;
		methodDefinition = UNDEFINED_METHOD;
		returnType = UNDEFINED_RETURN_TYPE;
		init(modelMethod.getCallInfo().getSignature()); 
		String pack = modelMethod.getCallInfo().getPackageName();
		if (pack != null) packageDefinition = pack;
	}
	
	public SignatureProcessor(Trace.OracleCall oracle)
	{
		packageDefinition = UNDEFINED_PACKAGE;
		signature = "";
		classDefinition = UNDEFINED_CLASS;
		methodDefinition = UNDEFINED_METHOD;
		returnType = UNDEFINED_RETURN_TYPE;
		init(oracle.getSignature()); 
		String pack = oracle.getPackageName();
		if (pack != null) packageDefinition = pack;	
	}
	
	public SignatureProcessor(Trace.Scenario scenario)
	{
		packageDefinition = UNDEFINED_PACKAGE;
		signature = "";
		classDefinition = UNDEFINED_CLASS;
		methodDefinition = UNDEFINED_METHOD;
		returnType = UNDEFINED_RETURN_TYPE;	
		init(scenario.getName()); 
	}	
	
	private void init(String signature)
	{
		// The field keeps the whole input while the parameter is cut down locally, so getSignature
		// returns the unsplit string.
		this.signature = signature;

		// Тип возвращаемого значения, если он указан перед именем через пробел
		int dot = signature.indexOf('(');
		int prefDot = -1;
		if (dot != -1) prefDot = signature.lastIndexOf(' ', dot);
		else prefDot = signature.lastIndexOf(' ');
		// Text before the last space ahead of '(' (or before the last space at all) is the return
		// type; for example "int pkg.Cls.meth(int a)" gives "int" and leaves "pkg.Cls.meth(int
		// a)".
		if (prefDot != -1)
		{
			returnType = signature.substring(0, prefDot);
			signature = signature.substring(prefDot + 1);
			if (dot != -1) dot = signature.indexOf('(');
		}
		if (dot != -1)
		{
			// In the example, the last '.' before '(' is at index 7, so the method is "meth(int
			// a)"; with no '.' the whole string becomes the method, and class and package keep
			// their placeholders.
			dot = signature.substring(0, dot).lastIndexOf('.');
			methodDefinition = signature.substring(dot + 1);
		}
		else dot = signature.length();

		// Without '(' dot is the full length, so the whole remainder is the class path; "pkg.Cls"
		// gives class "Cls" and package "pkg", and a path with no '.' gets DEFAULT_PACKAGE.
		if (dot != -1)
		{
			signature = signature.substring(0, dot);
			dot = signature.lastIndexOf('.');
			classDefinition = signature.substring(dot + 1);
			if (dot != -1) packageDefinition = signature.substring(0, dot);
			else packageDefinition = DEFAULT_PACKAGE;
		}		
	}
	
	public String getClassDefinition()
	{
		return classDefinition;
	}
	
	public String getMethodDefinition()
	{
		return methodDefinition;
	}
	
	public String getPackageDefinition()
	{
		return packageDefinition;
	}
	
	public String getReturnType()
	{
		return returnType;
	}
	
	public String getSignature()
	{
		return signature;
	}
}
