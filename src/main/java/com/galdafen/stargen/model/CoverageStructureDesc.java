/*
 * Keeps a cloned coverage structure and folds further structures into it through
 * updateCoverageStructure. While each incoming structure equals the kept one, only post-marked
 * paths are merged into matching disjunct elements. The first unequal structure sets a flag that
 * is never reset. From then on, mark, predicate, disjunct and post-mark coverages stay emptied,
 * and only branch and non-standard coverages are merged, by coverage name and element text.
 */
package com.galdafen.stargen.model;

import com.galdafen.trace.structure.Coverage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverageStructureDesc extends PackageElementDesc {
	private final Coverage.CoverageStructure coverageStructure;
	private boolean isCoverageStructureSimplified = false;

	public CoverageStructureDesc(Coverage.CoverageStructure coverageStructure) {
		super(coverageStructure.getName());
		// The name is read from the argument, but every merge below writes into this clone.
		this.coverageStructure = (Coverage.CoverageStructure) coverageStructure.clone();
	}

	public Coverage.CoverageStructure getCoverageStructure() {
		return coverageStructure;
	}

	public void updateCoverageStructure(Coverage.CoverageStructure coverageStructure2) {
        // Once the flag is set, every later call takes the else branch, even for a structure equal
        // to the first.
        if (!isCoverageStructureSimplified && coverageStructure.equals(coverageStructure2)) {        
            // same structure: merge post-marked paths missing from our disjuncts
            Coverage.CoverageDeclaration disjunctCoverage1 = coverageStructure.getDisjunctCoverage();
            Coverage.CoverageDeclaration disjunctCoverage2 = coverageStructure2.getDisjunctCoverage();
            for (Iterator iterator = disjunctCoverage1.getElementList().iterator(); iterator.hasNext();) {
                Coverage.DisjunctElement disjunctElement1 = (Coverage.DisjunctElement) iterator.next();
                // The incoming element is looked up by our element's id. So only disjunct elements
                // we already hold gain paths, and extra ones in the incoming structure are
                // ignored.
                Coverage.DisjunctElement disjunctElement2 = (Coverage.DisjunctElement) disjunctCoverage2.getElement(disjunctElement1.getId());
                List postMarkedPathList1 = disjunctElement1.getPostMarkedPathList();
                for (Iterator iterator2 = disjunctElement2.getPostMarkedPathList().iterator(); iterator2.hasNext();) {
                    Coverage.PostMarkedPathElement postMarkedPathElement = (Coverage.PostMarkedPathElement) iterator2.next();
                    
                    boolean alreadyExist = false;
                    {
                        // Paths are compared by text, not identity. For example, if ours holds
                        // "a.b", an incoming "a.b" is skipped and "a.c" is added.
                        for (int i = 0; i < postMarkedPathList1.size(); i++) {
                            Coverage.CoverageElement curEl = (Coverage.CoverageElement) postMarkedPathList1.get(i);
                            if (curEl.getText().equals(postMarkedPathElement.getText())) {
                                alreadyExist = true;
                                break;
                            }
                        }
                    }
                    
                    if (!alreadyExist) {
                        Coverage.CoverageDeclaration postMarkCoverage = coverageStructure.getPostMarkCoverage();
                        // The clone is registered twice: in the post-mark coverage's element list,
                        // with its coverage reference pointed there, and in the disjunct element's
                        // path list.
                        Coverage.PostMarkedPathElement postMarkedPathElementClone = (Coverage.PostMarkedPathElement) postMarkedPathElement.clone();
                        postMarkCoverage.getElementList().add(postMarkedPathElementClone);
                        postMarkedPathElementClone.setCoverage(coverageStructure.getPostMarkCoverage());
                        postMarkedPathList1.add(postMarkedPathElementClone);                        
                    }
                }
            }
        } else {
            // differing structures: drop structured coverages once, keep merging branch and non-standard ones
            if (!isCoverageStructureSimplified) {
                coverageStructure.getMarkCoverage().getElementList().clear();
                coverageStructure.getPredicateCoverage().getElementList().clear();
                coverageStructure.getDisjunctCoverage().getElementList().clear();
                coverageStructure.getPostMarkCoverage().getElementList().clear();
            }
            
            // A copy is made so that appending the branch coverage leaves the incoming structure's
            // list unchanged.
            List<Coverage.CoverageDeclaration> coverages = new ArrayList<Coverage.CoverageDeclaration>(coverageStructure2.getNonStandardCoverages());
            coverages.add(coverageStructure2.getBranchCoverage());
            for (Iterator cur = coverages.iterator(); cur.hasNext();) {
                Coverage.CoverageDeclaration coverage = (Coverage.CoverageDeclaration) cur.next();
                // A name we lack gets a new empty declaration appended to our coverage list before
                // its elements are merged.
                Coverage.CoverageDeclaration coverageNew = coverageStructure.getCoverage(coverage.getName());
                if (coverageNew == null) {
                    coverageNew = new Coverage.CoverageDeclaration(coverage.getName());
                    coverageStructure.getCoverageList().add(coverageNew);
                } 
                for (Iterator cur2 = coverage.getElementList().iterator(); cur2.hasNext();) {
                    Coverage.CoverageElement coverageElement = (Coverage.CoverageElement) cur2.next();
                    // Only elements whose text is missing are cloned in and repointed at our
                    // declaration, so repeating a call with the same input adds nothing.
                    Coverage.CoverageElement coverageElementNew = (Coverage.CoverageElement) coverageNew.getElementByText(coverageElement.getText());
                    if (coverageElementNew == null) {
                        coverageElementNew = (Coverage.CoverageElement) coverageElement.clone();
                        coverageNew.getElementList().add(coverageElementNew);
                        coverageElementNew.setCoverage(coverageNew);
                    } 
                }
            }
            
            isCoverageStructureSimplified = true;
        }
	}

}
