/*
 * Models a coverage structure as a tree of nodes. A CoverageStructure owns an ordered list of
 * CoverageDeclaration criteria and a list of Formula nodes, and each declaration owns
 * CoverageElement nodes whose parent link points back to it. The CoverageStructure constructor
 * always creates five standard declarations in the fixed order branch, mark, predicate, disjunct,
 * post mark, and code that reads non-standard declarations relies on those five occupying indices
 * 0 to 4. Standard elements nest: a branch holds marked paths, a marked path holds predicates, a
 * predicate holds disjuncts and a disjunct holds post-marked paths, while the outer levels keep
 * flat disjunct lists and derive post-marked path lists. Many setters are write-once, guarded by a
 * boolean flag, and each node kind reports a fixed key and dispatches to its own Coverage_Visitor
 * method.
 */
package com.galdafen.trace.structure;

import com.galdafen.atp.tree.TreeClass;
import com.galdafen.atp.tree.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups the node types of the coverage tree; every node's keyClass returns this class, and the
 * nested types carry all the state.
 */
public class Coverage extends TreeClass {
    /**
     * One coverage criterion, identified by its name and holding its elements in a list; its
     * parent node is the owning CoverageStructure, attached once through setCoverageStructure.
     */
    public static class CoverageDeclaration extends NodeClass {
        private String name; // name of coverage criterion
        private List elementList; // list of coverage elements

        public String getName() {
            return name;
        }

        public void setName(String name) {
            // A null name is rejected because CoverageStructure.getCoverage and equals call equals
            // on the stored name.
            if (name == null) throw new IllegalArgumentException("name == null");
            this.name = name;
        }

        public List getElementList() {
            return elementList;
        }

        /**
         * Write-once guard: the constructor already installs the element list, so any later
         * setElementList call throws IllegalArgumentException naming the field; callers add and
         * remove elements through getElementList instead, as CoverageStructure.clone does.
         */
        private boolean __isElementListInited__ = false;

        public void setElementList(List elementList) {
            if (__isElementListInited__) throw new IllegalArgumentException("elementList");
            if (elementList == null) throw new IllegalArgumentException("elementList == null");
            __isElementListInited__ = true;
            this.elementList = elementList;
        }

        /**
         * Returns the i-th element cast to CoverageElement; an index outside 0 to size-1 throws
         * from List.get, and an entry of another type throws ClassCastException.
         */
        public final CoverageElement getElementList(int i) {
            return (CoverageElement) getElementList().get(i);
        }

        /**
         * Delegates to the list each time, so the count reflects elements added directly through
         * getElementList.
         */
        public final int sizeElementList() {
            return getElementList().size();
        }

        /**
         * The owning structure is stored only as the node parent, so this cast yields null until
         * setCoverageStructure has run.
         */
        public CoverageStructure getCoverageStructure() {
            CoverageStructure coverageStructure = (CoverageStructure) getParent();
            return coverageStructure;
        }

        /**
         * Write-once guard for the parent link; the CoverageStructure constructor attaches the
         * five standard declarations and clone attaches the copied non-standard ones, and a second
         * call throws IllegalArgumentException.
         */
        private boolean __isCoverageStructureInited__ = false;

        public void setCoverageStructure(CoverageStructure coverageStructure) {
            if (__isCoverageStructureInited__) throw new IllegalArgumentException("coverageStructure");
            if (coverageStructure == null) throw new IllegalArgumentException("coverageStructure == null");
            setParent(coverageStructure);
            __isCoverageStructureInited__ = true;
        }

        /**
         * Linear scan returning the first element whose text equals the argument, or null when
         * none matches; CoverageStructure.equals uses it to pair the elements of two structures by
         * text rather than by position.
         */
        public CoverageElement getElementByText(String text) {
            for (int i = 0; i < sizeElementList(); i++) {
                CoverageElement coverageElement = getElementList(i);
                if (coverageElement.getText().equals(text)) return coverageElement;
            }
            return null;
        }

        /**
         * Finds the first element with the given id by linear scan, or null; DisjunctElement uses
         * it to resolve its stored branch, marked path and predicate ids. Ids are not checked for
         * uniqueness, so a duplicate id yields the earliest element in list order.
         */
        public CoverageElement getElement(int id) {
            for (int i = 0; i < sizeElementList(); i++) {
                CoverageElement coverageElement = getElementList(i);
                if (coverageElement.getId() == id) return coverageElement;
            }
            return null;
        }

        /**
         * Requires both id and text to match, so an element with the right id but different text
         * is skipped; returns the first full match in list order or null.
         */
        public CoverageElement getElementByIdAndText(int id, String text) {
            for (int i = 0; i < sizeElementList(); i++) {
                CoverageElement coverageElement = getElementList(i);
                if (coverageElement.getId() == id && coverageElement.getText().equals(text)) return coverageElement;
            }
            return null;
        }

        /**
         * Appends the criterion name to the node's inherited string form.
         */
        public String toString() {
            return super.toString() + ": " + getName();
        }

        /**
         * Names of the five standard criteria; the CoverageStructure constructor names its
         * standard declarations with these, and equals skips the declaration named POST_MARK.
         */
        public static final String BRANCH = "branch coverage";
        public static final String MARK = "mark coverage";
        public static final String PREDICATE = "predicate coverage";
        public static final String DISJUNCT = "disjunct coverage";
        public static final String POST_MARK = "post mark coverage";

        /**
         * Starts with an empty ArrayList of elements; because setElementList is write-once, this
         * list stays the declaration's element list for its whole lifetime.
         */
        public CoverageDeclaration(String name) {
            setName(name);
            setElementList(new ArrayList());
        }

        /**
         * KEY mirrors the value key() returns; across this class the keys are 0 for
         * CoverageStructure, 1 for Formula, 2 for this class and 4 to 9 for the element kinds.
         */
        public static final int KEY = 2;

        public Class keyClass() {
            return Coverage.class;
        }

        public int key() {
            return 2;
        }

        /**
         * Double dispatch: the visitor must implement Coverage_Visitor, otherwise the cast throws
         * ClassCastException before any visit method runs.
         */
        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitCoverageDeclaration(this);
        }
    }

    /**
     * Base of all coverage elements: it holds an integer id and links to its declaration through
     * the node parent, while subclasses supply the text that lookups and equals compare.
     */
    public static abstract class CoverageElement extends NodeClass {
        public CoverageDeclaration getCoverage() {
            CoverageDeclaration coverage = (CoverageDeclaration) getParent();
            return coverage;
        }

        /**
         * Unlike the declaration's parent setter this one is not write-once, so clone can reattach
         * a copied element under the new structure's declaration; a null declaration is rejected.
         */
        public void setCoverage(CoverageDeclaration coverage) {
            if (coverage == null) throw new IllegalArgumentException("coverage == null");
            setParent(coverage);
        }

        private int id; // identifier

        public abstract String getText();

        public abstract void setText(String text);

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Walks two parent links, element to declaration to structure, and yields null when the
         * element has not been attached to a declaration yet.
         */
        public CoverageStructure getCoverageStructure() {
            CoverageStructure coverageStructure = getCoverage() == null ? null : getCoverage().getCoverageStructure();
            return coverageStructure;
        }

        /**
         * The structure is derived through the declaration and cannot be set here: a null argument
         * throws IllegalArgumentException and any other value throws
         * UnsupportedOperationException.
         */
        public void setCoverageStructure(CoverageStructure coverageStructure) {
            if (coverageStructure == null) throw new IllegalArgumentException("coverageStructure == null");
            throw new UnsupportedOperationException();
        }

        /**
         * This default returns the same instance, not a copy; every concrete element class in this
         * file overrides it to build a new object, and CoverageStructure.clone depends on those
         * overrides.
         */
        public Object clone() {
            return this;
        }

        public String toString() {
            return super.toString() + ": " + getText();
        }

        /**
         * Only the id is set here; each subclass constructor then sets the field that backs its
         * text.
         */
        public CoverageElement(int id) {
            setId(id);
        }

        public Class keyClass() {
            return Coverage.class;
        }
    }

    /**
     * Formula node with an id and non-null text; CoverageStructure keeps these in its formula list
     * and equals compares them by text in list order, ignoring ids.
     */
    public static class Formula extends NodeClass {
        private int id; // identifier

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        private String text; // formulae text

        public String getText() {
            return text;
        }

        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            this.text = text;
        }

        public Formula(int id, String text) {
            setId(id);
            setText(text);
        }

        public static final int KEY = 1;

        public Class keyClass() {
            return Coverage.class;
        }

        public int key() {
            return 1;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitFormula(this);
        }
    }

    /**
     * Root of a coverage tree: the ordered criterion list, direct references to the five standard
     * declarations, the formula list and a few flags. The standard declarations appear both in
     * coverageList and in their own fields, so both views refer to the same objects.
     */
    public static class CoverageStructure extends NodeClass {
        private String name; // name of coverage

        public String getName() {
            return name;
        }

        public void setName(String name) {
            if (name == null) throw new IllegalArgumentException("name == null");
            this.name = name;
        }

        /**
         * Plain flag with no checks; clone copies it to the new structure.
         */
        private boolean isGlobal;

        public boolean getIsGlobal() {
            return isGlobal;
        }

        public void setIsGlobal(boolean isGlobal) {
            this.isGlobal = isGlobal;
        }

        private List coverageList; // list of coverage declarations

        public List getCoverageList() {
            return coverageList;
        }

        /**
         * Requires at least one declaration; the constructor passes the five standard ones. The
         * setter is not write-once, so a replacement list must keep the standard declarations at
         * indices 0 to 4, since getNonStandardCoverages takes subList(5, size) and a shorter list
         * makes that call throw IndexOutOfBoundsException.
         */
        public void setCoverageList(List coverageList) {
            if (coverageList.size() < 1) throw new IllegalArgumentException("coverageList.size() < 1");
            this.coverageList = coverageList;
        }

        /**
         * Casts the i-th declaration; the same index and type rules as List.get and the cast
         * apply.
         */
        public final CoverageDeclaration getCoverageList(int i) {
            return (CoverageDeclaration) getCoverageList().get(i);
        }

        public final int sizeCoverageList() {
            return getCoverageList().size();
        }

        /**
         * Direct handle to the branch declaration; like the other four standard fields it is set
         * once by the constructor and the same object sits at index 0 of coverageList.
         */
        private CoverageDeclaration branchCoverage;

        public CoverageDeclaration getBranchCoverage() {
            return branchCoverage;
        }

        /**
         * Each standard declaration has its own write-once flag, so the constructor's assignment
         * cannot be replaced later; a second set throws IllegalArgumentException naming the field.
         */
        private boolean __isBranchCoverageInited__ = false;
        private CoverageDeclaration markCoverage;

        public void setBranchCoverage(CoverageDeclaration branchCoverage) {
            if (__isBranchCoverageInited__) throw new IllegalArgumentException("branchCoverage");
            if (branchCoverage == null) throw new IllegalArgumentException("branchCoverage == null");
            __isBranchCoverageInited__ = true;
            this.branchCoverage = branchCoverage;
        }

        public CoverageDeclaration getMarkCoverage() {
            return markCoverage;
        }

        /**
         * Same write-once guard, here for the mark declaration at index 1.
         */
        private boolean __isMarkCoverageInited__ = false;
        private CoverageDeclaration predicateCoverage;

        public void setMarkCoverage(CoverageDeclaration markCoverage) {
            if (__isMarkCoverageInited__) throw new IllegalArgumentException("markCoverage");
            if (markCoverage == null) throw new IllegalArgumentException("markCoverage == null");
            __isMarkCoverageInited__ = true;
            this.markCoverage = markCoverage;
        }

        public CoverageDeclaration getPredicateCoverage() {
            return predicateCoverage;
        }

        /**
         * Same write-once guard for the predicate declaration at index 2.
         */
        private boolean __isPredicateCoverageInited__ = false;
        private CoverageDeclaration disjunctCoverage;

        public void setPredicateCoverage(CoverageDeclaration predicateCoverage) {
            if (__isPredicateCoverageInited__) throw new IllegalArgumentException("predicateCoverage");
            if (predicateCoverage == null) throw new IllegalArgumentException("predicateCoverage == null");
            __isPredicateCoverageInited__ = true;
            this.predicateCoverage = predicateCoverage;
        }

        public CoverageDeclaration getDisjunctCoverage() {
            return disjunctCoverage;
        }

        /**
         * Same write-once guard for the disjunct declaration at index 3.
         */
        private boolean __isDisjunctCoverageInited__ = false;
        private CoverageDeclaration postMarkCoverage;

        public void setDisjunctCoverage(CoverageDeclaration disjunctCoverage) {
            if (__isDisjunctCoverageInited__) throw new IllegalArgumentException("disjunctCoverage");
            if (disjunctCoverage == null) throw new IllegalArgumentException("disjunctCoverage == null");
            __isDisjunctCoverageInited__ = true;
            this.disjunctCoverage = disjunctCoverage;
        }

        public CoverageDeclaration getPostMarkCoverage() {
            return postMarkCoverage;
        }

        /**
         * Same write-once guard for the post mark declaration at index 4.
         */
        private boolean __isPostMarkCoverageInited__ = false;

        public void setPostMarkCoverage(CoverageDeclaration postMarkCoverage) {
            if (__isPostMarkCoverageInited__) throw new IllegalArgumentException("postMarkCoverage");
            if (postMarkCoverage == null) throw new IllegalArgumentException("postMarkCoverage == null");
            __isPostMarkCoverageInited__ = true;
            this.postMarkCoverage = postMarkCoverage;
        }

        /**
         * Finds a declaration by exact name in list order and returns null when absent; because
         * the standard declarations come first, a name shared with a non-standard declaration
         * resolves to the standard one.
         */
        public CoverageDeclaration getCoverage(String coverageId) {
            for (int i = 0; i < sizeCoverageList(); i++) {
                CoverageDeclaration coverageDeclaration = getCoverageList(i);
                if (coverageDeclaration.getName().equals(coverageId)) return coverageDeclaration;
            }
            return null;
        }

        /**
         * Plain flag with no checks; clone copies it to the new structure.
         */
        private boolean noDisjuncts;

        public boolean getNoDisjuncts() {
            return noDisjuncts;
        }

        public void setNoDisjuncts(boolean noDisjuncts) {
            this.noDisjuncts = noDisjuncts;
        }

        private List formulaList; // list of Formula elements

        public List getFormulaList() {
            return formulaList;
        }

        /**
         * Write-once guard for the formula list; the constructor installs an empty ArrayList and
         * clone fills the copy's list through getFormulaList.
         */
        private boolean __isFormulaListInited__ = false;

        public void setFormulaList(List formulaList) {
            if (__isFormulaListInited__) throw new IllegalArgumentException("formulaList");
            if (formulaList == null) throw new IllegalArgumentException("formulaList == null");
            __isFormulaListInited__ = true;
            this.formulaList = formulaList;
        }

        /**
         * Casts the i-th formula; List.get and the cast throw for a bad index or a foreign entry.
         */
        public final Formula getFormulaList(int i) {
            return (Formula) getFormulaList().get(i);
        }

        public final int sizeFormulaList() {
            return getFormulaList().size();
        }

        /**
         * Views the declarations after the five standard ones through subList, so it depends on
         * the constructor's fixed order. Example: with seven declarations it returns the entries
         * at indices 5 and 6; with exactly five it returns an empty list. The result is a live
         * view backed by coverageList, and the List contract leaves its behaviour undefined after
         * a structural change to coverageList.
         */
        public List getNonStandardCoverages() {
            List coverages = getCoverageList();
            List nonStandardCoverages = coverages.subList(5, coverages.size());
            return nonStandardCoverages;
        }

        /**
         * The non-standard list is derived from coverageList and cannot be set: null throws
         * IllegalArgumentException and any other argument throws UnsupportedOperationException.
         */
        public void setNonStandardCoverages(List nonStandardCoverages) {
            if (nonStandardCoverages == null)
                throw new IllegalArgumentException("nonStandardCoverages == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Each call builds a fresh subList view before indexing, so the index counts from the
         * first non-standard declaration: index 0 is coverageList entry 5.
         */
        public final CoverageDeclaration getNonStandardCoverages(int i) {
            return (CoverageDeclaration) getNonStandardCoverages().get(i);
        }

        public final int sizeNonStandardCoverages() {
            return getNonStandardCoverages().size();
        }

        /**
         * Can be set once; a second call throws IllegalArgumentException, and until it is set the
         * value reads as 0.
         */
        private int transitionStartLine;

        public int getTransitionStartLine() {
            return transitionStartLine;
        }

        private boolean __isTransitionStartLineInited__ = false;

        public void setTransitionStartLine(int transitionStartLine) {
            if (__isTransitionStartLineInited__) throw new IllegalArgumentException("transitionStartLine");
            __isTransitionStartLineInited__ = true;
            this.transitionStartLine = transitionStartLine;
        }

        /**
         * Structural comparison: formulas must match by text in the same order, both declaration
         * lists must have the same size, and each declaration except post mark must exist by name
         * in the other with the same element count. Elements are paired by text, and for branches,
         * marked paths and predicates their marked paths, predicates or disjuncts are then
         * compared by text in iteration order.
         */
        public boolean equals(Object o) {
            // The type check comes first so null and objects of other types return false; the
            // identity check then short-circuits comparing a structure with itself.
            if (!(o instanceof CoverageStructure)) return false;
            if (this == o) return true;
            CoverageStructure compared = (CoverageStructure) o;
            // Sizes are checked first so the paired loop below can advance both iterators together
            // without exhausting the second one early.
            if (getFormulaList().size() != compared.getFormulaList().size()) return false;
            for (Iterator formulas1 = getFormulaList().iterator(),
                         formulas2 = compared.getFormulaList().iterator(); formulas1.hasNext();) {
                Formula formula1 = (Formula) formulas1.next();
                Formula formula2 = (Formula) formulas2.next();
                if (!formula1.getText().equals(formula2.getText())) return false;
            }
            // Only the sizes must match here; declarations are then located by name, so their
            // order in the two lists may differ.
            if (getCoverageList().size() != compared.getCoverageList().size()) return false;
            for (Iterator coverageCriteria = getCoverageList().iterator(); coverageCriteria.hasNext();) {
                CoverageDeclaration coverage1 = (CoverageDeclaration) coverageCriteria.next();
                // Post-mark declarations are skipped entirely; post-marked paths are not compared
                // anywhere in this method.
                if (coverage1.getName().equals(CoverageDeclaration.POST_MARK)) continue;
                CoverageDeclaration coverage2 = compared.getCoverage(coverage1.getName());
                if (coverage2 == null) return false;
                if (coverage1.getElementList().size() != coverage2.getElementList().size()) return false;
                for (Iterator elements = coverage1.getElementList().iterator(); elements.hasNext();) {
                    CoverageElement element1 = (CoverageElement) elements.next();
                    // The partner element is the first element of coverage2 with the same text,
                    // found through getElementByText; no partner makes the structures unequal.
                    CoverageElement element2 = coverage2.getElementByText(element1.getText());
                    if (element2 == null) return false;
                    Collection subElements1 = null;
                    Collection subElements2 = null;
                    // Each element kind selects its child collection, and a kind mismatch between
                    // the paired elements makes the structures unequal; other kinds leave both
                    // collections null and only their text is compared.
                    if (element1 instanceof BranchElement) {
                        if (!(element2 instanceof BranchElement)) return false;
                        subElements1 = ((BranchElement) element1).getMarkedPaths();
                        subElements2 = ((BranchElement) element2).getMarkedPaths();
                    } else if (element1 instanceof MarkedPathElement) {
                        if (!(element2 instanceof MarkedPathElement)) return false;
                        subElements1 = ((MarkedPathElement) element1).getPredicates();
                        subElements2 = ((MarkedPathElement) element2).getPredicates();
                    } else if (element1 instanceof PredicateElement) {
                        if (!(element2 instanceof PredicateElement)) return false;
                        subElements1 = ((PredicateElement) element1).getDisjunctList();
                        subElements2 = ((PredicateElement) element2).getDisjunctList();
                    }
                    // other element kinds have no sub-elements to compare
                    if (subElements1 == null || subElements2 == null) continue;
                    // Children are compared pairwise by text in iteration order, which for the
                    // LinkedHashSet and ArrayList collections the constructors install is
                    // insertion order.
                    if (subElements1.size() != subElements2.size()) return false;
                    for (Iterator subElements1Iter = subElements1.iterator(),
                                 subElements2Iter = subElements2.iterator(); subElements1Iter.hasNext();) {
                        CoverageElement subElement1 = (CoverageElement) subElements1Iter.next();
                        CoverageElement subElement2 = (CoverageElement) subElements2Iter.next();
                        if (!subElement1.getText().equals(subElement2.getText())) return false;
                    }
                }
            }
            return true;
        }

        /**
         * Builds a new structure whose constructor already supplies the five standard declarations
         * and an empty formula list, then fills it level by level. Each branch is cloned deeply,
         * and each later loop walks the list that the previous loop just filled, adding the next
         * level's elements and reparenting them, so the loops must run in this order. Non-standard
         * declarations are then recreated and appended after the standard ones.
         */
        public Object clone() {
            CoverageStructure cs = new CoverageStructure();
            // The constructor leaves the name null and setName rejects null, so the name is copied
            // only when one has been set.
            if (name != null) cs.setName(name);
            cs.setNoDisjuncts(noDisjuncts);
            cs.setIsGlobal(isGlobal);
            for (int i = 0; i < sizeFormulaList(); i++) {
                Formula f = getFormulaList(i);
                // Formulas are added by reference, so the copy shares its Formula objects with
                // this structure.
                cs.getFormulaList().add(f);
            }
            for (int i = 0; i < getBranchCoverage().sizeElementList(); i++) {
                // BranchElement.clone copies the whole subtree below the branch, so the marked
                // paths, predicates, disjuncts and post-marked paths gathered by the following
                // loops are new objects.
                BranchElement branch = (BranchElement) ((BranchElement) getBranchCoverage().getElementList(i)).clone();
                // cs.getBranchCoverage() is the new structure's declaration, so the copied
                // branch's parent points into the copy rather than into this structure.
                branch.setCoverage(cs.getBranchCoverage());
                cs.getBranchCoverage().getElementList().add(branch);
                // The branch's freshly cloned marked paths become the copy's mark elements; the
                // next loop reads this list, so it has to be filled here first.
                cs.getMarkCoverage().getElementList().addAll(branch.getMarkedPaths());
            }
            // Iterates the copy's mark declaration, not this one's, because only the copy holds
            // the cloned marked paths that need reparenting.
            for (int i = 0; i < cs.getMarkCoverage().sizeElementList(); i++) {
                MarkedPathElement markedPath = (MarkedPathElement) cs.getMarkCoverage().getElementList(i);
                markedPath.setCoverage(cs.getMarkCoverage());
                // Each cloned marked path's predicates feed the copy's predicate declaration for
                // the next loop.
                cs.getPredicateCoverage().getElementList().addAll(markedPath.getPredicates());
            }
            for (int i = 0; i < cs.getPredicateCoverage().sizeElementList(); i++) {
                PredicateElement predicate = (PredicateElement) cs.getPredicateCoverage().getElementList(i);
                predicate.setCoverage(cs.getPredicateCoverage());
                // The predicates' disjunct lists hold the cloned disjuncts, so the copy's disjunct
                // declaration receives the same objects the predicates reference.
                cs.getDisjunctCoverage().getElementList().addAll(predicate.getDisjunctList());
            }
            for (int i = 0; i < cs.getDisjunctCoverage().sizeElementList(); i++) {
                DisjunctElement disjunct = (DisjunctElement) cs.getDisjunctCoverage().getElementList(i);
                disjunct.setCoverage(cs.getDisjunctCoverage());
                // Gathers each cloned disjunct's post-marked paths, which DisjunctElement.clone
                // already copied, into the copy's post mark declaration.
                cs.getPostMarkCoverage().getElementList().addAll(disjunct.getPostMarkedPathList());
            }
            // Last level: only reparenting remains, since post-marked paths have no children.
            for (int i = 0; i < cs.getPostMarkCoverage().sizeElementList(); i++) {
                PostMarkedPathElement postMarkedPath = (PostMarkedPathElement) cs.getPostMarkCoverage().getElementList(i);
                postMarkedPath.setCoverage(cs.getPostMarkCoverage());
            }
            // Non-standard declarations are rebuilt with their names and each element cloned;
            // every new declaration is appended after the five standard ones, which keeps
            // getNonStandardCoverages valid on the copy.
            for (Iterator nsci = getNonStandardCoverages().iterator(); nsci.hasNext();) {
                CoverageDeclaration nsc = (CoverageDeclaration) nsci.next();
                CoverageDeclaration newnsc = new CoverageDeclaration(nsc.getName());
                // Attaching the new declaration to cs gives its elements a path to the copy
                // through getCoverageStructure.
                newnsc.setCoverageStructure(cs);
                for (Iterator cei = nsc.getElementList().iterator(); cei.hasNext();) {
                    // Dispatches to the concrete element's clone, which builds a new object for
                    // every element kind in this file.
                    CoverageElement ce = (CoverageElement) ((CoverageElement) cei.next()).clone();
                    ce.setCoverage(newnsc);
                    newnsc.getElementList().add(ce);
                }
                cs.getCoverageList().add(newnsc);
            }
            return cs;
        }

        /**
         * Creates the five standard declarations in the fixed order branch, mark, predicate,
         * disjunct, post mark, adds them to the list in that order and attaches each to this
         * structure. That order gives them indices 0 to 4, which getNonStandardCoverages and the
         * index comments above rely on.
         */
        public CoverageStructure() {
            List coverages = new ArrayList();
            setBranchCoverage(new CoverageDeclaration(CoverageDeclaration.BRANCH));
            setMarkCoverage(new CoverageDeclaration(CoverageDeclaration.MARK));
            setPredicateCoverage(new CoverageDeclaration(CoverageDeclaration.PREDICATE));
            setDisjunctCoverage(new CoverageDeclaration(CoverageDeclaration.DISJUNCT));
            setPostMarkCoverage(new CoverageDeclaration(CoverageDeclaration.POST_MARK));
            coverages.add(getBranchCoverage());
            coverages.add(getMarkCoverage());
            coverages.add(getPredicateCoverage());
            coverages.add(getDisjunctCoverage());
            coverages.add(getPostMarkCoverage());
            getBranchCoverage().setCoverageStructure(this);
            getMarkCoverage().setCoverageStructure(this);
            getPredicateCoverage().setCoverageStructure(this);
            getDisjunctCoverage().setCoverageStructure(this);
            getPostMarkCoverage().setCoverageStructure(this);
            // Called only after the five adds because setCoverageList rejects a list with fewer
            // than one entry.
            setCoverageList(coverages);
            setFormulaList(new ArrayList());
        }

        /**
         * Key 0, the root kind; key() returns the same value.
         */
        public static final int KEY = 0;

        public Class keyClass() {
            return Coverage.class;
        }

        public int key() {
            return 0;
        }

        /**
         * Dispatches to visitCoverageStructure; a visitor that does not implement Coverage_Visitor
         * makes the cast throw ClassCastException.
         */
        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitCoverageStructure(this);
        }
    }

    /**
     * Branch element whose text is its name; it holds a set of marked paths and a flat list of the
     * disjuncts found under them, and derives its post-marked paths from those disjuncts.
     */
    public static class BranchElement extends CoverageElement {
        private String name; // text of branch

        public String getName() {
            return name;
        }

        public void setName(String name) {
            if (name == null) throw new IllegalArgumentException("name == null");
            this.name = name;
        }

        private String description; // branch description (comment)

        public String getDescription() {
            return description;
        }

        /**
         * The description may be null or empty; getVerboseText then falls back to the name.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * The branch name serves as the element text, so lookups and equals match branches by
         * name.
         */
        public String getText() {
            String text = getName();
            return text;
        }

        /**
         * The text comes from the name and cannot be set here: null throws
         * IllegalArgumentException and any other value throws UnsupportedOperationException; use
         * setName instead.
         */
        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Prefers the description and falls back to the branch name when the description is null
         * or empty; for example an empty description with name "b1" returns "b1".
         */
        public String getVerboseText() {
            String verboseText = getDescription();
            if (verboseText == null || verboseText.length() == 0) verboseText = getText();
            return verboseText;
        }

        private Set markedPaths; // set of marked path elements

        public Set getMarkedPaths() {
            return markedPaths;
        }

        /**
         * Write-once guard for the marked path set; the constructor installs a LinkedHashSet,
         * whose insertion order equals relies on when comparing marked paths.
         */
        private boolean __isMarkedPathsInited__ = false;
        private List disjunctList;

        public void setMarkedPaths(Set markedPaths) {
            if (__isMarkedPathsInited__) throw new IllegalArgumentException("markedPaths");
            if (markedPaths == null) throw new IllegalArgumentException("markedPaths == null");
            __isMarkedPathsInited__ = true;
            this.markedPaths = markedPaths;
        }

        public List getDisjunctList() {
            return disjunctList;
        }

        /**
         * Write-once guard for the disjunct list, which the constructor creates empty and clone
         * fills.
         */
        private boolean __isDisjunctListInited__ = false;

        public void setDisjunctList(List disjunctList) {
            if (__isDisjunctListInited__) throw new IllegalArgumentException("disjunctList");
            if (disjunctList == null) throw new IllegalArgumentException("disjunctList == null");
            __isDisjunctListInited__ = true;
            this.disjunctList = disjunctList;
        }

        /**
         * Casts the i-th disjunct; List.get and the cast throw for a bad index or a foreign entry.
         */
        public final DisjunctElement getDisjunctList(int i) {
            return (DisjunctElement) getDisjunctList().get(i);
        }

        public final int sizeDisjunctList() {
            return getDisjunctList().size();
        }

        /**
         * Builds a new list on every call by concatenating each disjunct's post-marked paths in
         * disjunct order, so adding to the result does not reach the disjuncts. Example: disjuncts
         * holding [p1] and [p2, p3] give [p1, p2, p3].
         */
        public List getPostMarkedPathList() {
            List postMarkedPathList = new ArrayList();
            for (int i = 0; i < disjunctList.size(); i++) {
                DisjunctElement de = (DisjunctElement) disjunctList.get(i);
                postMarkedPathList.addAll(de.getPostMarkedPathList());
            }
            return postMarkedPathList;
        }

        /**
         * Derived from the disjuncts, so it cannot be set: null throws IllegalArgumentException
         * and any other value throws UnsupportedOperationException.
         */
        public void setPostMarkedPathList(List postMarkedPathList) {
            if (postMarkedPathList == null) throw new IllegalArgumentException("postMarkedPathList == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Rebuilds the whole list for each index lookup and each size call, so a loop over i
         * repeats the rebuild at every step.
         */
        public final PostMarkedPathElement getPostMarkedPathList(int i) {
            return (PostMarkedPathElement) getPostMarkedPathList().get(i);
        }

        public final int sizePostMarkedPathList() {
            return getPostMarkedPathList().size();
        }

        /**
         * Copies id, name and description, deep-clones each marked path and collects the cloned
         * marked paths' disjuncts into the new branch's disjunct list, so the branch and its
         * marked paths share the same disjunct objects. The set field is reached directly because
         * setMarkedPaths is write-once and the constructor has already installed it.
         */
        public Object clone() {
            BranchElement branch = new BranchElement(getId(), name);
            branch.setDescription(description);
            for (Iterator mpi = markedPaths.iterator(); mpi.hasNext();) {
                MarkedPathElement mpe = (MarkedPathElement) ((MarkedPathElement)mpi.next()).clone();
                branch.markedPaths.add(mpe);
                for (Iterator di = mpe.getDisjunctList().iterator();di.hasNext();) {
                    branch.getDisjunctList().add(di.next());
                }
            }
            return branch;
        }

        /**
         * Installs an empty disjunct list and an empty LinkedHashSet of marked paths through the
         * write-once setters, so these collections cannot be replaced later.
         */
        public BranchElement(int id, String name) {
            super(id);
            setName(name);
            setDisjunctList(new ArrayList());
            setMarkedPaths(new LinkedHashSet());
        }

        /**
         * Key 4; key() returns the same value.
         */
        public static final int KEY = 4;

        public int key() {
            return 4;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitBranchElement(this);
        }
    }

    /**
     * Element for a marked path text; it holds a set of predicates and a flat list of the
     * disjuncts under them, and derives its post-marked paths from those disjuncts.
     */
    public static class MarkedPathElement extends CoverageElement {
        private String markedPath; // text of mark

        public String getMarkedPath() {
            return markedPath;
        }

        public void setMarkedPath(String markedPath) {
            if (markedPath == null) throw new IllegalArgumentException("markedPath == null");
            this.markedPath = markedPath;
        }

        /**
         * Insertion-ordered set created by the constructor; equals compares its predicates by text
         * in that order.
         */
        private Set predicates;

        public Set getPredicates() {
            return predicates;
        }

        /**
         * Write-once guard for the predicate set; a second call throws IllegalArgumentException.
         */
        private boolean __isPredicatesInited__ = false;
        private List disjunctList;

        public void setPredicates(Set predicates) {
            if (__isPredicatesInited__) throw new IllegalArgumentException("predicates");
            if (predicates == null) throw new IllegalArgumentException("predicates == null");
            __isPredicatesInited__ = true;
            this.predicates = predicates;
        }

        /**
         * The marked path string serves as the element text used by lookups and equals.
         */
        public String getText() {
            String text = getMarkedPath();
            return text;
        }

        /**
         * Derived from the marked path, so setting it throws UnsupportedOperationException after
         * the null check; use setMarkedPath instead.
         */
        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            throw new UnsupportedOperationException();
        }

        public List getDisjunctList() {
            return disjunctList;
        }

        private boolean __isDisjunctListInited__ = false;

        public void setDisjunctList(List disjunctList) {
            if (__isDisjunctListInited__) throw new IllegalArgumentException("disjunctList");
            if (disjunctList == null) throw new IllegalArgumentException("disjunctList == null");
            __isDisjunctListInited__ = true;
            this.disjunctList = disjunctList;
        }

        public final DisjunctElement getDisjunctList(int i) {
            return (DisjunctElement) getDisjunctList().get(i);
        }

        public final int sizeDisjunctList() {
            return getDisjunctList().size();
        }

        /**
         * Builds a new list per call by concatenating each disjunct's post-marked paths in
         * disjunct order.
         */
        public List getPostMarkedPathList() {
            List postMarkedPathList = new ArrayList();
            for (int i = 0; i < disjunctList.size(); i++) {
                DisjunctElement de = (DisjunctElement) disjunctList.get(i);
                postMarkedPathList.addAll(de.getPostMarkedPathList());
            }
            return postMarkedPathList;
        }

        public void setPostMarkedPathList(List postMarkedPathList) {
            if (postMarkedPathList == null) throw new IllegalArgumentException("postMarkedPathList == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Rebuilds the derived list for each index lookup, like the size method below.
         */
        public final PostMarkedPathElement getPostMarkedPathList(int i) {
            return (PostMarkedPathElement) getPostMarkedPathList().get(i);
        }

        public final int sizePostMarkedPathList() {
            return getPostMarkedPathList().size();
        }

        /**
         * Copies id and marked path text, deep-clones each predicate and collects the cloned
         * predicates' disjuncts into the new disjunct list, so the marked path and its predicates
         * share the same disjunct objects.
         */
        public Object clone() {
            MarkedPathElement markedPathElement = new MarkedPathElement(getId(), markedPath);
            for (Iterator pi = predicates.iterator(); pi.hasNext();) {
                PredicateElement pe = (PredicateElement) ((PredicateElement)pi.next()).clone();
                markedPathElement.predicates.add(pe);
                for (Iterator di = pe.getDisjunctList().iterator();di.hasNext();) {
                    markedPathElement.getDisjunctList().add(di.next());
                }
            }
            return markedPathElement;
        }

        /**
         * Installs an empty disjunct list and an insertion-ordered predicate set through the
         * write-once setters.
         */
        public MarkedPathElement(int id, String markedPath) {
            super(id);
            setMarkedPath(markedPath);
            setDisjunctList(new ArrayList());
            setPredicates(new LinkedHashSet());
        }

        /**
         * Key 5; key() returns the same value.
         */
        public static final int KEY = 5;

        public int key() {
            return 5;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitMarkedPathElement(this);
        }
    }

    /**
     * Element for a predicate text, holding that predicate's disjuncts in a list and deriving
     * post-marked paths from them.
     */
    public static class PredicateElement extends CoverageElement {
        private String predicate;

        public String getPredicate() {
            return predicate;
        }

        public void setPredicate(String predicate) {
            if (predicate == null) throw new IllegalArgumentException("predicate == null");
            this.predicate = predicate;
        }

        /**
         * The predicate string serves as the element text used by lookups and equals.
         */
        public String getText() {
            String text = getPredicate();
            return text;
        }

        /**
         * Derived from the predicate string, so setting it throws UnsupportedOperationException
         * after the null check.
         */
        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            throw new UnsupportedOperationException();
        }

        private List disjunctList;

        public List getDisjunctList() {
            return disjunctList;
        }

        /**
         * Write-once guard for the disjunct list created by the constructor.
         */
        private boolean __isDisjunctListInited__ = false;

        public void setDisjunctList(List disjunctList) {
            if (__isDisjunctListInited__) throw new IllegalArgumentException("disjunctList");
            if (disjunctList == null) throw new IllegalArgumentException("disjunctList == null");
            __isDisjunctListInited__ = true;
            this.disjunctList = disjunctList;
        }

        public final DisjunctElement getDisjunctList(int i) {
            return (DisjunctElement) getDisjunctList().get(i);
        }

        public final int sizeDisjunctList() {
            return getDisjunctList().size();
        }

        /**
         * Builds a new list per call by concatenating each disjunct's post-marked paths in
         * disjunct order.
         */
        public List getPostMarkedPathList() {
            List postMarkedPathList = new ArrayList();
            for (int i = 0; i < disjunctList.size(); i++) {
                DisjunctElement de = (DisjunctElement) disjunctList.get(i);
                postMarkedPathList.addAll(de.getPostMarkedPathList());
            }
            return postMarkedPathList;
        }

        public void setPostMarkedPathList(List postMarkedPathList) {
            if (postMarkedPathList == null) throw new IllegalArgumentException("postMarkedPathList == null");
            throw new UnsupportedOperationException();
        }

        public final PostMarkedPathElement getPostMarkedPathList(int i) {
            return (PostMarkedPathElement) getPostMarkedPathList().get(i);
        }

        public final int sizePostMarkedPathList() {
            return getPostMarkedPathList().size();
        }

        /**
         * Clones each disjunct, so the copy holds new disjunct objects; MarkedPathElement.clone
         * and BranchElement.clone then reuse these clones in their own disjunct lists.
         */
        public Object clone() {
            PredicateElement predicateElement = new PredicateElement(getId(), predicate);
            for (Iterator di = getDisjunctList().iterator();di.hasNext();) {
                predicateElement.getDisjunctList().add(((DisjunctElement)di.next()).clone());
            }
            return predicateElement;
        }

        /**
         * Only a disjunct list is created; predicate elements hold no marked paths or predicates
         * of their own.
         */
        public PredicateElement(int id, String predicate) {
            super(id);
            setPredicate(predicate);
            setDisjunctList(new ArrayList());
        }

        /**
         * Key 6; key() returns the same value.
         */
        public static final int KEY = 6;

        public int key() {
            return 6;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitPredicateElement(this);
        }
    }

    /**
     * Element for a disjunct formula text; it stores the ids of its branch, marked path and
     * predicate rather than references, resolves them through the owning structure on demand, and
     * owns its list of post-marked paths.
     */
    public static class DisjunctElement extends CoverageElement {
        private String formulae; // text of formulae

        public String getFormulae() {
            return formulae;
        }

        public void setFormulae(String formulae) {
            if (formulae == null) throw new IllegalArgumentException("formulae == null");
            this.formulae = formulae;
        }

        private int branchId; // identifier of parent branch

        public int getBranchId() {
            return branchId;
        }

        public void setBranchId(int branchId) {
            this.branchId = branchId;
        }

        /**
         * Id of the marked path, resolved in the mark declaration by getMarkedPath.
         */
        private int markedPathId;

        public int getMarkedPathId() {
            return markedPathId;
        }

        public void setMarkedPathId(int markedPathId) {
            this.markedPathId = markedPathId;
        }

        /**
         * Id of the predicate, resolved in the predicate declaration by getPredicate.
         */
        private int predicateId;

        public int getPredicateId() {
            return predicateId;
        }

        public void setPredicateId(int predicateId) {
            this.predicateId = predicateId;
        }

        /**
         * The formula text serves as the element text used by lookups and equals.
         */
        public String getText() {
            String text = getFormulae();
            return text;
        }

        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Resolves the branch by id in the structure's branch declaration; this needs the disjunct
         * attached to a declaration that is attached to a structure, since getCoverageStructure
         * otherwise yields null. Returns null when no branch has that id.
         */
        public BranchElement getBranch() {
            BranchElement branch = (BranchElement) getCoverageStructure().getBranchCoverage().getElement(getBranchId());
            return branch;
        }

        /**
         * The branch is resolved from the stored id and cannot be set directly; change it through
         * setBranchId.
         */
        public void setBranch(BranchElement branch) {
            if (branch == null) throw new IllegalArgumentException("branch == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Resolves by id in the mark declaration, with the same attachment requirement as
         * getBranch; an element of another kind under that id makes the cast throw
         * ClassCastException.
         */
        public MarkedPathElement getMarkedPath() {
            MarkedPathElement markedPath = (MarkedPathElement) getCoverageStructure().getMarkCoverage().getElement(getMarkedPathId());
            return markedPath;
        }

        public void setMarkedPath(MarkedPathElement markedPath) {
            if (markedPath == null) throw new IllegalArgumentException("markedPath == null");
            throw new UnsupportedOperationException();
        }

        /**
         * Resolves by id in the predicate declaration, with the same attachment requirement and
         * null result for an unknown id.
         */
        public PredicateElement getPredicate() {
            PredicateElement predicate = (PredicateElement) getCoverageStructure().getPredicateCoverage().getElement(getPredicateId());
            return predicate;
        }

        public void setPredicate(PredicateElement predicate) {
            if (predicate == null) throw new IllegalArgumentException("predicate == null");
            throw new UnsupportedOperationException();
        }

        private List disjunctList;

        public List getDisjunctList() {
            return disjunctList;
        }

        /**
         * Write-once guard for this disjunct's own disjunct list, created empty by the
         * constructor.
         */
        private boolean __isDisjunctListInited__ = false;
        private List postMarkedPathList;

        public void setDisjunctList(List disjunctList) {
            if (__isDisjunctListInited__) throw new IllegalArgumentException("disjunctList");
            if (disjunctList == null) throw new IllegalArgumentException("disjunctList == null");
            __isDisjunctListInited__ = true;
            this.disjunctList = disjunctList;
        }

        public final DisjunctElement getDisjunctList(int i) {
            return (DisjunctElement) getDisjunctList().get(i);
        }

        public final int sizeDisjunctList() {
            return getDisjunctList().size();
        }

        /**
         * Unlike the outer levels, a disjunct stores its post-marked paths directly; the outer
         * getPostMarkedPathList methods concatenate these lists.
         */
        public List getPostMarkedPathList() {
            return postMarkedPathList;
        }

        /**
         * Write-once guard; the constructor installs an empty list and clone appends copies to it.
         */
        private boolean __isPostMarkedPathListInited__ = false;

        public void setPostMarkedPathList(List postMarkedPathList) {
            if (__isPostMarkedPathListInited__) throw new IllegalArgumentException("postMarkedPathList");
            if (postMarkedPathList == null) throw new IllegalArgumentException("postMarkedPathList == null");
            __isPostMarkedPathListInited__ = true;
            this.postMarkedPathList = postMarkedPathList;
        }

        public final PostMarkedPathElement getPostMarkedPathList(int i) {
            return (PostMarkedPathElement) getPostMarkedPathList().get(i);
        }

        public final int sizePostMarkedPathList() {
            return getPostMarkedPathList().size();
        }

        /**
         * Copies the formula text and the three stored ids unchanged, so the copy resolves to
         * elements with the same ids in whatever structure it is attached to, and clones each
         * post-marked path into the new list.
         */
        public Object clone() {
            DisjunctElement disjunctElement = new DisjunctElement(getId(), formulae, branchId, markedPathId, predicateId);
            for (Iterator pmpi = getPostMarkedPathList().iterator();pmpi.hasNext();) {
                disjunctElement.getPostMarkedPathList().add(((PostMarkedPathElement)pmpi.next()).clone());
            }
            return disjunctElement;
        }

        /**
         * All three ids are stored as given; nothing checks that matching elements exist until the
         * getters resolve them.
         */
        public DisjunctElement(int id, String formulae, int branchId, int markedPathId, int predicateId) {
            super(id);
            setFormulae(formulae);
            setBranchId(branchId);
            setMarkedPathId(markedPathId);
            setPredicateId(predicateId);
            setDisjunctList(new ArrayList());
            setPostMarkedPathList(new ArrayList());
        }

        /**
         * Key 7; key() returns the same value.
         */
        public static final int KEY = 7;

        public int key() {
            return 7;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitDisjunctElement(this);
        }
    }

    /**
     * Leaf element for a post-marked path text; it has no children, and clone copies only its id
     * and text.
     */
    public static class PostMarkedPathElement extends CoverageElement {
        private String markedPath;

        public String getMarkedPath() {
            return markedPath;
        }

        public void setMarkedPath(String markedPath) {
            if (markedPath == null) throw new IllegalArgumentException("markedPath == null");
            this.markedPath = markedPath;
        }

        /**
         * The marked path string serves as the element text used by lookups.
         */
        public String getText() {
            String text = getMarkedPath();
            return text;
        }

        /**
         * Derived from the marked path, so setting it throws UnsupportedOperationException after
         * the null check.
         */
        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            throw new UnsupportedOperationException();
        }

        public Object clone() {
            return new PostMarkedPathElement(getId(), markedPath);
        }

        public PostMarkedPathElement(int id, String markedPath) {
            super(id);
            setMarkedPath(markedPath);
        }

        /**
         * Key 8; key() returns the same value.
         */
        public static final int KEY = 8;

        public int key() {
            return 8;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitPostMarkedPathElement(this);
        }
    }

    /**
     * Element whose text is stored directly and, unlike the standard kinds, can be changed through
     * setText.
     */
    public static class UserDefinedCoverageElement extends CoverageElement {
        private String text; // text of element

        public String getText() {
            return text;
        }

        public void setText(String text) {
            if (text == null) throw new IllegalArgumentException("text == null");
            this.text = text;
        }

        /**
         * Delegates to the id-only constructor, then sets the text, which must be non-null.
         */
        public UserDefinedCoverageElement(int id, String text) {
            this(id);
            setText(text);
        }

        /**
         * Builds a new element with the same id and text.
         */
        public Object clone() {
            return new UserDefinedCoverageElement(getId(), text);
        }

        /**
         * Leaves the text null until setText is called.
         */
        public UserDefinedCoverageElement(int id) {
            super(id);
        }

        /**
         * Key 9; key() returns the same value.
         */
        public static final int KEY = 9;

        public int key() {
            return 9;
        }

        public void accept(Visitor visitor) {
            ((Coverage_Visitor) visitor).visitUserDefinedCoverageElement(this);
        }
    }

    /**
     * Visitor with one method per concrete node type; each node's accept casts the visitor to this
     * interface and calls its own method, so an implementation must handle all nine kinds.
     */
    public interface Coverage_Visitor extends Visitor {
        public void visitCoverageStructure(CoverageStructure x);

        public void visitFormula(Formula x);

        public void visitCoverageDeclaration(CoverageDeclaration x);

        public void visitBranchElement(BranchElement x);

        public void visitMarkedPathElement(MarkedPathElement x);

        public void visitPredicateElement(PredicateElement x);

        public void visitDisjunctElement(DisjunctElement x);

        public void visitPostMarkedPathElement(PostMarkedPathElement x);

        public void visitUserDefinedCoverageElement(UserDefinedCoverageElement x);

    }

}
