/*
 * Holds everything recorded about one test failure: its kind flags, messages, trace position, the
 * scenario, state and transition where it happened, the history of specification method calls,
 * attached bugs, properties and test situations. The constructor decodes kind bit flags, and
 * setNumber turns the number and those flags into the inherited identifier, so the flags must be
 * settled before numbering. getCompareAttr builds a key from the test context, the trace file and
 * the zero-padded trace line. Most setters store values as given, but a few filter empty or null
 * input, as noted at each one.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.model.failure.IBug;
import com.galdafen.trace.structure.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class FailureDesc extends ReportElement
{
	private int number=0;
	public static final int NORMAL = 0;
	public static final int STRUCTURAL = 1;
	public static final int INTERIM = 2;
	private boolean structural = false;
	private boolean interim = false;
	private String backtrace;
	private String info;
	private String where;
	/**
	 * -1 marks an unset line or column; the constructor always overwrites the line.
	 */
	private int traceLine = -1;
	private int traceColumn = -1;
	private String traceDescription="";
	private Properties env;
	private boolean occuredInPostcondition;
	private String invariantSignature;
	private Trace.OracleCall currentOracle;
	/**
	 * Starts as an immutable empty list, so getCoverages and getFirstTestSituation see no
	 * situations rather than null until a list is set.
	 */
	private List testSituations = Collections.emptyList();
	private String mainOracleSignature;
	private ScenarioDesc scenario;

	private State state;
	private Transition transition;
	private String transitionName; // used when transition==null
	private Collection serialization;
	private List specificationCalls;
	private boolean isInSerialization;
	private Collection bugInfos;
	private Properties properties = new Properties();
	private boolean internal;
	private int id;
	private String kind = "Unknown Kind";
	private Report report;
	/**
	 * kind is a bit set of STRUCTURAL and INTERIM, so 3 sets both flags and NORMAL sets neither;
	 * the line number becomes the trace line.
	 */
	public FailureDesc(int kind,int lineNumber)
	{
		super("");
		setStructural((kind & STRUCTURAL) != 0);
		setInterim((kind & INTERIM) != 0);
		setTraceLine(lineNumber);
	}
	/**
	 * Always throws, because the identifier is derived only in setNumber, which calls the
	 * superclass setter directly.
	 */
	public void setIdentifier(String id) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
	public int getNumber()
	{
		return number;
	}
	public void setNumber(int number)
	{
		this.number = number;
		// Interim takes precedence over structural: number 3 gives "Interim failure 3" if interim,
		// else "failure 3 (structural)" if structural, else "failure 3". The flags are read at
		// this moment, so changing them later leaves the identifier as it was.
		if (isInterim()){
			super.setIdentifier("Interim failure " + number);			
		}
		else
		{
			String id = "failure " + number + (isStructural() ? " (structural)" : "");
			super.setIdentifier(id);		
		}
	}
	public boolean isStructural()
	{
		return structural;
	}
	public void setStructural(boolean structural)
	{
		this.structural = structural;
		// Setting true also overwrites kind with the structural label; setting false leaves kind
		// unchanged.
		if(structural){
			setKind("Structural Failure");
		}		
	}
	public boolean isInterim()
	{
		return interim;
	}
	public void setInterim(boolean interim)
	{
		this.interim = interim;
	}
	public String getBacktrace()
	{
		return backtrace;
	}
	public void setBacktrace(String backtrace)
	{
		// Null or empty input is ignored and the earlier backtrace is kept.
		if(backtrace != null && !backtrace.equals("")){
			this.backtrace = backtrace;
		}		
	}
	public String getInfo()
	{
		return info;
	}
	public void setInfo(String info)
	{
		// Only the empty string is ignored; null is stored and clears the info.
		if (!"".equals(info)){
			this.info = info;
		}		
	}
	public String getWhere()
	{
		return where;
	}
	public void setWhere(String where)
	{
		// Null is ignored, while an empty string is stored.
		if(where != null)
		{
			this.where = where;
		}
	}
	public int getTraceLine()
	{
		return traceLine;
	}
	public void setTraceLine(int traceLine)
	{
		this.traceLine = traceLine;
	}
	public int getTraceColumn()
	{
		return traceColumn;
	}
	public void setTraceColumn(int traceColumn)
	{
		this.traceColumn = traceColumn;
	}
	public boolean isOccuredInPostcondition()
	{
		return occuredInPostcondition;
	}
	public void setOccuredInPostcondition(boolean occuredInPostcondition)
	{
		this.occuredInPostcondition = occuredInPostcondition;
	}
	public String getInvariantSignature()
	{
		return invariantSignature;
	}
	public void setInvariantSignature(String invariantSignature)
	{
		this.invariantSignature = invariantSignature;
	}
	public String getCurrentOracleSignature()
	{
		return currentOracle==null ? null : currentOracle.getSignature();
	}
	public Trace.OracleCall getCurrentOracle() 
	{
		return currentOracle;
	}
	public void setCurrentOracle(Trace.OracleCall currentOracle) 
	{
		this.currentOracle = currentOracle;
	}
	public String getMainOracleSignature()
	{
		return mainOracleSignature;
	}
	public void setMainOracleSignature(String mainOracleSignature)
	{
		this.mainOracleSignature = mainOracleSignature;
	}
	public State getState()
	{
		return state;
	}
	public void setState(State state)
	{
		this.state = state;
	}
	public Transition getTransition()
	{
		return transition;
	}
	public void setTransition(Transition transition)
	{
		this.transition = transition;
	}
	public String getTransitionName()
	{
		// A set transition wins, and its short name hides any name stored by setTransitionName.
		return transition==null ? transitionName : transition.getShortName();
	}
	public void setTransitionName(String transitionName)
	{
		this.transitionName = transitionName;
	}
	public ScenarioDesc getScenario()
	{
		return scenario;
	}
	public Report getFullReport()
	{
		return report;
	}
	public void setScenario(ScenarioDesc scenario)
	{
		this.scenario = scenario;
	}
	/**
	 * Returns the test context from the superclass, not the Report held by getFullReport.
	 */
	public TestContext getReport()
	{
		return getSomeContext();
	}
	public void setFullReport(Report report)
	{
		this.report = report;
	}
	public void setSerialization(Collection serialization)
	{
		this.serialization = serialization;
	}
	public Collection getSerialization()
	{
		return serialization;
	}
	public void setSpecificationMethodCalls(List specificationMethodCalls)
	{
		this.specificationCalls = specificationMethodCalls;
	}
	/**
	 * Le champ <code>specificationCalls</code> désigne un "historique"
	 * d'appelle de méthode de spécification ET non pas les méthodes appelées
	 * par un service.
	 *
	 * @return <code>List&lt;SpecificationMethodCall&gt;</code> ou null
	 */
	public List getSpecificationMethodCalls()
	{
		return specificationCalls;
	}
	public void addSpecificationMethodCall(SpecificationMethodCall smc)
	{
		// An ArrayList is appended in place, so a list handed to setSpecificationMethodCalls
		// changes too; any other list, or null, is first copied into a new ArrayList, so that list
		// itself is not written to.
		if(specificationCalls instanceof ArrayList)
		{
			specificationCalls.add(smc);
		}
		else
		{
			ArrayList arr = new ArrayList();
			if(specificationCalls != null)
			{
				arr.addAll(specificationCalls);
			}
			arr.add(smc);
			setSpecificationMethodCalls(arr);
		}
	}
	public SpecificationMethodCall getMainSpecificationMethodCall()
	{
		// Returns the last recorded call, the most recent in the history; null while in
		// serialization or when there are no calls.
		if(isInSerialization() || specificationCalls == null || specificationCalls.size() == 0)
		{
			return null;
		}
		return (SpecificationMethodCall) specificationCalls.get(specificationCalls.size()-1);
	}
	public List getImplementationCallList()
	{
		if(getSpecificationMethodCalls() == null)
		{
			return null;
		}
		Trace.ModelCall mmc = null;
		// The first call that has a model method call decides the result; later calls are not
		// checked, and null comes back if none has one.
		for(Iterator i = getSpecificationMethodCalls().iterator();i.hasNext();)
		{
			SpecificationMethodCall smc = (SpecificationMethodCall) i.next();
			mmc = smc.getModelMethodCall();
			if(mmc != null)
			{
				break;
			}
		}
		if(mmc != null)
		{
			return mmc.getImplementationCallList();
		}
		return null;
	}
	public boolean isInElement(ReportElement element)
	{
		// Containment is checked on this failure itself, then its scenario, transition and state,
		// then the specification method of each recorded call.
		if(
			equals(element) ||
				(getScenario() != null && getScenario().isInElement(element)) ||
				(getTransition() != null && getTransition().isInElement(element)) ||
				(getState() != null && getState().isInElement(element))
		   )
		{
			return true;
		}
		final Collection smcs = getSpecificationMethodCalls();
		if(smcs != null)
		{
			for(Iterator i = smcs.iterator();i.hasNext();)
			{
				SpecificationMethodCall smc = (SpecificationMethodCall) i.next();
				if(smc.getSpecificationMethod().isInElement(element))
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @see com.galdafen.stargen.model.ReportElement#getCompareAttr()
	 */
	protected String getCompareAttr()
	{
		final String t1 = Integer.toString(getTraceLine());
		// The trace line is left-padded with zeros to 20 characters, so 42 becomes
		// "00000000000000000042" and string comparison of keys orders non-negative lines
		// numerically.
		final StringBuffer t2 = new StringBuffer(20);
		for(int i = t1.length(); i < 20; i++)
		{
			t2.append('0');
		}

		String traceDesc;
		File trace=getReport().getTrace();
		// The trace file path is prefixed only when the description is not already that file's
		// absolute path, so the file is not named twice.
		if(trace!=null && !trace.getAbsolutePath().equals(getTraceDescription())){
			traceDesc=trace.getPath() + ':' + getTraceDescription();
		}else{
			traceDesc=getTraceDescription();
		}
		// Key shape: context identifier, trace description, then the padded line, joined by
		// colons.
		return getSomeContext().getIdentifier() + ':' + traceDesc + ':' + t2 + t1;
	}
	public void addKnownBug(IBug info)
	{
		// The list is created on the first added bug.
		if(bugInfos == null)
		{
			bugInfos = new ArrayList();
		}
		bugInfos.add(info);
	}
	public IBug[] getKnownBugs()
	{
		// Always returns an array, empty when no bug was added; it is a new array, so changing it
		// does not change the stored bugs.
		return bugInfos == null
			   ? new IBug[] {}
			   : (IBug[]) bugInfos.toArray(new IBug[bugInfos.size()]);
	}
	public boolean isInternal()
	{
		return internal;
	}
	public void setInternal(boolean internal)
	{
		this.internal = internal;
	}
	public Properties getProperties()
	{
		return properties;
	}
	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}
	/**
	 * Проверяет отличаются ли свойства этого отказа от стандартных.
	 * Те свойства, которые всегда одинаковы, считаются
	 * стандартными и не учитываются при проверке.
	 *
	 * @return true - есть свойства, не учитываемые как стандартные; false -
	 *		 все свойства стандартные.
	 */
	public boolean hasProperties()
	{
		Properties properties = getProperties();
		for(Iterator i = properties.keySet().iterator();i.hasNext();)
		{
			// Keys are cast to String, so a property stored under a non-String key fails here.
			final String key = (String) i.next();
			if(!skipProperty(key))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Проверяет является ли свойство с указанным ключом
	 * стандартным (всегда одинаковым) или нет.
	 *
	 * @param key String
	 * @return boolean
	 */
	public boolean skipProperty(String key)
	{
		if(key == null)
		{
			return true;
		}
		String val = getProperties().getProperty(key);
		// A key counts as standard when it has no string value, is "internal", is "info" with the
		// same text as getInfo(), or is "where" with an empty value.
		if(val == null ||
			// internal исключается из генерации свойств
			(key.equals("internal")) ||
			(key.equals("info") && val.equals(getInfo())) ||
				(key.equals("where") && val.equals("")))
		{
			return true;
		}
		return false;
	}
	/**
	 * Подготавливает свойство к использованию
	 *
	 * @param key String - исходное имя свойства
	 * @return String - имя, подготовленное к использованию с учетом
	 *		 символов. Поэтому оно может быть непригодно для отображения!
	 */
	public String preparePropKey(final String key)
	{
		// The key is cut at the first single colon, and each doubled colon is an escaped colon
		// that becomes one. For "a::b:c" the loop passes the pair at 1, stops at the single colon
		// at 4 and returns "a:b"; "a:b" returns "a"; a key without a colon is returned as is.
		int i = key.indexOf(':');
		if(i < 0)
		{
			return key;
		}
		boolean doubles = false;
		// The loop stops before the last character, so a lone colon at the very end, as in "a:",
		// is kept.
		while(i < key.length() - 1)
		{
			if(key.charAt(i) == ':')
			{
				if(key.charAt(i + 1) == ':')
				{
					doubles = true;
					// Steps over the second colon of the pair so it is not read as a new colon.
					i++;
				}
				else
				{
					return doubles
						   ? key.substring(0, i).replaceAll("::", ":")
						   : key.substring(0, i);
				}
			}
			i++;
		}
		return doubles
			   ? key.replaceAll("::", ":")
			   : key;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getKind()
	{
		return kind;
	}
	public void setKind(String kind)
	{
		this.kind = kind;
	}
	public String getTraceDescription()
	{
		return traceDescription;
	}
	public void setTraceDescription(String traceDescription)
	{
		this.traceDescription=traceDescription;
	}
	public void setEnv(Properties env)
	{
		this.env = env;
	}
	public Properties getEnv()
	{
		return env;
	}
	public void setTestSituations(List testSituations)
	{
		this.testSituations = testSituations;
	}
	public List getTestSituations()
	{
		return testSituations;
	}
	public TestSituation getFirstTestSituation()
	{
		// Null when the list is null or empty; otherwise the first situation, which FailureWrapper
		// uses for each of its coverage queries.
		return testSituations == null || testSituations.isEmpty() ?
			   null :
			   (TestSituation) testSituations.get(0);
	}
	public List getCoverages()
	{
		// Coverages of all situations are flattened in list order; a null list gives an immutable
		// empty list.
		if(testSituations == null)
		{
			return Collections.emptyList();
		}
		ArrayList result = new ArrayList();
		for(Iterator i = testSituations.iterator(); i.hasNext(); )
		{
			TestSituation ts = (TestSituation) i.next();
			String covs[] = ts.getCoverages();
			for (int j = 0; j<covs.length; j++) {
				result.add(covs[j]);
			}
		}
		return result;
	}
	public boolean isInSerialization()
	{
		return isInSerialization;
	}
	public void setInSerialization(boolean isInSerialization)
	{
		this.isInSerialization = isInSerialization;
	}
	public String toString()
	{
		final String s = super.toString();
		// Falls back to the numeric id when the inherited text is null, empty or the string
		// "null".
		return (s != null && s.length() != 0 && !s.equals("null"))
			   ? s
			   : Integer.toString(id);
	}
}
