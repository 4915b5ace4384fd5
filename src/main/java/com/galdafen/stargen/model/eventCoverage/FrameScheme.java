package com.galdafen.stargen.model.eventCoverage;

import com.galdafen.stargen.model.SpecificationMethodCall;
import com.galdafen.stargen.template.DocumentContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents a single frame with received events or delta or transactions or anything else.
 */

public abstract class FrameScheme extends EventsScheme {

	/** Number of channels. */
	protected int numChannels = 0;
	/** SpecificationMethodCall in every channel. */
	protected ArrayList channels = new ArrayList();
	/** ID of every channel. */
	private ArrayList indexes;
	/** Number of stimulus channels. Receive channels are after stimulus channels. */
	private int borderSR = 0;
	
	/**
	 * Creates a new FrameScheme.
	 * @param id ID of the scheme.
	 * @param type Type of the scheme.
	 * @param frame Collection of SpecificationMethodCall.
	 */
	public FrameScheme(int id, String type, Collection frame) {
		// The subclass addMethodCall runs here, before the subclass's own field initializers, so
		// it may only touch state set up in this class.
		super(id);
		this.type = type;
		Iterator iter = frame.iterator();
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
	
	/**
	 * Decides where a call goes inside its channel: appended, or in a sorted position.
	 */
	protected abstract void addToSequence(ArrayList seq, SpecificationMethodCall smc);
	
	protected void putMethodCall(SpecificationMethodCall smc) {
		// A null, "" or "-1" channel id never matches an existing channel, so each such call opens
		// a channel of its own.
		String chid = smc.getModelMethodCall().getChannelId();
		String kind = smc.getModelMethodCall().getKind();
		
		int index = -1;
		// Created lazily because addMethodCall runs during super construction.
		if (indexes == null)
			indexes = new ArrayList();
		if ((chid != null) && !chid.equals("-1") && !chid.equals("")) {
			for (int i = 0; i < indexes.size(); i++) {
				if (chid.equals(indexes.get(i))) {
					index = i;
					break;
				}
			}
		}
		
		if (index == -1) {
			// Stimulus channels are inserted at borderSR and the border moves right; other
			// channels are appended after it, keeping stimuli first.
			int pos = (kind.equals("stimulus") ? borderSR++ : channels.size());
			channels.add(pos, new ArrayList());
			indexes.add(pos, chid);
			index = pos;
			numChannels++;
		}

		ArrayList sequence = (ArrayList) channels.get(index);
		addToSequence(sequence, smc);
		
		// Sort channels.
		for (int i = (kind.equals("stimulus") ? 0 : borderSR); i < index; i++) {
			ArrayList sequence2 = (ArrayList) channels.get(i);
			// Strictly greater, so channels of equal length keep their order.
			if (sequence.size() > sequence2.size()) {
				String chid2 = (String) indexes.get(i);
				channels.set(index, sequence2);
				channels.set(i, sequence);
				indexes.set(index, chid2);
				indexes.set(i, chid);
				break;
			}
		}
	}
	
	public int compareTo(Object o) {
		// Schemes of different classes or types are not comparable; equals() reports false for
		// them instead.
		if ((o == null) || !(o instanceof FrameScheme))
			throw new ClassCastException();
		FrameScheme s = (FrameScheme) o;
		if (!s.type.equals(type))
			throw new ClassCastException();
		
		// Channels are compared pairwise up to the smaller count; if all match, the scheme with
		// fewer channels sorts first.
		int minNumChannels = (numChannels < s.numChannels) ? numChannels : s.numChannels; 
		
		// Compare channel by channel.
		for (int i = 0; i < minNumChannels; i++) {
			
			ArrayList ch1 = (ArrayList) s.channels.get(i);
			ArrayList ch2 = (ArrayList) channels.get(i);
			
			if (ch1.size() != ch2.size()) {
				// ch2 is this scheme's channel, so a scheme whose channel is longer sorts after.
				return ch2.size() - ch1.size();
			}

			for (int j = 0; j < ch1.size(); j++) {
				SpecificationMethodCall smc1 = (SpecificationMethodCall) ch1.get(j);
				SpecificationMethodCall smc2 = (SpecificationMethodCall) ch2.get(j);
				int res = compareMethodCalls(smc1, smc2);
				if (res != 0)
					return res;
			}
		}

		return numChannels - s.numChannels;	
	}
	
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof FrameScheme))
			return false;
		FrameScheme s = (FrameScheme) o;
		if (!s.type.equals(type))
			return false;
		
		if (s.numChannels != numChannels)
			return false;
		
		// Compare channel by channel.
		for (int i = 0; i < numChannels; i++) {
			
			ArrayList ch1 = (ArrayList) s.channels.get(i);
			ArrayList ch2 = (ArrayList) channels.get(i);

			if (ch1.size() != ch2.size()) {
				return false;
			}

			for (int j = 0; j < ch1.size(); j++) {
				SpecificationMethodCall smc1 = (SpecificationMethodCall) ch1.get(j);
				SpecificationMethodCall smc2 = (SpecificationMethodCall) ch2.get(j);
				if (compareMethodCalls(smc1, smc2) != 0)
					return false;
			}
		}

		return true;
	}

	public abstract int compareMethodCalls(SpecificationMethodCall smc1, SpecificationMethodCall smc2);
	
	public int hashCode() {
		// Consistent with equals() only as far as equal schemes render the same toString();
		// unequal schemes may collide.
		return toString().hashCode();
	}
	
	public String getHtml() {
		return getView(CHANNEL_SEP, METHOD_SEP, TIMES_SEP, START_MSG, END_MSG);
	}
	
	public String toString() {
		return getView("_", "-", "", "", "");
	}
	
	/**
	 * Consecutive equal labels in a channel are collapsed into a count. Example: calls a,a,b give
	 * "2a-b" in toString() and "2×&nbsp;a<br/>b" for a detailed scheme in HTML.
	 */
	private String getView(String channelSep, String methodSep, String timesSep, String startMsg, String endMsg) {
		StringBuffer sb = new StringBuffer();
		
		// A scheme without channels renders as "empty", wrapped in the start and end messages.
		if (numChannels == 0) {
			sb.append(startMsg);
			sb.append("empty");
			sb.append(endMsg);
			return sb.toString();
		}
		
		sb.append(startMsg);
		for (int i = 0; i < numChannels; i++) {
			ArrayList ch = (ArrayList) channels.get(i);
			
			if (i > 0)
				sb.append(channelSep);
			
			boolean first = true;
			String keep = null;
			int times = 0;
			
			for (int j = 0; j < ch.size(); j++) {
				String s = methodCallToString((SpecificationMethodCall) ch.get(j));
				// Labels are encoded before comparing runs, so the runs are based on the encoded
				// text.
				s = DocumentContext.encode(s);
				if (keep == null) {
					keep = s;
					times = 1;
				}
				else {
					if (keep.equals(s)) {
						times++;
					}
					else {
						if (first)
							first = false;
						else
							sb.append(methodSep);
						if (times > 1) {
							sb.append(times);
							sb.append(timesSep);
						}
						sb.append(keep);
						keep = s;
						times = 1;
					}
				}
			}

			// Flushes the last run; every channel created by putMethodCall holds at least one
			// call, so keep is set here.
			if (first)
				first = false;
			else
				sb.append(methodSep);
			if (times > 1) {
				sb.append(times);
				sb.append(timesSep);
			}
			sb.append(keep);
		}
		
		sb.append(endMsg);
		return sb.toString();
	}

	public abstract String methodCallToString(SpecificationMethodCall smc);
	
	/**
	 * Per-instance HTML pieces; the defaults wrap every channel in a div and use "</div><div ...>"
	 * between channels.
	 */
	private String CHANNEL_SEP = "</div><div class='top-separator'>";
	private String METHOD_SEP = "<br/>";
	private String TIMES_SEP = "";
	private String START_MSG = "<div>";
	private String END_MSG = "</div>";

	/**
	 * Sets new channel separator.
	 * @param sep New channel separator.
	 */
	public void setChannelSeparator(String sep) {
		CHANNEL_SEP = sep;
	}
	
	/**
	 * Sets new method separator.
	 * @param sep New method separator.
	 */
	public void setMethodSeparator(String sep) {
		METHOD_SEP = sep;
	}
	
	/**
	 * Sets a new times separator.
	 * @param sep New times separator.
	 */
	public void setTimesSeparator(String sep) {
		TIMES_SEP = sep;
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

	
}
