package com.galdafen.stargen.model;

/**
 * A named set of traces the report counts its objects in: one test (TestContext) or the
 * combination of several (SummaryContext).
 */
public abstract class Context
{
	private String identifier;

	public Context(String id)
	{
		identifier = id;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Nothing here checks the id for null or uniqueness, and setIdentifier can rename the context
	 * after construction.
	 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	/**
	 * Test contexts this context is made of.
	 */
	public abstract TestContext[] getTestContexts();

	/**
	 * How many times the object was met in this context.
	 */
	public abstract int getObjectCount(Object o);

	/**
	 * Hits of the object in this context, where they are counted apart from the meetings.
	 */
	public abstract int getObjectMaxCount(Object o);
}
