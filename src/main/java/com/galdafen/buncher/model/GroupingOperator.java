/*
 * Node of the grouping tree that visitors dispatch on through accept.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ILocatable;

public interface GroupingOperator extends ILocatable {

  public void accept(IOperatorVisitor ov);
  
}
