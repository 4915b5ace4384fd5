/*
 * Group whose members are non-negative Integer ids held as bits in a BitSet, so each id can appear
 * at most once and iteration yields ids in ascending order.
 */
package com.galdafen.buncher.group;

import com.galdafen.buncher.group.util.BitSetIterator;

import java.util.BitSet;
import java.util.Iterator;

public class GroupOnBitSet extends AbstractGroup {

  /**
   * Shared empty placeholder; addObject replaces it with a group-owned BitSet before setting any
   * bit.
   */
  private static final BitSet emptyBitSet = new BitSet();

  protected BitSet idSet = emptyBitSet;

  public GroupOnBitSet(AbstractGroup parent, String name) {
    super(parent, name);
  }

  private int convertAndCheckObject(Object obj) {
    if (!(obj instanceof Integer)) {
      throw new IllegalArgumentException("argument of type 'Integer' expected");
    } else {
      int id = ((Integer)obj).intValue();
      if (id < 0) {
        throw new IllegalArgumentException("given id is should not be negative");
      }
      return id;
    }
  }

  public void addObject(Object obj) {
    if (idSet == emptyBitSet) idSet = new BitSet();
    int id = convertAndCheckObject(obj);
    // Adding an id twice, for example 7 and then 7 again, throws rather than being ignored.
    if (idSet.get(id)) {
      throw new IllegalArgumentException("given id is already in the current group");
    } else {
      idSet.set(id);
    }
  }
  public boolean containsObject(Object obj) {
    int id = convertAndCheckObject(obj);
    return idSet.get(id);
  }
  public Iterator getObjectsIterator() {
    return new BitSetIterator(idSet);
  }

}
