/*
 * Parses an XML grouping schema into a tree of grouping operators, pushes failures one at a time
 * through a Buncher built on that tree, and finally returns the root failure group. Calls must
 * come in order: setGroupingSchema, then processFailure for each failure, then getRootGroup.
 * Errors on the way surface as SEVERE LogMessageExceptions.
 */
package com.galdafen.buncher.failure;

import com.galdafen.buncher.Buncher;
import com.galdafen.buncher.model.GroupingOperator;
import com.galdafen.buncher.xml.GroupingSchemaParser;
import com.galdafen.buncher.xml.util.TransparentException;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataContentException;
import com.galdafen.failure.commons.data.DataStructureException;
import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.failure.IFailure;
import com.galdafen.stargen.model.failure.buncher.IFailureBuncher;
import com.galdafen.stargen.model.failure.buncher.IFailureGroup;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailureBuncher implements IFailureBuncher {

  /**
   * While this is false, debug prints nothing, though callers still build their argument strings.
   */
  private static final boolean DEBUG_ON = false;
  public static void debug(Object o) {
    if (DEBUG_ON) System.err.println(o);
  }

  private Buncher buncher;
  private GroupingOperator rootOperator = null;
  private Logger logger = null;
  private String groupingSchema = null;

  public void setLogger(Logger logger) throws LogMessageException {
    this.logger = logger;
  }

  public void setGroupingSchema(String groupingSchema) throws LogMessageException {
    debug("start at: "+(new Date(System.currentTimeMillis())));
    this.groupingSchema = groupingSchema;
    GroupingSchemaParser gsp = new GroupingSchemaParser();
    try {
      gsp.init(groupingSchema);
      try {
        rootOperator = gsp.parse();
      } catch (TransparentException te) {
        // Unwraps the parser's wrapper so the real cause reaches the typed catch clauses below
        // instead of the generic Throwable branch.
        throw te.getCause();
      }
    } catch (DataAccessException dae) {
      throw new LogMessageException(Level.SEVERE, dae.getMessage());
    } catch (DataStructureException dse) {
      // The message starts with the parser's current XML location, and throwLogMessageException
      // puts the schema text in front of it.
      throwLogMessageException(gsp.printXMLLocation()+": "+dse.getMessage());
    } catch (DataContentException dce) {
      throwLogMessageException(gsp.printXMLLocation()+": "+dce.getMessage());
    } catch (Throwable th) {
      // Any other failure, including an unwrapped cause of another type, is reported with its full
      // stack trace.
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      th.printStackTrace(pw);
      throw new LogMessageException(Level.SEVERE, "internal error: " + sw.toString());
    }
  }

  private void throwLogMessageException(String message) throws LogMessageException{
    throw new LogMessageException(Level.SEVERE, groupingSchema+message);
  }

  private Hashtable failureTable = null;
  public List processFailure(IFailure failure) throws LogMessageException {
    // Built lazily on the first failure from whatever rootOperator is set at that moment; a later
    // schema change does not rebuild it.
    if (buncher == null) buncher = new Buncher(rootOperator, FailureGroup.class);
    try {
      // The id is boxed as an Integer; FailureGroup's bit-set storage accepts only non-negative
      // Integer ids.
      return buncher.distributeObject(failure, new Integer(failure.getId()));
    } catch (Throwable th) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      th.printStackTrace(pw);
      throw new LogMessageException(Level.SEVERE, "internal error: " + sw.toString());
    }
  }

  public IFailureGroup getRootGroup() throws LogMessageException {
    debug("end at: "+(new Date(System.currentTimeMillis())));
    // Needs an earlier processFailure call, since only that call creates buncher.
    IFailureGroup res = (IFailureGroup)buncher.endOfProcessing();
    List messList = buncher.getEvaluationMessages();
    // Needs setLogger to have been called first; each message is logged as a warning with the
    // schema text in front.
    for (int i=0; i<messList.size(); i++) {
      logger.warning(groupingSchema+messList.get(i));
    }
    return res;
  }

}
