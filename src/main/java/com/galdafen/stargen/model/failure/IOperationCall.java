/*
 * Describes one operation call: its target, signature, package and name, parameters looked up by
 * name, return value and exception; getTargetKind returns an int from the constants 0 to 3.
 */
package com.galdafen.stargen.model.failure;

import java.util.List;

public interface IOperationCall {
	final static public int OBJECT = 0;
	final static public int CLASS = 1;
	final static public int FUNCTION = 2;
	final static public int UNKNOWN_TARGET = 3;

	public String getTarget();
	public int getTargetKind(); 
	public String getSignature();
	public String getPackage();
	public String getName();
	public List getParameters();
	public String getParameterValue(String paramName);
	public String getReturnValue();
	public String getException();
}
