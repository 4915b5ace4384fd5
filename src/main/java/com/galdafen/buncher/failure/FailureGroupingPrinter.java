/*
 * Printer that, given a table from Integer id to failure, renders each object as an id line
 * followed by the first known bug's id, or the failure's info when it has no known bugs; without a
 * table it uses the parent's rendering.
 */
package com.galdafen.buncher.failure;

import com.galdafen.buncher.Buncher;
import com.galdafen.buncher.GroupingPrinter;
import com.galdafen.stargen.model.failure.IFailure;

import java.util.Hashtable;

public class FailureGroupingPrinter extends GroupingPrinter {

  private Hashtable failureTable = null;
  public FailureGroupingPrinter(Hashtable failureTable) {
    super();
    this.failureTable = failureTable;
  }

  protected String getObjectString(Object obj) {
    if (failureTable != null) {
      Integer i = (Integer)obj;
      IFailure failure = (IFailure)failureTable.get(i);
      // An id that is missing from a non-null table is an error rather than being printed.
      if (failure == null) throw new IllegalArgumentException("uknown failure encountered : "+i);
      String pr = "id : "+failure.getId() + Buncher.endl;
      if (failure.getKnownBugs().length > 0) {
        return pr+failure.getKnownBugs()[0].getId();
      } else {
        return pr+failure.getInfo();
      }
    } else {
      return super.getObjectString(obj);
    }
  }

  protected String getObjectsPrefix() {
    return "failures: ";
  }

}
