/*
 * Provides a visitor that does nothing: every visit method in it hands its node to one protected
 * hook, visit(Node), whose body is empty. A subclass can override that hook to handle every node
 * kind in one place, or override only the methods for the kinds it needs and let the rest pass
 * silently. None of these methods visits children, so any traversal must be driven by the
 * overriding code.
 */
package com.galdafen.trace.structure;

import com.galdafen.atp.tree.Node;

public class EmptyTraceVisitor implements Trace.Trace_Visitor {
	/**
	 * Common sink for all node kinds; it is empty, so visits that are not overridden have no
	 * effect.
	 */
	protected void visit(Node node) {
		
	}

	public void visitInstance(Trace.Instance node) {
		visit(node);
	}

	public void visitThread(Trace.Thread node) {
		visit(node);
	}

	public void visitScenario(Trace.Scenario node) {
		visit(node);
	}

	public void visitState(Trace.State node) {
		visit(node);
	}

	public void visitTransition(Trace.Transition node) {
		visit(node);
	}

	public void visitModelCall(Trace.ModelCall node) {
		visit(node);
	}

	public void visitOracleCall(Trace.OracleCall node) {
		visit(node);
	}

	public void visitPrecondition(Trace.Precondition node) {
		visit(node);
	}

	public void visitImplementationCall(Trace.ImplementationCall node) {
		visit(node);
	}

	public void visitSerializationBlock(Trace.SerializationBlock node) {
		visit(node);
	}

	public void visitInvariant(Trace.Invariant node) {
		visit(node);
	}
	
	public void visitCallInfo(Trace.CallInfo node) {
		visit(node);
	}
	
	public void visitExceptionMessage(Trace.ExceptionMessage node) {
		visit(node);
	}
	
	public void visitValue(Trace.Value node) {
		visit(node);
	}

	public void visitInfoMessage(Trace.InfoMessage node) {
		visit(node);		
	}

	public void visitCoverageStructure(Trace.CoverageStructure node) {
		visit(node);		
	}

	public void visitCoveredBranch(Trace.CoveredBranch node) {
		visit(node);		
	}

	public void visitCoveredElement(Trace.CoveredElement node) {
		visit(node);		
	}

	public void visitCoveredFormula(Trace.CoveredFormula node) {
		visit(node);		
	}

	public void visitCoveredMark(Trace.CoveredMark node) {
		visit(node);		
	}

	public void visitAbstractFailure(Trace.AbstractFailure node) {
		visit(node);		
	}

	public void visitFailure(Trace.Failure node) {
		visit(node);				
	}

	public void visitStructuralFailure(Trace.StructuralFailure node) {
		visit(node);		
	}
}
