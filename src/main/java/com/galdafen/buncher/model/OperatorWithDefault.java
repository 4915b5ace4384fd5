/*
 * Base for grouping operators that hold a default branch next to their own alternatives; Switch
 * and Choice extend it.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.LocatableElement;

public abstract class OperatorWithDefault extends LocatableElement implements GroupingOperator {

  private DefaultPart defaultPart;

  public DefaultPart getDefaultPart() {
    return defaultPart;
  }
  public void setDefaultPart(DefaultPart defaultPart) {
    this.defaultPart = defaultPart;
  }

}
