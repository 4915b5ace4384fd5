/*
 * Base of the group tree: each group knows its parent and name, keeps an ordered list of child
 * groups, and leaves storing and finding member objects to subclasses.
 */
package com.galdafen.buncher.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractGroup {

  protected AbstractGroup parent;
  protected String name;

  /**
   * Starts as the shared immutable empty list; addSubGroup swaps in a real ArrayList on the first
   * add, so childless groups allocate nothing.
   */
  protected List subGroups = Collections.EMPTY_LIST;

  public AbstractGroup(AbstractGroup parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  public AbstractGroup getParentGroup() {
    return parent;
  }

  public String getName() {
    return name;
  }

  public List getSubGroups() {
    return subGroups;
  }
  public int sizeSubGroups() {
    return subGroups.size();
  }
  public AbstractGroup getSubGroup(int i) {
    return (AbstractGroup)subGroups.get(i);
  }
  public void addSubGroup(AbstractGroup group) {
    if (subGroups == Collections.EMPTY_LIST) {
      subGroups = new ArrayList();
    }
    subGroups.add(group);
  }

  public abstract void addObject(Object obj);
  public abstract boolean containsObject(Object obj);
  public abstract Iterator getObjectsIterator();

}
