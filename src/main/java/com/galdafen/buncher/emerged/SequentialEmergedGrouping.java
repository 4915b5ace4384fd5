package com.galdafen.buncher.emerged;

import com.galdafen.buncher.GroupingStepResult;
import com.galdafen.buncher.group.AbstractGroup;

/**
 * Implements EmergedGrouping for sub-groups kept in key order.
 * The group keys for this grouping are expected to be integers starting from 0
 * (up to the capacity of the grouping) or GroupingStepResult.DEFAULT_GROUP_KEY.
 */
class SequentialEmergedGrouping extends EmergedGrouping {

	/**
	 * Creates instance of SequentialEmergedGrouping
	 * 
	 * @param maxNonDefaultGroups number of group keys for this grouping excluding default 
	 * group key.
	 * E.g. for choice operator it will be its number of alternatives.   
	 */
	public SequentialEmergedGrouping(int maxNonDefaultGroups) {
		super();
		// One slot per alternative or case index; the default group is held apart in its own
		// field.
		groups = new AbstractGroup[maxNonDefaultGroups];		
	}
	
	private AbstractGroup[] groups = null;
	private AbstractGroup defaultGroup = null;
	
	private void checkGroupKey(Object groupKey) {
		if (! (groupKey instanceof Integer)) {
			throw new IllegalArgumentException("group key of sequential emerged grouping" +
					" should of Integer type");
		}
	}
	
	private int toInt(Object groupKey) {
		return ((Integer)groupKey).intValue();
	}
	
	/** @see EmergedGrouping#containsGroup */
	public boolean containsGroup(Object groupKey) {
		checkGroupKey(groupKey);		
		// The default key is checked before indexing because Integer.MAX_VALUE is far past the
		// array length.
		if (groupKey.equals(GroupingStepResult.DEFAULT_GROUP_KEY)) {
			return defaultGroup != null;
		} else {
			// An out-of-range index throws ArrayIndexOutOfBoundsException here, while addGroup
			// reports the same case as IllegalArgumentException.
			return groups[toInt(groupKey)] != null;
		}
	}

	/** @see EmergedGrouping#getGroup */
	public AbstractGroup getGroup(Object groupKey) {
		checkKeyExistence(groupKey);
		if (groupKey.equals(GroupingStepResult.DEFAULT_GROUP_KEY)) {
			return defaultGroup;
		} else {
			return groups[toInt(groupKey)];
		}
	}

	/** @see EmergedGrouping#addGroup */
	public void addGroup(Object groupKey, AbstractGroup group) {
		checkDuplicateKey(groupKey);
		
		if (groupKey.equals(GroupingStepResult.DEFAULT_GROUP_KEY)) {
			defaultGroup = group;
		} else {
		    int index = toInt(groupKey);
			if (0 <= index && index < groups.length) { 
				groups[index] = group;
			} else {
				throw new IllegalArgumentException("index specified as a group key is out of range");
			}
		}
	}
	
	/**
	 * Attaches sub-groups to the specified parent group in key order,
	 * the default group last.
	 * 
	 * @see EmergedGrouping#attachSubGroups 
	 */
	public void attachSubGroups(AbstractGroup parent) {
		// Empty slots are skipped, so only alternatives that actually received objects appear, in
		// index order.
		for (int i = 0; i < groups.length; ++i)
			if (groups[i] != null)
				parent.addSubGroup(groups[i]);
				
		if (defaultGroup != null)
			parent.addSubGroup(defaultGroup);
	}

}
