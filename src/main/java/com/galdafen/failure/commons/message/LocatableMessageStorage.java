/*
 * Collects message strings grouped by location and returns them sorted by location. Each stored
 * string is prefixed with the location's text form, and an exact repeat at the same location is
 * dropped. A running count sizes the output list, and reading that list resets both the table and
 * the count.
 */
package com.galdafen.failure.commons.message;

import com.galdafen.failure.commons.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class LocatableMessageStorage {

	private Hashtable messagesTable = new Hashtable();
	private int messagesCount = 0;

	public void storeMessage(Location location, String message) {
		LinkedList m_list = null;
		final String loc_mess = location + ": " + message;
		// Hashtable does not accept a null key, so location must not be null.
		if (!messagesTable.containsKey(location)) {
			m_list = new LinkedList();
			m_list.add(loc_mess);
			messagesCount++;
			messagesTable.put(location, m_list);
		} else {
			m_list = (LinkedList) messagesTable.get(location);
			if (!m_list.contains(loc_mess)) {
				m_list.add(loc_mess);
				messagesCount++;
			}
		}
	}

	// Returns all messages ordered by location and empties the storage.
	public List getSortedMessageList() {
		ArrayList locs = Collections.list(messagesTable.keys());
		// The keys are ordered by their own compareTo, so all stored locations must be comparable
		// with each other.
		Collections.sort(locs);
		ArrayList resultingMessages = new ArrayList(messagesCount);
		for (int i = 0; i < locs.size(); i++) {
			final Location loc_i = (Location) locs.get(i);
			final LinkedList messages_i = (LinkedList) messagesTable.get(loc_i);
			resultingMessages.addAll(messages_i);
		}
		clear();
		return resultingMessages;
	}

	public void clear() {
		messagesCount = 0;
		messagesTable.clear();
	}

}
