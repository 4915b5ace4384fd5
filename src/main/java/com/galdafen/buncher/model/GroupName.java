/*
 * Locatable group name that is dispatched to IGroupNameVisitor by its concrete kind.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ILocatable;

public interface GroupName extends ILocatable {
  public void accept(IGroupNameVisitor visitor);
}
