/*
 * Double-dispatch callbacks, one for each kind of group name: constant or variable.
 */
package com.galdafen.buncher.model;

public interface IGroupNameVisitor {
  void visitConstGroupName(ConstGroupName constGroupName);
  void visitVarGroupName(VarGroupName varGroupName);
}
