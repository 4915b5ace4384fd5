/*
 * Generates HTML reports from C test traces and checks the pages, menu links and coverage tables,
 * the effect of C report options, and the page shown for a malformed trace. html runs the
 * generator as -d with the output directory, then the given options, then the trace path last.
 * Each test reads the pages back from the directory made in setUp.
 */
package com.galdafen.stargen;

import java.io.File;
import java.util.Collections;

import junit.framework.TestCase;

public class CteskReportTest extends TestCase
{
	private File dir;

	protected void setUp() throws Exception
	{
		dir = ReportRun.temporaryPath();
	}

	private ReportRun html(String[] options, String trace) throws Exception
	{
		// Three slots beyond the options hold -d, the directory and the trace; e.g. two options
		// give five slots with the trace at index 4.
		String[] args = new String[options.length + 3];
		args[0] = "-d";
		args[1] = dir.getPath();
		System.arraycopy(options, 0, args, 2, options.length);
		args[args.length - 1] = ReportRun.trace(trace);
		return new ReportRun().run(args);
	}

	private String page(String path) throws Exception
	{
		return ReportRun.read(new File(dir, path));
	}

	public void testCReportPagesAreLinkedFromTheMenu() throws Exception
	{
		ReportRun run = html(new String[] {"-fasc", "true"}, "account_ctesk_global.trace");
		// A complete run records THE_END as its last key.
		assertEquals("THE_END", run.keys.get(run.keys.size() - 1));
		assertEquals(100, run.generator.getProgress());
		// No page may link to a file that is missing from the report directory.
		assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(dir));
		assertTrue(page("index.html").indexOf("<frame src=\"menu.html\"") > 0);
		String menu = page("menu.html");
		assertTrue(menu.indexOf("<a href=\"scenarios.html\" target=\"main\">") > 0);
		assertTrue(menu.indexOf("<a href=\"failures.html\" target=\"main\">") > 0);
		assertTrue(menu.indexOf("<a href=\"functions.html\" target=\"main\">") > 0);
		assertTrue(menu.indexOf("<a href=\"frame-coverage.html\" target=\"main\">") > 0);
		assertTrue(page("scenarios.html").indexOf("<a href=\"scenarios/scenario_0.html\">account_scenario</a>") > 0);
		String scenario = page("scenarios/scenario_0.html");
		assertTrue(scenario.indexOf("<td>deposit_scen ( int sum = -5 )/1</td>") > 0);
		assertTrue(scenario.indexOf("<a href=\"../failures/failure 1_0.html\">failure 1</a>") > 0);
		assertTrue(page("failures/failure 1_0.html").indexOf("deposit of a non-positive sum must be rejected") > 0);
		assertTrue(page("functions.html").indexOf("<a href=\"functions/0/deposit_spec.1.html\">deposit_spec</a></td><td>account</td><td>2</td>") > 0);
		assertTrue(page("functions/0/deposit_spec.1.html").indexOf("<tr class=\"covered\"><td>1</td><td>Non-positive sum") > 0);
		assertTrue(menu.indexOf("<a href=\"global-coverage.html\" target=\"main\">") > 0);
		// One of the two AccountStates states was covered, shown as 1 of 2 (50%).
		assertTrue(page("global-coverage.html").indexOf("<a href=\"global-coverage/global-coverage_AccountStates.html\">AccountStates</a></td><td>1 of 2 (50%)</td>") > 0);
		assertTrue(page("global-coverage/global-coverage_AccountStates.html").indexOf("<tr class=\"covered\"><td>1</td><td>positive balance</td><td>1</td></tr>") > 0);
		assertTrue(page("frame-coverage.html").indexOf("<td><div>balance_changed_spec<br/>deposit_spec</div></td><td>1</td>") > 0);
		assertTrue(page("series-coverage.html").indexOf("<td>1. deposit_spec<br/>2. balance_changed_spec</td><td>1</td>") > 0);
	}

	public void testOptionsOfTheCReport() throws Exception
	{
		// With -fasc false the frame and series coverage pages and their menu entry are left out;
		// with -crmfps 0 a scenario page shows none of its failures.
		html(new String[] {"-fasc", "false", "-crmfps", "0", "-crpfm", "false"}, "account_ctesk.trace");
		assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(dir));
		assertFalse(new File(dir, "frame-coverage.html").exists());
		assertFalse(new File(dir, "series-coverage.html").exists());
		assertTrue(page("menu.html").indexOf("frame-coverage.html") < 0);
		assertTrue(page("scenarios/scenario_0.html").indexOf("0 of 1 failures are shown") > 0);
		// The condition text is escaped for HTML, so > appears as &gt;.
		assertTrue(page("functions/0/deposit_spec.1.html").indexOf("<br>!(sum &gt; 0); </td>") > 0);
	}

	public void testMalformedCTraceGivesTheWrongFormatPage() throws Exception
	{
		ReportRun run = html(new String[0], "malformed_ctesk.trace");
		// A malformed trace ends the run with INCORRECT, and the index explains the wrong format
		// while still linking the menu and the structural failure page.
		assertEquals("INCORRECT", run.keys.get(run.keys.size() - 1));
		assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(dir));
		String index = page("index.html");
		assertTrue(index.indexOf("<h1>wrong trace format</h1>") > 0);
		assertTrue(index.indexOf("<a href=\"menu.html\">") > 0);
		assertTrue(index.indexOf("<a href=\"failures/failure 1 (structural)_0.html\">") > 0);
	}
}
