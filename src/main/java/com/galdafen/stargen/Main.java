/*
 * Command-line entry point for the test report generator. `main` joins the arguments into one
 * string and gives it to a `ReportGeneratorOptions`. It attaches a plain console formatter to that
 * object's logger, logs the version, then calls `fillOptions` and starts a `ReportGenerator` with
 * the filled options. `fillOptions` parses the arguments with commons-cli and records which
 * options were given. It loads defaults from a classpath properties resource, then applies the
 * command-line values and registers the trace files into contexts. Every error or usage message
 * travels back as a `LogMessageException`, whose level `main` turns into the process exit code.
 */
package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.logging.LoggerContants;
import com.galdafen.stargen.model.ReportGeneratorOptions;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

public class Main
{

	/**
	 * Passed as the first argument to the usage template, so the bundle text can place platform
	 * line breaks.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Path to default options.
	 */
	private static final String DEFAULT_OPTIONS_RESOURCE = "/stargen.properties";

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Command line options
	//
	public static final Option OPTION_HTML_REPORT = new Option(ReportGeneratorOptions.OPTION_HTML_REPORT[0],
		ReportGeneratorOptions.OPTION_HTML_REPORT[1], true, "");
	/**
	 * Each option is built from a descriptor array: index 0 is the short name and index 1 the long
	 * name, as in the commons-cli `Option(opt, longOpt, hasArg, description)` constructor. `true`
	 * means the option takes a value. Index 2 of the same array is used later as the key collected
	 * in `fillOptions`.
	 */
	public static final Option OPTION_XML_REPORT = new Option(ReportGeneratorOptions.OPTION_XML_REPORT[0],
		ReportGeneratorOptions.OPTION_XML_REPORT[1], true, "");
	public static final Option OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER = new Option(
		ReportGeneratorOptions.OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER[0],
		ReportGeneratorOptions.OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER[1], true, "");
	public static final Option OPTION_JAVATESK_MENU_SHORTEN_PACKAGES = new Option(
		ReportGeneratorOptions.OPTION_JAVATESK_MENU_SHORTEN_PACKAGES[0],
		ReportGeneratorOptions.OPTION_JAVATESK_MENU_SHORTEN_PACKAGES[1], true, "");
	public static final Option	OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES = new Option(
			ReportGeneratorOptions.OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES[0],
			ReportGeneratorOptions.OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES[1], true, "");
	public static final Option OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO = new Option(
		ReportGeneratorOptions.OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO[0],
		ReportGeneratorOptions.OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO[1], true, "");
	public static final Option OPTION_BUG_DB_SOURCE = new Option(ReportGeneratorOptions.OPTION_BUG_DB_SOURCE[0],
		ReportGeneratorOptions.OPTION_BUG_DB_SOURCE[1], true, "");
        public static final Option OPTION_BUG_BODY_XSLT = new Option(ReportGeneratorOptions.OPTION_BUG_BODY_XSLT[0],
                ReportGeneratorOptions.OPTION_BUG_BODY_XSLT[1], true, "");
	public static final Option OPTION_FAILURE_GROUPING_SCHEMA = new Option(
		ReportGeneratorOptions.OPTION_FAILURE_GROUPING_SCHEMA[0],
		ReportGeneratorOptions.OPTION_FAILURE_GROUPING_SCHEMA[1], true, "");
	public static final Option OPTION_CREATE_SCENARIO_FSM_REPORT = new Option(
			ReportGeneratorOptions.OPTION_CREATE_SCENARIO_FSM_REPORT[0],
			ReportGeneratorOptions.OPTION_CREATE_SCENARIO_FSM_REPORT[1], true, "");
	public static final Option OPTION_CREATE_FRAME_AND_SERIES_REPORT = new Option(
			ReportGeneratorOptions.OPTION_CREATE_FRAME_AND_SERIES_REPORT[0],
			ReportGeneratorOptions.OPTION_CREATE_FRAME_AND_SERIES_REPORT[1], true, "");
	public static final Option OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT = new Option(
			ReportGeneratorOptions.OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT[0],
			ReportGeneratorOptions.OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT[1], true, "");
	public static final Option OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT = new Option(
			ReportGeneratorOptions.OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT[0],
			ReportGeneratorOptions.OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT[1], true, "");
	public static final Option OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT = new Option(
			ReportGeneratorOptions.OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT[0],
			ReportGeneratorOptions.OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT[1], true, "");
	public static final Option OPTION_STRIP_XML_VALUES = new Option(
			ReportGeneratorOptions.OPTION_STRIP_XML_VALUES[0],
			ReportGeneratorOptions.OPTION_STRIP_XML_VALUES[1], true, "");
	public static final Option OPTION_PRIME_FORMULA_MODE = new Option(
			ReportGeneratorOptions.OPTION_PRIME_FORMULA_MODE[0],
			ReportGeneratorOptions.OPTION_PRIME_FORMULA_MODE[1], true, "");
	public static final Option OPTION_MULTILINE_MARKED_PATH = new Option(
			ReportGeneratorOptions.OPTION_MULTILINE_MARKED_PATH[0],
			ReportGeneratorOptions.OPTION_MULTILINE_MARKED_PATH[1], true, "");
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public static void main(String[] args)
	{
		// Created first because its logger receives the console handler and every later message.
		ReportGeneratorOptions rgo = new ReportGeneratorOptions();

		// Stays 0 on success; only a caught `LogMessageException` changes it.
		int exitCode = 0;

		// Create command line string
		String commandLine = "";

		// Joins the arguments with single spaces and no trailing space, e.g. {"-h", "out",
		// "t.xml"} becomes "-h out t.xml". Quoting is lost, so an argument that contains spaces
		// cannot be told apart afterwards.
		for (int i = 0; i < args.length; i++)
		{
			commandLine += args[i];
			if (i < (args.length - 1))
			{
				commandLine += ' ';
			}
		}

		rgo.setCommandLine(commandLine);

		// add string formatter to logger
		Handler handler = new ConsoleHandler();
		// Output is just the formatted message plus a line separator, with no timestamp or level
		// prefix. If the record carries a throwable, its full stack trace follows.
		handler.setFormatter(new Formatter()
		{
			public String format(LogRecord record)
			{
				// `formatMessage` resolves the record's message through its resource bundle, if
				// any, and fills in the record's parameters.
				String message = formatMessage(record) + System.getProperty("line.separator");
				Throwable throwable = record.getThrown();

				if (throwable != null)
				{
					StringWriter sw = new StringWriter();
					throwable.printStackTrace(new PrintWriter(sw));
					message += sw.getBuffer().toString() + System.getProperty("line.separator");
				}

				return message;
			}
		});
		// Removed again in the `finally` block, so the handler does not outlive this run.
		rgo.getLogger().addHandler(handler);

		// Logged through a bundle key with three parameters: the product title, version and build.
		rgo.getLogger().log(
			Level.INFO,
			LoggerContants.VERSION,
			new Object[]
			{"GaldaFen test report generator", ReportGeneratorOptions.PRODUCT_VERSION,
				ReportGeneratorOptions.PRODUCT_BUILD});

		try
		{
			// Separates failures in option parsing from failures after the generator was reached;
			// only the latter add the `THE_ENDFAIL` message.
			boolean reportGeneratorStarted = false;

			try
			{
				fillOptions(args, rgo);
				// Set before the constructor runs, so an exception thrown while constructing
				// `ReportGenerator` also counts as started.
				reportGeneratorStarted = true;
				new ReportGenerator(rgo).start();
			}
			catch (LogMessageException e)
			{
				e.log(rgo.getLogger());
				if (reportGeneratorStarted)
				{
					rgo.getLogger().info(LoggerContants.THE_ENDFAIL);
				}
				// INFO or WARNING gives exit code 0 and anything else gives 1. For example, the
				// usage text shown for an empty command line is thrown at INFO and exits 0, while
				// a missing report option is SEVERE and exits 1.
				exitCode = (e.getLevel().equals(Level.INFO) || e.getLevel().equals(Level.WARNING) ? 0 : 1);
			}
		}
		finally
		{
			// Runs even when another exception escapes. In that case the exception propagates and
			// `System.exit` below is not reached.
			rgo.getLogger().removeHandler(handler);
		}

		System.exit(exitCode);
	}

	private static String getUsage(ReportGeneratorOptions rgo)
	{
		// Fills the bundle's usage template with the current option values, so it should be called
		// after `loadDefaultOptions` to show the defaults. The array order must match the template
		// placeholders: the separator is {0} and prime formula mode is {14}. Null string options
		// print as "not set".
		return MessageFormat.format(LoggerContants.BUNDLE.getString(LoggerContants.USAGE), new Object[]
		{LINE_SEPARATOR, new Integer(rgo.getJavateskMenuMaximalFailuresNumber()),
			new Integer(rgo.getJavateskMenuShortenPackages()),
			new Integer(rgo.getJavateskReportShortenPackages()),
			new Integer(rgo.getCteskReportMaximalFailuresPerScenario()),
			(rgo.getBugDBSource() == null ? "not set" : rgo.getBugDBSource()),
			(rgo.getBugBodyXSLT() == null ? "not set" : rgo.getBugBodyXSLT()),
			(rgo.getFailureGroupingSchema() == null ? "not set" : rgo.getFailureGroupingSchema()),
			new Boolean(rgo.isCreateScenarioFSMReport()), new Boolean(rgo.isCreateFrameAndSeriesCoverageReport()),
			new Integer(rgo.getMaximalStructuralFailuresCount()), new Integer(rgo.getMaximalFailuresPerScenarioCount()),
			new Integer(rgo.getMaximalInterimFailuresPerScenarioCount()), new Boolean(rgo.getStripXMLValues()),
			rgo.getPrimeFormulaMode()});
	}

	/**
	 * Parses the arguments into `rgo` or throws a `LogMessageException` carrying the message to
	 * log. The order is fixed: parse, collect the given option keys, load defaults, check that a
	 * report option is present, apply values, then register trace files.
	 */
	public static void fillOptions(String[] args, ReportGeneratorOptions rgo) throws LogMessageException
	{
		// An empty command line loads defaults with no overrides and returns the usage text at
		// INFO level, which `main` turns into exit code 0.
		if (args.length == 0)
		{
			rgo.loadDefaultOptions(DEFAULT_OPTIONS_RESOURCE, new LinkedList());
			throw new LogMessageException(Level.INFO, getUsage(rgo));
		}

		// create Options object
		Options options = new Options();

		// add all command line options
		options.addOption(OPTION_HTML_REPORT);
		// Only registered options are accepted; an unknown option makes `parse` throw
		// `UnrecognizedOptionException`.
		options.addOption(OPTION_XML_REPORT);
		options.addOption(OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER);
		options.addOption(OPTION_JAVATESK_MENU_SHORTEN_PACKAGES);
		options.addOption(OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES);
		options.addOption(OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO);
		options.addOption(OPTION_BUG_DB_SOURCE);
		options.addOption(OPTION_BUG_BODY_XSLT);
		options.addOption(OPTION_FAILURE_GROUPING_SCHEMA);
		options.addOption(OPTION_CREATE_SCENARIO_FSM_REPORT);
		options.addOption(OPTION_CREATE_FRAME_AND_SERIES_REPORT);
		options.addOption(OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT);
		options.addOption(OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT);
		options.addOption(OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT);
		options.addOption(OPTION_STRIP_XML_VALUES);
		options.addOption(OPTION_PRIME_FORMULA_MODE);
		options.addOption(OPTION_MULTILINE_MARKED_PATH);

		// create the parser
		CommandLineParser parser = new BasicParser();
		CommandLine cmdLine = null;

		// The three expected parse errors log their message, load defaults so the usage shows
		// them, and end with SEVERE usage. Any other `ParseException` is wrapped as an unexpected
		// exception with its cause.
		try
		{
			// parse the command line arguments
			cmdLine = parser.parse(options, args);
		}
		catch (ParseException exp)
		{
			// oops, something went wrong
			if (exp instanceof MissingOptionException || exp instanceof MissingArgumentException
				|| exp instanceof UnrecognizedOptionException)
			{
				// that is what we expect
				rgo.getLogger().log(Level.SEVERE, exp.getMessage());
				rgo.loadDefaultOptions(DEFAULT_OPTIONS_RESOURCE, new LinkedList());
				// An empty line separates the error text from the usage block that follows.
				rgo.getLogger().log(Level.SEVERE, "");
				throw new LogMessageException(Level.SEVERE, getUsage(rgo));
			}
			else
			{
				// that is unexpected
				throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, exp);
			}
		}

		// Raw collection of descriptor keys (index 2) for every option present on the command
		// line. It is handed to `loadDefaultOptions` together with the resource path.
		Collection availableOptions = new LinkedList();

		if (cmdLine.hasOption(OPTION_HTML_REPORT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_HTML_REPORT[2]);
		}

		if (cmdLine.hasOption(OPTION_XML_REPORT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_XML_REPORT[2]);
		}

		if (cmdLine.hasOption(OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER[2]);
		}

		if (cmdLine.hasOption(OPTION_JAVATESK_MENU_SHORTEN_PACKAGES.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_JAVATESK_MENU_SHORTEN_PACKAGES[2]);
		}

		if (cmdLine.hasOption(OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES[2]);
		}

		if (cmdLine.hasOption(OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO[2]);
		}

		if (cmdLine.hasOption(OPTION_BUG_DB_SOURCE.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_BUG_DB_SOURCE[2]);
		}

		if (cmdLine.hasOption(OPTION_BUG_BODY_XSLT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_BUG_BODY_XSLT[2]);
		}

		if (cmdLine.hasOption(OPTION_FAILURE_GROUPING_SCHEMA.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_FAILURE_GROUPING_SCHEMA[2]);
		}

		if (cmdLine.hasOption(OPTION_CREATE_SCENARIO_FSM_REPORT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_CREATE_SCENARIO_FSM_REPORT[2]);
		}

		if (cmdLine.hasOption(OPTION_CREATE_FRAME_AND_SERIES_REPORT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_CREATE_FRAME_AND_SERIES_REPORT[2]);
		}

		if (cmdLine.hasOption(OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT[2]);
		}

		if (cmdLine.hasOption(OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT[2]);
		}

		if (cmdLine.hasOption(OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT[2]);
		}

		if (cmdLine.hasOption(OPTION_STRIP_XML_VALUES.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_STRIP_XML_VALUES[2]);
		}

		if (cmdLine.hasOption(OPTION_PRIME_FORMULA_MODE.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_PRIME_FORMULA_MODE[2]);
		}

		if (cmdLine.hasOption(OPTION_MULTILINE_MARKED_PATH.getOpt()))
		{
			availableOptions.add(ReportGeneratorOptions.OPTION_MULTILINE_MARKED_PATH[2]);
		}

		// Runs before any setter below, so the values taken from the command line are the last
		// ones written into `rgo`.
		rgo.loadDefaultOptions(DEFAULT_OPTIONS_RESOURCE, availableOptions);

		// Check required options
		if (!cmdLine.hasOption(OPTION_HTML_REPORT.getOpt()) && !cmdLine.hasOption(OPTION_XML_REPORT.getOpt()))
		{
			// At least one of the HTML or XML report options is required. The message names only
			// the HTML option's short name.
			rgo.getLogger().log(Level.SEVERE, LoggerContants.MISSING_OPTION, OPTION_HTML_REPORT.getOpt());
			rgo.getLogger().log(Level.SEVERE, "");
			throw new LogMessageException(Level.SEVERE, getUsage(rgo));
		}

		// Parsing option with integer value
		if (cmdLine.hasOption(OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER.getOpt()))
		{
			try
			{
				// `new Integer(String)` parses a signed decimal: "10" gives 10, while "ten" or an
				// empty value throws `NumberFormatException`, which aborts with SEVERE. The
				// message names the option by the literal "f".
				int failuresOption = new Integer(cmdLine
					.getOptionValue(OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER.getOpt())).intValue();
				rgo.setJavateskMenuMaximalFailuresNumber(failuresOption);
			}
			catch (NumberFormatException e)
			{
				throw new LogMessageException(Level.SEVERE, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "f");
			}
		}

		// Parsing option with integer value
		if (cmdLine.hasOption(OPTION_JAVATESK_MENU_SHORTEN_PACKAGES.getOpt()))
		{
			try
			{
				int compressHOption = new Integer(cmdLine.getOptionValue(OPTION_JAVATESK_MENU_SHORTEN_PACKAGES
					.getOpt())).intValue();
				rgo.setJavateskMenuShortenPackages(compressHOption);
			}
			catch (NumberFormatException e)
			{
				// Same integer rule; a bad value aborts and the message uses the literal "ah".
				throw new LogMessageException(Level.SEVERE, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "ah");
			}
		}

		if (cmdLine.hasOption(OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES.getOpt()))
		{
			try
			{
				int compressOption = new Integer(cmdLine.getOptionValue(OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES
						.getOpt())).intValue();
				rgo.setJavateskReportShortenPackages(compressOption);
			}
			catch (NumberFormatException e)
			{
				// Same integer rule; a bad value aborts and the message uses the literal "ar".
				throw new LogMessageException(Level.SEVERE, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "ar");
			}
		}

		// Parsing option with integer value
		if (cmdLine.hasOption(OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO.getOpt()))
		{
			try
			{
				rgo.setCteskReportMaximalFailuresPerScenario(new Integer(cmdLine
					.getOptionValue(OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO.getOpt())).intValue());
			}
			catch (NumberFormatException e)
			{
				// Here the option name in the message comes from the descriptor's short name
				// rather than a literal.
				throw new LogMessageException(Level.SEVERE, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE,
					ReportGeneratorOptions.OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO[0]);
			}
		}

		if (cmdLine.hasOption(OPTION_BUG_DB_SOURCE.getOpt()))
		{
			rgo.setBugDBSource(cmdLine.getOptionValue(OPTION_BUG_DB_SOURCE.getOpt()));
		}

		if (cmdLine.hasOption(OPTION_BUG_BODY_XSLT.getOpt()))
		{
			rgo.setBugBodyXSLT(cmdLine.getOptionValue(OPTION_BUG_BODY_XSLT.getOpt()));
		}
		
		if (cmdLine.hasOption(OPTION_FAILURE_GROUPING_SCHEMA.getOpt()))
		{
			// Failure grouping is switched on only when a schema value is given.
			rgo.setFailureGrouping(true);
			rgo.setFailureGroupingSchema(cmdLine.getOptionValue(OPTION_FAILURE_GROUPING_SCHEMA.getOpt()));
		}
		
		if (cmdLine.hasOption(OPTION_CREATE_SCENARIO_FSM_REPORT.getOpt()))
		{
			// `Boolean.valueOf(String)` yields true only for "true", ignoring case. Any other
			// value, such as "yes", silently gives false.
			rgo.setCreateScenarioFSMReport(Boolean.valueOf(cmdLine.getOptionValue(OPTION_CREATE_SCENARIO_FSM_REPORT.getOpt())));
		}

		
		if (cmdLine.hasOption(OPTION_CREATE_FRAME_AND_SERIES_REPORT.getOpt()))
		{
			rgo.setCreateFrameAndSeriesCoverageReport(Boolean.valueOf(cmdLine.getOptionValue(OPTION_CREATE_FRAME_AND_SERIES_REPORT.getOpt())));
		}

		if (cmdLine.hasOption(OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT.getOpt()))
		{
			try
			{
				int maxStrucuturalFailuresCount = new Integer(
						cmdLine.getOptionValue(OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT.getOpt())).intValue();
				rgo.setMaximalStructuralFailuresCount(maxStrucuturalFailuresCount);
			}
			catch (NumberFormatException e)
			{
				// Unlike the earlier integer options, a bad value here only logs a warning and
				// parsing continues. The value loaded from defaults is kept.
				rgo.getLogger().log(Level.WARNING, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "msfc");
			}
		}

		if (cmdLine.hasOption(OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT.getOpt()))
		{
			try
			{
				int maxFailuresPerScenarioCount = new Integer(
						cmdLine.getOptionValue(OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT.getOpt())).intValue();
				rgo.setMaxFailuresPerScenarioCount(maxFailuresPerScenarioCount);
			}
			catch (NumberFormatException e)
			{
				// Warning-only handling, as for the structural failures count.
				rgo.getLogger().log(Level.WARNING, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "mfpsc");
			}
		}
		
		
		if (cmdLine.hasOption(OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT.getOpt()))
		{
			try
			{
				int maxInterimFailuresPerScenarioCount = new Integer(
						cmdLine.getOptionValue(OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT.getOpt())).intValue();
				rgo.setMaxInterimFailuresPerScenarioCount(maxInterimFailuresPerScenarioCount);
			}
			catch (NumberFormatException e)
			{
				// Warning-only handling, as for the other count options above.
				rgo.getLogger().log(Level.WARNING, LoggerContants.OPTION_REQUIRES_INTEGER_VALUE, "mifpsc");
			}
		}

		if (cmdLine.hasOption(OPTION_STRIP_XML_VALUES.getOpt()))
		{
			rgo.setStripXMLValues(Boolean.valueOf(cmdLine.getOptionValue(OPTION_STRIP_XML_VALUES.getOpt())));
		}
		
		if (cmdLine.hasOption(OPTION_PRIME_FORMULA_MODE.getOpt()))
		{
			rgo.setPrimeFormulaMode(cmdLine.getOptionValue(OPTION_PRIME_FORMULA_MODE.getOpt()));
		}

		if (cmdLine.hasOption(OPTION_MULTILINE_MARKED_PATH.getOpt()))
		{
			rgo.setMultilineMarkedPath(cmdLine.getOptionValue(OPTION_MULTILINE_MARKED_PATH.getOpt()));
		}

		// Checking trace files
		if (cmdLine.getArgs().length == 0)
		{
			// Positional arguments are whatever remains after the options. This check runs only
			// after all option values have been applied.
			throw new LogMessageException(Level.SEVERE, LoggerContants.NO_TRACE_FILES);
		}

		if (cmdLine.hasOption(OPTION_HTML_REPORT.getOpt()))
		{
			// The value is wrapped in a `File` without any existence check here.
			rgo.setHTMLReportDirectory(new File(cmdLine.getOptionValue(OPTION_HTML_REPORT.getOpt())));
		}

		if (cmdLine.hasOption(OPTION_XML_REPORT.getOpt()))
		{
			rgo.setXmlFile(new File(cmdLine.getOptionValue(OPTION_XML_REPORT.getOpt())));
		}

		String[] contextSettings = cmdLine.getArgs();

		int tracesTotal = 0;
		// Tokens starting with "ctx=" switch the current context name, and later files join that
		// context. For example, "a.xml ctx=B b.xml c.xml" adds a.xml to the context current before
		// the loop, and adds b.xml and c.xml to B.
		for (int i = 0; i < contextSettings.length; i++)
		{
			String token = contextSettings[i];

			if (token.startsWith("ctx="))
			{
				rgo.setCurrentContextName(token.substring("ctx=".length()));
				continue;
			}

			File traceFile = new File(token);

			// Each file must be an existing, readable regular file. The first one that fails
			// aborts with SEVERE and no later files are added.
			if (!traceFile.isFile() || !traceFile.canRead())
			{
				throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_OPEN_TRACE_FILE, traceFile);
			}

			rgo.addTracesToCurrentContext(new File[]
			{traceFile});

			// Counts only files, not context tokens, so a command line with only "ctx=B" passes
			// the check at 487 but fails the one below.
			tracesTotal++;
		}

		if (tracesTotal == 0)
		{
			throw new LogMessageException(Level.SEVERE, LoggerContants.NO_TRACE_FILES);
		}
	}
}
