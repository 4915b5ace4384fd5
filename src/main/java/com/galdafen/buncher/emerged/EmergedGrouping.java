/*
 * Abstract store of the sub-groups emerging under one parent group, keyed by group key, which
 * attachSubGroups later adds to the parent in an order each subclass chooses. The two final checks
 * throw when a key is already taken or not yet present.
 */
package com.galdafen.buncher.emerged;

import com.galdafen.buncher.group.AbstractGroup;

public abstract class EmergedGrouping  {

	public abstract boolean containsGroup(Object groupKey);

	public abstract AbstractGroup getGroup(Object groupKey);

	public abstract void addGroup(Object groupKey, AbstractGroup group);
	
	public abstract void attachSubGroups(AbstractGroup parent); 
		
	/** checking pre-condition for addGroup */
	protected final void checkDuplicateKey(Object groupKey) {
		if(containsGroup(groupKey))
			throw new RuntimeException("group already exists for key value: " + groupKey);
	}
	
	/** checking pre-condition for getGroup */
	protected final void checkKeyExistence(Object groupKey) {
		if (!containsGroup(groupKey))
			throw new IllegalArgumentException("group is not defined for key value:" + groupKey);
	}
}
