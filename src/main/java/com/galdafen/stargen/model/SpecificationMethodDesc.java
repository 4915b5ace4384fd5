/*
 * Holds the report data gathered for one specification method. This covers a coverage structure
 * merged from the traces that mention the method, and the coverage elements recorded as covered or
 * max-covered, grouped by coverage name. It also holds the failures linked to the method and
 * counts of standalone marks. updateCoverageStructure is fed each incoming structure: the first is
 * cloned, an equal one adds its new post-marked paths, and a differing one cuts the structure down
 * to branch and non-standard coverages for good. normalizePostMarks gives each disjunct at least
 * one post-marked path, and the covered-element and failure queries can be narrowed to a Context.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Coverage.BranchElement;
import com.galdafen.trace.structure.Coverage.CoverageDeclaration;
import com.galdafen.trace.structure.Coverage.CoverageElement;
import com.galdafen.trace.structure.Coverage.CoverageStructure;
import com.galdafen.trace.structure.Coverage.DisjunctElement;
import com.galdafen.trace.structure.Coverage.PostMarkedPathElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SpecificationMethodDesc extends ReportElement implements IStandaloneMarkContainer {

    /**
     * Orders coverage elements by id. A TreeSet built on this comparator keeps only one element
     * per id, so two elements with equal ids count once; post-marked paths share their disjunct's
     * id, so their texts tell them apart.
     */
    private static final Comparator coverageElementComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            CoverageElement ce1 = (CoverageElement) o1;
            CoverageElement ce2 = (CoverageElement) o2;
            if (ce1.getId() == ce2.getId() && ce1 instanceof PostMarkedPathElement)
                return ce1.getText().compareTo(ce2.getText());
            return ce1.getId() - ce2.getId();
        }
    };

    private SpecificationDesc specification;
    /**
     * Set by the first differing structure and never cleared, so every later update takes the
     * merge-by-text path.
     */
    private boolean isCoverageStructureCut = false;
    private CoverageStructure coverageStructure;
    /**
     * Maps a coverage name to a TreeSet ordered by coverageElementComparator, so an element whose
     * id is already present in that coverage is not added again.
     */
    private Map coveredElements = new HashMap();
    /**
     * Maps a coverage name to a HashSet, so duplicates here are judged by the elements' own equals
     * and hashCode rather than by id.
     */
    private Map maxCoveredElements = new HashMap();
    private ReportElementCollection failures = new ReportElementCollection();
    private String kind = null;
    /**
     * Only ever switched on, and only by normalizePostMarks.
     */
    private boolean isNontrivialPostMarksExist = false;

    private String returnType = "";

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public SpecificationMethodDesc(String id) {
        super(id);
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Returns the first identifier that is followed directly by '(', or the whole id when there is
     * none. An identifier starts with a letter or underscore and runs over letters, digits and
     * underscores, and any other character drops it. For "int foo(int x)" the run "int" ends at
     * the space and "foo" reaches '(', so "foo" is returned. For "foo (x)" the space drops "foo",
     * so the id comes back unchanged.
     */
    public static String getShortName(String id) {
        boolean gotcha = false;
        StringBuffer s = null;
        for (int pos = 0; pos < id.length(); pos++) {
            char ch = id.charAt(pos);
            if (gotcha) {
                if (ch == '(')
                    return s.toString();
                else if (Character.isLetterOrDigit(ch) || ch == '_')
                    s.append(ch);
                else
                    gotcha = false;
            } else {
                if (Character.isLetter(ch) || ch == '_') {
                    gotcha = true;
                    if (s == null)
                        s = new StringBuffer();
                    else
                        s.setLength(0);
                    s.append(ch);
                }
            }
        }
        return id;
    }

    public String getShortName() {
        return getShortName(getIdentifier());
    }

    public SpecificationDesc getSpecification() {
        return specification;
    }

    public void setSpecification(SpecificationDesc specification) {
        this.specification = specification;
    }

    public CoverageStructure getCoverageStructure() {
        return coverageStructure;
    }

    /**
     * Merges another trace's structure for this method into the kept one; the argument itself is
     * not stored, only clones of it or of its elements.
     */
    public void updateCoverageStructure(CoverageStructure coverageStructure) {

        if (this.coverageStructure != null) {
            // Once cut, or when equals finds the structures differ, mark, predicate, disjunct and
            // post-mark elements are dropped, and from then on only branch and non-standard
            // coverages are merged.
            if (isCoverageStructureCut || !this.coverageStructure.equals(coverageStructure)) {
                // Structures differ: keep only the non-structured coverages, merged by element text
                if (!isCoverageStructureCut) {
                    this.coverageStructure.getMarkCoverage().getElementList().clear();
                    this.coverageStructure.getPredicateCoverage().getElementList().clear();
                    this.coverageStructure.getDisjunctCoverage().getElementList().clear();
                    this.coverageStructure.getPostMarkCoverage().getElementList().clear();
                }

                // Copies the incoming non-standard coverages into a new list before adding the
                // branch coverage, so the incoming structure's own list is left as it was.
                List nonstructuredCoverages = new ArrayList(coverageStructure.getNonStandardCoverages());
                nonstructuredCoverages.add(coverageStructure.getBranchCoverage());
                for (Iterator nonstructuredCoveragesIterator = nonstructuredCoverages.iterator(); nonstructuredCoveragesIterator.hasNext(); ) {
                    CoverageDeclaration fromcd = (CoverageDeclaration) nonstructuredCoveragesIterator.next();
                    // Declarations are matched by name, and a name not yet present gets a new
                    // empty declaration appended to this structure.
                    CoverageDeclaration tocd = this.coverageStructure.getCoverage(fromcd.getName());
                    if (tocd == null) {
                        tocd = new CoverageDeclaration(fromcd.getName());
                        this.coverageStructure.getCoverageList().add(tocd);
                    }
                    for (Iterator elementIterator = fromcd.getElementList().iterator(); elementIterator.hasNext(); ) {
                        CoverageElement ce = (CoverageElement) elementIterator.next();
                        // Elements are matched by text, so a known text is not added twice even
                        // under another id; each new element is a clone re-pointed at this
                        // structure's declaration.
                        if (tocd.getElementByText(ce.getText()) == null) {
                            CoverageElement newce = (CoverageElement) ce.clone();
                            tocd.getElementList().add(newce);
                            newce.setCoverage(tocd);
                        }
                    }
                }

                isCoverageStructureCut = true;

            } else {
                // Same structure: merge post-marked paths of each disjunct
                CoverageDeclaration dc1 = this.coverageStructure.getDisjunctCoverage();
                CoverageDeclaration dc2 = coverageStructure.getDisjunctCoverage();
                for (Iterator dc1Iterator = dc1.getElementList().iterator(); dc1Iterator.hasNext(); ) {
                    DisjunctElement d1 = (DisjunctElement) dc1Iterator.next();
                    DisjunctElement d2 = (DisjunctElement) dc2.getElement(d1.getId());
                    List pmpl1 = d1.getPostMarkedPathList();
                    for (Iterator pmpl2Iterator = d2.getPostMarkedPathList().iterator(); pmpl2Iterator.hasNext(); ) {
                        PostMarkedPathElement pmpe = (PostMarkedPathElement) pmpl2Iterator.next();
                        boolean isCoverageElementInList = false;
                        for (int i = 0; i < pmpl1.size(); i++) {
                            CoverageElement curEl = (CoverageElement) pmpl1.get(i);
                            if (curEl.getText().equals(pmpe.getText())) {
                                isCoverageElementInList = true;
                                break;
                            }
                        }
                        // A new path goes into both the post-mark coverage and the disjunct's own
                        // list, with its coverage set, so either route finds it. For example, own
                        // texts {"a"} merged with incoming {"a","b"} leave own texts {"a","b"}.
                        if (!isCoverageElementInList) {
                            CoverageDeclaration pmpc = this.coverageStructure.getPostMarkCoverage();
                            PostMarkedPathElement newpmpe = (PostMarkedPathElement) pmpe.clone();
                            pmpc.getElementList().add(newpmpe);
                            newpmpe.setCoverage(this.coverageStructure.getPostMarkCoverage());
                            pmpl1.add(newpmpe);
                        }
                    }
                }
            }
        } else {
            // The first structure seen is stored as its clone.
            this.coverageStructure = (CoverageStructure) coverageStructure.clone();
        }
    }

    /**
     * Gives every disjunct without post-marked paths one path with empty text and the disjunct's
     * id, registered in the post-mark coverage too. A disjunct left with exactly one "" path
     * counts as trivial; two paths, or one path with text, switch isNontrivialPostMarksExist on.
     * Does nothing before a structure has been set.
     */
    public void normalizePostMarks() {
        if (coverageStructure != null) {
            CoverageDeclaration dc = coverageStructure.getDisjunctCoverage();
            for (int i = 0; i < dc.sizeElementList(); i++) {
                DisjunctElement de = (DisjunctElement) dc.getElementList(i);
                if (de.sizePostMarkedPathList() == 0) {
                    CoverageDeclaration pmc = coverageStructure.getPostMarkCoverage();
                    PostMarkedPathElement pmpe = new PostMarkedPathElement(de.getId(), "");
                    pmc.getElementList().add(pmpe);
                    pmpe.setCoverage(pmc);
                    de.getPostMarkedPathList().add(pmpe);
                }
                if (!isNontrivialPostMarksExist && (de.sizePostMarkedPathList() != 1 || !de.getPostMarkedPathList(0).getText().equals("")))
                    isNontrivialPostMarksExist = true;
            }
        }
    }

    public boolean isNontrivialPostMarksExist() {
        return isNontrivialPostMarksExist;
    }

    /**
     * Looks up an element by text in the named coverage, returning null when this structure has no
     * coverage of that name.
     */
    public CoverageElement getCoverageElement(String coverageId, String elementText) {
        CoverageDeclaration coverage = coverageStructure.getCoverage(coverageId);
        if (coverage == null)
            return null;
        return coverage.getElementByText(elementText);
    }

    /**
     * Finds this structure's counterpart of an element: branch elements by text, post-marked paths
     * by id and text because they share their disjunct's id, and all others by id alone.
     */
    public CoverageElement getCoverageElement(String coverageId, CoverageElement element) {
        CoverageDeclaration coverage = coverageStructure.getCoverage(coverageId);
        if (coverage == null)
            return null;
        if (element instanceof BranchElement)
            return coverage.getElementByText(element.getText());
        if (element instanceof PostMarkedPathElement)
            return coverage.getElementByIdAndText(element.getId(), element.getText());
        return coverage.getElement(element.getId());
    }

    /**
     * Files the element under its coverage's name; a second element with the same id in that
     * coverage is dropped by the TreeSet.
     */
    public void addCoveredElement(CoverageElement el) {
        String coverage = el.getCoverage().getName();
        Set elements = (Set) coveredElements.get(coverage);
        if (elements == null) {
            elements = new TreeSet(coverageElementComparator);
            coveredElements.put(coverage, elements);
        }
        elements.add(el);
    }

    /**
     * Returns a new array in comparator order, empty for a coverage with nothing recorded.
     */
    public CoverageElement[] getCoveredElements(String coverage) {
        Collection result = (Collection) coveredElements.get(coverage);
        if (result == null)
            return new CoverageElement[0];
        return (CoverageElement[]) result.toArray(new CoverageElement[result.size()]);
    }

    /**
     * With a context, keeps only the elements that context counted at least once; a null context
     * returns everything recorded.
     */
    public CoverageElement[] getCoveredElements(String coverage, Context context) {
        CoverageElement[] covered = getCoveredElements(coverage);
        if (context == null)
            return covered;
        Collection result = new ArrayList();
        for (int i = 0; i < covered.length; i++)
            if (context.getObjectCount(covered[i]) > 0)
                result.add(covered[i]);
        return (CoverageElement[]) result.toArray(new CoverageElement[result.size()]);
    }

    public void addMaxCoveredElement(CoverageElement el) {
        String coverage = el.getCoverage().getName();
        Set elements = (Set) maxCoveredElements.get(coverage);
        if (elements == null) {
            elements = new HashSet();
            maxCoveredElements.put(coverage, elements);
        }
        elements.add(el);
    }

    public CoverageElement[] getMaxCoveredElements(String coverage) {
        Collection result = (Collection) maxCoveredElements.get(coverage);
        if (result == null)
            return new CoverageElement[0];
        return (CoverageElement[]) result.toArray(new CoverageElement[result.size()]);
    }

    /**
     * Same filtering as for covered elements but by getObjectMaxCount, which a TestContext answers
     * with the plain count when no max count was recorded.
     */
    public CoverageElement[] getMaxCoveredElements(String coverage, Context context) {
        CoverageElement[] covered = getMaxCoveredElements(coverage);
        if (context == null)
            return covered;
        Collection result = new ArrayList();
        for (int i = 0; i < covered.length; i++)
            if (context.getObjectMaxCount(covered[i]) > 0)
                result.add(covered[i]);
        return (CoverageElement[]) result.toArray(new CoverageElement[result.size()]);
    }

    /**
     * These keys must equal the names the coverage declarations report, since elements are filed
     * under getCoverage().getName().
     */
    public CoverageElement[] getCoveredBranches() {
        return getCoveredElements("branch coverage");
    }

    public CoverageElement[] getCoveredMarks() {
        return getCoveredElements("mark coverage");
    }

    public CoverageElement[] getCoveredPredicates() {
        return getCoveredElements("predicate coverage");
    }

    public CoverageElement[] getCoveredDisjuncts() {
        return getCoveredElements("disjunct coverage");
    }

    public void addFailure(FailureDesc failure) {
        failures.add(failure);
    }

    public FailureDesc[] getFailures() {
        Collection result = failures.getElements();
        return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
    }

    public Collection getFailures(Context report) {
        return failures.getElements(report);
    }


    /**
     * Collects failures that have a test situation whose oracle signature equals this method's
     * signature and that covers the element. The TreeSet keeps each failure once even when several
     * of its situations match, and relies on FailureDesc being comparable.
     */
    public Collection getFailures(CoverageElement element) {
        Set result = new TreeSet();
        for (Iterator i = failures.getElements().iterator(); i.hasNext(); ) {
            FailureDesc failure = (FailureDesc) i.next();
            for (Iterator j = failure.getTestSituations().iterator(); j.hasNext(); ) {
                TestSituation ts = (TestSituation) j.next();
                if (ts.getOracleSignature().equals(getSignature()) && ts.isCovered(element))
                    result.add(failure);
            }
        }
        return result;
    }

    /**
     * Returns the failures present both in the context and among those covering the element.
     */
    public Collection getFailures(CoverageElement element, Context context) {
        Collection result = new TreeSet(getFailures(context));
        result.retainAll(getFailures(element));
        return result;
    }

    /**
     * Collects failures having a situation for this method's signature that records no branch
     * coverage element.
     */
    public Collection getFailuresWithoutTestSituation() {
        Set result = new TreeSet();
        for (Iterator i = failures.getElements().iterator(); i.hasNext(); ) {
            FailureDesc failure = (FailureDesc) i.next();
            for (Iterator j = failure.getTestSituations().iterator(); j.hasNext(); ) {
                TestSituation ts = (TestSituation) j.next();
                if (ts.getOracleSignature().equals(getSignature()) && ts.getCoveredElement("branch coverage") == null)
                    result.add(failure);
            }
        }
        return result;
    }

    public Collection getFailuresWithoutTestSituation(Context context) {
        Collection result = new TreeSet(getFailures(context));
        result.retainAll(getFailuresWithoutTestSituation());
        return result;
    }

    /**
     * Prefixes the specification's attribute, so methods with equal identifiers in different
     * specifications get different values; the specification must be set before this is called.
     */
    protected String getCompareAttr() {
        return specification.getCompareAttr() + '.' + getIdentifier();
    }

    /**
     * True when element is this method itself or contains its specification.
     */
    public boolean isInElement(ReportElement element) {
        if (!this.equals(element) && !getSpecification().isInElement(element))
            return false;
        return true;
    }

    /**
     * Standalone mark counting is delegated to this container.
     */
    private StandaloneMarkContainer standaloneMarkContainer = new StandaloneMarkContainer();

    public void addStandaloneMark(String mark) {
        standaloneMarkContainer.addStandaloneMark(mark);
    }

    public int getStandaloneMarkCount(String mark) {
        return standaloneMarkContainer.getStandaloneMarkCount(mark);
    }

    public String[] getStandaloneMarks() {
        return standaloneMarkContainer.getStandaloneMarks();
    }


    /**
     * Compared with each test situation's oracle signature to decide which situations belong to
     * this method.
     */
    private String signature = "";

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
