/*
 * Tests Main's command-line handling and the XML report. xmlReport writes report.xml through "-x"
 * and checks that the last logged key matches the report's correctness, THE_END when correct and
 * INCORRECT otherwise. fillOptionsFails calls only Main.fillOptions and returns the
 * LogMessageException it expects, so the level, message key and message objects can be checked.
 * The remaining tests cover usage text, trace kinds, context grouping, and the errors for bad
 * options.
 */
package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.Context;
import com.galdafen.stargen.model.ReportGeneratorOptions;
import com.galdafen.stargen.model.SummaryContext;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import junit.framework.TestCase;


public class MainTest extends TestCase
{
	private File dir;

	protected void setUp() throws Exception
	{
		dir = ReportRun.temporaryPath();
	}

	/**
	 * dir is not created here, so these runs must create the parent of report.xml themselves; only
	 * the test that writes its own trace calls mkdirs first.
	 */
	private String xmlReport(String[] traces) throws Exception
	{
		File xml = new File(dir, "report.xml");
		String[] args = new String[traces.length + 2];
		args[0] = "-x";
		args[1] = xml.getPath();
		System.arraycopy(traces, 0, args, 2, traces.length);
		ReportRun run = new ReportRun().run(args);
		// Ties the closing key to the report's verdict: a correct report must end with THE_END, an
		// incorrect one with INCORRECT.
		assertEquals(run.keys.get(run.keys.size() - 1), run.generator.getReport().isCorrect() ? "THE_END" : "INCORRECT");
		return ReportRun.read(xml);
	}

	/**
	 * Returns the thrown exception for inspection; fail() throws, so the trailing return only
	 * satisfies the return type.
	 */
	private LogMessageException fillOptionsFails(String[] args, ReportRun run)
	{
		try
		{
			Main.fillOptions(args, run.options);
		}
		catch (LogMessageException e)
		{
			return e;
		}
		fail("no LogMessageException");
		return null;
	}

	public void testNoArgumentsGivesUsageWithDefaults()
	{
		// With no arguments at all, the usage text comes back as an INFO-level exception rather
		// than an error, and it lists current defaults such as "(now 20)" and "(now any)".
		LogMessageException e = fillOptionsFails(new String[0], new ReportRun());
		assertEquals(Level.INFO, e.getLevel());
		assertTrue(e.getMessage(), e.getMessage().indexOf("[options] {ctx=NAME | tracefile}...") > 0);
		assertTrue(e.getMessage().indexOf("--maximal-structural-failures-count N") > 0);
		assertTrue(e.getMessage().indexOf("(now 20)") > 0);
		assertTrue(e.getMessage().indexOf("(now any)") > 0);
	}

	public void testXmlReportOfJavaTrace() throws Exception
	{
		String xml = xmlReport(new String[] {ReportRun.trace("account_java.jatrace")});
		assertTrue(xml.indexOf("<Report technology=\"JavaTESK\" isCorrect=\"true\">") > 0);
		assertTrue(xml.indexOf("<ScenarioDesc identifier=\"AccountScenario\">") > 0);
		assertTrue(xml.indexOf("<SpecificationDesc identifier=\"AccountSpecification\">") > 0);
		assertTrue(xml.indexOf("<SpecificationMethodDesc identifier=\"withdraw(int sum)\"") > 0);
		assertTrue(xml.indexOf("<CoveredBranch elementId=\"0\" hits=\"1\">") > 0);
		assertTrue(xml.indexOf("<FailureDesc identifier=\"failure 1\" scenarioDesc=\"AccountScenario\" state=\"50\" transition=\"withdraw ( int sum = 30 )/1\"") > 0);
	}

	public void testXmlReportHitsOfAMethodWithoutCoverageStructure() throws Exception
	{
		String sample = ReportRun.read(new File(ReportRun.trace("account_java.jatrace")));
		dir.mkdirs();
		File trace = new File(dir, "no_structure.jatrace");
		// "(?s)" lets ".*?" span lines, and the lazy match with replaceFirst removes only the
		// first coverage_structure block of the main trace, the one starting at formula 0.
		Files.write(trace.toPath(), sample.replaceFirst("(?s)<coverage_structure trace=\"main\">\n  <formulae>\n    <formula id=\"0\">sum &lt;= balance.*?</coverage_structure>\n", "").getBytes("UTF-8"));
		String xml = xmlReport(new String[] {trace.getPath()});
		// Even with its coverage structure gone, the method still reports hits="2" and no
		// nontrivial post marks.
		assertTrue(xml, xml.indexOf("<SpecificationMethodDesc identifier=\"withdraw(int sum)\" kind=\"stimulus\" specificationDesc=\"AccountSpecification\" isNontrivialPostMarksExist=\"false\" hits=\"2\">") > 0);
	}

	public void testXmlReportOfTwoContexts() throws Exception
	{
		String xml = xmlReport(new String[] {"ctx=A", ReportRun.trace("account_java.jatrace"), "ctx=B",
			ReportRun.trace("account_java_mistake.jatrace")});
		// Each context holds one trace, so each gets hits="1"; the faulty trace in B makes the
		// whole report incorrect.
		assertTrue(xml.indexOf("<Context id=\"A\" hits=\"1\" />") > 0);
		assertTrue(xml.indexOf("<Context id=\"B\" hits=\"1\" />") > 0);
		assertTrue(xml.indexOf("isCorrect=\"false\"") > 0);
		assertTrue(xml.indexOf("info=\"Unrecognized trace message type: user_inf\"") > 0);
	}

	public void testXmlReportOfZippedAndCTraces() throws Exception
	{
		String xml = xmlReport(new String[] {ReportRun.trace("account_java_zipped.jatrace"),
			ReportRun.trace("account_ctesk.trace")});
		assertTrue(xml.indexOf("<ScenarioDesc identifier=\"AccountScenario\">") > 0);
		assertTrue(xml.indexOf("<ScenarioDesc identifier=\"account_scenario\">") > 0);
		assertTrue(xml.indexOf("<SpecificationMethodDesc identifier=\"deposit_spec(AccountModel *acc, int sum)\" kind=\"stimulus\"") > 0);
		assertTrue(xml.indexOf("<FailureDesc identifier=\"failure 2\"") > 0);
		assertTrue(xml.indexOf("traceName=\"zip://" + ReportRun.trace("account_java_zipped.jatrace") + ":account_java.jatrace\"") > 0);
	}

	public void testCommandLineMistakes()
	{
		// One run is reused for all four calls, so its keys build up; the MISSING_OPTION check
		// passes if any call so far logged it.
		ReportRun run = new ReportRun();
		LogMessageException e = fillOptionsFails(new String[] {"-x", "r.xml", new File(dir, "none").getPath()}, run);
		assertEquals("CANNOT_OPEN_TRACE_FILE", e.getMessage());
		assertEquals(Level.SEVERE, e.getLevel());

		// A trace with neither "-x" nor "-d" logs MISSING_OPTION, and the message includes usage
		// text naming "--html-report DIR".
		e = fillOptionsFails(new String[] {ReportRun.trace("account_java.jatrace")}, run);
		assertTrue(run.keys.contains("MISSING_OPTION"));
		assertEquals(Level.SEVERE, e.getLevel());
		assertTrue(e.getMessage().indexOf("--html-report DIR") > 0);

		e = fillOptionsFails(new String[] {"-f", "many", "-x", "r.xml", ReportRun.trace("account_java.jatrace")}, run);
		assertEquals("OPTION_REQUIRES_INTEGER_VALUE", e.getMessage());
		// The message object holds the option name without its dash, here "f" for "-f many".
		assertEquals("f", e.getMsgObjects()[0]);
		assertEquals(Level.SEVERE, e.getLevel());

		// "ctx= " leaves only blanks as the name, which is rejected as empty.
		e = fillOptionsFails(new String[] {"-x", "r.xml", "ctx= "}, run);
		assertEquals("EMPTY_CONTEXT_NAME", e.getMessage());
	}

	public void testCtxArgumentsGroupTracesByName() throws Exception
	{
		String t = ReportRun.trace("account_java.jatrace");
		ReportGeneratorOptions rgo = new ReportRun().options;
		// The first trace comes before any "ctx=" and goes to "Default Context". "ctx= A " is
		// trimmed and rejoins A, so A gathers three traces (two plus one) and B one, giving three
		// contexts in all.
		Main.fillOptions(new String[] {"-x", new File(dir, "r.xml").getPath(), t, "ctx=A", t, t, "ctx=B", t, "ctx= A ", t}, rgo);
		Context[] contexts = rgo.getSummaryContext().getContexts();
		assertEquals(3, contexts.length);
		assertEquals("Default Context", contexts[0].getIdentifier());
		assertEquals("A", contexts[1].getIdentifier());
		assertEquals(3, ((SummaryContext) contexts[1]).getContexts().length);
		assertEquals(1, ((SummaryContext) contexts[2]).getContexts().length);
	}
}
