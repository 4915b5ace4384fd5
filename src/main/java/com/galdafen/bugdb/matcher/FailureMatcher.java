/*
 * Matches failures from a failure provider against the bug patterns of a bug database and attaches
 * each matched bug to the failures it covers. A provider is allocated from the stored source,
 * either when setKnowledgeBaseSource is called or lazily at the start of match. Match then walks
 * the provider bug by bug and evaluates each pattern against the failures of that pattern's
 * origin. Errors surface as severe LogMessageExceptions, evaluator messages are logged as
 * warnings, and the provider is closed and cleared at the end of each run.
 */
package com.galdafen.bugdb.matcher;

import com.galdafen.bugdb.data.BugDBProvider;
import com.galdafen.bugdb.data.BugDBProviderFactory;
import com.galdafen.bugdb.model.Bug;
import com.galdafen.bugdb.model.Pattern;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.failure.commons.message.SilentEvaluator;
import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.failure.IFailure;
import com.galdafen.stargen.model.failure.matcher.IFailureMatcher;
import com.galdafen.stargen.model.failure.matcher.IFailureProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Matches failures to the known bugs of a bug database.
 */
public class FailureMatcher implements IFailureMatcher {

    /**
     * While this flag is false, debug prints nothing.
     */
    private static final boolean DEBUG_ON = false;
    public static void debug(String str) {
        if (DEBUG_ON) {
            System.out.println(str);
        }
    }

    /**
     * The logger in place when the provider is allocated is the one handed to the factory, so it
     * should be set before the source.
     */
    private Logger logger = null;
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    private String bdbSource = null;
    /**
     * Allocating here makes a bad source fail at configuration time rather than at the first
     * match.
     */
    public void setKnowledgeBaseSource(String bdbSource) throws LogMessageException {
        this.bdbSource = bdbSource;
        allocateDataProvider();
    }

    private BugDBProvider bdbProvider = null;

    /**
     * Factory failures become severe LogMessageExceptions, and bdbProvider keeps its previous
     * value because the assignment never completes.
     */
    private void allocateDataProvider() throws LogMessageException {
        try {
            bdbProvider = BugDBProviderFactory.getInstance().getDataProvider(bdbSource, logger);
        } catch (DataAccessException ae) {
            throwLogMessageException(ae.getMessage());
        } catch (RuntimeException e) {
            throwLogMessageException("internal error: " + e.getMessage());
        }
    }

    private void throwLogMessageException(String message) throws LogMessageException {
        throw new LogMessageException(Level.SEVERE, message);
    }

    /**
     * {@inheritDoc}
     */
    public void match(IFailureProvider f_provider) throws LogMessageException {
        // These arrays form a one-entry binding for the evaluator, and slot 0 is reassigned to
        // each failure before it is evaluated.
        String[] objNames = new String[]{""};
        Object[] objValues = new Object[1];
        SilentEvaluator eval = new SilentEvaluator();
        // A provider is needed here after every earlier run, because the finally block clears it.
        if (bdbProvider == null) allocateDataProvider();
        try {
            // Both cursors are read until they return null, and the pattern loop runs fully inside
            // each bug iteration.
            for (Bug bug = bdbProvider.locateNextBug(); bug != null; bug = bdbProvider.locateNextBug()) {
                // Tracked per bug, so a failure matched by one pattern is skipped by that bug's
                // later patterns. For example, if patterns P1 and P2 both fit failure F, only P1
                // evaluates F and F receives the bug once.
                HashSet matchedFailures = new HashSet();
                for (Pattern pattern = bdbProvider.locateNextPattern(); pattern != null; pattern = bdbProvider.locateNextPattern()) {
                    for (Iterator f_iter = f_provider.getFailures(pattern.getOrigin()); f_iter.hasNext();) {
                        IFailure f_i = (IFailure)f_iter.next();
                        if (matchedFailures.contains(f_i)) continue;
                        else {
                            objValues[0] = f_i;
                            boolean verdict = eval.evaluateAsBoolean(pattern, objNames, objValues);
                        	if (verdict) {
                                logger.info("failure in trace: '" + f_i.getTrace() +
                                        "' at the line '" + f_i.getTraceLine() +
                                        "' matches the bug '" + bug.getId() + "'");
                                matchedFailures.add(f_i);
                            }
                        }
                    }
                }
                // Bugs that matched nothing never have their full definition fetched.
                if (matchedFailures.size() != 0) {
                    // bug definition can be loaded only if it ever matched any failures in tracer output
                    bug.setBody(bdbProvider.completeBugDefinition());
                    for (Iterator mf_iter = matchedFailures.iterator(); mf_iter.hasNext();) {
                        ((IFailure)mf_iter.next()).addKnownBug(bug);
                    }
                }
            }
        } catch (DataException de) {
            // The provider formats data errors, while any other throwable is reported as an
            // internal error.
            throwLogMessageException(bdbProvider.composeMessage(de));
		} catch (Throwable t) {
			throwLogMessageException("internal error: " + t.toString());
		} finally {
            // Evaluator messages are logged even when matching failed, each prefixed with the bug
            // database source.
            List messages = eval.getStoredMessages().getSortedMessageList();
            for (int i = 0; i < messages.size(); i++) {
                logger.warning(bdbProvider.getBugDBSource() + messages.get(i));
            }
            try {
                bdbProvider.closeDataSource();
            } catch (DataAccessException dae) {
                throwLogMessageException(bdbProvider.composeMessage(dae));
            } finally {
                // Cleared after every run, even when closing fails, so the next match() call
                // allocates a fresh provider from the stored source.
                bdbProvider = null;
            }
        }
    }
}
