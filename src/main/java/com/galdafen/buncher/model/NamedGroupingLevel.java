/*
 * Grouping level that may carry an explicit group name, with subclasses supplying a fallback
 * default name.
 */
package com.galdafen.buncher.model;

public abstract class NamedGroupingLevel extends GroupingLevel {

  private GroupName groupName;

  public GroupName getGroupName() {
    return groupName;
  }
  public abstract String getDefaultGroupName();

  public void setGroupName(GroupName groupName) {
    this.groupName = groupName;
  }

}
