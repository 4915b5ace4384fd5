/*
 * Tallies, for one test series, how many times each coverage element was hit and which
 * specification method covered it, and also collects the series' method calls, failures and
 * exception messages. countCoveredElements feeds both maps, translating each raw element through
 * the method's getCoverageElement before counting it. The getters return the live internal
 * collections, so callers see later additions.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Серия тестов, представленная отображением элементов покрытия
 * в пары (количество повторений, ссылка на метод спецификации)   
 */
public class Series
{
	private boolean faulty;
	private Map elementToCount;
	private Map elementToMethod;
	private List specificationMethodCalls;
	private List failures;
	private Collection exceptionMessages;
	
	public Series()
	{
		faulty = false;
		elementToCount = new HashMap();
		elementToMethod = new HashMap();
		specificationMethodCalls = new ArrayList();
		failures = new ArrayList();
		exceptionMessages = new ArrayList();
	}
	
	public Collection getElements()
	{
		// Only elements counted at least once appear here.
		return elementToCount.keySet();
	} 
	
	public void countCoveredElements(Coverage.CoverageElement[] elements, SpecificationMethodDesc meth)
	{
		// A null array counts nothing, and elements the method does not map (a null result) are
		// skipped.
		for (int i = 0; elements != null && i < elements.length; i++)
		{
			Coverage.CoverageElement elem = meth.getCoverageElement(elements[i].getCoverage().getName(),elements[i]);
		
			if (elem != null) 
			{
				countElement(elem);
				// An element covered by several methods keeps the last method.
				elementToMethod.put(elem,meth);
			}
		}
		
	}
	
	private void countElement(Object element)
	{
		Integer count = (Integer)elementToCount.get(element);
		// A missing count is taken as 0, so the first hit stores 1 and a second hit of the same
		// element stores 2.
		int total = (count == null ? 0 : count.intValue()) + 1;
		elementToCount.put(element, new Integer(total));
	}
	
	public int getElementCount(Object element)
	{
		Integer count = (Integer)elementToCount.get(element);
		return count == null ? 0 : count.intValue();
	}
	
	public SpecificationMethodDesc getMethod(Object element)
	{
		return (SpecificationMethodDesc)elementToMethod.get(element);
	}
	
	public void setFaulty(boolean faulty)
	{
		this.faulty = faulty;
	}
	
	public boolean isFaulty()
	{
		return faulty;
	}
	
	public void addSpecificationMethodCall(SpecificationMethodCall smc)
	{
		specificationMethodCalls.add(smc);
	}
	
	public Collection getSpecificationMethodCalls()
	{
		return specificationMethodCalls;
	}
	
	public void addFailure(FailureDesc failure)
	{
		failures.add(failure);
	}
	
	public List getFailures()
	{
		return failures;
	}
	
	public void addExceptionMessage(Trace.ExceptionMessage msg)
	{
		exceptionMessages.add(msg);
	}
	
	public Collection getExceptionMessages()
	{
		return exceptionMessages;
	}
}
