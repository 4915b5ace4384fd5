/*
 * Runs the report generator with a failure-grouping schema and checks the group tree in the XML
 * and HTML reports, its text printout, and how schema errors surface. run builds the command line
 * from the report kind, the current output path, -fgs with the schema path, and full trace paths.
 * Tests with several runs make a new output path between them, so each report is read from its own
 * directory.
 */
package com.galdafen.buncher.failure;

import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.stargen.ReportRun;
import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.FailureWrapper;
import com.galdafen.stargen.model.Report;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import junit.framework.TestCase;

public class FailureGroupingTest extends TestCase
{
  private File out;

  protected void setUp() throws Exception
  {
    out = ReportRun.temporaryPath();
  }

  private static String schema(String name)
  {
    return new File(new File(FailureGroupingTest.class.getResource("/schemas").getFile()), name).getPath();
  }

  private ReportRun run(String report, String schema, String[] traces) throws Exception
  {
    // Four fixed arguments come before the traces, so trace i goes to args[i + 4].
    String[] args = new String[traces.length + 4];
    args[0] = report;
    args[1] = out.getPath();
    args[2] = "-fgs";
    args[3] = schema(schema);
    for (int i = 0; i < traces.length; i++)
      args[i + 4] = ReportRun.trace(traces[i]);
    return new ReportRun().run(args);
  }

  public void testGroupTreeGoesIntoTheReports() throws Exception
  {
    String[] traces = {"account_java.jatrace", "account_ctesk.trace", "account_java_mistake.jatrace"};
    run("-x", "grouping-schema.xml", traces);
    String xml = ReportRun.read(out);
    // Failures 1, 2 and 4 sit in the Oracle group's no-known-bug subgroup; the structural failure
    // 3 goes under Other failures, in the subgroup of its scenario name.
    assertTrue(xml, xml.indexOf("<FailureGroup name=\"Oracle failures\">\n"
      + "      <FailureGroup name=\"known bug: no known bug\">\n"
      + "        <FailureId identifier=\"failure 1\" />\n"
      + "        <FailureId identifier=\"failure 2\" />\n"
      + "        <FailureId identifier=\"failure 4\" />\n"
      + "      </FailureGroup>\n"
      + "    </FailureGroup>\n"
      + "    <FailureGroup name=\"Other failures\">\n"
      + "      <FailureGroup name=\"getScenarioName() == &quot;AccountScenario&quot;\">\n"
      + "        <FailureId identifier=\"failure 3 (structural)\" />") > 0);

    // A new path keeps the HTML report apart from the XML one just written.
    out = ReportRun.temporaryPath();
    ReportRun html = run("-d", "grouping-schema.xml", traces);
    // The HTML run must reach full progress and leave no link to a missing file.
    assertEquals(100, html.generator.getProgress());
    assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(out));
    String page = ReportRun.read(new File(out, "failures/index.html"));
    // Group entries in the failure index show how many failures they hold, here 3.
    assertTrue(page.indexOf("<li>known bug: no known bug (3)") > 0);
    assertTrue(page.indexOf("<li><a href=\"../failures/0/failure 3 (structural).html\">failure 3 (structural)</a>") > 0);

    // With a single trace the pages take another layout: failures.html at the top and failure
    // pages named with a _0 suffix.
    out = ReportRun.temporaryPath();
    run("-d", "grouping-schema.xml", new String[] {"account_ctesk.trace"});
    page = ReportRun.read(new File(out, "failures.html"));
    assertTrue(page.indexOf("<li>Oracle failures (1)") > 0);
    assertTrue(page.indexOf("<li><a href=\"failures/failure 1_0.html\">failure 1</a>") > 0);
  }

  public void testGroupTreePrints() throws Exception
  {
    Report report = run("-x", "grouping-schema.xml", new String[] {"account_java.jatrace", "account_ctesk.trace"}).generator.getReport();
    Hashtable failures = new Hashtable();
    FailureDesc[] f = report.getFailures();
    // The printer looks failures up by id, so each one is wrapped and keyed by its integer id.
    for (int i = 0; i < f.length; i++)
      failures.put(new Integer(f[i].getId()), new FailureWrapper(f[i]));
    final List lines = new ArrayList();
    // print is overridden to collect every printed line in order instead of writing it out.
    new FailureGroupingPrinter(failures)
    {
      protected void print(Object o)
      {
        lines.add(o);
      }
    }.printGroup((AbstractGroup) report.getFailureRootGroup());
    assertEquals(lines.toString(), "'-:> group: > <root group>", lines.get(1));
    assertEquals("    '-:> group: > Oracle failures", lines.get(3));
    assertEquals("        '-:> group: > known bug: no known bug", lines.get(5));
    assertEquals("            |-- failures: ", lines.get(6));
    // The first failure listed in the group is the one with the smaller of the two ids, whatever
    // order the report returns them in.
    assertEquals("            |  |-[0]: > id : " + Math.min(f[0].getId(), f[1].getId()), lines.get(7));
    assertEquals("            |  |      > Postcondition failed: balance must decrease by sum (expected 20, actual 50)", lines.get(8));
    assertEquals("            |  |      > deposit returned 0 (OK) for sum = -5", lines.get(11));
    assertEquals(12, lines.size());
  }

  public void testSchemaMistakes() throws Exception
  {
    try
    {
      // A schema naming an unknown language stops the run with a SEVERE message that starts with
      // the schema path.
      run("-x", "grouping-schema-with-mistake.xml", new String[] {"account_java.jatrace"});
      fail();
    }
    catch (LogMessageException e)
    {
      assertEquals(Level.SEVERE, e.getLevel());
      assertTrue(e.getMessage(), e.getMessage().startsWith(schema("grouping-schema-with-mistake.xml")));
      assertTrue(e.getMessage(), e.getMessage().endsWith("data content error: unknown language 'javascript'"));
    }
    try
    {
      // A missing schema file is SEVERE too, with its path at the end of the message.
      run("-x", "none.xml", new String[] {"account_java.jatrace"});
      fail();
    }
    catch (LogMessageException e)
    {
      assertEquals(Level.SEVERE, e.getLevel());
      assertTrue(e.getMessage(), e.getMessage().endsWith("grouping schema file doesn't exist: " + schema("none.xml")));
    }

    // An expression that throws while grouping does not stop the run: its error is recorded with
    // the schema path and place, and the failure it threw on goes to the ~undefined~ group.
    ReportRun run = run("-x", "bad-expression.xml", new String[] {"account_java.jatrace", "account_java_mistake.jatrace"});
    assertTrue(run.keys.toString(), run.keys.contains(schema("bad-expression.xml")
      + "(2,13): TypeError: Cannot call method \"length\" of null (#1)"));
    String xml = ReportRun.read(out);
    assertTrue(xml.indexOf("<FailureGroup name=\"~undefined~\">\n      <FailureId identifier=\"failure 2 (structural)\" />") > 0);
  }
}
