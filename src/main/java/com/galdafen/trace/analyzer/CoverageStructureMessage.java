/*
 * Builds a coverage structure from the sub-messages of a coverage_structure trace message, one add
 * call per sub-message. Formulas, branches, marked paths and predicates go straight into the
 * structure, and addDisjunct also links each disjunct to the branch, marked path and predicate it
 * names. addCoverage opens a user-defined coverage that later addCoverageElement calls fill, so it
 * must come first. Identifier problems never stop the build: they become StructuralFailure entries
 * in failures and a fallback id is used.
 */
package com.galdafen.trace.analyzer;

import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class CoverageStructureMessage extends TraceMessage {
	/**
	 * Filled in place; getCoverageStructure returns this same object.
	 */
	private Coverage.CoverageStructure coverageStructure = new Coverage.CoverageStructure();
	/**
	 * Null until addCoverage(String) runs; addCoverageElement reads it.
	 */
	private Coverage.CoverageDeclaration currentCoverage;
	private List failures = new ArrayList();

    public CoverageStructureMessage() {
        super("coverage_structure");
    }

    public Coverage.CoverageStructure getCoverageStructure() {
		return coverageStructure;
	}

	public Collection getFailures() {
		return failures;
	}

	/**
	 * Parses an integer property. A missing or non-numeric value is recorded as a failure with its
	 * NumberFormatException attached, and defaultValue is returned. Callers pass the current list
	 * size, so with two formulas already present an id of x gives a failure and id 2.
	 */
	private int getMessageId(TraceMessage message, String propertyName, int defaultValue, String kind) {
		String propertyValue = message.getProperty(propertyName);
		try {
			return Integer.parseInt(propertyValue);
		} catch (NumberFormatException e) {
			Trace.StructuralFailure sf = new Trace.StructuralFailure(message.getLine(), kind + " identifier is not a number: " + propertyValue);
			this.failures.add(sf);
			sf.setException(e);
			return defaultValue;
		}
	}

	public void addFormula(TraceMessage formulaMessage) {
		// The fallback id equals the formula's position, so a bad id string does not also trip the
		// position check in addFormula.
		int id = getMessageId(formulaMessage, "id", coverageStructure.sizeFormulaList(), "formula");
		addFormula(coverageStructure, new Coverage.Formula(id, formulaMessage.getContents()), formulaMessage.getLine());
	}

	public void addBranch(TraceMessage branchMessage) {
		int id = getMessageId(branchMessage, "id", coverageStructure.getBranchCoverage().sizeElementList(), "branch");
		addElement(coverageStructure.getBranchCoverage(), new Coverage.BranchElement(id, branchMessage.getContents()), branchMessage.getLine());
	}

	public void addMarkedPath(TraceMessage markedPathMessage) {
		int id = getMessageId(markedPathMessage, "id", coverageStructure.getMarkCoverage().sizeElementList(), "marked path");
		addElement(coverageStructure.getMarkCoverage(), new Coverage.MarkedPathElement(id, markedPathMessage.getContents()), markedPathMessage.getLine());
	}

	public void addPredicate(TraceMessage predicateMessage) {
		int id = getMessageId(predicateMessage, "id", coverageStructure.getPredicateCoverage().sizeElementList(), "predicate");
		addElement(coverageStructure.getPredicateCoverage(), new Coverage.PredicateElement(id, predicateMessage.getContents()), predicateMessage.getLine());
	}

	public void addDisjunct(TraceMessage disjunctMessage) {
        int id = getMessageId(disjunctMessage, "id", coverageStructure.getDisjunctCoverage().sizeElementList(), "predicate");
        // Missing or non-numeric links record a failure and default to 0.
        int branchId = getMessageId(disjunctMessage, "branch", 0, "branch");
        int markedPathId = getMessageId(disjunctMessage, "marked_path", 0, "marked path");
        int predicateId = getMessageId(disjunctMessage, "predicate", 0, "predicate");
        String formulae = disjunctMessage.getProperty("formulae", "");
        Coverage.DisjunctElement disjunctElement = new Coverage.DisjunctElement(id, formulae, branchId, markedPathId, predicateId);
        addElement(coverageStructure.getDisjunctCoverage(), disjunctElement, disjunctMessage.getLine());
        // Sets the no-disjuncts flag when formulae has more than one character and no + or -: ab
        // sets it, a+b and a do not.
        if (formulae.length() > 1 && formulae.indexOf('+') < 0 &&
                formulae.indexOf('-') < 0)
            coverageStructure.setNoDisjuncts(true);
        // link the disjunct with its branch, marked path and predicate
        Coverage.BranchElement brel = disjunctElement.getBranch();
        Coverage.MarkedPathElement mpel = disjunctElement.getMarkedPath();
        Coverage.PredicateElement prel = disjunctElement.getPredicate();
        if (brel != null) {
            if (mpel != null)
                brel.getMarkedPaths().add(mpel);
            brel.getDisjunctList().add(disjunctElement);
        }
        if (mpel != null) {
            if (prel != null)
                mpel.getPredicates().add(prel);
            mpel.getDisjunctList().add(disjunctElement);
        }
        if (prel != null)
            prel.getDisjunctList().add(disjunctElement);
	}

	public void addCoverage(String name) {
		currentCoverage = new Coverage.CoverageDeclaration(name);
		addCoverage(coverageStructure, currentCoverage);
	}

	public void addCoverageElement(TraceMessage elementMessage) {
		int id = getMessageId(elementMessage, "id", currentCoverage.sizeElementList(), "coverage element");
		// The text comes from the message contents, or from its name property when the contents
		// are empty.
		Coverage.CoverageElement element = new Coverage.UserDefinedCoverageElement(id, elementMessage.getContents().length() > 0 ?
                elementMessage.getContents() : elementMessage.getProperty("name", ""));
		addElement(currentCoverage, element, elementMessage.getLine());
	}

	public void addCoverage(Coverage.CoverageStructure structure, Coverage.CoverageDeclaration coverage) {
		structure.getCoverageList().add(coverage);
		coverage.setParent(structure);
	}

	private void addElement(Coverage.CoverageDeclaration coverage, Coverage.CoverageElement element, int line) {
		coverage.getElementList().add(element);
		element.setCoverage(coverage);
	}

	private void addFormula(Coverage.CoverageStructure structure, Coverage.Formula formula, int line) {
		structure.getFormulaList().add(formula);
		// Formula ids must equal their position in the list: a third formula with id 5 gives
		// Illegal formula identifier: 5 (expected 2). The formula is kept either way.
		if (formula.getId() + 1 != structure.sizeFormulaList())
			failures.add(new Trace.StructuralFailure(line, "Illegal formula identifier: " + formula.getId()
                    + " (expected " + (structure.sizeFormulaList() - 1) + ")"));
	}
}
