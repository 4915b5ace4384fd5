/*
 * Grouping operator built from one computable function and an ordered list of case branches, plus
 * the inherited default part; visitors reach it through visitSwitch.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.location.ComputableWithLocation;

import java.util.ArrayList;

public class Switch extends OperatorWithDefault {

  public Switch() {
  }

  private ArrayList cases = new ArrayList();

  public ArrayList getCases() {
    return cases;
  }
  public int sizeCases() {
    return cases.size();
  }
  public CasePart getCase(int i) {
    // The cast assumes only CasePart objects are in the list, which holds as long as callers add
    // through addCase and not through getCases directly.
    return (CasePart)cases.get(i);
  }

  private ComputableWithLocation function;

  public ComputableWithLocation getFunction() {
    return function;
  }
  public void setFunction(ComputableWithLocation function) {
    this.function = function;
  }

  public void addCase(CasePart casePart) {
    cases.add(casePart);
  }

  public void accept(IOperatorVisitor ov) {
    ov.visitSwitch(this);
  }

}
