/*
 * A group name fixed as constant text in the schema, keeping the place it was read from and
 * dispatching to the visitor's constant case.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.LocatableElement;

/**
 * A group name given as a constant.
 */
public class ConstGroupName extends LocatableElement implements GroupName {

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void accept(IGroupNameVisitor visitor) {
    visitor.visitConstGroupName(this);
  }

}
