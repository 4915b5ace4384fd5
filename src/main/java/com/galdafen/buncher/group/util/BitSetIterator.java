/*
 * Iterates the set bits of a BitSet, returning each index as an Integer in ascending order; i
 * holds the index where the next search starts.
 */
package com.galdafen.buncher.group.util;

import java.util.BitSet;
import java.util.Iterator;

public class BitSetIterator implements Iterator {

  private BitSet sourceBitSet;

  public BitSetIterator(BitSet sourceBitSet) {
    this.sourceBitSet = sourceBitSet;
  }

  private int i = 0;

  public boolean hasNext() {
    // length() is one past the highest set bit, so an i below it means another set bit exists at
    // or after i.
    return i >= 0 && i < sourceBitSet.length();
  }

  public Object next() {
    i = sourceBitSet.nextSetBit(i);
    Integer res = new Integer(i);
    i++;
    return res;
  }
  
  public void remove() {
    // i already points past the last returned id
    if (i > 0) sourceBitSet.set(i - 1, false);
  }

}
