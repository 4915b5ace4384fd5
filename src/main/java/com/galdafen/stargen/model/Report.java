/*
 * Holds the outcome of one test run and answers report queries over it. Packages and failures are
 * kept in ReportElementCollections; interim and non-interim failures go to separate collections,
 * while every added failure is also indexed by its numeric id for the failure-group methods.
 * State, transition and coverage queries walk packages, then their scenarios or specifications and
 * methods, on every call, with TreeSets giving sorted results without duplicates. Technology bit
 * flags and a coarse version number drive the technology checks, and bug bodies can be run through
 * a javax.xml.transform Transformer with the result cached on the bug.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.model.failure.IBug;
import com.galdafen.stargen.model.failure.buncher.IFailureGroup;
import com.galdafen.trace.structure.Coverage;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Result of test run.
 */
public class Report {
	/**
	 * Adds technology.
	 * 
	 * @param techName Name.
	 */
	public void addTechnology(String techName) {
		// A null name is ignored, names match case-insensitively, and any unrecognised name leaves
		// the flags alone. Each match ORs in its bit, so flags accumulate across calls:
		// TECH_CHASE_NAME then TECH_CTESK_NAME gives 0x2 | 0x4 = 6, and both JATT names set the
		// same bit 0x1.
		if(techName == null){
			return;
		}
		if (TECH_JATT_NAME_OLD.equalsIgnoreCase(techName) 
				|| TECH_JATT_NAME_NEW.equalsIgnoreCase(techName)) {
			technology |= TECH_JATT;
		} else if (TECH_CHASE_NAME.equalsIgnoreCase(techName)) {
			technology |= TECH_CHASE;
		} else if (TECH_CTESK_NAME.equalsIgnoreCase(techName)) {
			technology |= TECH_CTESK;
		} 
	}
	
	public void setTechVersion(String version) {
		// A null version keeps the current value.
		if (version == null) {
			return;
		}

		// Compares strings lexicographically and ignores case; it does not parse numbers. The
		// snapshot marker counts as 22, anything sorting at or below "1.4" becomes 14, exactly
		// "2.2" becomes 22, and anything at or above "2.3" becomes 23. Worked: "1.3" gives 14 and
		// "2.5" gives 23, while "2.0" matches no branch and keeps the previous value, initially 0.
		if (VERSION_SNAPSHOT.equalsIgnoreCase(version)) {
			techVersion = 22;
		} else if (VERSION_14.compareToIgnoreCase(version) >= 0) {
			techVersion = 14;
		} else if (VERSION_22.compareToIgnoreCase(version) == 0) {
			techVersion = 22;
		} else if (VERSION_23.compareToIgnoreCase(version) <= 0) {
			techVersion = 23;
		}
	}
	
	public boolean isJatt22orAbove() {
		// Both version checks also require the TECH_JATT bit, so a report with techVersion 23 but
		// no JATT flag answers false.
		if (isJattTechnology() && techVersion >= 22) {
			return true;
		}
		return false;
	}
	
	public boolean isJatt23orAbove() {
		if (isJattTechnology() && techVersion >= 23) {
			return true;
		}
		return false;
	}
	
	public int getTechnologies() {
		return technology;
	}
	
	public boolean isJattTechnology() {
		// Tests a single bit of the accumulated flags, so several technology checks can be true
		// for the same report.
		if ((technology & TECH_JATT) != 0) {
			return true;
		} else
			return false;
	}
	
	public boolean isChaseTechnology() {
		if ((technology & TECH_CHASE) != 0) {
			return true;
		} else
			return false;
	}
	
	public boolean isCteskTechnology() {
		if ((technology & TECH_CTESK) != 0) {
			return true;
		} else
			return false;
	}
	
	public boolean isCorrect() {
		// Starts true and changes only through setCorrect.
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
	
    public boolean isDeferredReactionsEnabled() {
        return deferredReactionsEnabled;
    }
    
    public void setDeferredReactionsEnabled(boolean deferredReactionsEnabled) {
        this.deferredReactionsEnabled = deferredReactionsEnabled;
    }
	/**
	 * Adds package description.
	 * 
	 * @param pack Package description.
	 */
	public void addPackage(PackageDesc pack) {
		packages.add(pack);
	}
	
	/**
	 * Returns all package descriptions.
	 * 
	 * @return Package descriptions.
	 */
	public PackageDesc[] getPackages() {
		Collection result = packages.getElements();
		return (PackageDesc[])result.toArray(new PackageDesc[result.size()]);
	}

	/**
	 * Returns all package descriptions.
	 * 
	 * @return Package descriptions.
	 */
	public PackageDesc[] getPackages(Context context) {
		Collection result = packages.getElements(context);
		return (PackageDesc[])result.toArray(new PackageDesc[result.size()]);
	}
	
	/**
	 * Returns package description by identifier.
	 * 
	 * @param id Identifier.
	 * @return Package description.
	 */
	public PackageDesc getPackage(String id)	{
		return (PackageDesc)packages.getElement(id);
	}

	/**
	 * Returns packages that have scenarios or specifications.
	 * 
	 * @param scenarioOrSpecification 
	 * If true, packages with scenarios are returned, else - packages with
	 * specifications.
	 * 
	 * @return Packages.
	 */	
	private PackageDesc[] getPackages(boolean scenarioOrSpecification) {
		// Filters the full package list without any context. Because && binds tighter than ||, the
		// test reads (flag and has scenarios) or (not flag and has specifications), so each
		// package is checked against only one of its two lists.
		Iterator i = packages.getElements().iterator();
		Collection result = new ArrayList();
		while (i.hasNext()) {
			PackageDesc pack = (PackageDesc)i.next();
			if (scenarioOrSpecification && (pack.getScenarios().length != 0) || 
				!scenarioOrSpecification && (pack.getSpecifications().length != 0)
					) {
				result.add(pack);
			}
		}
		return (PackageDesc[])result.toArray(new PackageDesc[result.size()]);
	}
	
	/**
	 * Returns scenario packages.
	 * 
	 * @return Scenario packages.
	 */	
	public PackageDesc[] getScenarioPackages() {
		return getPackages(true);
	}

	/**
	 * Returns specification packages.
	 * 
	 * @return Specification packages.
	 */	
	public PackageDesc[] getSpecificationPackages() {
		return getPackages(false);
	}

	/**
	 * Adds failure description.
	 * 
	 * @param failure Failure description.
	 */
	public void addFailure(FailureDesc failure) {
		// Interim failures go to their own collection and are left out of getFailures and every
		// query built on it. Every failure, interim or not, is still indexed by id and given this
		// report as its back reference; a second failure with the same id replaces the first in
		// the id map.
		if (failure.isInterim())
			interimFailures.add(failure);
		else
			failures.add(failure);
		idToFailure.put(new Integer(failure.getId()), failure);
		failure.setFullReport(this);
	}

	/**
	 * Returns all failure descriptions.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getFailures() {
		Collection result = failures.getElements();
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns all failure descriptions.
	 * @param context 
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getFailures(Context context) {
		Collection result = failures.getElements(context);
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns all failure descriptions.
	 * @param context 
	 * 
	 * @param pack
	 *            Package description.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getFailures(PackageDesc pack, Context context) {
		// Scans only non-interim failures. Membership uses the failure's own isInElement test, and
		// a null context applies no context filter.
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			if (failure.isInElement(pack)
				&& (context == null || failure.isInContext(context))) {
				result.add(failure);
			}
		}
		return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns all failure descriptions.
	 * 
	 * @param pack Package description.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getFailures(PackageDesc pack) {
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// Same package test as the overload above, but with no context filter at all.
			if (failure.isInElement(pack)) {
				result.add(failure);
			}
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns scenario failure descriptions.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getScenarioFailures() {
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// A failure counts as a scenario failure only when it carries a scenario.
			if (failure.getScenario() != null)
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns scenario failure descriptions.
	 * 
	 * @param pack Package description.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getScenarioFailures(PackageDesc pack) {
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// Matches the scenario's package with equals instead of calling failure.isInElement,
			// so each failure needs a scenario whose package is set.
			if (failure.getScenario() != null && failure.getScenario().getPackage().equals(pack))
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}
	
	/**
	 * Returns scenario failure descriptions.
	 * 
	 * @param context Context.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getScenarioFailures(Context context) {
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// Keeps non-interim scenario failures that report themselves as being in the given
			// context.
			if (failure.getScenario() != null && failure.isInContext(context))
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}

	/**
	 * Returns scenario failure descriptions.
	 * 
	 * @param pack Package.
	 * @param context context.
	 * 
	 * @return Failure descriptions.
	 */
	public FailureDesc[] getScenarioFailures(PackageDesc pack, Context context) {
		Collection result = new ArrayList();
		FailureDesc[] failures = getFailures();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// Combines the package match on the scenario with the context test, and both must
			// hold.
			if (failure.getScenario() != null && failure.getScenario().getPackage().equals(pack) && failure.isInContext(context))
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}

	/**
	 * Returns specification failure description.
	 * 
	 * @return Failure description.
	 */
	public FailureDesc[] getSpecificationFailures(ReportElement reportElement, Context context) {
		FailureDesc[] failures = getFailures();
		Collection result = new ArrayList();
		for (int i = 0; i < failures.length; ++i) {
			FailureDesc failure = failures[i];
			// A specification failure is one with at least one specification method call. A null
			// reportElement or a null context drops that filter.
			if (failure.getSpecificationMethodCalls() != null && failure.getSpecificationMethodCalls().size() > 0 &&
					(reportElement == null || failure.isInElement(reportElement)) && 
						(context == null || failure.isInContext(context)))
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}


	private FailureDesc[] getFailures(Context context, boolean structural) {
		// Shared by the structural and usual variants. A null context starts from all non-interim
		// failures, otherwise from those of that context, and the loop then keeps failures whose
		// isStructural flag equals the requested one.
		Collection result = (context == null) ? failures.getElements() : failures.getElements(context);
		Iterator i = result.iterator();
		// The iterator was taken from the source collection before result is reassigned to the new
		// list, so reusing the variable does not disturb the loop.
		for (result = new ArrayList(); i.hasNext();) {
			FailureDesc f = (FailureDesc)i.next(); 
			if (structural == f.isStructural())
				result.add(f);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);	
	}
	
	
	public FailureDesc[] getStructuralFailures() {
		return getFailures(null, true);
	}

	public FailureDesc[] getStructuralFailures(Context context) {
		return getFailures(context, true);
	}
	
	public FailureDesc[] getUsualFailures() {
		return getFailures(null, false);
	}

	public FailureDesc[] getUsualFailures(Context context) {
		return getFailures(context, false);
	}
	
	public FailureDesc[] getFailuresInGroup(IFailureGroup group, Context context) {
		Collection result = new ArrayList();
		// Looks only at the group's own failure ids, not its subgroups. Every id must have been
		// registered through addFailure and context must be non-null, because both the lookup
		// result and the context are dereferenced. Contexts are matched by identifier, using the
		// failure's getSomeContext.
		for (Iterator i = group.getFailureIdIterator(); i.hasNext();) {
			FailureDesc failure = (FailureDesc) idToFailure.get(i.next());
			if (failure.getSomeContext().getIdentifier().equals(context.getIdentifier()))
				result.add(failure);
		}
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}

	
	public boolean failureIsInGroup(Object failure, IFailureGroup group) {
		// Any argument that is not a FailureDesc gives false. Otherwise it checks the group's ids
		// by object identity, then searches the subgroups depth-first and stops at the first hit.
		if (!(failure instanceof FailureDesc))
			return false;
		FailureDesc f = (FailureDesc) failure;
		for (Iterator i = group.getFailureIdIterator(); i.hasNext();) {
			FailureDesc f2 = (FailureDesc) idToFailure.get(i.next());
			if (f2 == f)
				return true;
		}
		for (Iterator i = group.getSubGroups().iterator(); i.hasNext();) {
			IFailureGroup g2 = (IFailureGroup)i.next();
			if (failureIsInGroup(f, g2))
				return true;
		}
		return false;
	}

	public FailureDesc[] getInterimFailures() {
		// The only accessor for failures that were added with isInterim true.
		Collection result = interimFailures.getElements();
		return (FailureDesc[])result.toArray(new FailureDesc[result.size()]);
	}

	/**
	 * Returns all states.
	 * 
	 * @return States.
	 */
	public State[] getStates() {
		// Gathers the states of every scenario in every package. The TreeSet drops duplicates and
		// sorts by the states' natural order, so State objects must be mutually comparable.
		Collection result = new TreeSet();
		PackageDesc[] packs = getPackages();
		for (int i = 0; i < packs.length; ++i) {
			PackageDesc pack = packs[i];
			ScenarioDesc[] scens = pack.getScenarios();
			for (int j = 0; j < scens.length; ++j) {
				ScenarioDesc scen = scens[j];
				result.addAll(Arrays.asList(scen.getStates()));
			}
		}
		return (State[])result.toArray(new State[result.size()]);
	}
	
	/**
	 * Returns all states.
	 * @param context 
	 *            Context.
	 * 
	 * @return States.
	 */
	public State[] getStates(Context context) {
		Collection result = new TreeSet();
		// Rebuilds the full state set, then keeps the states that are in the context.
		State[] states = getStates();
		for (int i = 0; i < states.length; ++i) {
			State state = states[i];
			if (state.isInContext(context)) {
				result.add(state);
			}
		}
		return (State[]) result.toArray(new State[result.size()]);
	}

	/**
	 * Returns all states.
	 * 
	 * @param pack
	 *            Package.
	 * 
	 * @return States.
	 */
	public State[] getStates(PackageDesc pack) {
		Collection result = new TreeSet();
		State[] states = getStates();
		for (int i = 0; i < states.length; ++i) {
			State state = states[i];
			// Each state must have a scenario with a package, since both are dereferenced.
			if (state.getScenario().getPackage().equals(pack)) {
				result.add(state);
			}
		}
		return (State[])result.toArray(new State[result.size()]);
	}
	
	/**
	 * Returns all states.
	 * 
	 * @param pack
	 *            Package.
	 * @param context
	 *            Context.
	 * 
	 * @return States.
	 */
	public State[] getStates(PackageDesc pack, Context context) {
		// Intersects the package result with the context result: retainAll keeps only the
		// package's states that also appear among the context's states.
		Collection result = new TreeSet(Arrays.asList(getStates(pack)));
		result.retainAll(Arrays.asList(getStates(context)));		
		return (State[])result.toArray(new State[result.size()]);
	}

	/**
	 * Returns end states of all transitions from specified state.
	 * 
	 * @param state State.
	 * 
	 * @return End states.
	 */
	public State[] getEndStates(State state) {
		TreeSet result = new TreeSet();
		// Transitions without an end state are skipped. The TreeSet removes repeats, so two
		// transitions into the same state yield that state once.
		Transition[] trans = state.getTransitions();
		for (int i = 0; i < trans.length; ++i) {
			State endState;
			if ((endState = trans[i].getEndState()) != null)
				result.add(endState);
		}
		return (State[])result.toArray(new State[result.size()]);
	}

	/**
	 * Returns end states of all certain transitions from specified state.
	 * 
	 * @param state State.
	 * 
	 * @return End states.
	 */
	public State[] getCertainEndStates(State state) {
		TreeSet result = new TreeSet();
		// Same as getEndStates, but starts from the state's certain transitions only.
		Transition[] trans = state.getCertainTransitions();
		for (int i = 0; i < trans.length; ++i) {
			State endState;
			if ((endState = trans[i].getEndState()) != null)
				result.add(endState);
		}
		return (State[])result.toArray(new State[result.size()]);
	}

	/**
	 * Returns all transitions.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getTransitions() {
		// Collected the same way as getStates, so Transition objects must also be mutually
		// comparable.
		Collection result = new TreeSet();
		PackageDesc[] packs = getPackages();
		for (int i = 0; i < packs.length; ++i) {
			PackageDesc pack = packs[i];
			ScenarioDesc[] scens = pack.getScenarios();
			for (int j = 0; j < scens.length; ++j) {
				ScenarioDesc scen = scens[j];
				result.addAll(Arrays.asList(scen.getTransitions()));
			}
		}
		return (Transition[])result.toArray(new Transition[result.size()]);
	}
	
	/**
	 * Returns all transitions.
	 * @param context 
	 *            Context.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getTransitions(Context context) {
		Collection result = new TreeSet();
		Transition[] transitions = getTransitions();
		for (int i = 0; i < transitions.length; ++i) {
			Transition transition = transitions[i];
			if (transition.isInContext(context)) {
				result.add(transition);
			}
		}
		return (Transition[])result.toArray(new Transition[result.size()]);
	}

	/**
	 * Returns all transitions.
	 * 
	 * @param pack
	 *            Package.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getTransitions(PackageDesc pack) {
		Collection result = new TreeSet();
		Transition[] transitions = getTransitions();
		for (int i = 0; i < transitions.length; ++i) {
			Transition transition = transitions[i];
			// Each transition must have a scenario with a package, since both are dereferenced.
			if (transition.getScenario().getPackage().equals(pack)) {
				result.add(transition);
			}
		}
		return (Transition[])result.toArray(new Transition[result.size()]);
	}
	
	/**
	 * Returns all transitions.
	 * 
	 * @param pack
	 *            Package.
	 * @param context
	 *            Context.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getTransitions(PackageDesc pack, Context context) {
		// Intersection of the package and context filters, built the same way as
		// getStates(PackageDesc, Context).
		Collection result = new TreeSet(Arrays.asList(getTransitions(pack)));
		result.retainAll(Arrays.asList(getTransitions(context)));		
		return (Transition[])result.toArray(new Transition[result.size()]);
	}

	/**
	 * Returns transitions from specified state to specified end state.
	 * 
	 * @param beginState Begin state.
	 * @param endState End state.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getTransitions(State beginState, State endState) {
		Collection result = new ArrayList();
		Transition[] trans = beginState.getTransitions();
		for (int i = 0; i < trans.length; ++i) {
			State endState0;
			// A null endState selects the transitions that have no end state; otherwise end states
			// are compared with equals. The list keeps the order of beginState's transitions and
			// removes no duplicates.
			if ((endState0 = trans[i].getEndState()) == null) {
				if (endState == null)
					result.add(trans[i]);
			} else if (endState0.equals(endState))
				result.add(trans[i]);
			
		}
		return (Transition[])result.toArray(new Transition[result.size()]);
	}
	

	/**
	 * Returns certain transitions from specified state to specified end state.
	 * 
	 * @param beginState Begin state.
	 * @param endState End state.
	 * 
	 * @return Transitions.
	 */
	public Transition[] getCertainTransitions(State beginState, State endState) {
		Collection result = new ArrayList();
		// Same matching rules as getTransitions(State, State), restricted to the certain
		// transitions.
		Transition[] trans = beginState.getCertainTransitions();
		for (int i = 0; i < trans.length; ++i) {
			State endState0;
			if ((endState0 = trans[i].getEndState()) == null) {
				if (endState == null)
					result.add(trans[i]);
			} else if (endState0.equals(endState))
				result.add(trans[i]);
			
		}
		return (Transition[])result.toArray(new Transition[result.size()]);
	}



	/**
	 * Returns names of all nonstandard coverages.
	 * 
	 * @return Nonstandard coverages names.
	 */
	public String[] getNonstandardCoverageNames(ReportElement reportElement, Context context) {
		Collection result = new TreeSet();
		PackageDesc[] packs = getPackages();
		for (int i = 0; i < packs.length; ++i) {
			PackageDesc pack = packs[i];
			// The reportElement filter applies at the level that matches its type: a PackageDesc
			// restricts packages, a SpecificationDesc restricts specifications and a
			// SpecificationMethodDesc restricts methods. Any other type, like null, restricts
			// nothing.
			if (reportElement != null && (reportElement instanceof PackageDesc) && !pack.equals(reportElement))
					continue;
			SpecificationDesc[] specs = pack.getSpecifications();
			for (int j = 0; j < specs.length; ++j) {
				SpecificationDesc spec = specs[j];
				if (reportElement != null && (reportElement instanceof SpecificationDesc) && !spec.equals(reportElement))
					continue;
				SpecificationMethodDesc[] meths = spec.getSpecificationMethods();
				for (int k = 0; k < meths.length; ++k) {
					SpecificationMethodDesc meth = meths[k];
					if (reportElement != null && (reportElement instanceof SpecificationMethodDesc) && !meth.equals(reportElement))
						continue;
					// Methods outside a non-null context, or without a coverage structure, add no
					// names. The TreeSet returns each name once, in sorted order.
					if (context != null && !meth.isInContext(context))
						continue;
					Coverage.CoverageStructure coverageStructure = meth.getCoverageStructure();
					if (coverageStructure == null)
						continue;
					for (
						Iterator coverages = coverageStructure.getNonStandardCoverages().iterator();
						coverages.hasNext();
						) {
						Coverage.CoverageDeclaration coverage =
							(Coverage.CoverageDeclaration)coverages.next();
						result.add(coverage.getName());
					}
				}
			}
		}
		return (String[])result.toArray(new String[result.size()]);
	}

	/**
	 * Returns all coverage elements.
	 * 
	 * @param coverageName Coverage name.
	 * @param reportElement Element to restrict the search to, or null.
	 * @param context Context, or null.
	 * @param onlyCovered Return only covered elements.
	 * @return Coverage elements.
	 */
	public Coverage.CoverageElement[] getCoverageElements(String coverageName, ReportElement reportElement, Context context, boolean onlyCovered) {
		// Uses the same level-by-level reportElement filter as getNonstandardCoverageNames.
		// Elements from all matching methods are concatenated into a list, with no deduplication.
		Collection result = new ArrayList();
		PackageDesc[] packs = getPackages();
		for (int i = 0; i < packs.length; ++i) {
			PackageDesc pack = packs[i];

			if (reportElement != null && (reportElement instanceof PackageDesc) && !pack.equals(reportElement))
					continue;
			
			SpecificationDesc[] specs = pack.getSpecifications();
			for (int j = 0; j < specs.length; ++j) {
				SpecificationDesc spec = specs[j];
				if (reportElement != null && (reportElement instanceof SpecificationDesc) && !spec.equals(reportElement))
					continue;
				
				SpecificationMethodDesc[] meths = spec.getSpecificationMethods();
				for (int k = 0; k < meths.length; ++k) {
					SpecificationMethodDesc meth = meths[k];
					
					Coverage.CoverageStructure coverageStructure = meth.getCoverageStructure();
					
					if (coverageStructure == null)
						continue;
					// A structure flagged as having no disjuncts is used only for the "branch
					// coverage" name; for any other name the method is skipped.
					if (coverageStructure.getNoDisjuncts() && !"branch coverage".equals(coverageName))
						continue;
					if (reportElement != null && (reportElement instanceof SpecificationMethodDesc) && !meth.equals(reportElement))
						continue;
					
					if (context != null && !meth.isInContext(context))
						continue;
					
					Coverage.CoverageDeclaration coverage =
						coverageStructure.getCoverage(coverageName);
					
					// Methods that lack the named coverage, or whose element list is empty,
					// contribute nothing.
					if(coverage == null || coverage.getElementList().size() == 0)
						continue;
					// With onlyCovered, the method's covered elements for this coverage and
					// context are added; otherwise the whole declared element list is added.
					if(onlyCovered)
						result.addAll(Arrays.asList(meth.getCoveredElements(coverageName, context)));
					else {
						result.addAll(coverage.getElementList());
					}
				}
			}
		}
		return (Coverage.CoverageElement[])result.toArray(
			new Coverage.CoverageElement[result.size()]
			);
	}


	/**
	 * Returns events coverage structure.
	 */
	public Coverage.CoverageStructure getEventsCoverageStructure() {
		return eventsCoverageStructure;
	}

	/**
	 * @return Returns the summaryContext.
	 */
	public SummaryContext getSummaryContext() {
		return summaryContext;
	}

	/**
	 * @param summaryContext The summaryContext to set.
	 */
	public void setSummaryContext(SummaryContext summaryContext) {
		this.summaryContext = summaryContext;
	}
	
	public void setFailureRootGroup(IFailureGroup rootGroup) {
		this.failureRootGroup = rootGroup;
	}
	
	public IFailureGroup getFailureRootGroup() {
		return this.failureRootGroup;
	}

	/**
	 * Keyed by the failure object itself, so a later call for the same failure replaces its group
	 * list.
	 */
	public void setFailureGroups(FailureDesc failure, List failureGroups) {
		failureToGroups.put(failure, failureGroups);
	}
	
	public FailureDesc getFailureById(int id) {
		// Returns null when no failure with that id has been added.
		return (FailureDesc) idToFailure.get(new Integer(id));
	}
	
	public int countFailuresInGroup(IFailureGroup group) {
		// Recursive sum of the group's own count and the counts of all its descendants: a group
		// holding 2 failures with subgroups holding 3 and 1 gives 6.
		int result = group.getFailuresCount();
		for (Iterator i = group.getSubGroups().iterator(); i.hasNext();)
			result += countFailuresInGroup((IFailureGroup)i.next());
		return result;
	}
	
	/**
	 * Packages.
	 */
	ReportElementCollection	packages = new ReportElementCollection();

	/**
	 * Failures.
	 */
	ReportElementCollection failures = new ReportElementCollection();
	/**
	 * Holds only failures added with isInterim true; getInterimFailures is its sole reader here.
	 */
	ReportElementCollection interimFailures = new ReportElementCollection();
	/**
	 * Maps an Integer failure id to its FailureDesc, interim and non-interim alike, and serves the
	 * group and id lookups.
	 */
	private Map idToFailure = new HashMap();

	Coverage.CoverageStructure eventsCoverageStructure = 
		new Coverage.CoverageStructure();

	
	public static final String TECH_JATT_NAME_OLD = "J@T";
	public static final String TECH_JATT_NAME_NEW = "JavaTESK";
	public static final String TECH_CHASE_NAME = "Ch@se";
	public static final String TECH_CTESK_NAME = "CTesK";
	private static final String VERSION_14 = "1.4";
	private static final String VERSION_22 = "2.2";
	private static final String VERSION_23 = "2.3";
	private static final String VERSION_SNAPSHOT = "SNAPSHOT";
	/**
	 * One distinct bit per technology, so several can be combined into the technology field with
	 * OR.
	 */
	private static final int TECH_JATT = 0x1;
	private static final int TECH_CHASE = 0x2;
	private static final int TECH_CTESK = 0x4;
	/**
	 * Флаги технологий:
	 * установленный первый бит - JATT
	 * установленный второй бит - Ch@se
	 * установленный третий бит - CTesK
	 */
	private int technology = 0;
	/**
	 * Coarse version number: 0 until setTechVersion finds a match, then 14, 22 or 23.
	 */
	private int techVersion = 0;
	
	/**
	 * Укажет на то, что тест-ран прошел корректно.
	 */
	private boolean correct = true;
	
	/**
	 * A flag indicating whether deferred reactions handling is on.
	 */
	private boolean deferredReactionsEnabled = false;
	
	private SummaryContext summaryContext = null; 

	private IFailureGroup failureRootGroup;

	/**
	 * Failure object to its list of groups, filled by setFailureGroups.
	 */
	private Map failureToGroups = new HashMap();

	/**
	 * Transforms bug body; the result is cached in the bug properties.
	 * @param transformer - transformer to apply, or null to return the body as is
	 * @return transformed body
	 */
	public String transformBugBody(IBug bug, Transformer transformer) {
		// A missing bug or body gives null. With no transformer the raw body is returned and
		// nothing is cached.
		if(bug == null || bug.getBody() == null)
			return null;
		if(transformer == null) {
			return bug.getBody();
		}
		// The cached result is returned whichever transformer is passed, so the first successful
		// transformation stays in place for this bug.
		if(bug.hasProperty("__TRANSFORMED_BODY__")) {
			return bug.getProperty("__TRANSFORMED_BODY__");
		}
		Reader reader = new StringReader(bug.getBody());
		StreamSource rbSource = new StreamSource(reader);
		StringWriter sw = new StringWriter();
		StreamResult bodyResult = new StreamResult(sw);
		// On TransformerException the raw body is returned and nothing is cached, so a later call
		// tries the transformation again.
		try {
			transformer.transform(rbSource, bodyResult);
		} catch (TransformerException e) {
			return bug.getBody();
		}

		String result = sw.toString();
		// Stores the output under the same property name that is checked above, so later calls
		// return it without transforming again.
		bug.addProperty("__TRANSFORMED_BODY__", result);
		return result;
	}
}
