package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents calls schemes (stimuli only) in a series.
 */

public class SeriesCallsScheme extends SeriesScheme {

	/**
	 * Creates a new SeriesCallsScheme.
	 * @param id ID of the series calls scheme.
	 * @param series Collection of SpecificationMethodCall.
	 */
	public SeriesCallsScheme(int id, Collection series) {
		super(id, "SeriesCallsScheme", series);
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		// Only stimulus calls enter the series; other kinds are skipped.
		if (smc.getSpecificationMethod().getKind().equals("stimulus"))
			sequence.add(smc);
	}
	
	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Descending kind order; calls of the same kind compare equal.
		return -smc1.getSpecificationMethod().getKind().compareTo(smc2.getSpecificationMethod().getKind());
	}
	
	public String methodCallToString(SpecificationMethodCall smc) {
		return (smc.getSpecificationMethod().getKind().equals("stimulus") ? "s" : "r");
	}

	/**
	 * Insertion-ordered, duplicates by equals() ignored.
	 */
	private Set eventsSchemes = new LinkedHashSet();

	/**
	 * Adds SeriesEventsScheme to this scheme.
	 * @param s The SeriesEventsScheme.
	 */
	public void addEventsScheme(SeriesEventsScheme s) {
		eventsSchemes.add(s);
	}
	
	/**
	 * Gets Collection of SeriesEventsScheme.
	 * @return Collection of SeriesEventsScheme.
	 */
	public Collection getEventsSchemes() {
		return eventsSchemes;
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
