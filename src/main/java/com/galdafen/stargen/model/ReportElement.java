/*
 * Base for traced report elements: each holds a changeable identifier and the set of test contexts
 * it was seen in, gathered from whole contexts through addContext. isInContext asks whether the
 * element shares at least one test context with a given context. compareTo orders elements by
 * getCompareAttr, which subclasses may override.
 */
package com.galdafen.stargen.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Базовый класс для описателей элементов трассировки
 */
public abstract class ReportElement implements Comparable
{
	private String identifier;
	/**
	 * Keeps insertion order and holds no duplicates, so adding the same context twice leaves it
	 * unchanged.
	 */
	private Set contexts;
	/**
	 * Set to the first test context of the latest added context that had any; a context with none
	 * leaves it as it was.
	 */
	private TestContext someContext;
	
	protected ReportElement(String id)
	{
		contexts = new LinkedHashSet();
		someContext = null;
		identifier = id;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}
	 
	public void addContext(Context context)
	{
		TestContext[] testReports = context.getTestContexts();
		contexts.addAll(Arrays.asList(testReports)); 
		if (testReports.length > 0) someContext = testReports[0]; 
	}
	
	public TestContext[] getContexts()
	{
		return (TestContext[])contexts.toArray(new TestContext[contexts.size()]);
	}

	public TestContext getSomeContext()
	{
		return someContext;
	}
	
	public boolean isInContext(Context context)
	{
		TestContext[] testReports = context.getTestContexts();
		// Copied so that retainAll works out the intersection without touching the element's own
		// set; any shared test context gives true.
		Collection checker = new HashSet(contexts);
		checker.retainAll(Arrays.asList(testReports));
		if (checker.size() != 0) return true;
		return false;
	}
	
	/**
	 * Предикат включения
	 */
	public abstract boolean isInElement(ReportElement element);
	
	public String toString()
	{
		if (identifier != null) return identifier;
		return "null";
	}
	
	/**
	 * Получение свойства для упорядочивания
	 */	
	protected String getCompareAttr()
	{
		return identifier;
	}
	
	public int compareTo(Object o)
	{
		ReportElement ie = (ReportElement) o;
		return getCompareAttr().compareTo(ie.getCompareAttr());
	}
}
