/*
 * Reads a bug database from an XML file with a StAX pull parser, one bug at a time. Callers must
 * keep this order: setBugDBSource, then for each bug locateNextBug, then locateNextPattern until
 * it returns null, then completeBugDefinition, and closeDataSource at the end. Each method picks
 * up the shared reader cursor where the previous call left it. The current bug and pattern are
 * kept in fields so that getRecentDataLocation can report where they started.
 */
package com.galdafen.bugdb.data.xml;

import com.ctc.wstx.evt.DefaultEventAllocator;
import com.ctc.wstx.evt.WstxEventWriter;
import com.ctc.wstx.exc.WstxIOException;
import com.ctc.wstx.exc.WstxParsingException;
import com.ctc.wstx.stax.MinimalInputFactory;
import com.ctc.wstx.stax.MinimalOutputFactory;
import com.ctc.wstx.sw.BaseStreamWriter;
import com.galdafen.bugdb.data.BugDBDataKind;
import com.galdafen.bugdb.data.BugDBProvider;
import com.galdafen.bugdb.model.Bug;
import com.galdafen.bugdb.model.Pattern;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.failure.commons.data.DataKind;
import com.galdafen.failure.commons.data.DataStructureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.stream.Location;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class XmlFileBugDBProvider extends BugDBProvider {
    private String bugDBSource = null;

    private InputStream inputStream = null;
    /**
     * Shared by all instances; it is created on the first setBugDBSource call and reused after
     * that.
     */
    private static MinimalInputFactory factory = null;
    private XMLStreamReader xmlReader;
    /**
     * The bug being read, set by locateNextBug; locateNextPattern and completeBugDefinition throw
     * IllegalStateException while it is null.
     */
    private BugXML bug;

    public XmlFileBugDBProvider() {
    }

    public void setBugDBSource(String bugDBSource) throws DataAccessException {
        File xmlFile = new File(bugDBSource);
        // The absolute path is stored before the existence check, so getBugDBSource reports it
        // even when the file is missing.
        this.bugDBSource = xmlFile.getAbsolutePath();

        if (!xmlFile.exists()) {
            throw new DataAccessException("specified file with xml data doesn't exist: " + bugDBSource);
        }

        if (factory == null) {
            factory = MinimalInputFactory.newMinimalInstance();
        }

        try {
            inputStream = new FileInputStream(xmlFile);
        } catch (FileNotFoundException e) {
            throw new DataAccessException("specified file with xml data doesn't exist: " + bugDBSource);
        }

        try {
            // If the reader cannot be created, the stream just opened is closed, and xmlReader
            // keeps its previous value.
            xmlReader = factory.createXMLStreamReader(inputStream);
        } catch (XMLStreamException e) {
            try {
                inputStream.close();
            } catch (IOException ioe) {
            }
            throw new DataAccessException("could not set XML parser input: " + e.getMessage());
        }

    }

    /**
     * Matches on local name only, ignoring namespaces, returns the first match, and gives null
     * when the attribute is absent.
     */
    private String getAttributeValue(String attrName) {

        for (int i = 0; i < xmlReader.getAttributeCount(); i++) {

            if (xmlReader.getAttributeLocalName(i).equals(attrName)) {
                return xmlReader.getAttributeValue(i);
            }

        }

        return null;
    }

    private boolean isAtTagStart(String tagName) {
        return xmlReader.getEventType() == XMLEvent.START_ELEMENT
                && xmlReader.getLocalName().equals(tagName);
    }

    public Bug locateNextBug() throws DataException {
        // Cleared first so that a failed or final call leaves no earlier bug behind for the
        // pattern and completion methods.
        bug = null;

        try {
            // Skips events until a bug start tag. The closing bugDB tag means there are no more
            // bugs and returns null, while reaching the document end first means bugDB was never
            // closed.
            for (int eventType = xmlReader.next(); !(eventType == XMLEvent.START_ELEMENT && xmlReader.getLocalName().equals("bug")); eventType = xmlReader.next()) {
                if (eventType == XMLEvent.END_DOCUMENT) {
                    throw new DataStructureException(DataKind.ENTIRE_SOURCE, "malformed xml, see schema");
                }
                if (eventType == XMLEvent.END_ELEMENT && xmlReader.getLocalName().equals("bugDB")) {
                    return null;
                }
            }

            // The location of the bug start tag is kept for getRecentDataLocation(BUG).
            bug = new BugXML(xmlReader.getLocation());
            bug.setId(getAttributeValue("id"));

            return bug;
        } catch (WstxIOException wio) {
            throw new DataAccessException(wio.getMessage());
        } catch (WstxParsingException wp) {
            throw new DataStructureException(DataKind.ENTIRE_SOURCE, wp.getMessage());
        } catch (XMLStreamException xse) {
            throw new DataAccessException(xse.getMessage());
        }
    }

    private PatternXML pattern = null;

    public Pattern locateNextPattern() throws DataException {
        pattern = null;

        if (bug == null) throw new IllegalStateException("cann't locate pattern outside the bug");

        try {

            // The cursor starts just after the bug tag or the previous pattern's end tag, and the
            // loop stops on the next pattern start tag.
            for (int eventType = xmlReader.next(); !(isAtTagStart("pattern")); eventType = xmlReader.next()) {

                if (eventType == XMLEvent.END_DOCUMENT) {
                    throw new DataStructureException(DataKind.ENTIRE_SOURCE, "malformed xml, see schema");
                }

                if (eventType == XMLEvent.END_ELEMENT && xmlReader.getLocalName().equals("bug")) {
                    throw new DataStructureException(BugDBDataKind.BUG, "no body found");
                }

                if (eventType == XMLEvent.START_ELEMENT) {
                    String loc_name = xmlReader.getLocalName();

                    // The first property or body tag ends the pattern list. It returns null only
                    // if this bug already has a pattern, and leaves the cursor on that tag for
                    // completeBugDefinition.
                    if (loc_name.equals("body") || loc_name.equals("property")) {

                        if (!bug.hasAnyPattern()) {
                            throw new DataStructureException(BugDBDataKind.BUG, "no patterns found inside the bug");
                        }

                        return null;
                    }
                    if (loc_name.equals("property")) return null;

                    // Any other element met before the next pattern is rejected.
                    throw new DataStructureException(DataKind.ENTIRE_SOURCE, "malformed xml, see schema");
                }


            }

            // Counts the pattern on the bug so that hasAnyPattern holds for the later null return.
            bug.onePatternFound();

            pattern = new PatternXML(xmlReader.getLocation());

            String origin = null;
            String language = null;

            // Attributes other than origin and language are ignored; missing ones stay null.
            for (int i = 0; i < xmlReader.getAttributeCount(); i++) {

                String attrLN = xmlReader.getAttributeLocalName(i);
                if (attrLN.equals("origin")) {
                    origin = xmlReader.getAttributeValue(i);
                } else if (attrLN.equals("language")) {
                    language = xmlReader.getAttributeValue(i);
                }
            }

            pattern.setOrigin(origin);
            pattern.setLanguage(language);

            // getElementText accepts text-only content and leaves the cursor on the pattern end
            // tag.
            pattern.setText(xmlReader.getElementText());

            return pattern;
        } catch (WstxIOException wio) {
            throw new DataAccessException(wio.getMessage());
        } catch (WstxParsingException wp) {
            throw new DataStructureException(DataKind.ENTIRE_SOURCE, wp.getMessage());
        } catch (XMLStreamException xse) {
            throw new DataAccessException(xse.getMessage());
        }
    }

    public String completeBugDefinition() throws DataException {
        if (bug == null) throw new IllegalStateException("xml parsing disbalance: no bug but its completion was requested");

        try {

            // After locateNextPattern returns null, the cursor is already on a property or body
            // start tag, so no step is taken. In any other position, nextTag moves to the next
            // start tag.
            if (xmlReader.getEventType() != XMLEvent.START_ELEMENT) {
                xmlReader.nextTag();
            }

            // Each property needs exactly one attribute, named name. For example, <property
            // name="os">linux</property> adds os=linux, and a second "os" in the same bug fails as
            // a duplicate. nextTag then moves on to the next property or to body.
            while (xmlReader.getEventType() == XMLEvent.START_ELEMENT && xmlReader.getLocalName().equals("property")) {

                if (xmlReader.getAttributeCount() != 1)
                    throw new DataStructureException(BugDBDataKind.PROPERTY, "missing 'name' attribute");

                String attrLN = xmlReader.getAttributeLocalName(0);
                if (!attrLN.equals("name"))
                    throw new DataStructureException(BugDBDataKind.PROPERTY, "missing 'name' attribute");

                String prop_name = xmlReader.getAttributeValue(0);

                if (bug.hasProperty(prop_name))
                    throw new DataStructureException(BugDBDataKind.PROPERTY, "duplicate property '" + prop_name + "'");

                String prop_value = xmlReader.getElementText();
                bug.addProperty(prop_name, prop_value);

                xmlReader.nextTag();
            }

            // Advances the cursor to the body start tag.
            while (!isAtTagStart("body")) {
                xmlReader.next();
            }


            StringWriter sw = new StringWriter();

            //copy the raw body events into a string until the closing body tag
            XMLEventWriter ev_write = new WstxEventWriter((BaseStreamWriter) MinimalOutputFactory.newMinimalInstance().createXMLStreamWriter(sw));
            DefaultEventAllocator ev_all = DefaultEventAllocator.getFastInstance();

            // The first event copied is the body start tag itself. Copying stops at the first end
            // tag whose local name is body, and that tag is not written.
            for (XMLEvent ev = ev_all.allocate(xmlReader); !(ev.getEventType() == XMLEvent.END_ELEMENT && ev.asEndElement().getName().getLocalPart().equals("body")); ev = ev_all.allocate(xmlReader)) {
                ev_write.add(ev);
                xmlReader.next();
            }

            ev_write.close();

            // Leading and trailing whitespace of the serialized body is trimmed.
            return sw.toString().trim();
        } catch (WstxIOException wio) {
            throw new DataAccessException(wio.getMessage());
        } catch (WstxParsingException wp) {
            throw new DataStructureException(DataKind.ENTIRE_SOURCE, wp.getMessage());
        } catch (XMLStreamException xse) {
            throw new DataAccessException(xse.getMessage());
        }
    }

    /**
     * BUG and PATTERN use the locations saved at their start tags, ENTIRE_SOURCE and PROPERTY use
     * the reader's current position, and any other kind throws.
     */
    public String getRecentDataLocation(DataKind dataKind) {
        if (dataKind == BugDBDataKind.BUG) return bug.getLocation().toString();
        if (dataKind == BugDBDataKind.PATTERN) return pattern.getLocation().toString();
        if (dataKind == DataKind.ENTIRE_SOURCE || dataKind == BugDBDataKind.PROPERTY) {
            if (xmlReader != null && xmlReader.getLocation() != null) {
                return printXmlStreamLocation(xmlReader.getLocation());
            } else {
                return "";
            }
        }
        throw new IllegalArgumentException("unexpected data kind");
    }

    public String getBugDBSource() {
        return bugDBSource;
    }

    public void closeDataSource() throws DataAccessException {
        try {
            xmlReader.close();
            inputStream.close();
        } catch (XMLStreamException e) {
            throw new DataAccessException("error while closing xml source: " + e.getMessage());
        } catch (IOException e) {
            throw new DataAccessException("error while closing xml source: " + e.getMessage());
        }

    }

    public static String printXmlStreamLocation(Location location) {
        return "(" + location.getLineNumber() + "," + location.getColumnNumber() + ")";
    }

}
