package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents calls schemes (stimuli only) in a frame.
 */

public class FrameCallsScheme extends FrameScheme {

	/**
	 * Creates a new FrameCallsScheme.
	 * @param id ID of the frame calls scheme.
	 * @param frame Collection of the SpecificationMethodCall.
	 */
	public FrameCallsScheme(int id, Collection frame) {
		super(id, "FrameCallsScheme", frame);
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		// Only stimulus calls are kept here; all other kinds are dropped before any channel is
		// created for them.
		if (smc.getSpecificationMethod().getKind().equals("stimulus"))
			putMethodCall(smc);
	}
	
	protected void addToSequence(ArrayList seq, SpecificationMethodCall smc) {
		seq.add(smc);
	}

	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Calls are compared by kind only, in descending order, so two calls of the same kind
		// compare equal whatever the method.
		return -smc1.getSpecificationMethod().getKind().compareTo(smc2.getSpecificationMethod().getKind());
	}
	
	public String methodCallToString(SpecificationMethodCall smc) {
		// Each call is shown as "s" (stimulus) or "r" (any other kind), so toString() gives forms
		// like "3s_s".
		return (smc.getSpecificationMethod().getKind().equals("stimulus") ? "s" : "r");
	}

	/**
	 * Insertion-ordered set, so linked schemes keep the order they were added and duplicates by
	 * equals() are ignored.
	 */
	private Set eventsSchemes = new LinkedHashSet();

	/**
	 * Adds FrameEventsScheme to this scheme.
	 * @param s The FrameEventsScheme.
	 */
	public void addEventsScheme(FrameEventsScheme s) {
		eventsSchemes.add(s);
	}
	
	/**
	 * Gets Collection of FrameEventsScheme.
	 * @return Collection of FrameEventsScheme.
	 */
	public Collection getEventsSchemes() {
		return eventsSchemes;
	}

	private Set detailedEventsSchemes = new LinkedHashSet();

	/**
	 * Adds FrameDetailedEventsScheme to this scheme.
	 * @param s FrameDetailedEventsScheme.
	 */
	public void addDetailedEventsScheme(FrameDetailedEventsScheme s) {
		detailedEventsSchemes.add(s);
	}
	
	/**
	 * Gets Collection of FrameDetailedEventsScheme.
	 * @return Collection of FrameDetailedEventsScheme.
	 */
	public Collection getDetailedEventsSchemes() {
		return detailedEventsSchemes;
	}

}
