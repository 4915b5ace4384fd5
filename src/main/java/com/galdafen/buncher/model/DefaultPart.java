/*
 * Default branch of a switch or choice, always grouped under the fixed name ~default~.
 */
package com.galdafen.buncher.model;

public class DefaultPart extends OperatorPart {
  public String getDefaultGroupName() {
    return "~default~";
  }
}
