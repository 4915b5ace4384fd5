/*
 * Holds report elements sorted in compareTo order and finds them by identifier, either by plain
 * equality or through a comparator the caller supplies. A lookup scans the sorted elements and
 * stores each hit in a map for that comparator, so asking again for the same id returns the stored
 * element.
 */
package com.galdafen.stargen.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Коллекция элементов трассировки с поддержкой сравнения
 */
public class ReportElementCollection
{
	private Collection elems;
	/**
	 * Keyed by comparator, with null standing for plain equality; each value maps a looked-up id
	 * to the element found. Misses are not stored, so a failed lookup scans again every time.
	 */
	private WeakHashMap idCache;
	
	public ReportElementCollection()
	{
		// A TreeSet drops any element whose compare attribute equals one already present.
		elems = new TreeSet();
		idCache = new WeakHashMap(); 
	}
	
	public void add(ReportElement e)
	{
		elems.add(e);
	}
	
	public Collection getElements()
	{
		return elems;
	}
	
	public ReportElement getElement(String id)
	{
		return getElement(id, null);
	}		

	public ReportElement getElement(String id, Comparator c)
	{
		HashMap h = (HashMap)idCache.get(c);
		if (h != null)
		{
			ReportElement e = (ReportElement)h.get(id);
			if (e != null) return e;
		}
		
		Iterator i = elems.iterator();
		while (i.hasNext())
		{
			ReportElement e = (ReportElement)i.next();
			if (equals(e.getIdentifier(), id, c))
			{
				if (h == null)
				{
					h = new HashMap();
					idCache.put(c, h);
				}
				h.put(id, e);	
				return e;
			}	
		}
		return null;
	}	
	
	public Collection getElements(Context report)
	{
		Iterator i = elems.iterator();
		Collection result = new ArrayList(elems.size());
		while (i.hasNext())
		{
			ReportElement e = (ReportElement)i.next();
			if (e.isInContext(report)) result.add(e);
		}
		return result;
	}
	
	private static boolean equals(Comparable o1, Comparable o2, Comparator c)
	{
		if (o1 == null)
		{
			if (o2 == null) return true;
			return false;
		}
		if (c == null) return o1.equals(o2);
		if (c.compare(o1, o2) == 0) return true;
		return false;
	}
}
