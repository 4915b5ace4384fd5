/*
 * Runs the project's Ant build file in-process and checks that each trace group becomes a named
 * context in the HTML report, and that a group with a blank name fails the build before any report
 * is written.
 */
package com.galdafen.stargen;

import java.io.File;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class AntReportGeneratorTest extends TestCase
{
	private File out;

	protected void setUp() throws Exception
	{
		out = ReportRun.temporaryPath();
	}

	/**
	 * Runs the test build file in Ant, with the second trace group named as given.
	 */
	private void ant(String secondGroup)
	{
		Project project = new Project();
		project.init();
		project.setUserProperty("out", out.getPath());
		// The traces property is the directory that holds the test traces.
		project.setUserProperty("traces", new File(ReportRun.trace("account_java.jatrace")).getParent());
		project.setUserProperty("second", secondGroup);
		ProjectHelper.configureProject(project, new File(getClass().getResource("/ant/build.xml").getFile()));
		// Properties set as user properties take precedence over those the build file defines, so
		// the test's values are the ones used.
		project.executeTarget(project.getDefaultTarget());
	}

	public void testTraceGroupsBecomeContexts() throws Exception
	{
		ant("second");
		assertTrue(new File(out, "index.html").isFile());
		String branches = ReportRun.read(new File(out, "branches.html"));
		// Each context is a column of the branch table, named after its trace group.
		assertTrue(branches.indexOf("<tr><th>Element</th><th>first</th><th>second</th></tr>") > 0);
		assertTrue(ReportRun.read(new File(out, "transitions.html")).indexOf("<tr><td>second</td><td>2</td><td>3</td><td>2</td></tr>") > 0);
	}

	public void testTraceGroupWithoutNameFailsTheBuild() throws Exception
	{
		try
		{
			ant(" ");
			fail();
		}
		catch (BuildException e)
		{
			// The generator's error arrives as the cause of the BuildException, with the key as
			// its message.
			assertEquals("EMPTY_CONTEXT_NAME", e.getCause().getMessage());
		}
		assertFalse(new File(out, "index.html").exists());
	}
}
