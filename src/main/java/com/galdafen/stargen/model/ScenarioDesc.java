/*
 * Gathers what was extracted about one scenario: its states, transitions and failures, each kept
 * in a sorted ReportElementCollection, plus the environments of its traces grouped by context id.
 * Callers fill it through the add methods and read arrays back, either whole or narrowed to one
 * Context, which keeps only elements sharing a test context with it. addState also records the
 * start and end states. addFailure copies failures whose transition is certain into a second
 * collection.
 */
package com.galdafen.stargen.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Детализация сценария, автоматически извлеченная из протокола
 */
public class ScenarioDesc extends PackageElementDesc
{
	private State startState;
	private State endState;
	private ReportElementCollection states;
	private ReportElementCollection transitions;
	private ReportElementCollection failures;
	/**
	 * Holds the failures whose transition was certain when addFailure ran; later changes to the
	 * transition do not show here.
	 */
	private ReportElementCollection certainFailures;
	/**
	 * Maps a context id to a TreeSet of environments ordered by description, then by start time.
	 */
	private Map ctxToEnvs;

	public ScenarioDesc(String id)
	{
		super(id);
		startState = null;
		endState = null;
		states = new ReportElementCollection();
		transitions = new ReportElementCollection();
		failures = new ReportElementCollection();
		certainFailures = new ReportElementCollection();
		ctxToEnvs = new HashMap(2);
	}
	
	public void addEnvironment(String ctxId, ScenarioEnvironment se)
	{
		// The set for a context id is made on first use, so an id appears in
		// getEnvironmentContexts only after an environment was added for it.
		Collection envs = (Collection)ctxToEnvs.get(ctxId);
		if (envs == null) 
		{
			envs = new TreeSet();
			ctxToEnvs.put(ctxId, envs);
		}
		envs.add(se);
	}
	
	public String[] getEnvironmentContexts()
	{
		Set contexts = ctxToEnvs.keySet();
		return (String[])contexts.toArray(new String[contexts.size()]);
	}
	
	public ScenarioEnvironment[] getEnvironments(String ctxId)
	{
		Collection envs = (Collection)ctxToEnvs.get(ctxId);
		// An unknown context id yields an empty array, not null.
		return envs == null ? new ScenarioEnvironment[0] : (ScenarioEnvironment[])envs.toArray(new ScenarioEnvironment[envs.size()]);
	}
	
	public void addFailure(FailureDesc failure)
	{
		failures.add(failure);
		Transition trans = failure.getTransition();
		if (trans != null && trans.isCertain()) certainFailures.add(failure);
	}
	
	public FailureDesc[] getFailures()
	{
		return getFailures(failures);
	}
	
	public FailureDesc[] getFailures(Context report)
	{
		return getFailures(failures, report);
	}
	
	public FailureDesc[] getFailures(Transition transition)
	{
		return transition.getFailures();
	}
	
	public FailureDesc[] getFailures(Transition transition, Context context)
	{
		return transition.getFailures(context);
	}
	
	public FailureDesc[] getCertainFailures()
	{
		return getFailures(certainFailures);
	}
	
	public FailureDesc[] getCertainFailures(Context report)
	{
		return getFailures(certainFailures, report);
	}
	
	private FailureDesc[] getFailures(ReportElementCollection failures)
	{
		Collection result = failures.getElements();
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	private FailureDesc[] getFailures(ReportElementCollection failures, Context context)
	{
		Collection result = failures.getElements(context);
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Failures with no transition, returned as a new sorted set; the scenario's own collection is
	 * not changed.
	 */
	public Collection getFailuresWithoutTestSituation()
	{
		Iterator i = failures.getElements().iterator();
		Set result = new TreeSet();
		while (i.hasNext())
		{
			FailureDesc failure = (FailureDesc)i.next();
			if (failure.getTransition() == null) result.add(failure);
		}
		return result;
	}
	
	public Collection getFailuresWithoutTestSituation(Context context)
	{
		// Intersects this context's failures with all failures that lack a transition; retainAll
		// calls contains on a TreeSet, so matching goes by compareTo.
		Collection result = new TreeSet(Arrays.asList(getFailures(context)));
		result.retainAll(getFailuresWithoutTestSituation());
		return result;
	}
	
	public void addState(State state)
	{
		states.add(state);
		// If several START (or END) states are added, the last one added is the one kept.
		if (state.getKind() == State.START) startState = state; 
		else if (state.getKind() == State.END) endState = state;
	}
	
	public State getState(String id)
	{
		return (State)states.getElement(id);
	}
	
	public State[] getStates()
	{
		Collection result = states.getElements();
		return (State[])result.toArray(new State[result.size()]);		
	}
	
	public State[] getStates(Context report)
	{
		Collection result = states.getElements(report);
		return (State[])result.toArray(new State[result.size()]);		
	}
	
	public State getStartState()
	{
		return startState;
	}
	
	public State getEndState()
	{
		return endState;
	}
	
	public void addTransition(Transition trans)
	{
		transitions.add(trans);
	}
		
	public Transition[] getTransitions()
	{
		Collection result = transitions.getElements();
		return (Transition[])result.toArray(new Transition[result.size()]);		
	}
	
	public Transition[] getTransitions(Context report)
	{
		Collection result = transitions.getElements(report);
		return (Transition[])result.toArray(new Transition[result.size()]);		
	}
	
	public Transition[] getCertainTransitions()
	{
		// Certainty is read here at call time, unlike certainFailures, which is fixed as each
		// failure is added.
		Iterator i = transitions.getElements().iterator();
		Set result = new TreeSet();
		while (i.hasNext())
		{
			Transition trans = (Transition)i.next();
			if (trans.isCertain()) result.add(trans);
		}
		return (Transition[])result.toArray(new Transition[result.size()]);		
	}
	
	public Transition[] getCertainTransitions(Context report)
	{
		Iterator i = transitions.getElements(report).iterator();
		Set result = new TreeSet();
		while (i.hasNext())
		{
			Transition trans = (Transition)i.next();
			if (trans.isCertain()) result.add(trans);
		}
		return (Transition[])result.toArray(new Transition[result.size()]);		
	}	
}
