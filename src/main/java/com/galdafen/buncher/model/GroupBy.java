/*
 * Grouping operator that groups by the value of one computable function; it has no default group
 * name, so asking for one throws, and visitors reach it through visitGroupBy.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ComputableWithLocation;

public class GroupBy extends NamedGroupingLevel implements GroupingOperator {

  private ComputableWithLocation function;

  public ComputableWithLocation getFunction() {
    return function;
  }
  public void setFunction(ComputableWithLocation function) {
    this.function = function;
  }

  public String getDefaultGroupName() {
    throw new UnsupportedOperationException("attempt to obtain default group name from groupBy is erroneous");
  }

  public void accept(IOperatorVisitor ov) {
    ov.visitGroupBy(this);
  }
}
