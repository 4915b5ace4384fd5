/*
 * Records what a single oracle call in a trace covered. The constructor copies the oracle's
 * signature and, when the call carries a coverage structure, one covered element per coverage kind
 * plus every prime formula with its value before and after the call. Covered elements are kept by
 * coverage name, so a later element for the same coverage replaces an earlier one. Queries read
 * them back by name, and isCovered compares a candidate element against the stored element for its
 * coverage. getCoverages lists coverage names from the specification method's structure, not the
 * oracle's.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents coverage elements for some certain point in time
 * Coverage elements from begin specification method description are used
 */
public class TestSituation {
    private SpecificationMethodDesc specMethod;
    private String oracleSignature;
    /**
     * Keyed by coverage name such as "branch coverage"; the TreeMap keeps names sorted, and each
     * name holds at most one element.
     */
    private Map coveredElements = new TreeMap();

    /**
     * Prime formulae in the order the coverage structure lists them; the two maps below hold each
     * formula's value before and after the call.
     */
    private List formulae = new ArrayList();
    private Map formulaValues = new HashMap();
    private Map formulaAfterValues = new HashMap();

    public TestSituation(Trace.OracleCall oracle, SpecificationMethodDesc specMethod) {
        setOracleSignature(oracle.getSignature());
        setSpecMethod(specMethod);
        Coverage.CoverageStructure struct = oracle.getCoverageStructure();
        if (struct != null) {
            for (Iterator coverages = struct.getCoverageList().iterator(); coverages.hasNext();) {
                Coverage.CoverageDeclaration coverage = (Coverage.CoverageDeclaration) coverages.next();
                String coverageName = coverage.getName();
                // When the structure is flagged as having no disjuncts, predicate and disjunct
                // coverage are skipped, so getCoveredPredicate and getCoveredDisjunct return null
                // for such situations.
                if (struct.getNoDisjuncts() && (coverageName.equals("predicate coverage") || coverageName.equals("disjunct coverage"))) {
                    continue;
                }
                else {
                    // The oracle may record no element for a declared coverage; a null result is
                    // not stored.
                    Coverage.CoverageElement coveredElement = oracle.getCoveredElement(coverage.getName());
                    if (coveredElement != null) {
                        addCoveredElement(coveredElement);
                    }
                }
            }
            for (Iterator formulae = struct.getFormulaList().iterator(); formulae
                    .hasNext();) {
                Coverage.Formula formula = (Coverage.Formula) formulae.next();
                addPrimeFormula(formula);
                // Formula ids index the oracle's before and after value arrays, e.g. a formula
                // with id 3 takes element 3 of each array.
                addPrimeFormulaValue(formula, oracle.getFormulaValues()[formula.getId()]);
                addPrimeFormulaAfterValue(formula, oracle.getFormulaAfterValues()[formula.getId()]);
            }
        }
    }

    public void setOracleSignature(String oracleSignature) {
        this.oracleSignature = oracleSignature;
    }

    public String getOracleSignature() {
        return oracleSignature;
    }

    public void setSpecMethod(SpecificationMethodDesc specMethod) {
        this.specMethod = specMethod;
    }

    public SpecificationMethodDesc getSpecMethod() {
        return specMethod;
    }

    public String[] getCoverages() {
        List covDecls = null;
        try {
            // Any null along this chain, such as no spec method or no coverage structure, lands in
            // the catch and yields an empty array.
            covDecls = getSpecMethod().getCoverageStructure().getCoverageList();
        } catch (NullPointerException npe) {
            return new String[0];
        }
        List result = new ArrayList(covDecls.size());
        for (Iterator i = covDecls.iterator(); i.hasNext();) {
            Coverage.CoverageDeclaration cd = (Coverage.CoverageDeclaration) i.next();
            // Only coverages that declare at least one element are listed, in declaration order.
            if (!cd.getElementList().isEmpty()) {
            	result.add(cd.getName());
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public Coverage.CoverageElement getCoveredElement(String coverageName) {
        return (Coverage.CoverageElement) coveredElements.get(coverageName);
    }

    public Coverage.CoverageElement getCoveredBranch() {
        return (Coverage.CoverageElement) coveredElements.get("branch coverage");
    }

    public Coverage.CoverageElement getCoveredMarkedPath() {
        return (Coverage.CoverageElement) coveredElements.get("mark coverage");
    }

    public Coverage.CoverageElement getCoveredPredicate() {
        return (Coverage.CoverageElement) coveredElements.get("predicate coverage");
    }

    public Coverage.CoverageElement getCoveredDisjunct() {
        return (Coverage.CoverageElement) coveredElements.get("disjunct coverage");
    }

    public Coverage.CoverageElement getCoveredPostMark() {
        // The cast expects whatever is stored under post mark coverage to be a
        // PostMarkedPathElement.
        Coverage.PostMarkedPathElement pmpe = (Coverage.PostMarkedPathElement) coveredElements.get("post mark coverage");
        if (pmpe == null) {
            return null;
        } else if (pmpe.getText().equals("")) {
            return null;
        }
        return pmpe;
    }

    public void addCoveredElement(Coverage.CoverageElement element) {
        // Storing under the element's own coverage name replaces any element previously added for
        // that coverage.
        String coverageName = element.getCoverage().getName();
        coveredElements.put(coverageName, element);
    }

    public Coverage.Formula[] getPrimeFormulae() {
        return (Coverage.Formula[]) formulae.toArray(new Coverage.Formula[formulae.size()]);
    }

    public void addPrimeFormula(Coverage.Formula primeFormula) {
        formulae.add(primeFormula);
    }

    public Boolean getPrimeFormulaValue(Coverage.Formula primeFormula) {
        return (Boolean) formulaValues.get(primeFormula);
    }

    public void addPrimeFormulaValue(Coverage.Formula primeFormula, Boolean value) {
        formulaValues.put(primeFormula, value);
    }

    public Boolean getPrimeFormulaAfterValue(Coverage.Formula primeFormula) {
        return (Boolean) formulaAfterValues.get(primeFormula);
    }

    public void addPrimeFormulaAfterValue(Coverage.Formula primeFormula, Boolean value) {
        formulaAfterValues.put(primeFormula, value);
    }

    /**
     * Checks whether given element was covered
     *
     * @param element Coverage element
     * @return true if was covered
     */
    public boolean isCovered(Coverage.CoverageElement element) {
        // Only one element per coverage is stored, so the candidate is checked against the single
        // element recorded for its coverage; if none is recorded the result is false.
        Coverage.CoverageElement coveredElement =
                (Coverage.CoverageElement) coveredElements.get(element.getCoverage().getName());
        if (coveredElement != null) {
            if (element instanceof Coverage.BranchElement) {
                // Branch elements match by text alone; ids are not compared.
                return coveredElement.getText().equals(element.getText());
            } else if (element instanceof Coverage.PostMarkedPathElement) {
                // Post-marked path elements need both the same id and the same text.
                if (coveredElement.getId() == element.getId() &&
                        coveredElement.getText().equals(element.getText())) {
                    return true;
                }
            } else {
                // Every other element kind matches by id only.
                if (coveredElement.getId() == element.getId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
