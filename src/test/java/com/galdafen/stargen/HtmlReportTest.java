/*
 * Tests the HTML report end to end. Each test passes "-d" and a fresh temporary directory, plus
 * trace files, to ReportRun, which fills the options through Main.fillOptions and then starts the
 * ReportGenerator. The test then reads the written pages and searches them for substrings. The
 * message keys that ReportRun collects from the logger give the closing message of each run.
 * brokenLinks walks the whole directory and reports any href or src that does not resolve from its
 * page, and any page with an unrendered Velocity reference.
 */
package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import junit.framework.TestCase;

public class HtmlReportTest extends TestCase
{
	/**
	 * Set anew by setUp for each test; nothing exists at this path until the run, or the test
	 * itself, creates it.
	 */
	private File dir;

	protected void setUp() throws Exception
	{
		dir = ReportRun.temporaryPath();
	}

	/**
	 * Puts "-d DIR" in front of the given arguments, so {"ctx=A", t} becomes {"-d", dir, "ctx=A",
	 * t}.
	 */
	private ReportRun html(String[] traces) throws Exception
	{
		String[] args = new String[traces.length + 2];
		args[0] = "-d";
		args[1] = dir.getPath();
		System.arraycopy(traces, 0, args, 2, traces.length);
		return new ReportRun().run(args);
	}

	/**
	 * Reads a report page, given relative to the report root, as UTF-8.
	 */
	private String page(String path) throws Exception
	{
		return ReportRun.read(new File(dir, path));
	}

	public void testJavaReportPagesAreLinked() throws Exception
	{
		ReportRun run = html(new String[] {ReportRun.trace("account_java.jatrace")});
		// The last logged key is the run's closing message; with the faulty second trace in the
		// next test it becomes INCORRECT instead.
		assertEquals("THE_END", run.keys.get(run.keys.size() - 1));
		assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(dir));
		assertEquals(100, run.generator.getProgress());

		String index = page("index.html");
		assertTrue(index.indexOf("<a href=\"elements/bank/spec/index.html\">bank.spec</a>") > 0);
		assertTrue(index.indexOf("<a href=\"failures/index.html\">") > 0);
		// Links are relative to the page's own directory, so from elements/bank/spec it takes
		// three "../" steps to reach the report root.
		assertTrue(page("elements/bank/spec/index.html").indexOf("<a href=\"../../../elements/bank/spec/AccountSpecification/index.html\">AccountSpecification</a>") > 0);
		String spec = page("elements/bank/spec/AccountSpecification/index.html");
		assertTrue(spec.indexOf("AccountSpecification.1/index.html\">withdraw(int sum)</a></td><td>stimulus</td><td>2</td>") > 0);
		String meth = page("elements/bank/spec/AccountSpecification.1/index.html");
		assertTrue(meth.indexOf("<tr class=\"covered\"><td>1</td><td>Insufficient funds</td><td>1</td><td>yes</td></tr>") > 0);
		String certain = page("elements/bank/test/AccountScenario/certain_trans.html");
		assertTrue(certain.indexOf("<code>withdraw ( int sum = 30 )/1</code>") > 0);
		// The failure page's file name contains a space and is written unescaped in the href;
		// brokenLinks resolves it through File, so the file must exist under that exact name.
		assertTrue(certain.indexOf("<a href=\"../../../../failures/0/failure 1.html\">failure 1</a>") > 0);
		assertTrue(page("elements/bank/test/AccountScenario/all_trans.html").indexOf("<code>deposit ( int sum = 50 )/1</code>") > 0);
		String failure = page("failures/0/failure 1.html");
		assertTrue(failure.indexOf("Postcondition failed: balance must decrease by sum (expected 20, actual 50)") > 0);
		assertTrue(failure.indexOf("account_java.jatrace, line 123") > 0);
		assertTrue(failure.indexOf("<a href=\"../../elements/bank/test/AccountScenario/certain_trans.html\">AccountScenario</a>") > 0);
	}

	public void testTwoContextsGetBreakdownPages() throws Exception
	{
		// Each "ctx=NAME" groups the trace files after it into a named context, so A holds the
		// correct trace and B the faulty one.
		ReportRun run = html(new String[] {"ctx=A", ReportRun.trace("account_java.jatrace"), "ctx=B",
			ReportRun.trace("account_java_mistake.jatrace")});
		assertEquals("INCORRECT", run.keys.get(run.keys.size() - 1));
		assertEquals(Collections.EMPTY_LIST, ReportRun.brokenLinks(dir));
		assertEquals(100, run.generator.getProgress());
		// With two contexts, the breakdown pages get one column or row per context name.
		assertTrue(page("branches.html").indexOf("<tr><th>Element</th><th>A</th><th>B</th></tr>") > 0);
		assertTrue(page("transitions.html").indexOf("<tr><td>B</td><td>2</td><td>3</td><td>2</td></tr>") > 0);
		assertTrue(page("elements/bank/spec/disjuncts.html").indexOf("<th>1 of 3</th><th>1 of 3</th>") > 0);
		assertTrue(page("elements/bank/test/transitions.html").indexOf("<tr><td>A</td><td>2</td><td>3</td><td>1</td></tr>") > 0);
		assertTrue(page("elements/bank/spec/AccountSpecification/predicates.html").indexOf("<h3>predicate coverage</h3>") > 0);
		assertTrue(page("failures/structural.html").indexOf("Unrecognized trace message type: user_inf") > 0);
	}

	/**
	 * Replaces the method's return type with an HTML-escaped generic type. The heading then shows
	 * package parts cut to initials and ends in the whole entity "&gt;", while the acronym title
	 * keeps the full qualified signature.
	 */
	public void testShortenedNamesAreEscaped() throws Exception
	{
		String sample = ReportRun.read(new File(ReportRun.trace("account_java.jatrace")));
		// The edited trace goes next to the report directory, with the same base name plus
		// ".jatrace", so it is never inside the pages that brokenLinks scans.
		File trace = new File(dir.getPath() + ".jatrace");
		Files.write(trace.toPath(), sample.replace("boolean AccountSpecification.withdraw",
			"java.util.List&lt;java.lang.String&gt; AccountSpecification.withdraw").getBytes("UTF-8"));
		html(new String[] {"-ar", "1", trace.getPath()});
		String meth = page("elements/bank/spec/AccountSpecification.1/index.html");
		assertTrue(meth, meth.indexOf("<h2><acronym title=\"java.util.List&lt;java.lang.String&gt; bank.spec.AccountSpecification.withdraw(int sum)\">"
			+ "j.u.L.l.String&gt; b.s.A.withdraw(int sum)</acronym></h2>") > 0);
	}

	/**
	 * Writes an XML report as well through "-x", and turns off state and transition output with
	 * "-fsm false"; all_trans.html must say so and list no transition.
	 */
	public void testWithoutFsmAndWithXmlToo() throws Exception
	{
		File xml = new File(dir.getPath() + ".xml");
		new ReportRun().run(new String[] {"-d", dir.getPath(), "-x", xml.getPath(), "-fsm", "false",
			ReportRun.trace("account_java.jatrace")});
		assertTrue(xml.isFile());
		String all = page("elements/bank/test/AccountScenario/all_trans.html");
		assertTrue(all.indexOf("States and transitions are not reported.") > 0);
		assertTrue(all.indexOf("deposit ( int sum = 50 )") < 0);
	}

	public void testReportDirectoryThatIsAFile() throws Exception
	{
		// A plain file at the report path stops the directory from being created, so the run must
		// throw before fail() is reached.
		dir.createNewFile();
		try
		{
			html(new String[] {ReportRun.trace("account_java.jatrace")});
			fail();
		}
		catch (LogMessageException e)
		{
			assertEquals("CANNOT_CREATE_TARGET_DIR", e.getMessage());
		}
	}
}
