/*
 * Builds the elements of one Report from trace data and reuses an existing element whenever one
 * with the same key is already there. Most create methods first look the element up under its
 * parent (report, package, specification or scenario), create and link it only if it is missing,
 * and then attach the current SourceContext. Scenarios and specification methods create their
 * package, and their specification where needed, on the way down. States feed createTransition,
 * which numbers transitions with equal text through static maps that nextTrace clears, so
 * nextTrace must be called before each trace. Failures take a static id counter, and
 * event-coverage schemes are interned in a map with one id sequence shared by all scheme kinds.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.model.eventCoverage.FrameCallsScheme;
import com.galdafen.stargen.model.eventCoverage.FrameDetailedEventsScheme;
import com.galdafen.stargen.model.eventCoverage.FrameEventsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesCallsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesDetailedEventsScheme;
import com.galdafen.stargen.model.eventCoverage.SeriesEventsScheme;
import com.galdafen.stargen.model.failure.matcher.IFailureMatcher;
import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A factory for the report elements.
 */

public class ElementFactory {
    /**
     * The single report that every create method fills; getReport hands out this same instance.
     */
    private Report report = new Report();
    /**
     * Set by nextTrace from the trace description and stamped onto each failure created
     * afterwards.
     */
    private String currentTraceDescription;
    /**
     * Attached through addContext to each element the create methods return; replacing it with
     * setContext affects only later calls.
     */
    private SourceContext context;
    private final ReportGeneratorOptions rgo;

    /**
     * Delegates with a fresh context named "default".
     */
    public ElementFactory(ReportGeneratorOptions rgo) {
        this(new SourceContext("default"), rgo);
    }
    
    public ElementFactory(SourceContext context, ReportGeneratorOptions rgo) {
        this.context = context;
        this.rgo = rgo; 
    }


    public void setContext(SourceContext context) {
        this.context = context;
    }

    public SourceContext getContext() {
        return context;
    }

    public TestContext getTestContext() {
        return context.getCurrentTestContext();
    }

    public Report getReport() {
        return report;
    }

    public String getCurrentTraceDescription() {
        return currentTraceDescription;
    }

    public void setCurrentTraceDescription(String traceDescription) {
        this.currentTraceDescription = traceDescription;
    }

    /**
     * addContext runs on every request, not only when the package is first created, so a package
     * met again under a new context gets that context too.
     */
    public PackageDesc createPackage(String id) {
        PackageDesc p = report.getPackage(id);
        if (p == null) {
            p = new PackageDesc(id);
            report.addPackage(p);
        }
        p.addContext(context);
        return p;
    }

    /**
     * The package comes from the trace scenario's package name, and the scenario is looked up by
     * name within that package.
     */
    public ScenarioDesc createScenario(Trace.Scenario scenario) {
        PackageDesc pack = createPackage(scenario.getPackageName());
        return createScenario(scenario.getName(), pack);
    }

    private ScenarioDesc createScenario(String id, PackageDesc pack) {
        ScenarioDesc c = pack.getScenario(id);
        if (c == null) {
            c = new ScenarioDesc(id);
            c.setPackage(pack);
            pack.addScenario(c);
        }
        c.addContext(context);
        return c;
    }

    public SpecificationDesc createSpecification(String id, PackageDesc pack) {
        SpecificationDesc c = pack.getSpecification(id);
        if (c == null) {
            c = new SpecificationDesc(id);
            c.setPackage(pack);
            pack.addSpecification(c);
        }
        c.addContext(context);
        return c;
    }

    /**
     * Only global structures are kept, all under the "~default package~" package; a non-global
     * structure returns null and leaves the report untouched. A structure whose name is already
     * registered is merged through updateCoverageStructure rather than replaced.
     */
    public CoverageStructureDesc createCoverageStructure(
            Trace.CoverageStructure coverageStructure) {
        Coverage.CoverageStructure cs = coverageStructure.getStructure();
        if (cs.getIsGlobal()) {
            PackageDesc pack = createPackage("~default package~");
            CoverageStructureDesc csd = pack.getCoverageStructure(cs.getName());
            if (csd == null) {
                csd = new CoverageStructureDesc(cs);
                csd.setPackage(pack);
                pack.addCoverageStructure(csd);
            } else {
                csd.updateCoverageStructure(cs);
            }
            return csd;
        }
        return null;
    }

    /**
     * Resolves the element in the structure held by the trace thread, then returns the matching
     * element of the report's registered structure, found by element text rather than number. Any
     * missing link returns null, including when createCoverageStructure has not yet registered the
     * structure.
     */
    public Coverage.CoverageElement createCoveredElement(
            Trace.CoveredElement coveredElement) {
        String structureId = coveredElement.getStructureId();
        if (structureId == null)
            return null;
        Trace.Thread thread = coveredElement.getTraceThread();
        // structureId is used both as the map key and as the coverage declaration name.
        Coverage.CoverageStructure coverageStructure = (Coverage.CoverageStructure) thread
                .getCoverageStructureMap().get(structureId);
        if (coverageStructure == null)
            return null;
        Coverage.CoverageDeclaration coverageDeclaration = coverageStructure
                .getCoverage(structureId);
        // A non-numeric element id throws NumberFormatException here; it is not caught.
        int coverageElementId = Integer.parseInt(coveredElement.getElementId());
        Coverage.CoverageElement coverageElement = coverageDeclaration
                .getElement(coverageElementId);
        if (coverageElement == null)
            return null;

        // Plain lookup instead of createPackage, so resolving an element neither creates the
        // package nor adds the context.
        PackageDesc pack = getReport().getPackage("~default package~");
        if (pack == null)
            return null;
        CoverageStructureDesc coverageStructureDesc = pack
                .getCoverageStructure(structureId);
        if (coverageStructureDesc != null) {
            coverageStructure = coverageStructureDesc.getCoverageStructure();
            coverageDeclaration = coverageStructure.getCoverage(structureId);
            coverageElement = coverageDeclaration
                    .getElementByText(coverageElement.getText());
            return coverageElement;
        }
        return null;
    }

    /**
     * Kind START marks the start state and kind END the end state; each scenario gets at most one of
     * each, created on first use.
     */
    private State createStartState(ScenarioDesc scenario) {
        State startState = scenario.getStartState();
        if (startState == null) {
            startState = new State(null);

            startState.setKind(State.START);
            startState.setScenario(scenario);

            scenario.addState(startState);
        }
        // The context is added on every call, including when the existing state is reused.
        startState.addContext(context);
        return startState;
    }

    private State createEndState(ScenarioDesc scenario) {
        State endState = scenario.getEndState();
        if (endState == null) {
            endState = new State(null);

            endState.setKind(State.END);
            endState.setScenario(scenario);

            scenario.addState(endState);
        }
        endState.addContext(context);
        return endState;
    }

    /**
     * The xml value is stored only when the state is created; later calls with the same id keep
     * the first value.
     */
    private State createState(String id, ScenarioDesc scenario, String xmlValue) {
        State s = scenario.getState(id);
        if (s == null) {
            s = new State(id);
            s.setXmlValue(xmlValue);

            s.setScenario(scenario);

            scenario.addState(s);

        }
        s.addContext(context);
        return s;
    }

    /**
     * A null trace state maps to a state with a null id, the identifiers "start" and "end" map to
     * the scenario's unique start and end states, and any other state is keyed by its value rather
     * than its identifier.
     */
    public State createState(Trace.State state, ScenarioDesc scenario) {

        if (state == null) {
            return createState(null, scenario, null);
        }

        if (state.getIdentifier().equals("start")) {
            return createStartState(scenario);
        }
        if (state.getIdentifier().equals("end")) {
            return createEndState(scenario);
        }
        return createState(state.getValue(), scenario, state.getXmlValue());
    }

    public Transition createTransition(Trace.Transition transitionCall,
            State begState, State endState) {

        // A dummy transition takes its identifier as its name before the ids are built, so the ids
        // and the short name both use it.
        if (transitionCall.isDummy()) {
            transitionCall.setName(transitionCall.getIdentifier());
        }
        // Example: name "push" with one variable of type int named n with value 3 gives call id
        // "push ( int n = 3 )"; between states S1 and S2 the text is "S1.push ( int n = 3 ).S2",
        // and the first trace id with that text gets "push ( int n = 3 )/1".
        String transitionCallId = formTransitionCallId(transitionCall);
        String transitionText = formTransitionText(begState, transitionCallId,
                endState);
        String transitionId = formTransitionId(transitionCallId, transitionText,
                transitionCall.getIdentifier());
        // Lookup is by id and end state; certainty, short name and iteration variables are set
        // only when the transition is new.
        Transition t = begState.getTransition(transitionId, endState);
        if (t == null) {
            t = new Transition(transitionId);
            t.setBeginState(begState);
            t.setEndState(endState);

            t.setCertain(transitionCall.getCertain());

            begState.addTransition(t);
            t.setShortName(transitionCall.getName());
            t.setIterationVariableList(createModelIterationVariables(
                    transitionCall.getIterationVariableList(), rgo.getJavateskMenuShortenPackages()));            
        }
        // The transition is added to the scenario and given its context even when it already
        // existed.
        ScenarioDesc scenario = begState.getScenario();

        scenario.addTransition(t);

        t.setScenario(scenario);
        t.addContext(context);
        return t;
    }

    /**
     * Keeps the order and count of the trace values; each is wrapped with the package-shortening
     * setting passed in from the options.
     */
    private List createModelIterationVariables(List traceVariables,int compression) {
        List result = new ArrayList(traceVariables.size());

        for (Iterator i = traceVariables.iterator(); i.hasNext();) {
            result.add(new Value((Trace.Value) (i.next()),compression));
        }
        
        return result;
    }

    private String formTransitionCallId(Trace.Transition transitionCall) {
        StringBuffer transId = new StringBuffer();
        transId.append(transitionCall.getName());
        transId.append(" (");
        // With no iteration variables the loop adds nothing and the result is "name ( )".
        for (Iterator iterVars = transitionCall.getIterationVariableList()
                .iterator(); iterVars.hasNext();) {
            Trace.Value val = (Trace.Value) (iterVars.next());
            transId.append(" " + val.getType() + ' ' + val.getName() + " = " + val.getValue());
            if (iterVars.hasNext()) {
                transId.append(',');
            }
        }
        transId.append(" )");
        return transId.toString();
    }

    private String formTransitionText(State beginState,
            String transitionCallId, State endState) {
        // "?" stands in the text for a missing begin or end state.
        return (beginState != null ? beginState.getIdentifier() : "?") + '.' + transitionCallId
                + '.' + (endState != null ? endState.getIdentifier() : "?");
    }

    private String formTransitionId(String transitionCallId,
            String transitionText, String transitionCallTraceId) {
        return transitionCallId + '/' + getIdNumber(transitionCallTraceId, transitionText);
    }

    /**
     * Static, so shared by every factory; idToNumber maps a trace id to its number and curIdNumber
     * holds the last number given to each text.
     */
    private static Map idToNumber = new HashMap();
    private static Map curIdNumber = new HashMap();

    /**
     * Resets the per-trace transition numbering, moves the context on, and records the description
     * used by later failures.
     */
    public void nextTrace(Trace trace) {
        idToNumber.clear();
        curIdNumber.clear();
        context.nextTrace();
        setCurrentTraceDescription(trace.getDescription());
    }

    // Numbers transitions with equal text in order of their first appearance
    private static int getIdNumber(String id, String text) {
        // Example: ids "a" and "b" with the same text get 1 and 2, a repeat of "a" gets 1 again,
        // and an id with a new text starts at 1.
        Integer num = (Integer) idToNumber.get(id);
        if (num == null) {
            num = (Integer) curIdNumber.get(text);
            if (num == null) {
                num = new Integer(1);
            } else {
                num = new Integer(num + 1);
            }
            curIdNumber.put(text, num);
            idToNumber.put(id, num);
        }
        return num;
    }

    /**
     * Shared path for model calls and oracle calls. The package and specification come from the
     * signature. Kind is set only on creation, but signature and return type are overwritten on
     * every call, so the last call wins.
     */
    private SpecificationMethodDesc createSpecificationMethod(
            SignatureProcessor sign, String kind) {
        PackageDesc pack = createPackage(sign.getPackageDefinition());
        SpecificationDesc spec = createSpecification(sign.getClassDefinition(),
                pack);
        String id = sign.getMethodDefinition();
        // The lookup also depends on the report's CTesK technology flag.
        SpecificationMethodDesc m = spec.getSpecificationMethod(id, this
                .getReport().isCteskTechnology());
        if (m == null) {
            m = new SpecificationMethodDesc(id);
            m.setSpecification(spec);
            spec.addSpecificationMethod(m);
            m.setKind(kind);
        } else {
            // When an existing method's identifier lacks id, a line is appended: with identifier
            // "init", id "init2" and kind "stimulus" it becomes "init;<br>specification init2".
            if (m.getIdentifier().indexOf(id) == -1) {
                m.setIdentifier(m.getIdentifier() + ";<br>"
                        + (kind.equals("stimulus") ? "specification" : kind) + ' ' + id);
            }
        }
        m.setSignature(sign.getSignature());
        m.setReturnType(sign.getReturnType());
        m.addContext(context);
        return m;
    }

    public SpecificationMethodDesc createSpecificationMethod(Trace.ModelCall mmc) {
        SignatureProcessor sign = new SignatureProcessor(mmc);
        return createSpecificationMethod(sign, mmc.getKind());
    }

    public SpecificationMethodDesc createSpecificationMethod(Trace.OracleCall oracle, String kind) {
        SignatureProcessor sign = new SignatureProcessor(oracle);
        return createSpecificationMethod(sign, kind);
    }
    
    /**
     * Null input gives an empty array, and elements the method does not know are dropped. The
     * returned array holds the method's own element objects, each also recorded on the method as
     * covered.
     */
    public Coverage.CoverageElement[] createCoveredElements(
            Coverage.CoverageElement[] elements, SpecificationMethodDesc meth) {
        if (elements == null)
            return new Coverage.CoverageElement[0];
        Collection coveredElements = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
            Coverage.CoverageElement elem = meth.getCoverageElement(elements[i]
                    .getCoverage().getName(), elements[i]);
            if (elem != null) {
                meth.addCoveredElement(elem);
                coveredElements.add(elem);
            }
        }
        return (Coverage.CoverageElement[]) coveredElements
                .toArray(new Coverage.CoverageElement[coveredElements.size()]);
    }

    /**
     * Like createCoveredElements but records elements as max-covered; null input gives an empty
     * array through the loop condition.
     */
    public Coverage.CoverageElement[] createMaxCoveredElements(
            Coverage.CoverageElement[] elements, SpecificationMethodDesc meth) {
        Collection maxCoveredElements = new ArrayList();
        for (int i = 0; elements != null && i < elements.length; i++) {
            Coverage.CoverageElement elem = meth.getCoverageElement(elements[i]
                    .getCoverage().getName(), elements[i]);
            if (elem != null) {
                meth.addMaxCoveredElement(elem);
                maxCoveredElements.add(elem);
            }
        }

        return (Coverage.CoverageElement[]) maxCoveredElements
                .toArray(new Coverage.CoverageElement[maxCoveredElements
                        .size()]);
    }

    /**
     * Static and never reset by nextTrace, so failure ids keep rising across traces and factories.
     */
    private static int failureId = 0;

    /**
     * Each call adds a new failure to the report; no lookup for an existing one is made.
     */
    public FailureDesc createFailure(int kind, int lineNumber) {
        FailureDesc failureDesc = new FailureDesc(kind, lineNumber);
        failureDesc.setTraceDescription(this.getCurrentTraceDescription());
        failureDesc.addContext(this.context);
        failureDesc.setId(failureId++);
        report.addFailure(failureDesc);
        return failureDesc;
    }

    /**
     * Maps each scheme to itself, so an equal scheme resolves to the first instance registered;
     * equality is whatever the scheme classes define. numSchemes numbers all six kinds in one
     * sequence.
     */
    Map scheme2scheme = new HashMap();
    int numSchemes = 0;

    public FrameCallsScheme createFrameCallsScheme(Collection frame) {
        // The 0 passed here is replaced by the next counter value only when the scheme is new, and
        // only new schemes join the coverage declaration.
        FrameCallsScheme s = new FrameCallsScheme(0, frame);
        if (scheme2scheme.containsKey(s)) {
            s = (FrameCallsScheme) scheme2scheme.get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            // Expects the events coverage structure to hold a declaration named "frame calls
            // coverage".
            Coverage.CoverageDeclaration callsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "frame calls coverage");
            callsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * Same interning as frame calls, registered under "frame events coverage".
     */
    public FrameEventsScheme createFrameEventsScheme(
            Collection frame) {
        FrameEventsScheme s = new FrameEventsScheme(0, frame);
        if (scheme2scheme.containsKey(s)) {
            s = (FrameEventsScheme) scheme2scheme
                    .get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            Coverage.CoverageDeclaration eventsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "frame events coverage");
            eventsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * Same interning, registered under "frame detailed events coverage".
     */
    public FrameDetailedEventsScheme createFrameDetailedEventsScheme(
            Collection frame) {
        FrameDetailedEventsScheme s = new FrameDetailedEventsScheme(0, frame);
        if (scheme2scheme.containsKey(s)) {
            s = (FrameDetailedEventsScheme) scheme2scheme
                    .get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            Coverage.CoverageDeclaration detailedEventsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "frame detailed events coverage");
            detailedEventsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * The series is reduced to its specification method calls, which form the scheme's contents;
     * interning matches the frame schemes.
     */
    public SeriesCallsScheme createSeriesCallsScheme(
            Series series) {
        SeriesCallsScheme s = new SeriesCallsScheme(0, series
                .getSpecificationMethodCalls());
        if (scheme2scheme.containsKey(s)) {
            s = (SeriesCallsScheme) scheme2scheme.get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            Coverage.CoverageDeclaration callsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "series calls coverage");
            callsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * Same as series calls, registered under "series events coverage".
     */
    public SeriesEventsScheme createSeriesEventsScheme(
            Series series) {
        SeriesEventsScheme s = new SeriesEventsScheme(0, series
                .getSpecificationMethodCalls());
        if (scheme2scheme.containsKey(s)) {
            s = (SeriesEventsScheme) scheme2scheme.get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            Coverage.CoverageDeclaration eventsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "series events coverage");
            eventsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * Same as series calls, registered under "series detailed events coverage".
     */
    public SeriesDetailedEventsScheme createSeriesDetailedEventsScheme(
            Series series) {
        SeriesDetailedEventsScheme s = new SeriesDetailedEventsScheme(0,
                series.getSpecificationMethodCalls());
        if (scheme2scheme.containsKey(s)) {
            s = (SeriesDetailedEventsScheme) scheme2scheme.get(s);
        } else {
            s.setId(numSchemes++);
            scheme2scheme.put(s, s);
            Coverage.CoverageDeclaration detailedEventsCoverage = report
                    .getEventsCoverageStructure().getCoverage(
                            "series detailed events coverage");
            detailedEventsCoverage.getElementList().add(s);
        }
        return s;
    }

    /**
     * Delegates to the options given at construction.
     */
    public IFailureMatcher getFailureMatcher() {
        return rgo.getFailureMatcher();
    }
    public ReportGeneratorOptions getReportGeneratorOptions() {
        return rgo;
    }    
}
