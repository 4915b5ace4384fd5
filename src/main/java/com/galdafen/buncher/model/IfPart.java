/*
 * Choice branch guarded by a computable predicate; its default group name is the predicate's
 * trimmed source text.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ComputableWithLocation;

public class IfPart extends OperatorPart {

  public IfPart() {
  }

  private ComputableWithLocation predicate;

  public ComputableWithLocation getPredicate() {
    return predicate;
  }
  public void setPredicate(ComputableWithLocation predicate) {
    this.predicate = predicate;
  }

  public String getDefaultGroupName() {
    // Requires setPredicate to have been called first.
    return predicate.getText().trim();
  }

}
