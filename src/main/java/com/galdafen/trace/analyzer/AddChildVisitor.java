/*
 * Attaches a new element to the right place in a trace tree by dispatching on the parent's type
 * through the visitor callbacks. addChild stores the element in the child field and calls
 * parent.accept, which reaches the matching visitX method. Each visit method reads child and then
 * does one of three things: appends it; folds it into data of the parent or of an enclosing call
 * (arguments, results, covered formulas, branches, marks, elements); or reports a structural
 * failure to the TraceBuilder. For scenario and state parents, some compound children first get a
 * synthetic start state, initialize transition or finalize transition pushed on the builder, and
 * are then handed back to builder.addChild.
 */
package com.galdafen.trace.analyzer;

import com.galdafen.atp.tree.Node;
import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.EmptyTraceVisitor;
import com.galdafen.trace.structure.Trace;

import java.util.HashSet;
import java.util.Set;

public class AddChildVisitor extends EmptyTraceVisitor {
    /**
     * Receives structural failures, synthetic elements and handed-back children, and gives access
     * to the current scenario and the thread's coverage structure map.
     */
    protected TraceBuilder builder;
    /**
     * The element being attached during the current dispatch; every visit method reads it and
     * addChild overwrites it.
     */
    protected Trace.StructuralElement child;

    public AddChildVisitor(TraceBuilder builder) {
        this.builder = builder;
    }

    /**
     * Sets child before accept so that the visit method chosen by the parent's runtime type sees
     * it.
     */
    public void addChild(Trace.CompoundStructuralElement parent, Trace.StructuralElement child) {
        this.child = child;
        parent.accept(this);
    }

    @Override
    protected void visit(Node node) {
        // A parent that reaches the generic node visit has no rule for taking children, so the
        // call fails instead of dropping the child.
        throw new UnsupportedOperationException();
    }

    /**
     * Links both ways, appending to the parent's child list and setting the child's parent, so
     * upward walks such as getModelCall see the same tree as downward traversals.
     */
    protected void addChildTo(Trace.CompoundStructuralElement parent) {
        parent.getChildren().add(child);
        child.setParent(parent);
    }

    @Override
    public void visitThread(Trace.Thread node) {
        // just add child
        addChildTo(node);
    }

    /**
     * Records a structure-specific covered element in the scenario's map from coverage id to a set
     * of element ids; child must be a CoveredElement or the cast fails. A null structure id is
     * reported as an error here, and a structure id missing from the thread's coverage structure
     * map is reported instead of recorded. The set is created on first use and repeats collapse:
     * two elements with coverage id c and element id 3 leave {3} under c.
     */
    void addGlobalCoveredElement(Trace.Scenario scenario) {
        Trace.CoveredElement coveredElement = (Trace.CoveredElement) child;
        int startLine = coveredElement.getLine();
        String structureId = coveredElement.getStructureId();
        if (structureId == null) {
            builder.addStructuralFailure(startLine, "local coverage element at scenario level", null);
            return;
        }
        Coverage.CoverageStructure structure = (Coverage.CoverageStructure) builder.getTraceThread().getCoverageStructureMap().get(structureId);
        if (structure == null) {
            builder.addStructuralFailure(startLine, "coverage structure not defined: " + structureId, null);
        } else {
            String coverageId = coveredElement.getCoverageId();
            Set coveredElements = (Set) scenario.getCoveredElements().get(coverageId);
            if (coveredElements == null) {
                coveredElements = new HashSet();
                scenario.getCoveredElements().put(coverageId, coveredElements);
            }
            coveredElements.add(coveredElement.getElementId());
        }
    }

    @Override
    public void visitScenario(Trace.Scenario scenario) {
        // A State is checked first and attaches directly, before any of the special cases below.
        if (this.child instanceof Trace.State) {
            addChildTo(scenario);
        } else {
            int startLine;
            // A covered mark takes the synthetic start path using its own line, covered elements
            // are recorded globally and attached, and non-compound leaves attach as they are.
            if (this.child instanceof Trace.CoveredMark) {
                startLine = ((Trace.CoveredMark)child).getLine();
            } else if (this.child instanceof Trace.CoveredElement) {
                addGlobalCoveredElement(scenario);
                addChildTo(scenario);
                return;
            } else {
                if (!(this.child instanceof Trace.CompoundStructuralElement)) {
                    // just add the child as is
                    addChildTo(scenario);
                    return;
                }
                startLine = ((Trace.CompoundStructuralElement)child).getStartLine();
            }
            // create start state and initialize transition
            Trace.StructuralElement child = this.child;
            Trace.State state = new Trace.State("start");
            state.setValue("start");
            state.setStartLine(startLine);
            builder.pushCurrentElement(state);
            Trace.Transition transition = new Trace.Transition("initialize", false);
            transition.setName("initialize");
            transition.setStartLine(startLine);
            transition.setDummy(true);
            // Pushing the state and then the transition makes them the builder's current elements.
            // The child is then passed back to builder.addChild instead of being added to the
            // scenario.
            builder.pushCurrentElement(transition);
            builder.addChild(child);
            this.child = child;
        }
    }

    @Override
    public void visitState(Trace.State state) {
        // Only GENSTATE values change the state, by giving it the value's type and value; values
        // of any other kind are neither stored nor attached.
        if (child instanceof Trace.Value) {
            if (((Trace.Value) child).getKind() == Trace.ValueKind.GENSTATE) {
                Trace.Value value = (Trace.Value) child;
                state.setType(value.getType());
                // A null value is recorded as <singleton>, and the XML value is copied only when
                // present, so an earlier one is kept.
                state.setValue(value.getValue() == null ? "<singleton>" : value.getValue());
                if (value.getXmlValue() != null)
                    state.setXmlValue(value.getXmlValue());
            }
        } else if (child instanceof Trace.Transition) {
            addChildTo(state);
        } else if (child instanceof Trace.CompoundStructuralElement) {
            // add child and fake finalize transition
            Trace.CompoundStructuralElement child = (Trace.CompoundStructuralElement) this.child;
            Trace.Transition transition = new Trace.Transition("finalize", false);
            transition.setName("finalize");
            transition.setStartLine(child.getStartLine());
            transition.setDummy(true);
            builder.pushCurrentElement(transition);
            builder.addChild(child);
            this.child = child;
        } else
            addChildTo(state);
    }

    @Override
    public void visitTransition(Trace.Transition transition) {
        // A scenario-method value only renames the transition and is not attached.
        if (child instanceof Trace.Value && ((Trace.Value) child).getKind() == Trace.ValueKind.SCENARIO_METHOD) {
            transition.setName(((Trace.Value) child).getValue());
            return;
        } else if (child instanceof Trace.CoveredElement) {
            // Assumes the transition sits under a state under a scenario, otherwise the cast
            // fails; the covered element is still attached below even when recording reported a
            // failure.
            addGlobalCoveredElement((Trace.Scenario) transition.getParent().getParent());
        }
        // just add the child
        addChildTo(transition);
    }

    @Override
    public void visitModelCall(Trace.ModelCall modelCall) {
        // collect parameters and results of model operations if any
        if (child instanceof Trace.Value) {
            // Argument, result, exception, channel and timestamp values are stored on the call or
            // its call info and are still attached as children, unlike in visitImplementationCall;
            // values of other kinds only attach.
            Trace.Value value = (Trace.Value) child;
            if (value.getKind() == Trace.ValueKind.ARGUMENT) {
                modelCall.getCallInfo().getParameterList().add(value);
            } else if (value.getKind() == Trace.ValueKind.RESULT) {
                modelCall.getCallInfo().setReturnValue(value);
            } else if (value.getKind() == Trace.ValueKind.EXCEPTION) {
                modelCall.getCallInfo().setException(value);
            } else if (value.getKind() == Trace.ValueKind.CHANNEL) {
                modelCall.setChannelValue(value);
            } else if (value.getKind() == Trace.ValueKind.TIMESTAMP) {
                modelCall.setTimestampValue(value);
            }
        }
        // just add the child
        addChildTo(modelCall);
    }

    /**
     * Walks up from the oracle's parent to the nearest ModelCall ancestor; the loop has no other
     * stop, so one must exist.
     */
    protected static Trace.ModelCall getModelCall(Trace.OracleCall oracle) {
        Trace.StructuralElement pretender = (Trace.StructuralElement) oracle.getParent();
        while (!(pretender instanceof Trace.ModelCall))
            pretender = (Trace.StructuralElement) pretender.getParent();
        return (Trace.ModelCall) pretender;
    }

    @Override
    public void visitOracleCall(Trace.OracleCall oracle) {
        // store call values in the enclosing model call
        if (child instanceof Trace.Value) {
            // Values update the nearest enclosing model call's call info rather than the oracle,
            // and argument, result and exception values are never attached to the oracle itself.
            Trace.Value value = (Trace.Value) child;
            Trace.CallInfo callInfo = getModelCall(oracle).getCallInfo();
            if (value.getKind() == Trace.ValueKind.ARGUMENT) {
                callInfo.getParameterList().add(value);
                return;
            } else if (value.getKind() == Trace.ValueKind.RESULT) {
                // A result is passed upward. For model call M holding oracle O1 holding O2, a
                // result at O2 sets M's return value and then visits O1, which sets it again and
                // visits M. There visitModelCall sets it once more and attaches the value to M.
                callInfo.setReturnValue(value);
                // pass the value on to the enclosing call
                if (oracle.getParent() instanceof Trace.OracleCall || oracle.getParent() instanceof Trace.ModelCall)
                    oracle.getParent().accept(this);
                return;
            } else if (value.getKind() == Trace.ValueKind.EXCEPTION) {
                // Exceptions climb the same way as results and end up attached to the model call.
                callInfo.setException(value);
                // pass the value on to the enclosing call
                if (oracle.getParent() instanceof Trace.OracleCall || oracle.getParent() instanceof Trace.ModelCall)
                    oracle.getParent().accept(this);
                return;
            }
        } else if (child instanceof Trace.CoveredFormula) {
            Trace.CoveredFormula formula = (Trace.CoveredFormula) child;
            if (oracle.getCoverageStructure() != null) {
                // Formula values that arrive before the oracle has a covered branch or nested
                // oracle go into formulaValues, later ones into formulaAfterValues, both indexed
                // by formula id; formula 2 arriving after a branch fills formulaAfterValues[2].
                if (oracle.getCoveredBranch() == null && oracle.getNestedOracle() == null)
                    oracle.getFormulaValues()[formula.getId()] = formula.getValue();
                else
                    oracle.getFormulaAfterValues()[formula.getId()] = formula.getValue();
            } else
                // coverage structure is not defined
                builder.addStructuralFailure(formula.getLine(), "coverage structure not defined", null);
        } else if (child instanceof Trace.CoveredBranch) {
            Trace.CoveredBranch branch = (Trace.CoveredBranch) child;
            Coverage.CoverageStructure cs = oracle.getCoverageStructure();
            if (cs != null) {
                String name = branch.getName();
                // A branch is accepted only if its name matches, by text, an element of the
                // structure's branch coverage.
                boolean defined = cs.getBranchCoverage().getElementByText(name) != null;
                if (defined)
                    oracle.setCoveredBranch(name, branch.getDesc());
                else
                    builder.addStructuralFailure(branch.getLine(), "branch not defined: " + name, null);
                // check that descriptions are equal, for a branch that was set above
                String newDesc = branch.getDesc();
                // The description check runs only for a defined branch, because otherwise this
                // message did not set the oracle's covered branch.
                if (newDesc != null && defined) {
                    String oldDesc = oracle.getCoveredBranch().getDescription();
                    if (oldDesc == null)
                        oracle.getCoveredBranch().setDescription(newDesc);
                    else if (!oldDesc.equals(newDesc))
                        builder.addStructuralFailure(branch.getLine(), "different descriptions for branch " + name, null);
                }
            } else
                // coverage structure is not defined
                builder.addStructuralFailure(branch.getLine(), "coverage structure not defined", null);
        } else if (child instanceof Trace.CoveredMark) {
            Trace.CoveredMark mark = (Trace.CoveredMark) child;
            if (oracle.getCoverageStructure() != null)
                oracle.setCoveredMark(mark.getName());
            else
                // coverage structure is not defined
                builder.addStructuralFailure(mark.getLine(), "coverage structure not defined", null);
        } else if (child instanceof Trace.CoverageStructure) {
            // just add child
        } else if (child instanceof Trace.CoveredElement) {
            // Oracle-local elements must pass a chain of checks, each failure reported and the
            // element left unrecorded: coverage id present, oracle has a structure, the structure
            // declares that coverage, the element id parses as an int, and the coverage has that
            // element. Accepted elements go into the oracle's map keyed by coverage id, so a later
            // element of the same coverage replaces the earlier one.
            Trace.CoveredElement coveredElement = (Trace.CoveredElement) child;
            // structure-specific coverage is recorded at scenario level
            if (coveredElement.getStructureId() != null)
                addGlobalCoveredElement(builder.getScenario());
            else if (coveredElement.getCoverageId() == null)
                builder.addStructuralFailure(coveredElement.getLine(), "coverage id not defined", null);
            else if (oracle.getCoverageStructure() == null)
                builder.addStructuralFailure(coveredElement.getLine(), "coverage structure not defined", null);
            else if (oracle.getCoverageStructure().getCoverage(coveredElement.getCoverageId()) == null)
                builder.addStructuralFailure(coveredElement.getLine(), "local coverage " + coveredElement.getCoverageId() + " is not defined", null);
            else
                try {
                    int elementId = Integer.parseInt(coveredElement.getElementId());
                    if (oracle.getCoverageStructure().getCoverage(coveredElement.getCoverageId()).getElement(elementId) == null)
                        builder.addStructuralFailure(coveredElement.getLine(), "element " + coveredElement.getElementId() + " is out of coverage "
                                + coveredElement.getCoverageId(), null);
                    else
                        oracle.getCoveredElements().put(coveredElement.getCoverageId(), coveredElement.getElementId());
                } catch (NumberFormatException ex) {
                    // An element id such as abc ends here; in this and every other failure branch
                    // the element is still attached below.
                    builder.addStructuralFailure(coveredElement.getLine(), "covered element identifier is not a number: "  +
                            coveredElement.getElementId(), null);
                }
        } else if (child instanceof Trace.OracleCall || child instanceof Trace.ImplementationCall ||
                      child instanceof Trace.Precondition || child instanceof Trace.Invariant ||
                      child instanceof Trace.ExceptionMessage || child instanceof Trace.InfoMessage) {
            // just add child
        } else
            throw new IllegalArgumentException();
        // Reached by every kind that did not return above, including those that only raised a
        // structural failure; kinds not listed threw before this point.
        addChildTo(oracle);
    }

    @Override
    public void visitPrecondition(Trace.Precondition precondition) {
        // A precondition's parent must be an OracleCall, otherwise the cast fails.
        Trace.OracleCall oracle = (Trace.OracleCall) precondition.getParent();
        if (child instanceof Trace.CoveredFormula) {
            // Precondition formulas always fill formulaValues, and without a coverage structure
            // they are dropped without a failure being reported.
            if (oracle.getCoverageStructure() != null) {
                Trace.CoveredFormula formula = (Trace.CoveredFormula) child;
                oracle.getFormulaValues()[formula.getId()] = formula.getValue();
            }
        } else if (child instanceof Trace.CoverageStructure) {
            // just add child
        } else if (child instanceof Trace.CoveredElement) {
            Trace.CoveredElement coveredElement = (Trace.CoveredElement) child;
            // structure-specific coverage is recorded at scenario level
            if (coveredElement.getStructureId() != null)
                addGlobalCoveredElement(builder.getScenario());
            else
                // if coverage element was not defined at scenario level
                builder.addStructuralFailure(coveredElement.getLine(), "local coverage element in precondition not allowed", null);
        } else if (child instanceof Trace.CoveredMark) {
            Trace.CoveredMark mark = (Trace.CoveredMark) child;
            // Unlike visitOracleCall, the mark is set without checking for a coverage structure.
            oracle.setCoveredMark(mark.getName());
        } else if (!(child instanceof Trace.ExceptionMessage || child instanceof Trace.InfoMessage)) {
            throw new IllegalArgumentException();
        }
        addChildTo(precondition);
        // A start line of 0 means unset, so the first attached child sets it: messages give their
        // line, and any other kind is cast to CompoundStructuralElement for its start line.
        if (precondition.getStartLine() == 0)
            if (child instanceof Trace.Message)
                precondition.setStartLine(((Trace.Message)child).getLine());
            else
                precondition.setStartLine(((Trace.CompoundStructuralElement)child).getStartLine());
    }

    @Override
    public void visitImplementationCall(Trace.ImplementationCall implementationCall) {
        // Argument, result and exception values only fill the call info and return before
        // attaching; other values and all other children attach normally.
        if (child instanceof Trace.Value) {
            Trace.Value value = (Trace.Value) child;
            if (value.getKind() == Trace.ValueKind.ARGUMENT) {
                implementationCall.getCallInfo().getParameterList().add(value);
                return;
            } else if (value.getKind() == Trace.ValueKind.RESULT) {
                implementationCall.getCallInfo().setReturnValue(value);
                return;
            } else if (value.getKind() == Trace.ValueKind.EXCEPTION) {
                implementationCall.getCallInfo().setException(value);
                return;
            }
        }
        addChildTo(implementationCall);
    }

    @Override
    public void visitSerializationBlock(Trace.SerializationBlock block) {
        addChildTo(block);
    }

    @Override
    public void visitInvariant(Trace.Invariant invariant) {
        addChildTo(invariant);
    }
}
