/*
 * Group name whose value is a computable expression, dispatched through visitVarGroupName.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ComputableWithLocation;

public class VarGroupName extends ComputableWithLocation implements GroupName {

  public void accept(IGroupNameVisitor visitor) {
    visitor.visitVarGroupName(this);
  }

}
