/*
 * Describes a package as a report element holding three separate collections: specifications,
 * scenarios and coverage structures. Each kind is added one at a time, looked up by identifier, or
 * returned as a new typed array, either in full or filtered through the collection's
 * getElements(Context).
 */
package com.galdafen.stargen.model;

import java.util.Collection;

public class PackageDesc extends ReportElement {

	public PackageDesc(String id) {
	    super(id);
    }
	
	/**
	 * Adds specification.
	 * 
	 * @param specification Specification.
	 */
	public void addSpecification(SpecificationDesc specification) {
		specifications.add(specification);
	}

	/**
	 * Returns specification by identifier.
	 * 
	 * @param id Identifier.
	 * @return Specification.
	 */
	public SpecificationDesc getSpecification(String id) {
		return (SpecificationDesc)specifications.getElement(id);
	}

	/**
	 * Returns specifications.
	 * 
	 * @return Specifications.
	 */
	public SpecificationDesc[] getSpecifications() {
		// The raw Collection is copied into an array sized to match it, so the cast to the typed
		// array holds and each call hands back a new array.
		Collection result = specifications.getElements();
		return (SpecificationDesc[])result.toArray(
			new SpecificationDesc[result.size()]
			);
	}
	
	/**
	 * Returns specifications.
	 * 
	 * @return Specifications.
	 */
	public SpecificationDesc[] getSpecifications(Context report) {
		Collection result = specifications.getElements(report);
		return (SpecificationDesc[])result.toArray(
			new SpecificationDesc[result.size()]
			);
	}

	/**
	 * Adds scenario.
	 * 
	 * @param scenario Scenario.
	 */
	public void addScenario(ScenarioDesc scenario) {
		scenarios.add(scenario);
	}

	/**
	 * Returns scenario by identifier.
	 * 
	 * @param id Identifier.
	 * @return Scenario.
	 */
	public ScenarioDesc getScenario(String id) {
		return (ScenarioDesc)scenarios.getElement(id);
	}

	/**
	 * Returns all scenarios.
	 * 
	 * @return Scenarios.
	 */
	public ScenarioDesc[] getScenarios() {
		Collection result = scenarios.getElements();
		return (ScenarioDesc[])result.toArray(
			new ScenarioDesc[result.size()]
			);
	}
	
	/**
	 * Returns the scenarios of the context.
	 * 
	 * @return Scenarios.
	 */
	public ScenarioDesc[] getScenarios(Context report) {
		Collection result = scenarios.getElements(report);
		return (ScenarioDesc[])result.toArray(
			new ScenarioDesc[result.size()]
			);
	}

	public void addCoverageStructure(CoverageStructureDesc coverageStructureDesc) {
		// Coverage structures follow the same add, lookup and list pattern as specifications and
		// scenarios, in a collection of their own.
		coverageStructures.add(coverageStructureDesc);
    }

	
	public CoverageStructureDesc getCoverageStructure(String id) {
		return (CoverageStructureDesc)coverageStructures.getElement(id);
    }

	public CoverageStructureDesc[] getCoverageStructures() {
		Collection result = 
			coverageStructures.getElements();
		return (CoverageStructureDesc[])result.toArray(
			new CoverageStructureDesc[result.size()]
			);
    }

	public CoverageStructureDesc[] getCoverageStructures(Context report) {
		Collection result = 
			coverageStructures.getElements(report);
		return (CoverageStructureDesc[])result.toArray(
			new CoverageStructureDesc[result.size()]
			);
    }

	/**
	 * Each collection is created with the package and has no setter, so every add and every query
	 * on one kind always goes to the same collection.
	 */
	private ReportElementCollection specifications = new ReportElementCollection();

	private ReportElementCollection scenarios = new ReportElementCollection();
	
	private ReportElementCollection coverageStructures = new ReportElementCollection();

	/**
	 * A package lies inside no other element, only inside itself, which ends the upward chain that
	 * package elements walk in their own isInElement.
	 */
	public boolean isInElement(ReportElement element) {
		return equals(element);
 	}
}
