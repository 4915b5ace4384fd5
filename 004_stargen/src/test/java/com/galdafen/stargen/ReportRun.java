package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.ReportGeneratorOptions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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

	public static String trace(String name)
	{
		return new File(ReportRun.class.getResource("/traces/" + name).getFile()).getPath();
	}

	public static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
