/*
 * Grouping operator made of ordered if-branches plus the default part inherited from
 * OperatorWithDefault; visitors reach it through visitChoice.
 */
package com.galdafen.buncher.model;

import java.util.ArrayList;

public class Choice extends OperatorWithDefault {

  public Choice() {
  }

  private ArrayList alternatives = new ArrayList();

  public ArrayList getAlternatives() {
    return alternatives;
  }
  public int sizeAlternatives() {
    return alternatives.size();
  }
  public IfPart getAlternative(int i) {
    return (IfPart)alternatives.get(i);
  }
  public void addAlternative(IfPart ifPart) {
    alternatives.add(ifPart);
  }

  public void accept(IOperatorVisitor ov) {
    ov.visitChoice(this);
  }

}
