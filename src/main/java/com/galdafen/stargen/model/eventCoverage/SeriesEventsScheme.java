package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents events schemes in a series.
 */

public class SeriesEventsScheme extends SeriesScheme {

	/**
	 * Creates a new SeriesEventsScheme.
	 * @param id ID of the series events scheme.
	 * @param series Collection of SpecificationMethodCall.
	 */
	public SeriesEventsScheme(int id, Collection series) {
		super(id, "SeriesEventsScheme", series);
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		// Calls of every kind are kept in arrival order, unlike the calls-only series.
		sequence.add(smc);
	}
	
	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Descending kind order, so only the stimulus/other pattern matters.
		return -smc1.getSpecificationMethod().getKind().compareTo(smc2.getSpecificationMethod().getKind());
	}
	
	public String methodCallToString(SpecificationMethodCall smc) {
		return (smc.getSpecificationMethod().getKind().equals("stimulus") ? "s" : "r");
	}

	private Set detailedEventsSchemes = new LinkedHashSet();
	/**
	 * Adds SeriesDetailedEventsScheme to this scheme.
	 * @param s The SeriesDetailedEventsScheme.
	 */
	public void addDetailedEventsScheme(SeriesDetailedEventsScheme s) {
		detailedEventsSchemes.add(s);
	}
	
	/**
	 * Gets Collection of SeriesDetailedEventsScheme.
	 * @return Collection of SeriesDetailedEventsScheme.
	 */
	public Collection getDetailedEventsSchemes() {
		return detailedEventsSchemes;
	}

}
