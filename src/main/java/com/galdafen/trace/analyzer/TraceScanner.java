/*
 * Reads a trace stream as XML with a Woodstox StAX reader and hands it out one TraceMessage at a
 * time through nextMessage. Each call moves the reader to the next start tag and picks a parser by
 * element name. Exception and user_info_map elements fold their children into properties,
 * coverage_structure builds a CoverageStructureMessage from its sections, trace yields a
 * begin-of-trace token, and any other element becomes a simple message with its attributes and
 * text. The reader position is the state all the private parsers share: each starts on its
 * element's start tag and returns after consuming up to its end tag, except for trace, whose
 * children come back as later messages. Running out of input yields an EOF token instead of an
 * error.
 */
package com.galdafen.trace.analyzer;

import com.ctc.wstx.api.WstxInputProperties;
import com.ctc.wstx.cfg.InputConfigFlags;
import com.ctc.wstx.exc.WstxEOFException;
import com.ctc.wstx.stax.MinimalInputFactory;
import com.galdafen.trace.structure.Coverage;

import java.io.InputStream;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This class provides methods of reading Galdafen trace events scanning
 * an input stream 
 *   
 */

public final class TraceScanner
{
    /**
     * Shared by every scanner and configured only by the first constructor call, so the parsing
     * mode and flags set below apply to all readers created later.
     */
    private static MinimalInputFactory factory;
    private XMLStreamReader xmlReader;

    public TraceScanner(InputStream input) throws TraceScannerException
	{
        if (input == null)
            throw new TraceScannerException("Trace scanner input must be non-null");
        if (factory == null) {
            factory = MinimalInputFactory.newMinimalInstance();
            // Multi-document mode lets the reader continue past the end of one document into
            // another in the same stream, which the END_DOCUMENT case in nextMessage depends on.
            factory.setProperty(WstxInputProperties.P_INPUT_PARSING_MODE, WstxInputProperties.PARSING_MODE_DOCUMENTS);
            // The flags are set before the reader is created, because readers take their settings
            // from the factory at creation time.
            factory.getConfig().setConfigFlags(InputConfigFlags.CFG_COALESCE_TEXT
                    | InputConfigFlags.CFG_NORMALIZE_LFS | InputConfigFlags.CFG_NORMALIZE_ATTR_VALUES);
            // Whitespace outside the root element is not reported, so it never reaches nextMessage
            // as a CHARACTERS event.
            factory.getConfig().clearConfigFlag(InputConfigFlags.CFG_REPORT_PROLOG_WS);
        }

        try {
            this.xmlReader = factory.createXMLStreamReader(input);
        } catch (XMLStreamException e) {
            throw new TraceScannerException("Could not set XML parser input", e);
        }
	}

    /**
     * Events that carry no message are skipped by calling itself again, so each call consumes
     * input until it reaches a start tag, an unhandled event type or the end of input.
     */
    public TraceMessage nextMessage() throws TraceScannerException {
        try {
            switch (xmlReader.next()) {
            case XMLStreamReader.START_ELEMENT:
                if ("exception".equals(xmlReader.getLocalName()))
                    return parseExceptionMessage();
                else if ("user_info_map".equals(xmlReader.getLocalName()))
                    return parseUserInfoMapMessage();
                else if ("coverage_structure".equals(xmlReader.getLocalName()))
                    return parseCoverageStructureMessage();
                else if ("trace".equals(xmlReader.getLocalName()))
                    return parseBeginOfTrace();
                return parseSimpleMessage();
            // End tags, including the trace end tag, never produce a message.
            case XMLStreamReader.END_ELEMENT:
                return nextMessage();
            case XMLStreamReader.PROCESSING_INSTRUCTION:
            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.START_DOCUMENT:
                return nextMessage();
            case XMLStreamReader.END_DOCUMENT:
                try {
                    xmlReader.next();
                    return nextMessage();
                } catch (NoSuchElementException e) {
                    return TraceMessage.create_EOF_TOKEN(0);
                }
            default:
                // Any other event type is passed on as a message built from its type code and
                // text.
                return new TraceMessage(xmlReader.getEventType(), xmlReader.getText());
            }
        } catch (WstxEOFException e) {
            // Input that ends in the middle of a document becomes an EOF token carrying the line
            // where it stopped, not an error.
            return TraceMessage.create_EOF_TOKEN(e.getLocation().getLineNumber());
        } catch (Throwable e) {
            // Every other failure, runtime ones included, is wrapped so callers see only
            // TraceScannerException.
            throw new TraceScannerException(e);
        }
    }
	
	/**
	 * The trace element's children are not consumed here, so later nextMessage calls return them
	 * one by one, and its end tag is skipped.
	 */
	private TraceMessage parseBeginOfTrace() {
		return setProperties(TraceMessage.create_BOT_TOKEN());
	}

    /**
     * Cleared at the start of each parseSimpleMessage call; sharing it works because that method
     * does not call itself and copies the buffer into the message before reading on.
     */
    private final StringBuffer text = new StringBuffer();
	
	/**
	 * Takes name, line and attributes from the current start tag, plus the text directly after it,
	 * then skips to the matching end tag; for example <branch id="3">abc</branch> gives name
	 * branch, property id=3 and contents abc.
	 */
	private TraceMessage parseSimpleMessage() throws XMLStreamException
	{
		TraceMessage msg = new TraceMessage(xmlReader.getLocalName());
		msg.setLine(xmlReader.getLocation().getLineNumber());
		setProperties(msg);

		int eventType;
        text.setLength(0);
	    // Text, CDATA and entity-reference events are joined, so text split over several events
	    // becomes one contents string; the first other event ends the run.
	    while ((eventType = xmlReader.next()) == XMLStreamReader.CHARACTERS
                || eventType == XMLStreamReader.CDATA
                || eventType == XMLStreamReader.ENTITY_REFERENCE) {
            text.append(decodeCdata(xmlReader.getText()));
        }
        msg.setContents(text.toString());
        // Anything after the text, nested child elements included, is skipped up to an end tag
        // with this element's name; if the text run already stopped on that end tag, the loop
        // exits without reading further.
        do {
            if (eventType == XMLStreamReader.END_ELEMENT && msg.getName().equals(xmlReader.getLocalName()))
                break;
            eventType = xmlReader.next();
        } while (true);

        return msg;
	}
	
	
	/**
	 * A property child maps its name attribute to its value attribute, or to its text when that
	 * attribute is absent; any other child maps its tag name to its text. nextTag skips whitespace
	 * and comments between children, and the loop stops on the exception's own end tag.
	 */
	private TraceMessage parseExceptionMessage() throws XMLStreamException
	{
		TraceMessage msg = new TraceMessage(xmlReader.getLocalName());
		msg.setLine(xmlReader.getLocation().getLineNumber());
		setProperties(msg);
		
        while ((xmlReader.nextTag() != XMLStreamReader.END_ELEMENT)
        		|| !(msg.getName().equals(xmlReader.getLocalName()))) {
			TraceMessage prop = parseSimpleMessage();
			if(prop.getName().equals("property")) {
				String value = prop.getProperty("value");
				if(value == null)
					value = prop.getContents();
				msg.setProperty(prop.getProperty("name"),value);				
			} else {
				msg.setProperty(prop.getName(),prop.getContents());
			}
        }

		return msg;
	}


	private TraceMessage setProperties(TraceMessage msg)
	{
		for(int i = 0; i < xmlReader.getAttributeCount(); i++) {
			msg.setProperty(xmlReader.getAttributeLocalName(i), xmlReader.getAttributeValue(i));
		}
		return msg;
	}
	
	/**
	 * Folds children into properties the same way as parseExceptionMessage, stopping at the
	 * user_info_map end tag.
	 */
	private TraceMessage parseUserInfoMapMessage() throws XMLStreamException
	{
		TraceMessage msg = new TraceMessage(xmlReader.getLocalName());
		msg.setLine(xmlReader.getLocation().getLineNumber());
		setProperties(msg);
		
        while ((xmlReader.nextTag() != XMLStreamReader.END_ELEMENT)
        		|| !(msg.getName().equals(xmlReader.getLocalName()))) {
			TraceMessage prop = parseSimpleMessage();
			if(prop.getName().equals("property")) {
				String value = prop.getProperty("value");
				if(value == null)
					value = prop.getContents();
				msg.setProperty(prop.getProperty("name"),value);				
			} else {
				msg.setProperty(prop.getName(),prop.getContents());
			}
        }

		return msg;
	}
	
	private CoverageStructureMessage parseCoverageStructureMessage() throws XMLStreamException
	{
		CoverageStructureMessage csm = new CoverageStructureMessage();
		csm.setLine(xmlReader.getLocation().getLineNumber());

		boolean noDisjuncts = true; // TODO check really no disjuncts in this coverage

		// TODO attributes may be not local names
        final Coverage.CoverageStructure cs = csm.getCoverageStructure();
        for(int i = 0; i < xmlReader.getAttributeCount(); i++) {
            // A trace attribute gives the thread id; a name attribute names the structure and
            // marks it global.
            if("trace".equals(xmlReader.getAttributeLocalName(i))) {
                csm.setThreadId(xmlReader.getAttributeValue(i));
            } else if("name".equals(xmlReader.getAttributeLocalName(i))) {
                cs.setName(xmlReader.getAttributeValue(i));
                cs.setIsGlobal(true);
            }
        }

		// Each section parser returns on its section's end tag, so the next nextTag lands on the
		// following section or on the closing coverage_structure tag.
		while ((xmlReader.nextTag() != XMLStreamReader.END_ELEMENT)
				|| !("coverage_structure".equals(xmlReader.getLocalName()))) {
			String name = xmlReader.getLocalName();
			if ("formulae".equals(name)) {
                parsePrimeFormulae(csm);
            } else if ("branches".equals(name)) {
                parseBranches(csm);
            } else if ("marked_paths".equals(name)) {
                parseMarkedPaths(csm);
            } else if ("predicates".equals(name)) {
                parsePredicates(csm);
            } else if ("disjuncts".equals(name)) {
                parseDisjuncts(csm);
                noDisjuncts = false;
            } else if ("coverage".equals(name)) {
                parseUserCoverage(csm);
            }
        }

        // Each branch i gets a marked path named after it, a predicate named "predicate i", and a
        // disjunct whose pattern has one character per formula and per branch, all '*' except a
        // '+' at formula count + i; with 2 formulas and 3 branches, branch 1 gets "***+*". The new
        // elements are linked both ways and attached to their coverage lists.
        if (noDisjuncts) { // constructing disjuncts and predicates from branches
            cs.setNoDisjuncts(true);

            int sizeBranchList = cs.getBranchCoverage().sizeElementList();
            for (int i=0;i<sizeBranchList;++i) {
                final Coverage.BranchElement branchElement = (Coverage.BranchElement)cs.getBranchCoverage().getElementList(i);
                Coverage.MarkedPathElement markedPathElement = new Coverage.MarkedPathElement(i, branchElement.getName());
                cs.getMarkCoverage().getElementList().add(markedPathElement);
                markedPathElement.setCoverage(cs.getMarkCoverage());
                Coverage.PredicateElement predicateElement = new Coverage.PredicateElement(i, "predicate " + i);
                cs.getPredicateCoverage().getElementList().add(predicateElement);
                predicateElement.setCoverage(cs.getPredicateCoverage());
                int sizeFormulaList = cs.getFormulaList().size();
                char[] s = new char[sizeFormulaList + sizeBranchList];
                Arrays.fill(s, '*');
                s[sizeFormulaList + i] = '+';
                Coverage.DisjunctElement disjunctElement = new Coverage.DisjunctElement(i, String.valueOf(s), i, i, i);
                cs.getDisjunctCoverage().getElementList().add(disjunctElement);
                disjunctElement.setCoverage(cs.getDisjunctCoverage());
                branchElement.getMarkedPaths().add(markedPathElement);
                branchElement.getDisjunctList().add(disjunctElement);
                markedPathElement.getPredicates().add(predicateElement);
                markedPathElement.getDisjunctList().add(disjunctElement);
                predicateElement.getDisjunctList().add(disjunctElement);
            }
        }

		return csm;
	}
	
	
	/**
	 * Each section parser reads child elements until the section's end tag and passes each one on
	 * as a simple message; an empty section adds nothing.
	 */
	private void parsePrimeFormulae(CoverageStructureMessage csm) throws XMLStreamException {
	    while (xmlReader.nextTag() != XMLStreamReader.END_ELEMENT) 
	    	csm.addFormula(parseSimpleMessage());
	}

    private void parseBranches(CoverageStructureMessage csm) throws XMLStreamException {
	    while (xmlReader.nextTag() != XMLStreamReader.END_ELEMENT) 
	    	csm.addBranch(parseSimpleMessage());
	}
    
    private void parseMarkedPaths(CoverageStructureMessage csm) throws XMLStreamException {
	    while (xmlReader.nextTag() != XMLStreamReader.END_ELEMENT) 
	    	csm.addMarkedPath(parseSimpleMessage());
	}

    
    private void parsePredicates(CoverageStructureMessage csm) throws XMLStreamException {
	    while (xmlReader.nextTag() != XMLStreamReader.END_ELEMENT) 
	    	csm.addPredicate(parseSimpleMessage());
	}
    
    private void parseDisjuncts(CoverageStructureMessage csm) throws XMLStreamException {
	    while (xmlReader.nextTag() != XMLStreamReader.END_ELEMENT) 
	    	csm.addDisjunct(parseSimpleMessage());
	}

    /**
     * The coverage named by the id attribute is registered before its child elements are added.
     */
    private void parseUserCoverage(CoverageStructureMessage csm) throws XMLStreamException {

        for(int i = 0; i < xmlReader.getAttributeCount(); i++) {
			if("id".equals(xmlReader.getAttributeLocalName(i)))
				csm.addCoverage(xmlReader.getAttributeValue(i));
		}

	    while(xmlReader.nextTag() != XMLStreamReader.END_ELEMENT)
	    	csm.addCoverageElement(parseSimpleMessage());
    }

    /**
     * Turns the three hex character references &#x3E;, &#x5D; and &#x26; that are left in the text
     * back into characters. &#x26; is replaced last, so a "&" it produces cannot start a new
     * reference to be replaced.
     */
    private static String decodeCdata(String s) {
        if (s.indexOf("&#x3E;") >= 0) {
            s = s.replace("&#x3E;", ">");
        }
        if (s.indexOf("&#x5D;") >= 0) {
            s = s.replace("&#x5D;", "]");
        }
        if (s.indexOf("&#x26;") >= 0) {
            s = s.replace("&#x26;", "&");
        }
        return s;
    }

}
