/*
 * Chooses the sub-group container for an operator: Choice and Switch get a
 * SequentialEmergedGrouping sized to their alternatives or cases, GroupBy gets a
 * NameSortedEmergedGrouping, and Leaf gets null.
 */
package com.galdafen.buncher.emerged;

import com.galdafen.buncher.model.Choice;
import com.galdafen.buncher.model.GroupBy;
import com.galdafen.buncher.model.GroupingOperator;
import com.galdafen.buncher.model.IOperatorVisitor;
import com.galdafen.buncher.model.Leaf;
import com.galdafen.buncher.model.Switch;

public class CreateEmergedVisitor implements IOperatorVisitor {

	/**
	 * Set by each visit and returned by createEmerged, so each call overwrites the previous
	 * result.
	 */
	private EmergedGrouping result;
	
	public EmergedGrouping createEmerged(GroupingOperator operator) {
		operator.accept(this);
		return result;
	}
	
	public void visitChoice(Choice ch) {
		result = new SequentialEmergedGrouping(ch.sizeAlternatives());
	}

	public void visitGroupBy(GroupBy gb) {
		result = new NameSortedEmergedGrouping();
	}

	public void visitLeaf(Leaf l) {
		result = null;
	}

	public void visitSwitch(Switch sw) {
		result = new SequentialEmergedGrouping(sw.sizeCases());
	}

}
