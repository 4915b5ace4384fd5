/*
 * Double-dispatch callbacks, one for each operator kind: switch, choice, groupBy and leaf.
 */
package com.galdafen.buncher.model;

public interface IOperatorVisitor {
  void visitSwitch(Switch switchOperator);
  void visitChoice(Choice choice);
  void visitGroupBy(GroupBy groupBy);
  void visitLeaf(Leaf leaf);
}
