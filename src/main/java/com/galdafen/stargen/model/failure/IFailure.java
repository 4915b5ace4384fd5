/*
 * Describes one recorded test failure: its trace file and line, kind, exception and environment,
 * plus the scenario, state and transition it occurred in, and the model and implementation
 * operation calls. Known bugs are attached through addKnownBug and read back through getKnownBugs.
 * Several collections come as raw Lists with a matching lookup by name: iteration variables,
 * coverages, prime formulae and properties. The coverage methods markCovered and postMarkCovered
 * take a name and return a boolean.
 */
package com.galdafen.stargen.model.failure;

import com.galdafen.trace.structure.FailureKindConstants;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IFailure extends FailureKindConstants {
	public static final String STRUCTURAL_FAILURE = "Structural Failure";
	public static final String UNKNOWN_ORIGIN = "";

	int getId();

	File getTrace();

	int getTraceLine();

	void addKnownBug(IBug knownBug);

	IBug[] getKnownBugs();

	List getOrigins();

	public String getInfo();

	public String getKind();

	public String getException();

	public Map getEnv();

	public String getScenarioName();

	public String getStateName();

	public String getTransitionName();

	public List getTransitionIterationVariables();

	public String getTransitionIterationVariableValue(String name);

	public String getViolatedInvariantSignature();

	public IOperationCall getModelOperation();

	public IOperationCall getImplementationOperation();

	public List getCoverages();

	public int getCoveredElementId(String originName);

	public String getCoveredElementName(String originName);

	public List getCoveredPostmarks();

	public boolean markCovered(String name);

	public boolean postMarkCovered(String name);

	public List getPrimeFormulae();

	/**
	 * Both prime formula lookups return a boxed Boolean rather than boolean, so a caller should
	 * check for null before unboxing.
	 */
	public Boolean getPrimeFormulaPreValue(String name);

	public Boolean getPrimeFormulaPostValue(String name);

	public boolean isRequirementFailed(String name);

	public List getProperties();

	public String getPropertyValue(String name);

	public List getModelOperationSeries();

	public List getInterimFailures();
}
