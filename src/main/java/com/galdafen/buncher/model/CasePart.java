/*
 * Switch case branch holding one or more computable values; its default group name is the trimmed
 * text of the first value.
 */
package com.galdafen.buncher.model;

import com.galdafen.failure.commons.eval.Computable;
import com.galdafen.failure.commons.location.ComputableWithLocation;

import java.util.ArrayList;

public class CasePart extends OperatorPart {

  public CasePart() {
  }

  private ArrayList values = new ArrayList();
  public ArrayList getValues() {
    return values;
  }
  public int sizeValues() {
    return values.size();
  }
  public ComputableWithLocation getValue(int i) {
    return (ComputableWithLocation)values.get(i);
  }
  public void addValue(ComputableWithLocation value) {
    values.add(value);
  }

  public String getDefaultGroupName() {
    // Assumes at least one value has been added; with none, get(0) throws.
    return ((Computable)values.get(0)).getText().trim();
  }

}
