package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.ReportGeneratorOptions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Test helper: runs the report generator as Main joins it and keeps the message keys it logs.
 */
public class ReportRun
{
	public final ReportGeneratorOptions options = new ReportGeneratorOptions();
	public final List keys = new ArrayList();
	public ReportGenerator generator;

	public ReportRun()
	{
		// Attached in the constructor so records logged during both fillOptions and start are
		// caught. getMessage() keeps the unformatted key, not the rendered text.
		options.getLogger().addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				keys.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
	}

	/**
	 * Main.fillOptions, then ReportGenerator.start.
	 */
	public ReportRun run(String[] args) throws LogMessageException
	{
		Main.fillOptions(args, options);
		generator = new ReportGenerator(options);
		generator.start();
		return this;
	}

	/**
	 * A new path in the temporary directory, with nothing there yet.
	 */
	public static File temporaryPath() throws IOException
	{
		File path = File.createTempFile("stargen", "");
		// createTempFile reserves a unique name by creating the file; deleting it leaves that name
		// free for the caller to create a file or directory there.
		path.delete();
		return path;
	}

	public static String trace(String name)
	{
		return new File(ReportRun.class.getResource("/traces/" + name).getFile()).getPath();
	}

	/**
	 * Links and images of the pages under dir that name no file; an unrendered Velocity reference
	 * counts too.
	 */
	public static List brokenLinks(File dir) throws IOException
	{
		List broken = new ArrayList();
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory, so dir must exist.
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
				broken.addAll(brokenLinks(files[i]));
			if (!files[i].getName().endsWith(".html"))
				continue;
			String page = read(files[i]);
			if (page.indexOf("$doc") >= 0 || page.indexOf("$report") >= 0 || page.indexOf("#end") >= 0)
				broken.add(files[i] + ": unrendered");
			// Values that are empty or start with '#' are skipped. Each remaining target is
			// resolved against the page's own directory.
			Matcher m = Pattern.compile("(?:href|src)=\"([^\"#][^\"]*)\"").matcher(page);
			while (m.find())
			{
				if (!new File(dir, m.group(1)).exists())
					broken.add(files[i] + " -> " + m.group(1));
			}
		}
		return broken;
	}

	public static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
