/*
 * Base for coverage schemes that record a pattern of specification method calls. Subclasses supply
 * the HTML view and the ordering. This class keeps the failures tied to a scheme and returns them
 * either all at once or filtered by a report context. Text is read-only: getText returns toString,
 * and setText always throws.
 */
package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.atp.tree.Visitor;
import com.galdafen.stargen.model.Context;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.ReportElementCollection;
import com.galdafen.trace.structure.Coverage;

import java.util.Collection;

/**
 * This class is a parent abstract class for all types of events schemes.
 */

public abstract class EventsScheme extends Coverage.CoverageElement implements Comparable {

	/**
	 * Creates a new Scheme.
	 * @param id ID of the scheme.
	 */
	public EventsScheme(int id) {
		super(id);
	}
	
	/** Type of the scheme. */
	protected String type;

	public void setText(String text) {
		throw new UnsupportedOperationException();
	}
	
	public String getText() {
		return toString();
	}
	
	public abstract String getHtml();

	private ReportElementCollection failures = new ReportElementCollection();
	
	public void addFailure(FailureDesc failure) {
		failures.add(failure);
	}
	
	public FailureDesc[] getFailures() {
		Collection result = failures.getElements();
		// The array is sized to the collection, so toArray fills it without allocating a second
		// one.
		return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
	}
	
	public FailureDesc[] getFailures(Context report) {
		Collection result = failures.getElements(report);
		return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
	}

	/**
	 * The shown subclasses throw ClassCastException when the other scheme has a different type.
	 */
	public abstract int compareTo(Object o);
	
	public void accept(Visitor visitor) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every scheme returns the same key, 0.
	 */
	public int key() {
		return 0;
	}

}
