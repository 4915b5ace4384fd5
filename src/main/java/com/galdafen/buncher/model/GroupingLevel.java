/*
 * Schema element that links to the operator applied at the next grouping level, chaining levels
 * into the operator tree.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.LocatableElement;

public abstract class GroupingLevel extends LocatableElement {

  protected GroupingOperator nextLevelOperator;

  public GroupingOperator getNextLevelOperator() {
    return nextLevelOperator;
  }
  public void setNextLevelOperator(GroupingOperator nextLevelOperator) {
    this.nextLevelOperator = nextLevelOperator;
  }

}
