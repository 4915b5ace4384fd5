/*
 * Adapts a FailureDesc to the IFailure interface, mostly by delegation, and adds derived views.
 * Origins are built from the recorded specification method calls, in a two-part or three-part
 * dotted form chosen by the full report's technology flag. Coverage, mark and prime formula
 * queries read the failure's first test situation, requirement checks read its properties and info
 * text, and model calls are exposed through the nested ModelOperation wrapper. Interim failures
 * are collected from the series of the serialization and wrapped again, which lets getOrigins
 * recurse into them.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.model.failure.IBug;
import com.galdafen.stargen.model.failure.IFailure;
import com.galdafen.stargen.model.failure.IOperationCall;
import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class FailureWrapper implements IFailure{
	private final FailureDesc failure;
	public FailureWrapper(FailureDesc failure){
		this.failure = failure;
	}
	public int getId(){
		return failure.getId();
	}
	public void addKnownBug(IBug info)
	{
		failure.addKnownBug(info);
	}
	public IBug[] getKnownBugs()
	{
		return failure.getKnownBugs();
	}
	
	/**
	 * Two-part origin: package identifier and method short name, so package "p" and method "m"
	 * give "p.m".
	 */
	private String getCteskOrigin(SpecificationMethodCall call){
		SpecificationMethodDesc method = call.getSpecificationMethod();
		String pack = method.getSpecification().getPackage().getIdentifier();
		String shortName = method.getShortName();
		return pack + '.' + shortName;		
	}
	/**
	 * Three-part origin adds the specification identifier, giving "p.S.m" for specification "S".
	 */
	private String getJavateskOrigin(SpecificationMethodCall call){
		SpecificationMethodDesc method = call.getSpecificationMethod();
		String pack = method.getSpecification().getPackage().getIdentifier();
		String specName = method.getSpecification().getIdentifier();
		String methName = method.getShortName();
		return pack + '.' + specName + '.' + methName;				
	}
	
	/**
	 * With no calls, this returns a single empty origin. A null call entry falls back to the
	 * origins of the interim failures, or to C-style origins of every other call when there are
	 * no interim failures; for each null entry it adds those origins again.
	 */
	public List getOrigins(){
		if(failure.getSpecificationMethodCalls() == null)
		{
			return Collections.singletonList("");
		}
		List origins = new ArrayList();
		for(Iterator smi = failure.getSpecificationMethodCalls().iterator();smi.hasNext();)
		{
			SpecificationMethodCall smc = (SpecificationMethodCall) smi.next();
			if(smc != null)
			{
				// The full report must be set, since its technology flag picks the origin form for
				// each non-null call.
				if(failure.getFullReport().isJattTechnology())
				{
					origins.add(getJavateskOrigin(smc));
				}
				else
				{
					origins.add(getCteskOrigin(smc));
				}
			}
			else
			{
				// Interim failures are rebuilt for each null entry, and their origins may in turn
				// come from their own calls.
				List interimFailures = getInterimFailures();
				if(interimFailures == null || interimFailures.size() == 0)
				{
					Collection calls = failure.getSpecificationMethodCalls();
					if(calls==null){
						origins.add("");
					}
					else
					{
						for(Iterator i = calls.iterator();i.hasNext();){
							SpecificationMethodCall call = (SpecificationMethodCall)i.next();
							if(call != null)
								origins.add(getCteskOrigin(call));
						}					
					}
				}
				else
				{
					for(Iterator i = interimFailures.iterator();i.hasNext();)
					{
						IFailure interimFailure = (IFailure) i.next();
						origins.addAll(interimFailure.getOrigins());
					}
				}
			}
		}
		return origins;
	}
	public String getInfo(){
		return failure.getInfo();
	}
	public String getKind(){
		return failure.getKind();
	}
	public String getException(){
		return failure.getBacktrace();
	}
	public Map getEnv(){
		return failure.getEnv();
	}
	public String getScenarioName(){
		// Requires a scenario; there is no null check.
		return failure.getScenario().getIdentifier();
	}
	public String getStateName(){
		// Requires a state; there is no null check.
		return failure.getState().getIdentifier();
	}
	public String getTransitionName(){
		return failure.getTransitionName();
	}
	
	public List getTransitionIterationVariables() {
	    // Null means no transition or no iteration variable list; otherwise the names come in list
	    // order.
	    Transition t = failure.getTransition();

		if (t == null) {
			return null;
		}

		List iterationVariables = t.getIterationVariableList();

		if (iterationVariables == null) {
			return null;
		}

		List result = new ArrayList();

		for (Iterator i = iterationVariables.iterator(); i.hasNext(); ) {
			com.galdafen.trace.structure.Trace.Value v = (com.galdafen.trace.structure.Trace.Value) i.next();
			result.add(v.getName());
		}

		return result;
	}

	public String getTransitionIterationVariableValue(String iterationVariable) {
	    Transition t = failure.getTransition();

		if (t == null) {
			return null;
		}

		List iterationVariables = t.getIterationVariableList();

		if (iterationVariables == null) {
			return null;
		}

		// The first variable with a matching name wins, and its pure string value is returned.
		for (Iterator i = iterationVariables.iterator(); i.hasNext(); ) {
			Value v = (Value) i.next();

			if (v.getName().equals(iterationVariable)) {
				return v.getPureStringValue();
			}
		}

		return null;
	}
	
	public String getViolatedInvariantSignature(){
		return failure.getInvariantSignature();
	}

	public IOperationCall getModelOperation(){
	    // Wraps the first recorded call, while FailureDesc.getMainSpecificationMethodCall picks
	    // the last one.
	    List coll=failure.getSpecificationMethodCalls();
		if(coll==null || coll.size()==0){
			return null;
		}
		SpecificationMethodCall smc=(SpecificationMethodCall)coll.get(0);
		return new ModelOperation(smc);
	}
	public IOperationCall getImplementationOperation(){
		throw new UnsupportedOperationException();
	}
	
	public List getCoverages(){
		// This and the coverage queries below require at least one test situation, because
		// getFirstTestSituation returns null for a null or empty list and the result is
		// dereferenced.
		return Arrays.asList(failure.getFirstTestSituation().getCoverages());
	}
	
	public int getCoveredElementId(String coverage){
		Coverage.CoverageElement elem = failure.getFirstTestSituation().getCoveredElement(coverage);
		// -1 signals that no element was covered for this coverage.
		if(elem == null){
			return -1;
		}
		return elem.getId();
	}
	public String getCoveredElementName(String coverage){
		Coverage.CoverageElement elem = failure.getFirstTestSituation().getCoveredElement(coverage);
		if(elem == null){
			return null;
		}
		return elem.getText();
	}
	
	private boolean findMark(Coverage.CoverageElement elem,String mark){
		if(elem == null){
			return false;
		}
		// The element text is a semicolon-separated list and only whole tokens match: in "a;b;c"
		// the mark "b" is found, "ab" is not. StringTokenizer skips empty tokens.
		StringTokenizer st = new StringTokenizer(elem.getText(),";");
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			if(token.equals(mark))
			{
				return true;
			}
		}
		return false;		
	}
	
	public boolean markCovered(String mark){
		Coverage.CoverageElement elem = failure.getFirstTestSituation().getCoveredMarkedPath();
		return findMark(elem,mark);
	}
	
	public List getCoveredPostmarks(){
		Coverage.CoverageElement ce = failure.getFirstTestSituation().getCoveredPostMark();
		// Null when no postmark element was covered; otherwise the tokens of its
		// semicolon-separated text, in order.
		if(ce == null){
			return null;
		}
		List result = new ArrayList();
		String markedPath = ce.getText();
		StringTokenizer st = new StringTokenizer(markedPath ,";");
	
		while(st.hasMoreTokens()){
			result.add(st.nextToken());
		}
		return result;
		
	}
	
	public boolean postMarkCovered(String mark){
		Coverage.CoverageElement elem = failure.getFirstTestSituation().getCoveredPostMark();
		return findMark(elem,mark);
	}
	
	public List getPrimeFormulae(){
		Coverage.Formula[] formulae = failure.getFirstTestSituation().getPrimeFormulae();
		if(formulae == null){
			// Null when the test situation has no formulae; otherwise their texts in array order.
			return null;
		}
		List result = new ArrayList();
		for(int i = 0;i<formulae.length;i++){
			result.add(formulae[i].getText());
		}
		return result;
	}
	public Boolean getPrimeFormulaPostValue(String formula){
		Coverage.Formula[] formulae = failure.getFirstTestSituation().getPrimeFormulae();
		if(formulae == null){
			return null;
		}
		for(int i = 0;i<formulae.length;i++){
			Coverage.Formula f  = formulae[i];
			// The first formula whose text matches supplies the value after the call;
			// getPrimeFormulaPreValue below does the same search but reads the value before it.
			if(f.getText().equals(formula)){
				return failure.getFirstTestSituation().getPrimeFormulaAfterValue(f);
			}
		}
		return null;
	}
	public Boolean getPrimeFormulaPreValue(String formula){
		Coverage.Formula[] formulae = failure.getFirstTestSituation().getPrimeFormulae();
		if(formulae == null){
			return null;
		}
		for(int i = 0;i<formulae.length;i++){
			Coverage.Formula f  = formulae[i];
			if(f.getText().equals(formula)){
				return failure.getFirstTestSituation().getPrimeFormulaValue(f);
			}
		}
		return null;		
	}	
	
	public boolean isRequirementFailed(String req){
		// A property named "req_id.<req>" or "REQ failed:<req>" whose value equals req is enough.
		if(
			req.equals(getPropertyValue("req_id." + req)) || 
			req.equals(getPropertyValue("REQ failed:" + req))
		){
				return true;
		}
		String info = getInfo();
		// Otherwise info must be non-null and contain the marker "Requirement failed: {", and the
		// search for the requirement starts at that marker.
		int reqfailpos = info.indexOf("Requirement failed: {" );
		if(reqfailpos < 0){
			return false;
		}
		// The requirement must appear as a whole list item: alone in braces, first, middle or
		// last. For info "Requirement failed: {R1;R2}", req "R2" matches ";R2}", while "R" matches
		// none of the four forms.
		int reqpos = info.indexOf("{" + req + "}",reqfailpos);
		if(reqpos > 0){
			return true;
		}
		reqpos = info.indexOf("{" + req + ";",reqfailpos);
		if(reqpos > 0){
			return true;
		}		
		reqpos = info.indexOf(";" + req + ";",reqfailpos);
		if(reqpos > 0){
			return true;
		}
		reqpos = info.indexOf(";" + req + "}",reqfailpos);
		if(reqpos > 0){
			return true;
		}
		return false;
		
	}	
	public String getPropertyValue(String propertyName){
		Properties properties = failure.getProperties();
		return properties.getProperty(propertyName);
	}
	public List getProperties (){
		Properties properties = failure.getProperties();
		// A new list of the property keys; changing it does not change the properties.
		return new ArrayList(properties.keySet());
	}
	
	public List getModelOperationSeries(){
	    Collection smcs=failure.getSpecificationMethodCalls();
	    if(smcs==null){
			return null;
	    }
	    List result=new ArrayList();
	    // Each call, in history order, becomes one ModelOperation.
	    for(Iterator i=smcs.iterator();i.hasNext();){
			SpecificationMethodCall smc=(SpecificationMethodCall)i.next();
			result.add(new ModelOperation(smc));
	    }
	    return result;
	}
	public List getInterimFailures(){
	    Collection serialization = failure.getSerialization();
	    // Null when there is no serialization; an empty list when its series hold no interim
	    // failures.
	    if(serialization == null){
			return null;
	    }
	    List interimFailures = new ArrayList();
	    for(Iterator i = serialization.iterator();i.hasNext();){
			// Each element is cast to Series and each of its failures to FailureDesc; series with
			// no failure collection are skipped.
			Series series =(Series) i.next();
			Collection failures = series.getFailures();
			if(failures == null){
				continue;
			}
			for(Iterator j = failures.iterator();j.hasNext();){
				FailureDesc fd = (FailureDesc)j.next();
				if(fd.isInterim()){
					interimFailures.add(new FailureWrapper(fd));
				}
			}
	    }
	    return interimFailures;	
	}
	
	/**
	 * Most accessors read through the wrapped call's model method call and its call info, so they
	 * need a call that has one; getSignature and getName use only the specification method.
	 */
	private static class ModelOperation implements IOperationCall{
		private final SpecificationMethodCall smc;
		public ModelOperation(SpecificationMethodCall smc){
			this.smc=smc;
		}
		public String getException(){
			Trace.Value exception=smc.getModelMethodCall().getCallInfo().getException();
			if(exception==null){
				return null;
			}
			return exception.getType();
		}
		public String getParameterValue(String parameter){
			List parameters=smc.getModelMethodCall().getCallInfo().getParameterList();
			if(parameters==null){
				return null;
			}
			for(Iterator i=parameters.iterator();i.hasNext();){
				Trace.Value v=(Trace.Value)i.next();
				// The first parameter with a matching name supplies the pure value; null when none
				// matches or there is no parameter list.
				if(v.getName().equals(parameter)){
					return v.getPureValue();
				}
			}
			return null;
		}
		public List getParameters(){
			List parameters=smc.getModelMethodCall().getCallInfo().getParameterList();
			if(parameters==null){
				return null;
			}
			List parameterNames=new ArrayList();
			for(Iterator i=parameters.iterator();i.hasNext();){
				Trace.Value v=(Trace.Value)i.next();
				parameterNames.add(v.getName());
			}
			return parameterNames;
		}
		public String getReturnValue(){
			Trace.Value returnValue=smc.getModelMethodCall().getCallInfo().getReturnValue();
			if(returnValue==null){
				return null;
			}
			return returnValue.getPureValue();
		}
		public String getSignature(){
			return smc.getSpecificationMethod().getSignature();
		}
		public String getPackage(){
			return smc.getModelMethodCall().getCallInfo().getPackageName();
		}
		public String getName(){
			return smc.getSpecificationMethod().getShortName();
		}
		public String getTarget(){
			return smc.getModelMethodCall().getCallInfo().getTarget();
		}
		public int getTargetKind(){
			// Maps "object", "class" and "function" to constants of the interface; null or any
			// other text gives UNKNOWN_TARGET.
			String kind=smc.getModelMethodCall().getCallInfo().getTargetKind();
			if(kind==null){
				return UNKNOWN_TARGET;
			}
			if (kind.equals("object")) {
				return OBJECT;
			}
			if (kind.equals("class")) {
				return CLASS;
			}  
			if (kind.equals("function")) {
				return FUNCTION;
			}
			return UNKNOWN_TARGET;		    
		}
	}
	public File getTrace(){
		// The trace file comes from the test context, not from the full report.
		return failure.getReport().getTrace();
	}
	public int getTraceLine(){
		return failure.getTraceLine();
	}
	public void print(String s){
		// Writes to standard error.
		System.err.println(s);
	}
	
	
}
