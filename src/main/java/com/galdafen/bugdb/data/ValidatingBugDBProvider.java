/*
 * Wraps another BugDBProvider and forwards every call to it, checking or filling in the bugs and
 * patterns that pass through. Bug ids must be present, non-empty and unique across everything this
 * wrapper has returned. Patterns get an empty origin when none is given and the language
 * "JavaScript" when none is given. An explicit language is handed to
 * EvaluatorFactory.checkLanguage.
 */
package com.galdafen.bugdb.data;

import com.galdafen.bugdb.model.Bug;
import com.galdafen.bugdb.model.Pattern;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataContentException;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.failure.commons.data.DataKind;
import com.galdafen.failure.commons.data.DataStructureException;
import com.galdafen.failure.commons.eval.EvaluatorFactory;

import java.util.HashSet;

public class ValidatingBugDBProvider extends BugDBProvider {

    private BugDBProvider realProvider;

    public ValidatingBugDBProvider(BugDBProvider realProvider) {
        this.realProvider = realProvider;

    }

    //methods with direct access to the BugDBProvider

    public void setBugDBSource(String kbSource) throws DataAccessException {
        realProvider.setBugDBSource(kbSource);
    }

    /**
     * Ids returned so far; it is never cleared, so uniqueness spans every bug this wrapper
     * instance reads, across all sources it is given.
     */
    private HashSet bugIDSet = new HashSet();

    public Bug locateNextBug() throws DataException {

        Bug bug = realProvider.locateNextBug();
        // A null bug marks the end of the bugs and is passed on without any checks.
        if (bug == null) return null;

        String id = bug.getId();
        if (id == null)
            throw new DataStructureException(BugDBDataKind.BUG, "no id provided");

        if (id.equals(""))
            throw new DataContentException(BugDBDataKind.BUG, "empty bug id value");

        // For two bugs both with id "b1", the first is recorded and the second throws here, before
        // anything is added.
        if (bugIDSet.contains(id))
            throw new DataContentException(BugDBDataKind.BUG, "duplicate bug id '" + id + "'");

        bugIDSet.add(id);

        return bug;
    }

    public Pattern locateNextPattern() throws DataException {
        Pattern pattern = realProvider.locateNextPattern();
        if (pattern == null) return pattern;

        if (pattern.getOrigin() == null)
            pattern.setOrigin("");

        String language = pattern.getLanguage();
        // A missing language is defaulted and returned at once, so the default value never goes
        // through checkLanguage.
        if (language == null) {
            pattern.setLanguage("JavaScript");
            return pattern;
        }

        EvaluatorFactory.getInstance().checkLanguage(BugDBDataKind.PATTERN, language);

        return pattern;
    }

    public String completeBugDefinition() throws DataException {
        return realProvider.completeBugDefinition();
    }

    public String getRecentDataLocation(DataKind dataKind) {
        return realProvider.getRecentDataLocation(dataKind);
    }

    public void closeDataSource() throws DataAccessException {
        realProvider.closeDataSource();
    }

    public String getBugDBSource() {
        return realProvider.getBugDBSource();
    }
}
