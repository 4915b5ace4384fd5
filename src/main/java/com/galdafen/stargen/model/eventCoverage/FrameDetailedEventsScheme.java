package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents detailed event schemes in a frame.
 */

public class FrameDetailedEventsScheme extends FrameScheme {

	/**
	 * Creates a new FrameDetailedEventsScheme.
	 * @param id ID of the frame detailed events scheme.
	 * @param frame Collection of SpecificationMethodCall.
	 */
	public FrameDetailedEventsScheme(int id, Collection frame) {
		super(id, "FrameDetailedEventsScheme", frame);
		// Repeat counts render as "2× name" in HTML instead of "2name".
		setTimesSeparator("&times;&nbsp;");
	}
	
	/**
	 * Adds SpecificationMethodCall to this scheme.
	 * @param smc The SpecificationMethodCall.
	 */
	public void addMethodCall(SpecificationMethodCall smc) {
		putMethodCall(smc);
	}

	protected void addToSequence(ArrayList seq, SpecificationMethodCall smc) {
		// Keeps each channel sorted by short name; a call goes before the first strictly greater
		// name, so equal names stay in arrival order.
		boolean done = false;
		for (int i = 0; i < seq.size(); i++) {
			SpecificationMethodCall smc2 = (SpecificationMethodCall) seq.get(i);
			// Example: inserting "b" into [a, c] gives [a, b, c].
			if (smc.getSpecificationMethod().getShortName().
					compareTo(smc2.getSpecificationMethod().getShortName()) < 0) {
				seq.add(i, smc);
				done = true;
				break;
			}
		}
		if (!done)
			seq.add(smc);
	}

	public int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2) {
		// Detailed schemes tell calls apart by short name, not just by kind.
		return smc1.getSpecificationMethod().getShortName().compareTo(
				smc2.getSpecificationMethod().getShortName());
	}

	public String methodCallToString(SpecificationMethodCall smc) {
		return smc.getSpecificationMethod().getShortName();
	}

	private Set seriesCallsSchemes = new LinkedHashSet();
	/**
	 * Adds SeriesCallsScheme to this scheme.
	 * @param s The SeriesCallsScheme.
	 */
	public void addSeriesCallsScheme(SeriesCallsScheme s) {
		seriesCallsSchemes.add(s);
	}
	/**
	 * Gets Collection of SeriesCallsScheme.
	 * @return Collection of SeriesCallsScheme.
	 */
	public Collection getSeriesCallsSchemes() {
		return seriesCallsSchemes;
	}

}
