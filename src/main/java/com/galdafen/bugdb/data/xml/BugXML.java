package com.galdafen.bugdb.data.xml;

import com.galdafen.bugdb.model.Bug;
import com.galdafen.failure.commons.location.TextLocation;

import javax.xml.stream.Location;

/**
 * A bug read from an XML file, with the place of its start tag and a count of its patterns.
 */
public class BugXML extends Bug {
    private TextLocation location;
    private int patterns = 0;

    public BugXML(Location location) {
        // Line and column are copied now, so this stays the bug's start tag while the reader moves
        // on.
        this.location = new TextLocation(location.getLineNumber(), location.getColumnNumber());
    }

    public TextLocation getLocation() {
        return location;
    }

    /**
     * Used to require at least one pattern before a bug's properties or body.
     */
    public boolean hasAnyPattern() {
        return patterns > 0;
    }

    public void onePatternFound() {
        patterns++;
    }
}
