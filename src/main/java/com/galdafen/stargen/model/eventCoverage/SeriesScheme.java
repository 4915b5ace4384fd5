package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;
import com.galdafen.stargen.template.DocumentContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents a single series with received events or delta or transactions or anything else.
 */

public abstract class SeriesScheme extends EventsScheme {

	/** SpecificationMethodCall in the series. */
	protected ArrayList sequence = new ArrayList();
	
	/**
	 * Creates a new SeriesScheme.
	 * @param id ID of the scheme.
	 * @param type Type of the scheme.
	 * @param series Collection of the SpecificationMethodCall.
	 */
	public SeriesScheme(int id, String type, Collection series) {
		super(id);
		this.type = type;
		// Calls addMethodCall before subclass fields exist; only the sequence field here may be
		// used.
		Iterator iter = series.iterator();
		while (iter.hasNext()) {
			SpecificationMethodCall smc = (SpecificationMethodCall) iter.next();
			addMethodCall(smc);
		}
	}

	/**
	 * Adds a SpecificationMethodCall.
	 * @param smc The SpecificationMethodCall.
	 */
	public abstract void addMethodCall(SpecificationMethodCall smc);
	
	public int compareTo(Object o) {
		if ((o == null) || !(o instanceof SeriesScheme))
			throw new ClassCastException();
		SeriesScheme s = (SeriesScheme) o;
		// Mixing scheme types is rejected; equals() turns this into false.
		if (!s.type.equals(type))
			throw new ClassCastException();
		
		if (s.sequence.size() != sequence.size()) {
			// Shorter series sort first; at equal length, the first differing call decides.
			return sequence.size() - s.sequence.size();
		}

		for (int j = 0; j < sequence.size(); j++) {
			SpecificationMethodCall smc1 = (SpecificationMethodCall) sequence.get(j);
			SpecificationMethodCall smc2 = (SpecificationMethodCall) s.sequence.get(j);
			int res = compareMethodCalls(smc1, smc2);
			if (res != 0)
				return res;
		}

		return 0;	
	}
	
	public boolean equals(Object o) {
		try {
			// Equality is defined by compareTo, so it uses the subclass's call comparison rather
			// than call identity.
			if (compareTo(o) == 0)
				return true;
			else
				return false;
		}
		catch (ClassCastException ex) {
			return false;
		}
	}
	
	public abstract int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2);
	
	public int hashCode() {
		return toString().hashCode();
	}
	

	public String getHtml() {
		return getView(METHOD_SEP, START_MSG, END_MSG, ADD_NUMBER);
	}
	
	public String toString() {
		return getView("-", "", "", false);
	}
	
	private String getView(String methodSep, String startMsg, String endMsg, boolean addNumber) {
		StringBuffer sb = new StringBuffer();
		sb.append(startMsg);
		for (int j = 0; j < sequence.size(); j++) {
			if (j > 0)
				sb.append(methodSep);
			if (addNumber)
				sb.append((j + 1) + ". ");
			String s = methodCallToString((SpecificationMethodCall) sequence.get(j));
			// Encoding happens per call, after numbering, so the "N. " prefix is not encoded.
			s = DocumentContext.encode(s);
			sb.append(s);
		}
		sb.append(endMsg);
		return sb.toString();
	}

	public abstract String methodCallToString(SpecificationMethodCall smc);
	
	private String METHOD_SEP = "<br/>";
	private String START_MSG = "";
	private String END_MSG = "";
	private boolean ADD_NUMBER = false;

	/**
	 * Sets new method separator.
	 * @param sep New method separator.
	 */
	public void setMethodSeparator(String sep) {
		METHOD_SEP = sep;
	}
	
	/**
	 * Sets new start message.
	 * @param msg New start message.
	 */
	public void setStartMessage(String msg) {
		START_MSG = msg;
	}
	
	/**
	 * Sets new end message.
	 * @param msg New end message.
	 */
	public void setEndMessage(String msg) {
		END_MSG = msg;
	}
	
	/**
	 * Allows numeration.
	 * @param enable Whether the calls are numbered in the HTML view.
	 */
	public void setAddNumber(boolean enable) {
		ADD_NUMBER = enable;
	}


}
