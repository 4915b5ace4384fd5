/*
 * Mutable carrier for one object's walk through the operators. Buncher resets the next-step fields
 * before each operator visit, the visitor fills in the next key, name and operator, and Buncher
 * then moves the current group down.
 */
package com.galdafen.buncher;

import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.buncher.model.GroupingOperator;

public class GroupingStepResult {

	public GroupingStepResult(AbstractGroup _currentGroup, GroupingOperator _nextLevelOperator) {
		currentGroup = _currentGroup;
		nextLevelOperator = _nextLevelOperator;
	}

	private AbstractGroup currentGroup;

    public AbstractGroup getCurrentGroup() {
		return currentGroup;
	}

    public void setCurrentGroup(AbstractGroup group) {
        currentGroup = group;
    }

    /**
     * Integer.MAX_VALUE cannot collide with a choice or case index, which runs from 0 up to one
     * less than the branch count.
     */
    public static final Object DEFAULT_GROUP_KEY = new Integer(Integer.MAX_VALUE);
	/**
	 * A unique instance compared by identity, meaning no key has been chosen in this step.
	 */
	public static final Object UNDEFINED_GROUP_KEY = new Object();
	
	protected GroupingOperator nextLevelOperator;
	
	public void resetNext() {
		nextGroupKey = GroupingStepResult.UNDEFINED_GROUP_KEY;
		nextGroupName = null;
		nextLevelOperator = null;
	}
	
	public GroupingOperator getNextLevelOperator() {
		return nextLevelOperator;
	}

	public void setNextLevelOperator(GroupingOperator nextLevelOperator) {
		this.nextLevelOperator = nextLevelOperator;
	}

	private Object nextGroupKey = GroupingStepResult.UNDEFINED_GROUP_KEY;
	
	public Object getNextGroupKey() {
		return nextGroupKey;
	}

	public void setNextGroupKey(Object nextGroupKey) {
		this.nextGroupKey = nextGroupKey;
	}
	
	private String nextGroupName = null;
	
	public void setNextGroupName(String nextGroupName) {
		this.nextGroupName = nextGroupName; 
	}
	
	public String getNextGroupName() {
		return nextGroupName;
	}
	
}
