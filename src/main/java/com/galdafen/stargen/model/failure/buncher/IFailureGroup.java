/*
 * A named node in a failure group tree, with a parent, sub-groups, and an iterator and count of
 * failure ids.
 */
package com.galdafen.stargen.model.failure.buncher;

import java.util.Iterator;
import java.util.List;

public interface IFailureGroup {
    public String getName();
    public IFailureGroup getParent();
    public List getSubGroups();
    public Iterator getFailureIdIterator();
    public int getFailuresCount();
}
