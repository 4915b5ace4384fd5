/*
 * Runs the report generator end to end with XML bug databases and checks where matched bugs are
 * written in XML and HTML reports, how failures are grouped by bug, and the exact text of database
 * errors. Each test writes to the temporary path made in setUp, and run inserts that path and
 * turns short trace names into full paths. A provider is also driven directly, to check that it
 * keeps reading after content errors and reports the place of each one.
 */
package com.galdafen.bugdb.matcher;

import com.galdafen.bugdb.data.BugDBProvider;
import com.galdafen.bugdb.data.BugDBProviderFactory;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.stargen.ReportRun;
import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.xml.XMLPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.Level;

import junit.framework.TestCase;

public class FailureMatcherTest extends TestCase
{
    private File out;

    protected void setUp() throws Exception {
        // Each test reads its report back from this path.
        out = ReportRun.temporaryPath();
    }

    private static String resource(String name) {
        return new File(new File(FailureMatcherTest.class.getResource("/bugdb").getFile()), name).getPath();
    }

    private ReportRun run(String[] args) throws Exception {
        // The report kind stays first and the output path is put second, so the array grows by
        // one; e.g. {"-x", "-bdbs", src, "a.jatrace"} becomes {"-x", out, "-bdbs", src, full path
        // of a.jatrace}.
        String[] all = new String[args.length + 1];
        all[0] = args[0];
        all[1] = out.getPath();
        for (int i = 1; i < args.length; i++)
            all[i + 1] = args[i].endsWith("trace") ? ReportRun.trace(args[i]) : args[i];
        return new ReportRun().run(all);
    }

    /**
     * The bug ids written under the first failure whose attributes hold the text.
     */
    private String bugsOf(String xml, String text) {
        int failure = xml.indexOf(text);
        assertTrue(text, failure > 0);
        String bugs = "";
        // The search stops at the failure's closing tag, so bugs written under later failures are
        // not collected.
        int end = xml.indexOf("</FailureDesc>", failure);
        // 9 is the length of <bug id=", so each id runs from there to the next quote; ids are
        // joined by single spaces in document order.
        for (int i = xml.indexOf("<bug id=\"", failure); i > 0 && i < end; i = xml.indexOf("<bug id=\"", i + 1))
            bugs += xml.substring(i + 9, xml.indexOf('"', i + 9)) + " ";
        return bugs.trim();
    }

    private LogMessageException fails(String[] args) throws Exception {
        try {
            run(args);
        } catch (LogMessageException e) {
            // A database error must be logged as SEVERE and end the run.
            assertEquals(Level.SEVERE, e.getLevel());
            return e;
        }
        // Reached only when the run finished without that exception.
        fail();
        return null;
    }

    public void testMatchedBugsGoUnderTheirFailures() throws Exception {
        // The plain trace should match BUG-101 and BUG-102, the zipped trace only BUG-101, and no
        // failure BUG-103.
        run(new String[] {"-x", "-bdbs", "xml:" + resource("bugdb.xml"), "account_java.jatrace", "account_java_zipped.jatrace"});
        String xml = ReportRun.read(out);
        assertEquals("BUG-101 BUG-102", bugsOf(xml, "traces/account_java.jatrace\""));
        assertEquals("BUG-101", bugsOf(xml, "zip://"));
        // The bug body is copied into the report as XML, indentation included.
        assertTrue(xml.indexOf("<bug id=\"BUG-101\"><body>\n      <summary>withdraw does not update the balance</summary>\n    </body>") > 0);
        assertTrue(xml.indexOf("BUG-103") < 0);
        // Once the run is over the database file must no longer be open.
        assertEquals(0, openHandles(new File(resource("bugdb.xml"))));
    }

    /**
     * How many of this process's open files are the file (Linux).
     */
    private static int openHandles(File file) throws Exception {
        int handles = 0;
        File[] fds = new File("/proc/self/fd").listFiles();
        // Each entry of /proc/self/fd links to an open file; resolving both sides canonically lets
        // the link be compared with the given file.
        for (int i = 0; i < fds.length; i++) {
            if (fds[i].getCanonicalFile().equals(file.getCanonicalFile()))
                handles++;
        }
        return handles;
    }

    public void testBugBodiesOnFailurePages() throws Exception {
        // With -bbxslt the bug body is rendered through the stylesheet before it goes on the
        // failure page.
        run(new String[] {"-d", "-bdbs", "xml:" + resource("bugdb.xml"), "-bbxslt", resource("bug-body.xsl"), "account_java.jatrace"});
        String page = ReportRun.read(new File(out, "failures/0/failure 1.html"));
        assertTrue(page.indexOf("<h4>BUG-102</h4>\n<div><p class=\"bug-summary\">\n    <b>Summary:</b>seen in the nightly run\n</p>") > 0);

        // Calling setUp again gives the second run its own output path; without a stylesheet the
        // body's XML appears on the page as is.
        setUp();
        run(new String[] {"-d", "-bdbs", "xml:" + resource("bugdb.xml"), "account_java.jatrace"});
        page = ReportRun.read(new File(out, "failures/0/failure 1.html"));
        assertTrue(page.indexOf("<h4>BUG-102</h4>\n<div><body><summary>seen in the nightly run</summary></body></div>") > 0);
    }

    public void testFailuresAreGroupedByTheirBugs() throws Exception {
        String schema = new File(getClass().getResource("/schemas/grouping-schema.xml").getFile()).getPath();
        run(new String[] {"-x", "-bdbs", "xml:" + resource("bugdb.xml"), "-fgs", schema, "account_java.jatrace", "account_ctesk.trace"});
        String xml = ReportRun.read(out);
        // With both traces, failure 2 falls under BUG-101 and failure 1 under the group for
        // failures with no known bug.
        assertTrue(xml.indexOf("<FailureGroup name=\"known bug: BUG-101\">\n        <FailureId identifier=\"failure 2\" />\n      </FailureGroup>") > 0);
        assertTrue(xml.indexOf("<FailureGroup name=\"known bug: no known bug\">\n        <FailureId identifier=\"failure 1\" />\n      </FailureGroup>") > 0);
    }

    public void testDatabaseMistakes() throws Exception {
        String source = resource("bugdb-with-mistake.xml");
        assertEquals(source + "(9,3): data content error: duplicate bug id 'BUG-101'",
            fails(new String[] {"-x", "-bdbs", "xml:" + source, "account_java.jatrace"}).getMessage());
        source = resource("no-pattern.xml");
        assertEquals(source + "(2,3): data structural error: no patterns found inside the bug",
            fails(new String[] {"-x", "-bdbs", "xml:" + source, "account_java.jatrace"}).getMessage());
        // Without the xml: prefix the source cannot be resolved at all, so the message carries no
        // file or place.
        assertEquals("data access error: malformed knowledge base source: <format-prefix> ':' <kb-source>",
            fails(new String[] {"-x", "-bdbs", source, "account_java.jatrace"}).getMessage());
    }

    public void testMatchingRules() throws Exception {
        ReportRun run = run(new String[] {"-x", "-bdbs", "xml:" + resource("rules.xml"), "account_java.jatrace", "account_java_mistake.jatrace"});
        String xml = ReportRun.read(out);
        assertEquals("R-ONCE R-PROPERTY", bugsOf(xml, "traces/account_java.jatrace\""));
        assertEquals("R-NO-ORIGIN", bugsOf(xml, "traces/account_java_mistake.jatrace\" traceLine=\"18\""));
        assertEquals("R-ONCE R-PROPERTY", bugsOf(xml, "traces/account_java_mistake.jatrace\" traceLine=\"123\""));
        // No recorded message key may mention nosuchname.
        assertTrue(run.keys.toString(), run.keys.toString().indexOf("nosuchname") < 0);
        // The report is printed again in ISO-8859-1 to check that the non-ASCII letter in a bug
        // summary comes out as that character.
        ByteArrayOutputStream latin1 = new ByteArrayOutputStream();
        new XMLPrinter(run.options, latin1, "ISO-8859-1").visitReport(run.generator.getReport());
        assertTrue(latin1.toString("ISO-8859-1").indexOf("<summary>read, na\u00efve</summary>") > 0);

        String source = resource("bad-property.xml");
        // A property element without a name attribute is a structural error at the property's own
        // place.
        assertEquals(source + "(4,5): data structural error: missing 'name' attribute",
            fails(new String[] {"-x", "-bdbs", "xml:" + source, "account_java.jatrace"}).getMessage());
    }

    public void testValidatingProviderChecks() throws Exception {
        // The factory picks the XML provider by the prefix; the calls below follow the reading
        // order, locateNextBug first, then locateNextPattern.
        BugDBProvider provider = BugDBProviderFactory.getInstance().getDataProvider("xml:" + resource("validation.xml"), null);
        assertEquals("V-1", provider.locateNextBug().getId());
        String source = resource("validation.xml");
        try {
            provider.locateNextPattern();
            fail();
        } catch (DataException e) {
            // composeMessage puts the source and the place of the last data of the error's kind in
            // front of the error text.
            assertEquals(source + "(3,5): data content error: unknown language 'javascript'", provider.composeMessage(e));
        }
        // The provider goes on after the bad pattern; the bug has no further pattern, so the
        // result is null.
        assertNull(provider.locateNextPattern());
        try {
            provider.locateNextBug();
            fail();
        } catch (DataException e) {
            // Each failing call still moves on to the next bug, so an empty id and a missing id
            // are reported at their own bugs' places.
            assertEquals(source + "(6,3): data content error: empty bug id value", provider.composeMessage(e));
        }
        try {
            provider.locateNextBug();
            fail();
        } catch (DataException e) {
            assertEquals(source + "(10,3): data structural error: no id provided", provider.composeMessage(e));
        }
    }
}
