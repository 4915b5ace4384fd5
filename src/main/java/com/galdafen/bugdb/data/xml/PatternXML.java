package com.galdafen.bugdb.data.xml;

import com.galdafen.bugdb.model.Pattern;
import com.galdafen.failure.commons.location.TextLocation;

import javax.xml.stream.Location;

/**
 * A pattern read from an XML file, located at its start tag.
 */
public class PatternXML extends Pattern {
    public PatternXML(Location location) {
        // Line and column are copied now, before the reader moves past the start tag.
        setLocation(new TextLocation(location.getLineNumber(), location.getColumnNumber()));
    }
}
