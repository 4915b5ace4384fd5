/*
 * Holds the specification methods extracted from a trace in sorted order and finds one by
 * identifier, either exactly or, when isC is true, by comparing the short names that
 * SpecificationMethodDesc.getShortName gives.
 */
package com.galdafen.stargen.model;

import java.util.Collection;
import java.util.Comparator;

/**
 * Архитектура модели, извлеченная из трассировки
 */
public class SpecificationDesc extends PackageElementDesc
{
	private ReportElementCollection specificationMethods;

	public SpecificationDesc(String id)
	{
		super(id);
		specificationMethods = new ReportElementCollection();
	}
	
	public void addSpecificationMethod(SpecificationMethodDesc meth)
	{
		specificationMethods.add(meth);
	}
	
	public SpecificationMethodDesc[] getSpecificationMethods()
	{
		Collection result = specificationMethods.getElements();
		return (SpecificationMethodDesc[])result.toArray(new SpecificationMethodDesc[result.size()]);		
	}
	
	public SpecificationMethodDesc[] getSpecificationMethods(Context report)
	{
		Collection result = specificationMethods.getElements(report);
		return (SpecificationMethodDesc[])result.toArray(new SpecificationMethodDesc[result.size()]);		
	}
	
	public SpecificationMethodDesc getSpecificationMethod(String id, boolean isC)
	{
		if (isC) return (SpecificationMethodDesc)specificationMethods.getElement(id, shortNameComparator);
		return (SpecificationMethodDesc)specificationMethods.getElement(id);
	}			

	/**
	 * A single shared instance, so the collection's lookup cache, keyed by comparator, is reused
	 * across calls; both arguments are the identifiers being compared and must be Strings.
	 */
	private static Comparator shortNameComparator = new Comparator()
	{
		public int compare(Object arg0, Object arg1)
		{
			String shortName0 = SpecificationMethodDesc.getShortName((String)arg0);
			String shortName1 = SpecificationMethodDesc.getShortName((String)arg1);
			return shortName0.compareTo(shortName1);
		}
	};
}
