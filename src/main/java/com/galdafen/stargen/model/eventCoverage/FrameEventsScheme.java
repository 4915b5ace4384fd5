package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents event schemes in a frame.
 */

public class FrameEventsScheme extends FrameScheme {

	/**
	 * Creates a new FrameEventsScheme.
	 * @param id ID of the frame events scheme.
	 * @param frame Collection of SpecificationMethodCall.
	 */
	public FrameEventsScheme(int id, Collection frame) {
		// Channels group calls of both kinds; calls are rendered only as "s" or "r".
		super(id, "FrameEventsScheme", frame);
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		putMethodCall(smc);
	}

	protected void addToSequence(ArrayList seq, SpecificationMethodCall smc) {
		seq.add(smc);
	}

	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Descending order by kind, matching the other summary schemes.
		return -smc1.getSpecificationMethod().getKind().compareTo(smc2.getSpecificationMethod().getKind());
	}
	
	public String methodCallToString(SpecificationMethodCall smc) {
		return (smc.getSpecificationMethod().getKind().equals("stimulus") ? "s" : "r");
	}

	private Set detailedEventsSchemes = new LinkedHashSet();

	/**
	 * Adds FrameDetailedEventsScheme to this scheme.
	 * @param s The FrameDetailedEventsScheme.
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
