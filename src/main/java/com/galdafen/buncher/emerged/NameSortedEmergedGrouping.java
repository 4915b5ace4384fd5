/*
 * Keeps sub-groups in a HashMap by key. When attached, they are ordered by group name with
 * String.compareTo, with the group for the evaluator's undefined value placed last.
 * CreateEmergedVisitor uses it for GroupBy operators, whose keys are arbitrary function values.
 */
package com.galdafen.buncher.emerged;

import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.failure.commons.eval.IEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/** Implements EmergedGrouping based on HashMap, attaching sub-groups sorted by name */
class NameSortedEmergedGrouping extends EmergedGrouping implements Comparator {
	
	private HashMap groupsTable;
	
	/**
	 * Creates instance of NameSortedEmergedGrouping.
	 */
	public NameSortedEmergedGrouping() {
		super();
		groupsTable = new HashMap(); 
	}
	
	/*
	 * @see EmergedGrouping#addGroup(Object, AbstractGroup)
	 */
	public void addGroup(Object groupKey, AbstractGroup group) {
		checkDuplicateKey(groupKey);
		groupsTable.put(groupKey, group);		
	}

	/*
	 * @see EmergedGrouping#containsGroup(Object)
	 */
	public boolean containsGroup(Object groupKey) {
		return groupsTable.containsKey(groupKey);
	}

	/*
	 * @see EmergedGrouping#getGroup(Object)
	 */
	public AbstractGroup getGroup(Object groupKey) {
		checkKeyExistence(groupKey);
		return (AbstractGroup)groupsTable.get(groupKey);
	}

	/*
	 * @see EmergedGrouping#attachSubGroups(AbstractGroup)
	 */
	public void attachSubGroups(AbstractGroup parent) {
		/* the undefined group should not participate in sorting */
		AbstractGroup undefinedGroup = null;
		// The undefined-value group is taken out before sorting so it lands after every named
		// group; it is also removed from the table, so the table no longer holds it after this
		// call.
		if (containsGroup(IEvaluator.UNDEFINED_VALUE)) {
			undefinedGroup = getGroup(IEvaluator.UNDEFINED_VALUE);
			groupsTable.remove(IEvaluator.UNDEFINED_VALUE);
		}
		 
		// Sorting works on a copy of the values, so key order plays no part; groups named "b", "a"
		// and "B" attach as "B", "a", "b", because compareTo orders by character code.
		ArrayList subgroupsList = new ArrayList(groupsTable.values());
		/* sorting groups by name */
		Collections.sort(subgroupsList, this);

		if (undefinedGroup != null) {
			subgroupsList.add(undefinedGroup);
		}
		
		for (int i = 0; i < subgroupsList.size(); ++i)
			parent.addSubGroup((AbstractGroup)subgroupsList.get(i));
	}

	/*
	 * @see Comparator#compare(Object, Object)
	 */
	public int compare(Object o1, Object o2) {
		// Only groups are compared; any other argument throws.
		if (o1 instanceof AbstractGroup && o2 instanceof AbstractGroup) {
			AbstractGroup g1 = (AbstractGroup)o1;
			AbstractGroup g2 = (AbstractGroup)o2;
			return g1.getName().compareTo(g2.getName());
		} else {
			throw new IllegalArgumentException("group comparator's arguments should be both a group");
		}
	}

}
