/*
 * Group that keeps its members in a list in insertion order, allowing duplicates and any object
 * type; containsObject scans the list linearly.
 */
package com.galdafen.buncher.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupOnArrayList extends AbstractGroup {

  /**
   * Shared empty list until the first addObject replaces it.
   */
  private List objects = Collections.EMPTY_LIST;
  
  public GroupOnArrayList(AbstractGroup parent, String name) {
    super(parent, name);
  }

  public List getObjects() {
    return objects;
  }
  public void addObject(Object obj) {
    if (objects == Collections.EMPTY_LIST) {
      objects = new ArrayList();
    }
    objects.add(obj);
  }
  public boolean containsObject(Object obj) {
    return objects.contains(obj);
  }
  public Iterator getObjectsIterator() {
    return objects.iterator();
  }

}
