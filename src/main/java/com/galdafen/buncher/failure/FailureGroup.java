/*
 * Failure group stored as a bit set of failure ids: each member is a non-negative Integer id, the
 * parent is returned as a failure group, and the failure count is the number of set bits.
 */
package com.galdafen.buncher.failure;

import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.buncher.group.GroupOnBitSet;
import com.galdafen.stargen.model.failure.buncher.IFailureGroup;

import java.util.Iterator;

public class FailureGroup extends GroupOnBitSet implements IFailureGroup {
  public FailureGroup(AbstractGroup parent, String name) {
    super(parent, name);
  }
  public IFailureGroup getParent() {
    return (IFailureGroup)getParentGroup();
  }
  public Iterator getFailureIdIterator() {
    return getObjectsIterator();
  }
  public int getFailuresCount() {
    return idSet.cardinality();
  }
}
