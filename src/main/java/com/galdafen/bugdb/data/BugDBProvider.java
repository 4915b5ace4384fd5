package com.galdafen.bugdb.data;

import com.galdafen.bugdb.model.Bug;
import com.galdafen.bugdb.model.Pattern;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.failure.commons.data.DataKind;

/**
 * A bug database read as a stream: for each bug, locateNextBug, then locateNextPattern until
 * null, then completeBugDefinition for the rest of the bug.
 */
public abstract class BugDBProvider {

    public abstract void setBugDBSource(String bugDBSource) throws DataAccessException;

    public abstract String getBugDBSource();

    /**
     * @return the next bug, or null after the last one
     */
    public abstract Bug locateNextBug() throws DataException;

    /**
     * @return the next pattern of the current bug, or null after its last one
     */
    public abstract Pattern locateNextPattern() throws DataException;

    /**
     * Reads the properties of the current bug and returns its body.
     */
    public abstract String completeBugDefinition() throws DataException;

    /**
     * Where in the source the data of the given kind was read last, e.g. "(12,5)".
     */
    public abstract String getRecentDataLocation(DataKind dataKind);

    /**
     * This class has no rewind, so reading the source again needs a new provider.
     */
    public abstract void closeDataSource() throws DataAccessException;

    /**
     * The error with the source and the place in it, e.g. "bugs.xml(12,5): data content error: ...".
     */
    public String composeMessage(DataException de) {
        // The location is appended to the source with no separator, so getRecentDataLocation must
        // return text that reads well after a file name.
        return getBugDBSource() + getRecentDataLocation(de.getDataKind()) + ": " + de.getMessage();
    }
}
