package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.Collection;

/**
 * This class represents detailed events schemes in a series.
 */

public class SeriesDetailedEventsScheme extends SeriesScheme {

	/**
	 * Creates a new SeriesDetailedEventsScheme.
	 * @param id ID of the series detailed events scheme.
	 * @param series Collection of SpecificationMethodCall.
	 */
	public SeriesDetailedEventsScheme(int id, Collection series) {
		super(id, "SeriesDetailedEventsScheme", series);
		// Detailed series list their calls as "1. a", "2. b" in HTML; toString() is never
		// numbered.
		setAddNumber(true);
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		// Every call is kept in arrival order.
		sequence.add(smc);
	}
	
	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Calls are distinguished by short name.
		return smc1.getSpecificationMethod().getShortName().compareTo(
				smc2.getSpecificationMethod().getShortName());
	}
	
	public String methodCallToString(SpecificationMethodCall smc) {
		return smc.getSpecificationMethod().getShortName();
	}

}
