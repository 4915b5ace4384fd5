/*
 * Terminal grouping operator with no fields; it only reports itself through visitLeaf.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.LocatableElement;

public class Leaf extends LocatableElement implements GroupingOperator {

  public Leaf() {
  }

  public void accept(IOperatorVisitor ov) {
    ov.visitLeaf(this);
  }

}
