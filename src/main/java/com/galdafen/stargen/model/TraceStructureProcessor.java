/*
 * Listens to trace-analyzer events and turns each structural element of a trace into report
 * objects built through the ElementFactory, counting them in the current test context for
 * coverage. elementCreated dispatches each element by type to a handler. Thread elements carry
 * failures, which initFailure and the attach methods walk up the trace tree to link each failure
 * to its oracles, model calls, transition, state, scenario and trace. Scenario-scope property
 * values can switch on deferred-reaction handling, which splits a transition into a frame of model
 * calls and serialization series and merges their hit counts in countSerialization.
 * traceAnalysisStarted and traceAnalysisFinished reset the per-trace state, while the two option
 * flags stay as last set.
 */
package com.galdafen.stargen.model;

import com.galdafen.atp.tree.Node;
import com.galdafen.stargen.model.eventCoverage.FrameCallsScheme;
import com.galdafen.stargen.model.eventCoverage.FrameDetailedEventsScheme;
import com.galdafen.stargen.model.eventCoverage.FrameEventsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesCallsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesDetailedEventsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesEventsScheme;
import com.galdafen.trace.analyzer.TraceAnalyzerEventListener;
import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TraceStructureProcessor implements TraceAnalyzerEventListener
{	
	/**
	 * processValue accepts either spelling of this scenario-scope test-engine property; a value of
	 * "true" under either name turns on deferred-reaction handling.
	 */
	public static final String DEFERRED_REACTIONS_ENABLED = "Deferred Reactions Enabled";
	public static final String DEFERRED_REACTIONS_ENABLED_MISPRINT = "Deffered Reactions Enabled";
	/**
	 * processValue reads this property into findFirstSeriesOnly, which narrows which series
	 * elements countSerialization credits.
	 */
	public static final String FIND_FIRST_SERIES_ONLY = "Find First Series Only";
	/**
	 * attachOracleToFailure compares a failure's info against these texts to choose which oracles
	 * in a nested chain get the failure: the whole chain for precondition texts, or members with a
	 * covered branch for postcondition texts.
	 */
	public static final String POSTCONDITION_VIOLATION = "Postcondition violation";
	public static final String POSTCONDITION_FAILED = "Postcondition failed";
	public static final String PRECONDITION_VIOLATION = "Precondition violation";
	public static final String PRECONDITION_FAILED = "Precondition failed";
	
	/**
	 * Set only by processValue and not cleared in the start or finish handlers, so once a trace
	 * enables deferred reactions the flag stays on for later traces handled by this instance.
	 */
	private boolean deferredReactionsEnabled = false;
	private boolean findFirstSeriesOnly = false;
	
	/**
	 * Builds every report object and gives access to the report, the options and the test context.
	 */
	private ElementFactory factory;
	
	public TraceStructureProcessor(ElementFactory factory)
	{		
		this.factory = factory;
	}
	
	public void traceAnalysisStarted(Trace t)
	{		
		// The factory is given the new trace through nextTrace before any of its elements arrive.
		// The technology flag is reset so the first thread-bearing element of this trace records
		// product name and version again.
		factory.nextTrace(t);
		isTraceTechnologySet = false;
	}

	public void traceAnalysisFinished(Trace t)
	{
		// Dropping these caches here makes failure caps count per scenario within one trace, and
		// stops transition start lines from matching entries of an earlier trace.
		failuresNum.clear();
		interimFailuresNum.clear();
		transitionLine2serialization.clear();
		transitionLine2frame.clear();	
	}
	/**
	 * True once the product name and version have been copied into the report for the current
	 * trace.
	 */
	private boolean isTraceTechnologySet = false;

	public void elementCreated(Trace.StructuralElement el)
	{
		// Only an element whose getTraceThread is non-null sets the technology. Elements without a
		// thread leave the flag false, so a later element can still set it.
		if(!isTraceTechnologySet)
		{
			Trace.Thread thread = el.getTraceThread();
			
			if(thread != null)
			{
				factory.getReport().addTechnology(thread.getEnvironmentProperties().getProperty("Product Name"));
				factory.getReport().setTechVersion(thread.getEnvironmentProperties().getProperty("Product Version"));
				isTraceTechnologySet = true;			
			}
		}		
		// The instanceof chain sends each element to at most one handler, the first that matches;
		// elements of other kinds are ignored.
		if(el instanceof Trace.Thread)
		{
			processThread((Trace.Thread)el);
		}
		else if(el instanceof Trace.Scenario)
		{
			processScenario((Trace.Scenario)el);
		}
		else if(el instanceof Trace.ModelCall)
		{
			processModelCall((Trace.ModelCall)el);
		}
		else if(el instanceof Trace.Transition)			
		{			
			processTransition((Trace.Transition)el);
		}
		else if(el instanceof Trace.State)
		{
			processState((Trace.State)el);
		}
		else if(el instanceof Trace.Value)
		{			
			processValue((Trace.Value)el);			
		}
		else if(el instanceof Trace.CoveredElement)
		{
			processCoveredElement((Trace.CoveredElement)el);
		}
		else if(el instanceof Trace.CoverageStructure)
		{
			processCoverageStructure((Trace.CoverageStructure)el);
		}
	}

	private void processCoverageStructure(Trace.CoverageStructure coverageStructure) 
	{			
		factory.createCoverageStructure(coverageStructure);		
	}

	private void processCoveredElement(Trace.CoveredElement coveredElement) 
	{
		// The factory may return null, and then nothing is counted; otherwise both the element and
		// its enclosing coverage are counted in the test context.
		Coverage.CoverageElement coverageElement = factory.createCoveredElement(coveredElement);
		if (coverageElement != null)
		{
			factory.getTestContext().countObject(coverageElement);
			factory.getTestContext().countObject(coverageElement.getCoverage());
		}
	}

	 protected void processThread(Trace.Thread th)
	 {	
		// Any structural failure marks the whole report incorrect; ordinary failures alone do not.
		// Structural failures are processed before the thread's ordinary failures.
		if (th.getStructuralFailureList().size() != 0)
		{
			factory.getReport().setCorrect(false);			
		}
		Iterator i = th.getStructuralFailureList().iterator(); 
		while (i.hasNext())
		{
			Trace.StructuralFailure failure = (Trace.StructuralFailure)i.next();
			processFailure(failure);			
		}
		i = th.getFailureList().iterator();
	
		while(i.hasNext())
		{
			Trace.Failure failure = (Trace.Failure)i.next();					
			processFailure(failure);		
		}
	 }
	 
	private void processFailure(Trace.AbstractFailure failure)
	{			
		FailureDesc failureDesc = null;
		if(failure instanceof Trace.StructuralFailure)
		{
			Trace.StructuralFailure sf = (Trace.StructuralFailure)failure;
			// A structural failure's info is its message, with the exception's string form added
			// on a new line when there is one. The failure is then linked to its context by
			// walking up from its element.
			failureDesc = factory.createFailure(FailureDesc.STRUCTURAL, failure.getLine());
			String msg = sf.getMessage();
			if(sf.getException() != null)
			{
				msg += "\n" + sf.getException(); 
			}
			failureDesc.setInfo(msg);				
			initFailure(failureDesc, failure.getElement());					
		}
		else if(failure instanceof Trace.Failure)
		{
			// The description returned here is not kept. processExceptionMessage both builds and
			// attaches it, or returns null once a per-scenario cap is exceeded.
			processExceptionMessage(((Trace.Failure)failure).getException());
		}			
	}

	protected void processScenario(Trace.Scenario s) 
	{			
		String name = s.getName();
		// A scenario named "<empty>" gets no scenario description, environment or transitions;
		// attachScenarioToFailure skips it the same way.
		if(name.equals("<empty>"))
		{
			return;
		}
		ScenarioDesc scenarioDesc = factory.createScenario(s);
		SourceContext ctx = factory.getContext();
		ctx.getCurrentTestContext().countObject(scenarioDesc);
		
		ScenarioEnvironment se = new ScenarioEnvironment();
		se.setTrace(ctx.getTrace());
		// The description comes from the trace of the nearest enclosing Instance. With no Instance
		// ancestor, the current trace's absolute path is used instead.
		Node n = findParent(s, Trace.Instance.class);
		String traceDesc = n == null ? ctx.getTrace().getAbsolutePath() : ((Trace.Instance)n).getTrace().getDescription();
		se.setTraceDescription(traceDesc);
		se.setStartTime(s.getStartTime());
		se.setEndTime(s.getEndTime());		
		se.applyProperties(s.getTraceThread().getEnvironmentProperties());
		scenarioDesc.addEnvironment(ctx.getIdentifier(), se);
		
		// processState links each state to its predecessor, so the last state's outgoing
		// transition would have no end. It is given one here, ending in a state created from null.
		// Example: for states S0, S1, S2 where S2 has a transition, this adds S2 -> null-state.
		int size = s.getStateList().size();
		if(size > 0)
		{
			Trace.State lastState = (Trace.State)s.getStateList(size -1 );
			Trace.Transition transitionCall = lastState.getTransition();
			//extra state and transition
			if(transitionCall != null)
			{
				State beginState = factory.createState(lastState, scenarioDesc);
				State endState = factory.createState(null, scenarioDesc);
				Transition transition = factory.createTransition(transitionCall, beginState, endState);
				factory.getTestContext().countObject(transition);				
			}
		}
	}

	protected void processState(Trace.State stateOccurence)
	{			
		// Skipped unless the scenario FSM report option is on. The state's parent is cast to
		// Scenario, so it must be one.
		if(!factory.getReportGeneratorOptions().isCreateScenarioFSMReport())
		{
			return;
		}
		Trace.Scenario s = (Trace.Scenario) stateOccurence.getParent();
		ScenarioDesc scenarioDesc = factory.createScenario(s);
		
		State state =  factory.createState(stateOccurence, scenarioDesc);
		factory.getTestContext().countObject(state);

		List stateList = s.getStateList();
		// lastIndexOf finds the occurrence's position. At index 0 only the State is created. At
		// any later index, when the previous occurrence recorded a transition, this also builds
		// the transition from it and copies that transition's marks.
		int n = stateList.lastIndexOf(stateOccurence);
		if(n != 0)
		{
			Trace.State prevStateOccurence = (Trace.State) s.getStateList(n - 1);
			Trace.Transition transitionCall = prevStateOccurence.getTransition();
			if(transitionCall != null)				
			{
				State prevState = factory.createState(prevStateOccurence, scenarioDesc);
				Transition transition = factory.createTransition(transitionCall, prevState, state);
				factory.getTestContext().countObject(transition);
				addStandaloneMarks(transition, transitionCall);
			}
		}
		
		addStandaloneMarks(state, stateOccurence);
	}
	
	/**
	 * Collects covered-mark names from el's children into cont, and recurses according to the
	 * container. A SpecificationMethodDesc takes marks from the whole compound subtree. A
	 * Transition descends into everything except OracleCall and ModelCall subtrees. Any other
	 * container, such as a State, sees only direct children.
	 */
	private void addStandaloneMarks(IStandaloneMarkContainer cont, Trace.CompoundStructuralElement el)
	{
		for(int i = 0; i < el.getChildren().size(); i++)
		{
			Trace.StructuralElement child = (Trace.StructuralElement) el.getChildren(i);
			if(child instanceof Trace.CoveredMark)
			{
				cont.addStandaloneMark(((Trace.CoveredMark)child).getName());				
			}
			else if(child instanceof Trace.CompoundStructuralElement && 
					(cont instanceof SpecificationMethodDesc || 
					 cont instanceof Transition && 
					!(child instanceof Trace.OracleCall) && !(child instanceof Trace.ModelCall)))
			{				
				addStandaloneMarks(cont, (Trace.CompoundStructuralElement)child);
			}
		}		
	}

	protected void processModelCall(Trace.ModelCall mmc)
	{	
		// Gathers the oracles that have a coverage structure from the main oracle's nested chain,
		// innermost first. Each one yields its own specification method of the call's kind. When
		// there are none, the method is built from the model call alone.
		Collection oracles = findOraclesWithCoverageStructure(mmc.getMainOracle());
		SpecificationMethodDesc meth = null;
		if(oracles.size() != 0)
		{
			Iterator oraclesIterator = oracles.iterator();
			while(oraclesIterator.hasNext())						
			{			
				Trace.OracleCall oracle = (Trace.OracleCall)oraclesIterator.next();			
				meth = factory.createSpecificationMethod(oracle, mmc.getKind());
				factory.getTestContext().countObject(meth);
					
				Coverage.CoverageStructure struct = oracle.getCoverageStructure();			
			
				// Covered elements are looked up by the name of each declared coverage;
				// declarations this oracle did not cover are skipped.
				java.util.Collection elements = new java.util.ArrayList();
				Iterator i = struct.getCoverageList().iterator();
				while(i.hasNext())
				{
					Coverage.CoverageDeclaration coverage = (Coverage.CoverageDeclaration)i.next();
					Coverage.CoverageElement element = oracle.getCoveredElement(coverage.getName()); 
					if(element != null)
					{
						elements.add(element);
					}
				}
				meth.updateCoverageStructure(struct);
					
				Coverage.CoverageElement[] coveredElements = (Coverage.CoverageElement[]) elements.toArray(new Coverage.CoverageElement[elements.size()]);
				coveredElements = factory.createCoveredElements(coveredElements, meth);
				// When createCoveredElements returns no elements, the coverage structure itself is
				// counted instead, so the method still appears as exercised.
				if(coveredElements.length == 0)
				{
					factory.getTestContext().countObject(meth.getCoverageStructure());
				}
				for(int i2 = 0; i2 < coveredElements.length; i2++)
				{
					factory.getTestContext().countObject(coveredElements[i2]);
				}
			}
		}
		else
		{
			meth =	factory.createSpecificationMethod(mmc);
			factory.getTestContext().countObject(meth);			
		}
		// After the loop, meth holds the method of the last oracle in the list, the outermost one
		// with a structure, so only that method gets the standalone marks.
		addStandaloneMarks(meth, mmc);
	}
	
	/**
	 * Walks the nested-oracle chain recursively and returns the oracles that have a coverage
	 * structure, innermost first. Example: A nests B nests C, and A and C have structures, giving
	 * [C, A]; a null oracle gives an empty list.
	 */
	private Collection findOraclesWithCoverageStructure(Trace.OracleCall oracle)
	{
		if (oracle == null)
		{
			return new LinkedList();
		}	
		Collection result = findOraclesWithCoverageStructure(oracle.getNestedOracle());
		Coverage.CoverageStructure struct = oracle.getCoverageStructure();
		if (struct == null)
		{
			return result;
		}		
		result.add(oracle);
		return result;
	}
	
	/**
	 * Per-scenario counts of normal and interim failures seen in this trace, used to apply the
	 * option caps. The key is the scenario found above each message, or null when there is none.
	 */
	private Map failuresNum = new HashMap(); 
	private Map interimFailuresNum = new HashMap(); 
	/**
	 * Returns el itself or its nearest ancestor that is an instance of c, or null when the walk
	 * passes the root without a match.
	 */
	private Node findParent(Node el, Class c)
	{		
		if(el != null && !c.isInstance(el))
		{
			return findParent(el.getParent(), c);
		}
		return el;
	}
	
	private FailureDesc processExceptionMessage(Trace.ExceptionMessage msg)
	{		
		Trace.Scenario scenario = (Trace.Scenario) findParent(msg, Trace.Scenario.class);
		
		FailureDesc failureDesc;
		// Interim and normal failures are capped separately per scenario, and a cap of 0 means no
		// limit. The counter rises before the check, so with a cap of 3 the fourth message of that
		// kind in the same scenario returns null and creates no description.
		if(msg.getInterim())
		{
			int mifpsc = factory.getReportGeneratorOptions().getMaximalInterimFailuresPerScenarioCount();
			if(mifpsc != 0)
			{
				Integer fn = (Integer)interimFailuresNum.get(scenario);
				if(fn == null)
				{
					fn = new Integer(0);
				}
				fn = new Integer(fn.intValue() + 1);
				interimFailuresNum.put(scenario, fn);
				if(fn.intValue() > mifpsc)
				{
					return null;
				}
			}
			failureDesc = factory.createFailure(FailureDesc.INTERIM, msg.getLine());
		}
		else
		{
			int mfpsc = factory.getReportGeneratorOptions().getMaximalFailuresPerScenarioCount();
			if(mfpsc != 0)
			{
				Integer fn = (Integer)failuresNum.get(scenario);
				if(fn == null)
				{
					fn = new Integer(0);
				}
				fn = new Integer(fn.intValue() + 1);
				failuresNum.put(scenario, fn);
				if(fn.intValue() > mfpsc)
				{
					return null;
				}
			}
			failureDesc = factory.createFailure(FailureDesc.NORMAL, msg.getLine());
		}
		failureDesc.setInternal(msg.isInternal());
		failureDesc.setProperties(msg.getProperties());
		failureDesc.setBacktrace(msg.getBacktrace());
		failureDesc.setInfo(msg.getInfo());
		failureDesc.setWhere(msg.getWhere());
		failureDesc.setKind(msg.getFailureKind());
		failureDesc.setEnv(msg.getTraceThread().getEnvironmentProperties());
		failureDesc.setOccuredInPostcondition(isOccuredInPostcondition(msg));
		// Linking starts at the message's parent, so the initFailure walk begins at whichever
		// element emitted the message.
		initFailure(failureDesc, (Trace.StructuralElement)msg.getParent());
		return failureDesc;		
		
	}
	
	/**
	 * True only when the message sits directly under an oracle call; deeper nesting is not
	 * checked.
	 */
	private boolean isOccuredInPostcondition(Trace.StructuralElement element)
	{
		return element.getParent() instanceof Trace.OracleCall;
	}

	/**
	 * Keyed by a transition's start line, and filled only when processTransition found an
	 * exception message directly under that transition. attachTransitionToFailure reads these maps
	 * to attach the frame and series to serialization failures.
	 */
	private HashMap transitionLine2serialization = new HashMap();
	private HashMap transitionLine2frame = new HashMap();

	protected void processTransition(Trace.Transition trans)
	{					
		// Does nothing unless a scenario property enabled deferred reactions before this
		// transition element arrived.
		if(!deferredReactionsEnabled)
		{
			return;
		}
		Collection serialization = new ArrayList();
		Collection frame = new ArrayList();

		// faulties counts exception messages found inside series, not faulty series. fault records
		// an exception message directly under the transition.
		int faulties = 0;
		boolean fault = false;
		Iterator transElements = trans.getChildren().iterator();
		Object o;		
		while(transElements.hasNext())
		{
			o = transElements.next();
			// Direct model calls form the frame. Each serialization block becomes one Series
			// filled from all of its descendants; an oracle's refid resolves to its model call
			// through the transition's model-call map.
			if(o instanceof Trace.ModelCall)
			{
				Trace.ModelCall mmc = (Trace.ModelCall)o;
				SpecificationMethodDesc meth = factory.createSpecificationMethod(mmc);
				frame.add(new SpecificationMethodCall(meth, mmc));
			}
			else if(o instanceof Trace.SerializationBlock)
			{
				Trace.SerializationBlock sb = (Trace.SerializationBlock)o;
				Series series = new Series();
				serialization.add(series);				
				Collection allChildren = constructChildrenClosure(sb);
				Iterator sbElements = allChildren.iterator();				
				while(sbElements.hasNext())
				{
					Object oo = sbElements.next();
					if(oo instanceof Trace.OracleCall)
					{
						Trace.OracleCall oracle = (Trace.OracleCall)oo;							
						Trace.ModelCall refmmc = (Trace.ModelCall) trans.getModelCallMap().get(oracle.getRefid());
						processOracleCall(series, oracle, refmmc);
					}
					else if(oo instanceof Trace.ExceptionMessage)
					{
						series.setFaulty(true);
						series.addExceptionMessage((Trace.ExceptionMessage)oo);
						faulties++;
					}					
				}				
			}						
			else if(o instanceof Trace.ExceptionMessage)
			{
				fault = true;
			}
		}
		
		// Series exception messages become failure descriptions only when the transition itself
		// has a direct exception. A description dropped by a per-scenario cap is not added to the
		// series.
		if(fault)
		{				
			Iterator i = serialization.iterator();
			while(i.hasNext())
			{
				Series s = (Series)i.next();
				Iterator j = s.getExceptionMessages().iterator();
				while(j.hasNext())
				{
					Trace.ExceptionMessage msg = (Trace.ExceptionMessage)j.next();
					FailureDesc failureDesc = processExceptionMessage(msg);
					if(failureDesc != null)
					{
						s.addFailure(failureDesc);
					}
				}
			}				
		}
		
		// Frame schemes are created and counted for every handled transition, even one without
		// series, and linked from calls to events to detailed events.
		FrameCallsScheme callsScheme = factory.createFrameCallsScheme(frame);
		FrameEventsScheme eventsScheme = factory.createFrameEventsScheme(frame);
		FrameDetailedEventsScheme detailedEventsScheme = factory.createFrameDetailedEventsScheme(frame);
		
		factory.getTestContext().countObject(callsScheme);
		factory.getTestContext().countObject(eventsScheme);
		factory.getTestContext().countObject(detailedEventsScheme);
		
		callsScheme.addEventsScheme(eventsScheme);
		callsScheme.addDetailedEventsScheme(detailedEventsScheme);
		eventsScheme.addDetailedEventsScheme(detailedEventsScheme);
	
		if(serialization.size() == 0)
		{
			return;
		}
		
		// Chooses which series are merged. Example: three series with two exception messages in
		// one of them give faulties 2, so only the two non-faulty series are merged, or none when
		// the transition has a direct exception. Two series with one message each also give
		// faulties 2; since 2 is not greater than 2, both are merged as they are.
		if(serialization.size() > faulties)
		{
			Collection validSeries = new ArrayList(serialization.size());
			Iterator i = serialization.iterator();
			
			while(i.hasNext())
			{
				Series s = (Series)i.next(); 
				if(!s.isFaulty())
				{
					validSeries.add(s);
				}
			}
			if(!fault)
			{					
				countSerialization(frame, validSeries, detailedEventsScheme);
			}
			else
			{
				countSerialization(frame, new ArrayList(), detailedEventsScheme);
			}			
		}
		else
		{
			countSerialization(frame, serialization, detailedEventsScheme);
		}
		
		if(fault)
		{
			// Stored only on fault, so that attachTransitionToFailure can later find the frame and
			// series for a failure on a transition with this start line.
			transitionLine2serialization.put(new Integer(trans.getStartLine()), serialization);
			transitionLine2frame.put(new Integer(trans.getStartLine()), frame);
		}
	}				
	
	/**
	 * Returns the direct children followed by the descendants of each compound child, found
	 * recursively. Example: children [A, B], where A has a child C, give [A, B, C].
	 */
	private Collection constructChildrenClosure(Trace.CompoundStructuralElement el)
	{
		Collection allChildren = new ArrayList(el.getChildren());		
		Iterator i = el.getChildren().iterator();
		while(i.hasNext())
		{
			Object o = i.next();
			if(o instanceof Trace.CompoundStructuralElement)
			{
				allChildren.addAll(constructChildrenClosure((Trace.CompoundStructuralElement)o));
			}
		}		
		return allChildren;
	}
	
	private void processOracleCall(Series series, Trace.OracleCall oc, Trace.ModelCall refmmc)
	{				
		SpecificationMethodDesc meth = null;

		// With a resolved model call, the method comes from that call and the call is recorded in
		// the series. Without one, the oracle alone defines a "stimulus" method and the series
		// gets nothing for it.
		if(refmmc != null)
		{
			meth = factory.createSpecificationMethod(refmmc);
			series.addSpecificationMethodCall(new SpecificationMethodCall(meth, refmmc, oc));				
		}
		else
		{
			meth = factory.createSpecificationMethod(oc, "stimulus");
		}
		
		// The coverage structure comes from the innermost nested oracle that has one, but covered
		// elements are looked up on oc itself by each declared coverage name.
		Collection oracles = findOraclesWithCoverageStructure(oc);
		if(oracles.size() > 0)
		{
			Trace.OracleCall oracle = (Trace.OracleCall) oracles.iterator().next(); 
			Coverage.CoverageStructure struct = oracle.getCoverageStructure();			
			Collection elements = new ArrayList();
			Iterator coverages = struct.getCoverageList().iterator();
			while(coverages.hasNext())
			{
				Coverage.CoverageDeclaration coverage = (Coverage.CoverageDeclaration)coverages.next();
				Coverage.CoverageElement element = oc.getCoveredElement(coverage.getName());
				if(element != null)
				{
					elements.add(element);
				}
			}
			
			meth.updateCoverageStructure(struct);
			// Hit counts go into the series only when the oracle resolved to a model call; the
			// method's coverage structure is updated either way.
			if(refmmc != null)
			{
				Coverage.CoverageElement[] coveredElements = (Coverage.CoverageElement[]) elements.toArray(new Coverage.CoverageElement[elements.size()]);
				series.countCoveredElements(coveredElements, meth);
			}
		}			
		else
		{
			System.err.println("no coverage structure for refMMC=" + (refmmc == null ? null : refmmc.getCallInfo().getSignature()));
		}
		addStandaloneMarks(meth, oc);
	}			
	
	/**
	 * Merges per-series hit counts into test-context counts for one transition's frame.
	 */
	private void countSerialization(Collection frame, Collection serialization, FrameDetailedEventsScheme frameScheme)
	{
		Collection elementSet = new HashSet(); 
		Map elementToMethod = new HashMap();

		Map minHits = new HashMap();
		Map maxHits = new HashMap();
		Map numseries = new HashMap();
		
		SpecificationMethodDesc firstStimulus = null;
		boolean isFirstStimulus = true;
		boolean isOnlyOneChannel = true;		
		String stimulusChannel = null;
		String channel = null;

		// Scans the frame for two flags. isOnlyOneChannel stays true while every call shares one
		// channel id. isFirstStimulus stays true while every stimulus shares the first stimulus's
		// channel, and that stimulus's method is kept in firstStimulus. A null, "-1" or empty
		// channel id clears both flags and ends the scan; the scan also ends once both are false.
		Iterator i = frame.iterator(); 
		while(i.hasNext() && (isFirstStimulus || isOnlyOneChannel))
		{
			SpecificationMethodCall smc = (SpecificationMethodCall)i.next();
			String chid = smc.getModelMethodCall().getChannelId();				
			if (chid == null || chid.equals("-1") || chid.equals(""))
			{
				isFirstStimulus = false;
				isOnlyOneChannel = false;
				break;
			}
			if(smc.getModelMethodCall().getKind().equals("stimulus"))
			{
				if (stimulusChannel == null)
				{
					stimulusChannel = chid;
					firstStimulus = smc.getSpecificationMethod();
				}
				if (isFirstStimulus && !chid.equals(stimulusChannel))
				{
					isFirstStimulus = false;
				}
			}
			if (channel == null)
			{
				channel = chid;
			}
			if (isOnlyOneChannel && !chid.equals(channel))
			{
				isOnlyOneChannel = false;
			}
		}
		
		i = serialization.iterator();
		while(i.hasNext())
		{
			Series s = (Series)i.next();
			
			// Each series gets its own calls, events and detailed-events schemes, counted and
			// linked like the frame's. Its calls scheme is also attached under the frame's
			// detailed scheme.
			SeriesCallsScheme callsScheme = factory.createSeriesCallsScheme(s);			
			SeriesEventsScheme eventsScheme = factory.createSeriesEventsScheme(s);
			SeriesDetailedEventsScheme detailedEventsScheme = factory.createSeriesDetailedEventsScheme(s);
			factory.getTestContext().countObject(callsScheme);
			factory.getTestContext().countObject(eventsScheme);
			factory.getTestContext().countObject(detailedEventsScheme);
			callsScheme.addEventsScheme(eventsScheme);
			callsScheme.addDetailedEventsScheme(detailedEventsScheme);
			eventsScheme.addDetailedEventsScheme(detailedEventsScheme);
			frameScheme.addSeriesCallsScheme(callsScheme);

			Iterator j = s.getElements().iterator();

			while(j.hasNext())
			{
				Coverage.CoverageElement element = (Coverage.CoverageElement) j.next();			
				elementSet.add(element);
				
				SpecificationMethodDesc m = s.getMethod(element);					
				elementToMethod.put(element, m);
				
				// For each element, minHits keeps the lowest count across the series that contain
				// it, maxHits the highest, and numseries how many series contain it.
				// elementToMethod keeps the method from the last series seen.
				Integer a;
				
				a = (Integer)minHits.get(element);
				int c = s.getElementCount(element);
				if(a != null && a.intValue() < c)
				{
					c = a.intValue();
				}							
				minHits.put(element, new Integer(c));		

				a = (Integer)maxHits.get(element);
				c = s.getElementCount(element);
				if(a != null && a.intValue() > c)
				{
					c = a.intValue();
				}	
				maxHits.put(element, new Integer(c));

				a = (Integer)numseries.get(element);
				c = a == null ? 0 : a.intValue(); 
				c++;
				numseries.put(element, new Integer(c));
			}
		}
		
		// This one-slot array is reused for every element. The factory's returned array replaces
		// it, and its first entry is what gets counted.
		Coverage.CoverageElement[] coveredElements = new Coverage.CoverageElement[1];
		
		Iterator j = elementSet.iterator();
		while(j.hasNext())
		{
			Coverage.CoverageElement element = (Coverage.CoverageElement) j.next();
			int n = ((Integer)numseries.get(element)).intValue();			
			// An element counts as covered only when it appears in every merged series. Under
			// findFirstSeriesOnly it must also have a single-element coverage, a single-channel
			// frame, or belong to the first stimulus method with all stimuli on that channel.
			// Example: hits of 2, 1 and 4 across all three series give one count from minHits and
			// a maximum of 4.
			if(n == serialization.size() &&
			   (!findFirstSeriesOnly || element.getCoverage().sizeElementList() == 1 || isOnlyOneChannel
				|| findFirstSeriesOnly && isFirstStimulus && firstStimulus != null && elementToMethod.get(element).equals(firstStimulus)))
			{
				
				coveredElements[0] = element;					
				coveredElements = factory.createCoveredElements(
						coveredElements, 
						(SpecificationMethodDesc) elementToMethod.get(element));														
				
				int h = ((Integer)minHits.get(element)).intValue();						
				for(int k = 0; k < h; k++)
				{
					factory.getTestContext().countObject(coveredElements[0]);
				}					
			}
			
			// A maximum is recorded for any element whose top count is positive, even one that is
			// missing from some series.
			int t = ((Integer)maxHits.get(element)).intValue();
			if(t > 0)
			{
				coveredElements[0] = element;
				coveredElements =
					factory.createMaxCoveredElements(
						coveredElements, 
						(SpecificationMethodDesc)elementToMethod.get(element));

				factory.getTestContext().maxCountObject(coveredElements[0], t);
			}					
		}		
	}
	
	protected void processValue(Trace.Value value)
	{
		// Only scenario-scope test-engine properties are read; all other values are ignored.
		if(value.getScope() == Trace.ValueScope.SCENARIO)
		{
			if(value.getKind() == Trace.ValueKind.TEST_ENGINE_PROPERTY)
			{
				if(value.getName().equals(DEFERRED_REACTIONS_ENABLED) || value.getName().equals(DEFERRED_REACTIONS_ENABLED_MISPRINT))
				{
					// Enabling sets both the report flag and the local flag, and appends six
					// declarations to the report's events coverage structure: calls, events and
					// detailed events, each for frame and for series.
					if(value.getValue().equals("true"))
					{
						factory.getReport().setDeferredReactionsEnabled(true);
						deferredReactionsEnabled = true;
						
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("frame calls coverage"));
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("frame events coverage"));
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("frame detailed events coverage"));
						
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("series calls coverage"));			
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("series events coverage"));
						factory.getReport().getEventsCoverageStructure().getCoverageList().add(
								new Coverage.CoverageDeclaration("series detailed events coverage"));
					}
				}
				else if(value.getName().equals(FIND_FIRST_SERIES_ONLY))
				{
					// Any value other than "true" turns the option off, so the last such property
					// seen wins.
					findFirstSeriesOnly = value.getValue().equals("true");
				}				
			}
		}
	}

	/**
	 * Walks from element towards the root. Each attach method records its part on the failure and
	 * continues further up, except Instance, which ends the walk. Element kinds not listed pass
	 * straight to their parent, and a null element or the root ends the walk.
	 */
	private void initFailure(FailureDesc failureDesc, Trace.StructuralElement element)
	{		
		if(element instanceof Trace.Invariant)
		{
			attachInvariantToFailure(failureDesc, (Trace.Invariant)element);
		}
		else if(element instanceof Trace.OracleCall)
		{
			attachOracleToFailure(failureDesc, (Trace.OracleCall)element);
		}
		else if(element instanceof Trace.ModelCall)
		{
			attachModelMethodToFailure(failureDesc, (Trace.ModelCall)element);
		}
		else if(element instanceof Trace.Transition)
		{
			attachTransitionToFailure(failureDesc, (Trace.Transition)element);
		}
		else if(element instanceof Trace.State)
		{
			attachStateToFailure(failureDesc, (Trace.State)element);
		}		
		else if(element instanceof Trace.Scenario)
		{
			attachScenarioToFailure(failureDesc, (Trace.Scenario)element);
		}
		else if(element instanceof Trace.Instance)
		{
			attachInstanceToFailure(failureDesc, (Trace.Instance)element);
		}
		else if(element != null && element.getParent() != null)
		{
			initFailure(failureDesc, (Trace.StructuralElement)element.getParent());		
		}
	}		

	private void attachInvariantToFailure(FailureDesc failureDesc, Trace.Invariant invariant)
	{
		// Records the invariant's signature, then continues with the invariant's parent.
		failureDesc.setInvariantSignature(invariant.getSignature());
		initFailure(failureDesc, (Trace.StructuralElement)invariant.getParent());	
	}
	
	/**
	 * Chooses which oracles in the nested chain receive the failure. A top-level oracle, or an
	 * info text that matches none of the constants, gives just this oracle. Precondition texts
	 * take the whole chain up to the outermost oracle. Postcondition texts take the members with a
	 * covered branch, or all members when isCteskTechnology holds. info must be non-null whenever
	 * the oracle is nested.
	 */
	private void attachOracleToFailure(FailureDesc failureDesc, Trace.OracleCall oracle)
	{
		List activeOracles = new java.util.ArrayList();
		String info = failureDesc.getInfo();
		if(!(oracle.getParent() instanceof Trace.OracleCall))
		{
			activeOracles.add(oracle);
		}
		else if(info.equals(PRECONDITION_VIOLATION) || info.equals(PRECONDITION_FAILED))
		{
			Node parent;
			for(Trace.OracleCall or = oracle; or != null; or = parent instanceof Trace.OracleCall ? (Trace.OracleCall) parent : null)
			{
				activeOracles.add(or);
				parent = or.getParent();
			}			
		} 
		else if(info.equals(POSTCONDITION_VIOLATION) || info.equals(POSTCONDITION_FAILED))
		{
			Node parent;			
			for(Trace.OracleCall or = oracle; or != null; or = parent instanceof Trace.OracleCall ? (Trace.OracleCall)parent : null)
			{
				if(factory.getReport().isCteskTechnology() || or.getCoveredBranch() != null)
				{
					activeOracles.add(or);
				}
				parent = or.getParent();
			}
		}
		else
		{
			activeOracles.add(oracle);
		}
		// The outermost oracle supplies the main signature and the kind, which is "stimulus" when
		// it has no model call. Each chosen oracle becomes a test situation and a method call, and
		// a non-interim failure is also registered on that oracle's method.
		Trace.OracleCall mainOracle = findMainOracle(oracle);
		failureDesc.setMainOracleSignature(mainOracle.getSignature());
		
		
		Trace.ModelCall mainModelCall = mainOracle.getModelCall();
		List testSituations = new ArrayList(activeOracles.size());
		String kind = mainModelCall == null ? "stimulus" : mainModelCall.getKind();
		Iterator i = activeOracles.iterator();
		while(i.hasNext())
		{
			Trace.OracleCall oc = (Trace.OracleCall)i.next();			
			SpecificationMethodDesc meth = factory.createSpecificationMethod(oc, kind);
			testSituations.add(new TestSituation(oc, meth));
			
			SpecificationMethodCall smc = new SpecificationMethodCall(meth, mainModelCall, oc);
			failureDesc.addSpecificationMethodCall(smc);
			
			if(!failureDesc.isInterim())
			{
				meth.addFailure(failureDesc);
			}
		}

		failureDesc.setTestSituations(testSituations);		
		failureDesc.setCurrentOracle(oracle);
		
		// Interim failures continue from the main model call, so a null model call ends the walk
		// here. Others continue from the outermost oracle's parent.
		if(failureDesc.isInterim())
		{
			initFailure(failureDesc, (Trace.StructuralElement)mainModelCall);
		}
		else
		{		
			initFailure(failureDesc, (Trace.StructuralElement)mainOracle.getParent());
		}
	}
	
	private void attachModelMethodToFailure(FailureDesc failureDesc, Trace.ModelCall mmc)
	{
		SpecificationMethodDesc meth = null;
		// The method comes from the current oracle set by attachOracleToFailure when there is one;
		// otherwise it comes from the model call.
		if(failureDesc.getCurrentOracleSignature() == null)
		{
			meth = factory.createSpecificationMethod(mmc);
		}
		else
		{
			meth = factory.createSpecificationMethod(failureDesc.getCurrentOracle(), mmc.getKind());
		}

		// Avoids a second entry for the same call. If the main method call already has a model
		// call, nothing is added. If its oracle's signature equals this call's signature, the
		// model call is filled into it instead.
		boolean addThis = true; 
		SpecificationMethodCall smc = failureDesc.getMainSpecificationMethodCall();
		if(smc != null)
		{
			if(smc.getModelMethodCall() != null)
			{
				addThis = false;
			}
			else
			{
				Trace.OracleCall oc = smc.getOracleCall();
				if(oc != null && oc.getSignature().equals(mmc.getCallInfo().getSignature()))
				{
					smc.setModelMethodCall(mmc);
					addThis = false;
				}
			}
		}
		
		if(addThis)
		{
			failureDesc.addSpecificationMethodCall(new SpecificationMethodCall(meth, mmc));
		}
		
		if(!failureDesc.isInterim())
		{
			meth.addFailure(failureDesc);
		}		
		initFailure(failureDesc, (Trace.StructuralElement)mmc.getParent());		
	}
	
	private void attachTransitionToFailure(FailureDesc failureDesc, Trace.Transition transitionCall)
	{
		// Interim failures, and transitions whose start state is not directly under a scenario,
		// only continue the walk.
		if(!failureDesc.isInterim())
		{
			Trace.State stateOccurence = transitionCall.getStartState();
			if(stateOccurence.getParent() instanceof Trace.Scenario)
			{
				
				Transition transition = null;
				// With the FSM report option, the transition is built from the start state to the
				// end state, or to a state created from null when there is no end, and linked with
				// the failure both ways. Without the option, only the transition's name is
				// recorded.
				if(factory.getReportGeneratorOptions().isCreateScenarioFSMReport())
				{
					Trace.Scenario scenario = (Trace.Scenario) stateOccurence.getParent();
					ScenarioDesc scen = factory.createScenario(scenario); 
	
					State state = factory.createState(stateOccurence, scen);
					
					State endState;
					Trace.State endStateOccurence = transitionCall.getEndState();
					if(endStateOccurence != null)
					{
						endState = factory.createState(endStateOccurence, scen);
					}	
					else
					{
						endState = factory.createState(null, scen);
					}
					
					transition =
						factory.createTransition(transitionCall, state, endState);
					failureDesc.setTransition(transition);
					transition.addFailure(failureDesc);
				}
				else
				{
					failureDesc.setTransitionName(transitionCall.getName());
				}
				
				// Frame and series exist only if processTransition stored them under this start
				// line during the current trace. A stored frame that is not a List is copied into
				// one.
				Collection serialization = (Collection)transitionLine2serialization.get(new Integer(transitionCall.getStartLine()));
				//Frame
				Collection f = (Collection)transitionLine2frame.get(new Integer(transitionCall.getStartLine()));
				List frame;
				if(f != null)
				{
					frame = (f instanceof List) ? (List)f : new ArrayList(f); 						
				}
				else
				{
					frame = null;
				}
				
				String kind = failureDesc.getKind();
				// Only "Serialization Failed" and "Nonstationary State" failures get the frame and
				// series attached and are registered on the three frame schemes. When a transition
				// was built, every failure already held by the series is pointed at it too.
				if(("Serialization Failed".equals(kind)
						|| "Nonstationary State".equals(kind))
					&& serialization != null && frame != null)
				{				
					failureDesc.setSpecificationMethodCalls(frame);
					failureDesc.setSerialization(serialization);
					failureDesc.setInSerialization(true);
					FrameCallsScheme frameCallsScheme = factory.createFrameCallsScheme(frame);
					frameCallsScheme.addFailure(failureDesc);
					FrameEventsScheme frameEventsScheme = factory.createFrameEventsScheme(frame);
					frameEventsScheme.addFailure(failureDesc);						
					FrameDetailedEventsScheme frameDetailedEventsScheme = factory.createFrameDetailedEventsScheme(frame);
					frameDetailedEventsScheme.addFailure(failureDesc);							
					if(transition != null)
					{
						Iterator i = serialization.iterator();
						while(i.hasNext())
						{
							Series series = (Series)i.next();
							Iterator j = series.getFailures().iterator();
							while(j.hasNext())
							{
								FailureDesc failure = (FailureDesc)j.next();
								failure.setTransition(transition);
							}	
						}
					}
				}
			}
		}
		initFailure(failureDesc, (Trace.StructuralElement)transitionCall.getParent());
	}
	
	private void attachStateToFailure(FailureDesc failureDesc, Trace.State stateOccurence)
	{
		if(stateOccurence.getParent() instanceof Trace.Scenario)
		{			
			Trace.Scenario scenario = (Trace.Scenario) stateOccurence.getParent();
			ScenarioDesc scen = factory.createScenario(scenario); 			
			// The State is fetched from the scenario description by the occurrence's value rather
			// than created through the factory.
			State state = scen.getState(stateOccurence.getValue());
			failureDesc.setState(state);				
		}
		initFailure(failureDesc, (Trace.StructuralElement)stateOccurence.getParent());		
	}
	
	private void attachScenarioToFailure(FailureDesc failureDesc, Trace.Scenario scenario)
	{
		String name = scenario.getName();
		// "<empty>" scenarios are skipped as in processScenario. A non-interim failure is also
		// added to the scenario's own failures.
		if(!name.equals("<empty>"))
		{
			ScenarioDesc scen = factory.createScenario(scenario); 
			failureDesc.setScenario(scen);
			if(!failureDesc.isInterim())
			{
				scen.addFailure(failureDesc);				
			}
		}		
		initFailure(failureDesc, (Trace.StructuralElement)scenario.getParent());		
	}
	
	private Trace.OracleCall findMainOracle(Trace.OracleCall oracle)
	{
		// Climbs parents while they are oracle calls and returns the outermost one; an oracle not
		// nested in another returns itself.
		Node el = oracle.getParent();
		if(el instanceof Trace.OracleCall)
		{
			return findMainOracle((Trace.OracleCall)el);	
		}
		return oracle;
	}
	
	private void attachInstanceToFailure(FailureDesc failureDesc, Trace.Instance instance)
	{
		// Records the trace description and ends the walk, since the instance's parents are not
		// visited.
		failureDesc.setTraceDescription(instance.getTrace().getDescription());
	}	
}
