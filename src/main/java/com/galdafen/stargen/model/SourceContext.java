/*
 * Summary context for one source that gives each trace its own TestContext; nextTrace must be
 * called before each trace, and getSourceContexts returns only this context.
 */
package com.galdafen.stargen.model;

import java.io.File;

/**
 * Исходный контекст отчета по сценарию
 */
public class SourceContext extends SummaryContext
{
	private int contextIndex = -1;
	private TestContext currentContext;
	private File trace;
	
	public SourceContext(String source)
	{
		super(source);
		currentContext = new TestContext(this, source);
		addContext(currentContext);
	}
	
	public void nextTrace()
	{
		contextIndex++;
		// Index 0 is the first trace, which reuses the context made by the constructor and only
		// refreshes its identifier.
		if (contextIndex > 0)
		{
			currentContext = new TestContext(this, getIdentifier());
			addContext(currentContext);
		}
		else currentContext.setIdentifier(getIdentifier());
	}
		
	public File getTrace()
	{
		return trace;	
	}
	
	public void setTrace(File trace)
	{
		this.trace = trace;
	}
	
	public TestContext getCurrentTestContext()
	{
		return currentContext;
	}
	
	public SourceContext[] getSourceContexts()
	{
		return new SourceContext[] {this};
	}
}
