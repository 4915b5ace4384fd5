/*
 * Builds the in-memory model of one trace thread while the parser superclass reads the token
 * stream, which comes from a TraceAnalyzer through a hidden-token filter. currentElementStack
 * holds the open path of compound elements, from the thread down to the innermost element. The
 * process_* handlers push an element when its start message arrives and pop it when its end
 * message arrives; every finished element is reported through analyzer.fireElementCreated. Info,
 * exception, mark and error tokens never reach the grammar; addHiddenTokens picks them up from the
 * next visible token, and each handler calls it before changing the stack so those messages land
 * in the right parent. Problems are recorded as structural failures on the thread rather than
 * thrown, and start/rollback/commit save and restore the stack depth so that a failed nested rule
 * closes whatever it opened.
 */
package com.galdafen.trace.analyzer;

import antlr.CommonHiddenStreamToken;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;
import antlr.collections.impl.BitSet;

import com.galdafen.atp.tree.Node;
import com.galdafen.trace.structure.Coverage;
import com.galdafen.trace.structure.Trace;
import com.galdafen.trace.structure.TraceConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Main building class for internal model of trace.
 */
public class TraceBuilder extends TraceParser implements Runnable {
    /**
     * Attaches each new child to the element on top of the stack; addChild routes every child
     * through it, so the parent is always whatever is on top at that moment.
     */
    private AddChildVisitor addChildVisitor = new AddChildVisitor(this);

    /**
     * Raw stack of Trace.CompoundStructuralElement. Index 0 is always the thread pushed by the
     * constructor, and getScenario and popToScenario rely on index 1 being the scenario. Its size
     * is the only builder state that getState saves.
     */
    private Stack currentElementStack = new Stack();

    /**
     * Root of the model and also the bottom entry of the stack; failure lists, model call map,
     * coverage structure map and environment properties all live on it.
     */
    private Trace.Thread traceThread;

    protected Trace.Thread getTraceThread() {
        return traceThread;
    }

    /**
     * The Java thread that runs this builder; isAlive dereferences it, so setParserThread must be
     * called first.
     */
    private Thread parserThread;

    protected void setParserThread(Thread parserThread) {
        this.parserThread = parserThread;
    }

    protected Thread getParserThread() {
        return parserThread;
    }

    protected boolean isAlive() {
        return parserThread.isAlive();
    }

    protected boolean getCompatibilityMode() {
        // The thread's parent is assumed to be a Trace.Instance; a parent of another type gives a
        // ClassCastException.
        Trace.Instance instance = (Trace.Instance) getTraceThread().getParent();
        // True only when both the major and the minor version equal the legacy constants;
        // addHiddenTokens then merges info messages into the preceding exception text.
        return instance.getVersionMajor() == TraceConstants.TRACE_VERSION_MAJOR_LEGACY
                && instance.getVersionMinor() == TraceConstants.TRACE_VERSION_MINOR_LEGACY;
    }

    // if complex nested element fails then we must not append string tokens to it
    public void recover(RecognitionException e, BitSet bitset) {
        // Overrides the parser's recovery: instead of skipping tokens it restores the depth saved
        // by the matching start(), closing every element the failed rule had opened. Without a
        // matching start() the pop on the empty stateStack throws EmptyStackException.
        rollback();
    }

    /**
     * One saved BuilderState for each start() still pending; commit discards the top entry and
     * rollback restores it.
     */
    private Stack stateStack = new Stack();

    protected void start() {
        // Snapshot the current depth, before the rule pushes anything.
        stateStack.push(getState());
    }

    protected void rollback() {
        // Entries are removed in LIFO order, so nested start/rollback pairs must be balanced.
        State state = (State) stateStack.pop();
        setState(state);
    }

    // keep only the thread and the scenario on the stack
    protected void popToScenario() {
        // Depth 2 keeps index 0 (thread) and index 1 (scenario). Every element above them is
        // closed with the current maximum line as its end line and reported as created.
        setState(2);
    }

    Trace.Scenario getScenario() {
        // Reads below the top without popping; it needs at least two entries and a
        // ClassCastException follows if index 1 is not a scenario.
        return (Trace.Scenario) currentElementStack.get(1);
    }

    protected void commit() {
        // Keeps everything built since start() open and only forgets the saved depth.
        stateStack.pop();
    }

    /**
     * 
     * Class for saving current builder state.
     * Used for implementation of mark and rewind lexer  functionality
     * 
     */
    protected class BuilderState implements State {
        /**
         * Holds nothing but the stack depth. Restoring it can only close elements pushed after the
         * snapshot and never reopens elements that were already popped.
         */
        protected BuilderState(int stackSize) {
            this.stackSize = stackSize;
        }

        protected int getStackSize() {
            return stackSize;
        }

        private int stackSize;
    }

    /**
     * 
     * Class for abstract builder state.
     * 
     */
    protected interface State {

    }

    /**
     * Find current  state of builder.
     * 
     * @return  current state of builder.
     */
    protected State getState() {
        // The snapshot is just the current depth, for example 4 for thread, scenario, state and
        // transition.
        return new BuilderState(currentElementStack.size());
    }

    /**
     * Set state of builder.
     * 
     * @param state the state of builder.
     */
    protected void setState(State state) {
        // Only BuilderState instances are accepted; any other State implementation fails the cast.
        setState(((BuilderState) state).getStackSize());
    }

    /**
     * Set state of builder.
     * 
     * @param stackSize the size of stack of current elements being built.
     */
    protected void setState(int stackSize) {
        // Elements closed here never saw their end message, so each one gets the highest line read
        // so far as its end line.
        int line = getMaxLineNumber();
        // Example: at depth 5, setState(3) pops two elements and fires a created event for each of
        // them, innermost first. A target depth at or above the current size does nothing.
        while (currentElementStack.size() > stackSize) {
            Trace.CompoundStructuralElement element = (Trace.CompoundStructuralElement) currentElementStack.pop();
            element.setEndLine(line);
            analyzer.fireElementCreated(element);
        }
    }

    /**
     * Push compound element into stack and begins building sequence of child of this element.
     * Called in case of new element started with received message. 
     */
    protected void pushCurrentElement(Trace.CompoundStructuralElement currentElement, Token token) {
        // Only the constructor's first push finds the stack empty; that push has no parent, so it
        // skips both hidden-token processing and addChild, which is why the constructor can pass a
        // null token.
        if (!currentElementStack.isEmpty()) {
            // Hidden messages that come before the start message are flushed into the outer
            // element before the new one is pushed, so they become siblings and not children of
            // the new element.
            addHiddenTokens(token);
            addChild(currentElement);
        }
        // The element is pushed after it is attached, so from now on it becomes the target of
        // every addChild.
        currentElementStack.push(currentElement);
    }

    protected void pushCurrentElement(Trace.CompoundStructuralElement currentElement) {
        // Same as the token overload, except that no hidden tokens are flushed into the parent.
        if (!currentElementStack.isEmpty()) {
            addChild(currentElement);
        }
        currentElementStack.push(currentElement);
    }

    /**
     * Find current element.
     * 
     * @return  current element.
     */
    protected Trace.CompoundStructuralElement currentElement() {
        // Throws EmptyStackException if the stack is empty; in normal use the thread stays at the
        // bottom.
        return (Trace.CompoundStructuralElement) currentElementStack.peek();
    }

    /**
     * Compound element building sequence is finished.
     * Called in case of finished element signal message.
     */
    protected void popCurrentElement(Token token) {
        // Hidden messages before the end message are added while the closing element is still on
        // top, so they become its last children.
        addHiddenTokens(token);
        Trace.CompoundStructuralElement elem = (Trace.CompoundStructuralElement) currentElementStack.pop();
        // Compound elements are reported only here or in setState, once all their children are in
        // place.
        analyzer.fireElementCreated(elem);
    }

    protected void addChild(Trace.StructuralElement elem) {
        // Compound children are not reported at this point; they are reported when they are
        // popped.
        addChildVisitor.addChild(currentElement(), elem);
        // Leaf elements are reported at once, but only if the visitor actually gave them a parent.
        if (!(elem instanceof Trace.CompoundStructuralElement) && elem.getParent() != null)
            analyzer.fireElementCreated(elem);
    }

    /**
     * Last hidden token of the most recently processed run. It stops the same run from being added
     * again when several calls pass the same visible token, as the double pops in the end handlers
     * do.
     */
    CommonHiddenStreamToken lastAddedHiddenToken = null;

    /**
     * Hidden-token filter over the analyzer's token stream; it is the parser's input and keeps
     * hidden tokens linked to the visible ones.
     */
    protected TokenStreamHiddenTokenFilter filter;

    /**
     * Receives element-created events and keeps the structural failure count that limits
     * non-forced failures.
     */
    protected TraceAnalyzer analyzer;

    /**
     * Highest line number seen. It is used as the end line of elements closed without an end
     * message.
     */
    private int maxLineNumber;

    /**
     * Handles reception messages from XML parser.
     * 
     * Called when next portion of information attaches to current built trace.
     * Called even in case of empty piece of info. 
     * But if called several times with the same token we should to create new
     * elements only during first processing, that's we use last element optimization.
     */
    protected void addHiddenTokens(Token t) {
        // getHiddenBefore on a visible token gives the last hidden token of the run just before
        // it.
        CommonHiddenStreamToken token = ((CommonHiddenStreamToken) t).getHiddenBefore();
        // A run is processed once. Example: process_TRANSITION_END_MESSAGE pops twice with the
        // same token, so the second pop returns here and the hidden messages stay in the
        // transition.
        if (token == null || token == lastAddedHiddenToken) {
            return; // optimization for not to add the same info twice. 
        }
        lastAddedHiddenToken = token;

        // Assigned rather than maximised, so the value becomes the line of the last hidden message
        // in this run.
        maxLineNumber = token.getLine(); //in cased of error  after thread is finished

        // Walk back to the first hidden token so the messages are added in file order.
        while (token.getHiddenBefore() != null) {
            token = token.getHiddenBefore();
        }

        // The latest exception seen in this run; in compatibility mode the info messages that
        // follow it are appended to its text.
        Trace.ExceptionMessage exceptionMessage = null;
        while (token != null) {
            switch (token.getType()) {
            case INFO_MESSAGE: // system info
            case USER_INFO_MESSAGE: // user info
                TraceMessage traceMessage = (TraceMessage) token;
                // in 2.2 traces info following an exception belongs to its text
                boolean compatibilityMode = getCompatibilityMode();
                // Example: an exception with info "X" followed by an info message "Y" gives one
                // exception child whose info is "X", a line separator, then "Y", and no separate
                // info child.
                if (exceptionMessage != null && compatibilityMode) {
                    exceptionMessage.setInfo(exceptionMessage.getInfo() + System.getProperty("line.separator") + traceMessage.getContents());
                } else {
                    Trace.InfoMessage infoMessage = createInfoMessage(traceMessage);
                    addChild(infoMessage);
                }
                break;
            case EXCEPTION_MESSAGE: // exception
                exceptionMessage = createExceptionMessage((TraceMessage) token);
                addChild(exceptionMessage);
                // Interim exceptions stay as children only; other exceptions also become failures
                // on the current element and set its verdict to false.
                if (!exceptionMessage.getInterim()) {
                    addFailure(exceptionMessage);
                }
                break;
            case MARK_MESSAGE: // covered mark
                TraceMessage message = (TraceMessage) token;
                // A missing name attribute records a structural failure and produces a mark with
                // an empty name.
                Trace.Message coverageInfo = new Trace.CoveredMark(getProperty(message, "name")); //TODO use process instead add...
                setLine(coverageInfo, message);
                addChild(coverageInfo);
                break;
            case UNEXPECTED_EVENT: // unexpected XML event
                // Unexpected events and unrecognised messages go through the capped failure path,
                // so once the analyzer's maximum is reached they are dropped, though the verdict
                // is still set to false.
                addStructuralFailure(token.getLine(),
                        "Unexpected event from XML parser: " + token.getText(), null);
                break;
            case UNRECOGNIZED_MESSAGE: // unrecognized message
                addStructuralFailure(token.getLine(),
                        "Unrecognized trace message type: " + token.getText(), null);
                break;
            default:
                break;
            }
            // Other hidden token types are skipped; the walk always continues along the chain
            // until it ends.
            token = token.getHiddenAfter();
        }
    }

    public void reportError(RecognitionException ex) {

        // Only these two exception kinds carry the offending token; for any other
        // RecognitionException only the "syntax error" failure is recorded.
        Token token = null;
        if (ex instanceof MismatchedTokenException) {
            token = ((MismatchedTokenException) ex).token;
        } else if (ex instanceof NoViableAltException) {
            token = ((NoViableAltException) ex).token;
        }

        if (token != null) {
            // Flush the messages before the offending token so they are not lost when the parser
            // skips it.
            addHiddenTokens(token);
            // The token is assumed to be a TraceMessage; at end of file the failure is recorded
            // and ParserEOFException aborts parsing instead of letting recovery continue.
            if (((TraceMessage) token).is_EOF_TOKEN()) {
                //branch called on error in empty trace with absent tag trace 
                int endLine = token.getLine();
                addStructuralFailure(endLine, "Unexpected end of file", null);
                throw new TraceParser.ParserEOFException();
            }
        }

        // The exception itself is kept on the failure so its details stay available.
        addStructuralFailure(ex.getLine(), "syntax error", ex);
    }

    /**
     * For creation builder of children of current thread in trace.
     */
    public static TraceBuilder create(TraceAnalyzer analyzer, Trace.Thread traceThread) {
        // The filter reads tokens from the analyzer and becomes the parser's token stream.
        TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(analyzer);
        // info, exception, covered mark and error tokens are hidden from the parser
        filter.hide(INFO_MESSAGE);
        filter.hide(USER_INFO_MESSAGE);
        filter.hide(EXCEPTION_MESSAGE);
        filter.hide(MARK_MESSAGE);
        filter.hide(UNEXPECTED_EVENT);
        filter.hide(UNRECOGNIZED_MESSAGE);

        // The thread becomes the root of a new builder; a separate builder is made for each
        // Trace.Thread.
        return new TraceBuilder(analyzer, filter, traceThread);
    }

    protected TraceBuilder(TraceAnalyzer analyzer, TokenStreamHiddenTokenFilter filter, Trace.Thread traceThread) {
        // The parser reads from the filter, and the same filter is kept for later access to hidden
        // tokens.
        super(filter);
        this.filter = filter;
        this.analyzer = analyzer;
        // Pushed onto the empty stack, so the null token is never dereferenced and the thread is
        // not added as a child of anything.
        pushCurrentElement(traceThread, null);
        // Assigned after the push; the empty-stack branch of pushCurrentElement does not read this
        // field.
        this.traceThread = traceThread;
    }

    /**
     * Finds maximal number of line in source trace.
     */
    public int getMaxLineNumber() {
        // Used as the end line for forcibly closed elements and by setState.
        return maxLineNumber;
    }

    /**
     * Last token passed to consume; run uses its line when reporting a fatal throwable.
     */
    private Token lastConsumedToken;

    /* remembers the last consumed token to report the line of a fatal error */
    public void consume() throws TokenStreamException {
        // LT(1) must be read before super.consume advances, because afterwards it would return the
        // next token.
        lastConsumedToken = LT(1);
        super.consume();
    }

    public void run() {
        // After the first fatal error the grammar is not entered again. Later passes only skip
        // input up to end of file, and each throwable on the way adds one more failure.
        boolean recovery = false;
        while (true) {
            try {
                if (!recovery) {
                    // thread() is the parser's entry rule; once recovery is set it is never
                    // entered again.
                    thread();
                }
                // Tokens left after the rule returns are discarded up to end of file, and the
                // method returns only once that succeeds.
                consumeUntil(Token.EOF_TYPE);
                return;
            } catch (Throwable e) {
                //Fatal parser Error
                recovery = true;
                addStructuralFailure(lastConsumedToken != null ? lastConsumedToken.getLine() : 0, "Exception occured: ", e);
            }
        }
    }

    public void setLine(Trace.StructuralElement element, TraceMessage message) {
        int line = message.getLine();
        // Leaf messages get a single line; for compound elements the message decides whether it
        // sets the start line or the end line.
        if (element instanceof Trace.Message)
            ((Trace.Message) element).setLine(line);
        else if (message.isEndMessage())
            ((Trace.CompoundStructuralElement) element).setEndLine(line);
        else
            ((Trace.CompoundStructuralElement) element).setStartLine(line);
        // maxLineNumber only grows here, unlike the direct assignment in addHiddenTokens.
        maxLineNumber = Math.max(maxLineNumber, line);
    }

    public void setLine(TraceMessage message) {
        // Applies the message line to the element on top of the stack.
        setLine(currentElement(), message);
    }

    public void addFailure(Trace.ExceptionMessage exceptionMessage) {
        // The failure takes its line from the exception and is bound to the element that is open
        // when the exception arrives.
        Trace.Failure failure = new Trace.Failure(exceptionMessage.getLine(), exceptionMessage);
        failure.setElement(currentElement());
        // Added without going through the analyzer's structural failure limit.
        traceThread.getFailureList().add(failure);
        currentElement().setVerdict(false);
    }

    public void addStructuralFailure(Trace.StructuralFailure failure, boolean force) {
        // force bypasses the analyzer's maximum; when not forced and the limit is reached the
        // failure is silently dropped. The counter grows only when a failure is actually added.
        if (force || !analyzer.reachedMaxStructuralFailuresCount()) {
            traceThread.getStructuralFailureList().add(failure);
            analyzer.incrementCurrentStructuralFailuresCount();
        }
    }

    public void addStructuralFailure(int line, String message, Throwable exception) {
        Trace.StructuralFailure failure = new Trace.StructuralFailure(line, message);
        failure.setException(exception);
        // Element binding and verdict are set before the cap check, so the verdict is false even
        // when the failure itself is dropped.
        failure.setElement(currentElement());
        currentElement().setVerdict(false);
        addStructuralFailure(failure, false);
    }

    /**
     * Maps the kind attribute of value messages to ValueKind; a key that is not listed gives null,
     * which processValue turns into UNKNOWN.
     */
    private static Map valueKindMap = new HashMap();

    /**
     * Keyed by the message name of the value message, not by an attribute.
     */
    private static Map valueScopeMap = new HashMap();

    static {
        valueKindMap.put("state", Trace.ValueKind.GENSTATE);
        valueKindMap.put("scenario method", Trace.ValueKind.SCENARIO_METHOD);
        valueKindMap.put("iteration variable", Trace.ValueKind.ITERATION_VARIABLE);
        valueKindMap.put("argument", Trace.ValueKind.ARGUMENT);
        valueKindMap.put("argument out", Trace.ValueKind.ARGUMENT_OUT);
        valueKindMap.put("result", Trace.ValueKind.RESULT);
        valueKindMap.put("exception", Trace.ValueKind.EXCEPTION);
        valueKindMap.put("pre-value", Trace.ValueKind.PRE_VALUE);
        valueKindMap.put("post-value", Trace.ValueKind.POST_VALUE);
        valueKindMap.put("parameter", Trace.ValueKind.PARAMETER);
        valueKindMap.put("test engine property", Trace.ValueKind.TEST_ENGINE_PROPERTY);
        valueKindMap.put("channel", Trace.ValueKind.CHANNEL);
        valueKindMap.put("timestamp", Trace.ValueKind.TIMESTAMP);

        valueScopeMap.put("scenario_value", Trace.ValueScope.SCENARIO);
        valueScopeMap.put("model_value", Trace.ValueScope.MODEL);
        valueScopeMap.put("implementation_value", Trace.ValueScope.IMPL);
    }

    protected static Trace.ValueKind getValueKind(String kindStr) {
        // Returns null for unknown text; callers decide the fallback.
        return (Trace.ValueKind) valueKindMap.get(kindStr);
    }

    protected static Trace.ValueScope getValueScope(String scopeStr) {
        // Returns null for an unknown name, which leaves the value without a scope.
        return (Trace.ValueScope) valueScopeMap.get(scopeStr);
    }

    protected void processValue(Token token) {
        // Hidden messages are flushed first so they come before the value in the parent.
        addHiddenTokens(token);
        TraceMessage message = (TraceMessage) token;
        Trace.ValueKind kind = getValueKind(message.getProperty("kind"));
        // Unknown or missing kind: the failure is recorded and the value is still built with
        // UNKNOWN.
        if (kind == null) {
            addStructuralFailure(message.getLine(), "Bad value kind", null);
            kind = Trace.ValueKind.UNKNOWN;
        }
        // Non-empty element text wins over the value attribute, which defaults to "". Example:
        // empty text with value="5" gives "5"; text "7" with value="5" gives "7".
        Trace.Value value = new Trace.Value(kind, message.getProperty("type"), message.getProperty("name"), message.getContents().length() > 0 ? message
                .getContents() : message.getProperty("value", ""));
        setLine(value, message);
        // The message name selects the scope.
        value.setScope(getValueScope(message.getName()));
        addChild(value);
    }

    protected void createTransition(Token token, String identifierPropertyName, boolean isJump) {
        TraceMessage message = (TraceMessage) token;
        // A missing identifier attribute gives an empty identifier plus a structural failure.
        String identifier = getProperty(message, identifierPropertyName);
        Trace.Transition transition = new Trace.Transition(identifier, isJump);
        if (isJump) {
            // Jumps are named by their kind in angle brackets; for example kind "reset" gives the
            // name "<reset>".
            transition.setName("<" + identifier + ">");
        }
        // Pushed as a child of the element on top, normally the current state; setLine then sets
        // the transition's start line.
        pushCurrentElement(transition, token);
        setLine(message);
    }

    protected Trace.Transition getTransition() {
        // Searches from the top down, so it finds the nearest enclosing transition; returns null
        // if there is none.
        for (int i = currentElementStack.size() - 1; i >= 0; i--) {
            Object elem = currentElementStack.get(i);
            if (elem instanceof Trace.Transition) {
                return (Trace.Transition) elem;
            }
        }
        return null;
    }

    protected Trace.SerializationBlock getSerializationBlock() {
        // Nearest enclosing serialization block, or null; isInSerializationBlock depends on this.
        for (int i = currentElementStack.size() - 1; i >= 0; i--) {
            Object elem = currentElementStack.get(i);
            if (elem instanceof Trace.SerializationBlock) {
                return (Trace.SerializationBlock) elem;
            }
        }
        return null;
    }

    protected void createModelCall(Token token, String targetPropertyName) {
        TraceMessage message = (TraceMessage) token;
        // A missing target attribute gives an empty target plus a structural failure.
        Trace.ModelCall modelCall = new Trace.ModelCall(getProperty(message, targetPropertyName));
        // Sets the start line directly instead of calling setLine, so maxLineNumber is not updated
        // here.
        modelCall.setStartLine(message.getLine());
        pushCurrentElement(modelCall, token);
    }

    protected String getOptionalProperty(TraceMessage message, String name) {
        // A null name means the element text is wanted instead of an attribute.
        return name != null ? message.getProperty(name) : message.getContents();
    }

    protected String getProperty(TraceMessage message, String name) {
        String value = getOptionalProperty(message, name);
        // A missing value is reported and replaced by "", so callers always get a non-null string.
        if (value == null) {
            String error = name == null ? "Missing text" : "Missing attribute: " + name;
            // The NullPointerException is only a carrier for the missing name in the failure
            // record; nothing throws it.
            addStructuralFailure(message.getLine(), error, new NullPointerException(name));
            value = "";
        }
        return value;
    }

    protected void addCoverageInfo(Token token) {
        addHiddenTokens(token);
        TraceMessage message = (TraceMessage) token;
        Trace.Message coverageInfo = null;
        // Three coverage message types are handled; any other type leaves coverageInfo null.
        if (message.getType() == BRANCH_MESSAGE) { // branch
            Trace.CoveredBranch cb = new Trace.CoveredBranch(getProperty(message, "name"));
            coverageInfo = cb;
            String branchDesc = message.getContents();
            // Element text is optional and sets the branch description only when present.
            if (branchDesc != null) {
                cb.setDesc(branchDesc);
            }
        } else if (message.getType() == PRIME_FORMULA_MESSAGE) { // prime formula
            int formulaId = 0;
            try {
                // A missing or non-numeric id makes parseInt throw NumberFormatException, so the
                // failure is recorded and the formula id stays 0.
                formulaId = Integer.parseInt(message.getProperty("id"));
            } catch (NumberFormatException e) {
                addStructuralFailure(message.getLine(), "Bad formula id", e);
            }
            boolean formulaValue = false;
            // Only the text "true", in any case, gives true; a missing or other value gives false.
            formulaValue = Boolean.valueOf(message.getProperty("value")).booleanValue();
            coverageInfo = new Trace.CoveredFormula(formulaId, formulaValue);
        } else if (message.getType() == COVERAGE_ELEMENT_MESSAGE) { // coverage element
            String structureId = message.getProperty("structure");
            String coverageId = message.getProperty("coverage");
            // Without a coverage attribute the structure id is used for both.
            if (coverageId == null)
                coverageId = structureId;
            coverageInfo = new Trace.CoveredElement(structureId, coverageId, getProperty(message, "id"));
        } else {
            addStructuralFailure(message.getLine(), "Unknown coverage info type: " + message.getType(), null);
        }
        setLine(coverageInfo, message);
        addChild(coverageInfo);
    }

    protected void createImplementationCall(Token token, String targetPropertyName) {
        Trace.ImplementationCall implementationCall = new Trace.ImplementationCall();
        pushCurrentElement(implementationCall, token);
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        implementationCall.getCallInfo().setTarget(getProperty(message, targetPropertyName));
    }

    /**
     * Substrings searched for by getKind in exception info text.
     */
    private static final String POSTCONDITION_FAILED_PATTERN = "Postcondition failed";

    private static final String SERIALIZATION_FAILED_PATTERN = "Serialization failed";

    private static final String SCENARIO_FUNCTION_FAILED_PATTERN = "Scenario function failed";

    private static final String MEDIATOR_FAILED_PATTERN = "Mediator failed";

    private static final String PRECONDITION_FAILED_PATTERN = "Precondition failed";

    private static final String INCORRECT_SET_OF_INTERACTIONS_PATTERN = "Incorrect set of interactions";

    private static final String UNCONNECTED_GRAPH_PATTERN1 = "No back arc";

    private static final String UNCONNECTED_GRAPH_PATTERN2 = "Deterministic path to the incompletely tested states not found";

    private static final String NONDETERMINISTIC_GRAPH_PATTERN = "Nondeterministic behavior";

    private static final String SCENARIO_INITIALIZATION_FAILED_PATTERN = "Scenario initialization failed";

    private static final String INVALID_SCENARIO_PATTERN1 = "is_stationary field should be initialized if deferred reactions are enabled";

    private static final String INVALID_SCENARIO_PATTERN2 = "save_model_state field should be initialized if deferred reactions are enabled";

    private static final String INVALID_SCENARIO_PATTERN3 = "restore_model_state field should be initialized if deferred reactions are enabled";

    private static final String NONDETERMINISTIC_MODEL_PATTERN = "Non-deterministic serialization";

    private static final String NONSTATIONARY_STATE_PATTERN = "Series has been finished in a nonstationary state";

    /**
     * Derives a failure kind from free exception text when no usable kind attribute exists.
     */
    public static String getKind(String info) {
        if (info == null) {
            return "Unknown Kind";
        }

        //Choose corresponding failure kind.
        if (info.indexOf(POSTCONDITION_FAILED_PATTERN) != -1) {
            // The checks run in a fixed order and the first match wins: text containing both
            // "Mediator failed" and "Precondition failed" gives "Mediator Failed", because that
            // check comes first.
            return "Postcondition Failed";
        }
        if (info.indexOf(SERIALIZATION_FAILED_PATTERN) != -1) {
            return "Serialization Failed";
        }
        if (info.indexOf(SCENARIO_FUNCTION_FAILED_PATTERN) != -1) {
            return "Scenario Function Failed";
        }
        if (info.indexOf(MEDIATOR_FAILED_PATTERN) != -1) {
            return "Mediator Failed";
        }
        if (info.indexOf(PRECONDITION_FAILED_PATTERN) != -1) {
            return "Precondition Failed";
        }
        if (info.indexOf(INCORRECT_SET_OF_INTERACTIONS_PATTERN) != -1) {
            return "Incorrect Set Of Interactions";
        }
        if (info.indexOf(UNCONNECTED_GRAPH_PATTERN1) != -1) {
            return "Unconnected Graph";
        }
        if (info.indexOf(UNCONNECTED_GRAPH_PATTERN2) != -1) {
            return "Unconnected Graph";
        }
        if (info.indexOf(NONDETERMINISTIC_GRAPH_PATTERN) != -1) {
            return "Nondeterministic Graph";
        }
        if (info.indexOf(SCENARIO_INITIALIZATION_FAILED_PATTERN) != -1) {
            return "Scenario Initialization Failed";
        }
        if (info.indexOf(INVALID_SCENARIO_PATTERN1) != -1) {
            return "Invalid Scenario";
        }
        if (info.indexOf(INVALID_SCENARIO_PATTERN2) != -1) {
            return "Invalid Scenario";
        }
        if (info.indexOf(INVALID_SCENARIO_PATTERN3) != -1) {
            return "Invalid Scenario";
        }
        if (info.indexOf(NONDETERMINISTIC_MODEL_PATTERN) != -1) {
            return "Nondeterministic Model";
        }
        if (info.indexOf(NONSTATIONARY_STATE_PATTERN) != -1) {
            return "Nonstationary State";
        }
        // Neither "Invariant Failed" nor "Internal Error" can come from here; those only come from
        // failureKindMap or the internal flag.
        return "Unknown Kind";
    }

    /**
     * Maps the kind attribute of exception messages to the displayed failure kind.
     */
    private static Map failureKindMap = new HashMap();

    static {
        failureKindMap.put("POSTCONDITION_FAILED", "Postcondition Failed");
        failureKindMap.put("SERIALIZATION_FAILED", "Serialization Failed");
        failureKindMap.put("SCENARIO_FUNCTION_FAILED", "Scenario Function Failed");
        failureKindMap.put("MEDIATOR_FAILED", "Mediator Failed");
        failureKindMap.put("PRECONDITION_FAILED", "Precondition Failed");
        failureKindMap.put("INVARIANT_FAILED", "Invariant Failed");
        failureKindMap.put("INCORRECT_SET_OF_INTERACTIONS", "Incorrect Set Of Interactions");
        failureKindMap.put("UNCONNECTED_GRAPH", "Unconnected Graph");
        failureKindMap.put("NONDETERMINISTIC_GRAPH", "Nondeterministic Graph");
        failureKindMap.put("SCENARIO_INITIALIZATION_FAILED", "Scenario Initialization Failed");
        failureKindMap.put("INVALID_SCENARIO", "Invalid Scenario");
        failureKindMap.put("NONDETERMINISTIC_MODEL", "Nondeterministic Model");
        failureKindMap.put("NONSTATIONARY_STATE", "Nonstationary State");
        failureKindMap.put("INTERNAL_ERROR", "Internal Error");
    }

    protected Trace.ExceptionMessage createExceptionMessage(TraceMessage message) {
        String kind = message.getProperty("kind");
        // Info is an attribute that may be absent; null stays possible until the kind fallback
        // below.
        String info = getOptionalProperty(message, "info");

        // The internal attribute defaults to "false", and only "true", in any case, makes it true.
        boolean isInternal = Boolean.valueOf(message.getProperty("internal", "false")).booleanValue();

        String failureKind = null;
        // Order of precedence: the internal flag, then the mapped kind attribute, then text
        // matching on info.
        if (kind != null) {
            failureKind = (String) failureKindMap.get(kind);
            if (failureKind == null) {
                // An unknown kind is reported but not rejected; failureKind stays null so text
                // matching decides later.
                addStructuralFailure(message.getLine(), "Unexpected kind attribute value:" + kind, null);
            }
            if (info == null) {
                // With no info text, the mapped kind becomes the info. Example:
                // kind="PRECONDITION_FAILED" and no info give info "Precondition Failed". An
                // unknown kind leaves info null, and getKind(null) then gives "Unknown Kind".
                info = failureKind;
            }
        }

        if (isInternal) {
            failureKind = "Internal Error";
        }

        if (failureKind == null) {
            failureKind = getKind(info);
        }

        // The raw kind attribute is stored unchanged next to the derived failure kind; interim
        // defaults to false.
        Trace.ExceptionMessage res = new Trace.ExceptionMessage(kind, failureKind,
            info, message.getProperty("where"), message
                    .getProperty("backtrace"), isInternal, Boolean.valueOf(
                message.getProperty("interim", "false")).booleanValue());

        res.setLine(message.getLine());
        // All message properties are kept on the result, not only the ones read above.
        res.setProperties(message.getProperties());
        return res;
    }

    protected Trace.InfoMessage createInfoMessage(TraceMessage token) {
        Trace.InfoMessageKind type;
        // addHiddenTokens passes only the two info types; any other type ends in InternalError.
        switch (token.getType()) {
        case INFO_MESSAGE:
            type = Trace.InfoMessageKind.SYSTEM;
            break;

        case USER_INFO_MESSAGE:
            type = Trace.InfoMessageKind.USER;
            break;

        default:
            throw new InternalError("Unexpected info message type: " + token.getType());
        }
        Trace.InfoMessage res = new Trace.InfoMessage(type, token.getContents());
        res.setLine(token.getLine());
        res.setProperties(token.getProperties());
        return res;
    }

    /* ENVIRONMENT_PROPERTY */
    protected void process_ENVIRONMENT_PROPERTY(Token token) {
        // Earlier hidden messages are flushed before the property is stored.
        addHiddenTokens(token);
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // A missing name or value is stored as "" with a failure. The "Product Name" entry stored
        // here is what isCTESK reads later.
        getTraceThread().getEnvironmentProperties().put(getProperty(message, "name"),
                getProperty(message, "value"));
    }

    /* TRACE_MODE */
    protected void process_TRACE_MODE(Token token) {
        // A null token means no trace mode message, which gives mode 0.
        if (token == null) {
            getTraceThread().setTraceMode(Trace.TraceMode.get(0));
            return;
        }
        addHiddenTokens(token);
        int traceMode = 0;
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        String scenarioAttr = message.getProperty("scenario");
        // Each attribute adds its bit only when it is exactly "true", in any case. Example:
        // scenario="true" and model="yes" give just the SCENARIO bit.
        if (scenarioAttr != null && Boolean.valueOf(scenarioAttr).booleanValue()) {
            traceMode |= Trace.TraceMode.Key.SCENARIO;
        }
        String modelAttr = message.getProperty("model");
        if (modelAttr != null && Boolean.valueOf(modelAttr).booleanValue()) {
            traceMode |= Trace.TraceMode.Key.MODEL;
        }
        String implAttr = message.getProperty("implementation");
        if (implAttr != null && Boolean.valueOf(implAttr).booleanValue()) {
            traceMode |= Trace.TraceMode.Key.IMPL;
        }
        getTraceThread().setTraceMode(Trace.TraceMode.get(traceMode));
    }

    /* SCENARIO_START_MESSAGE */
    protected void process_SCENARIO_START_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        String packageName = message.getProperty("package");
        String name = message.getProperty("name", "");
        // Without a package attribute, the package is split off the name at its last dot: "a.b.Sc"
        // gives package "a.b" and name "Sc"; a name without a dot gets "~default package~".
        if (packageName == null || "".equals(packageName)) {
            int dotpos = name.lastIndexOf('.');
            if (dotpos != -1) {
                packageName = name.substring(0, dotpos);
                name = name.substring(dotpos + 1);
            } else {
                packageName = "~default package~";
            }
        }

        Trace.Scenario scenario = new Trace.Scenario(packageName, name, message.getProperty("id", ""));
        // Pushing flushes the hidden messages before the start message into the thread, then the
        // scenario goes on top.
        pushCurrentElement(scenario, token);
        setLine(message);
        try {
            // Time is milliseconds since the epoch; a missing or non-numeric value makes parseLong
            // throw, and the failure is recorded under the attribute name "time".
            scenario.setStartTime(new Date(Long.parseLong(message.getProperty("time"))));
        } catch (NumberFormatException e) {
            addStructuralFailure(token.getLine(), "time", e);
        }
    }

    /* SCENARIO_END_MESSAGE */
    protected void process_SCENARIO_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        // if <end> immediately follows <jump> we have unclosed <state> and <transition>
        if (currentElement() instanceof Trace.Transition) {
            int endLine = token.getLine() - 1;
            currentElement().setEndLine(endLine);
            // Only this first pop processes the hidden messages; later pops with the same token
            // find the run already taken.
            popCurrentElement(token);
            currentElement().setEndLine(endLine);
            popCurrentElement(token);
            // A synthetic state "end" stands for the state reached by the jump, so the scenario
            // still finishes in a state.
            Trace.State state = new Trace.State("end");
            state.setValue("end");
            pushCurrentElement(state, token);
            setLine(message);
            // Copies the line that setLine stored into the start line, so the synthetic state
            // covers a single line.
            state.setStartLine(state.getEndLine());
        }
        // Closes a state left open, for example when the scenario ends after a state with no
        // transition.
        if (currentElement() instanceof Trace.State) {
            popCurrentElement(token);
        }
        // Everything above the scenario must already be closed here, or this cast fails.
        Trace.Scenario scenario = (Trace.Scenario) currentElement();
        try {
            scenario.setEndTime(new Date(Long.parseLong(message.getProperty("time"))));
        } catch (NumberFormatException e) {
            addStructuralFailure(token.getLine(), "time", e);
        }
        setLine(message);
        // After this pop only the thread remains on the stack.
        popCurrentElement(token);
    }

    /* STATE_IDENTIFIER_MESSAGE */
    protected void process_STATE_IDENTIFIER_MESSAGE(Token token) {
        // previous state and transition are not closed by appearance of new state
        if (currentElement() instanceof Trace.Transition) {
            int endLine = token.getLine() - 1;
            // previous state and  transition are not already closed by previous 
            // states and corresponding <end> tag are already skipped
            currentElement().setEndLine(endLine);
            popCurrentElement(token);
            currentElement().setEndLine(endLine);
            popCurrentElement(token);
        }
        TraceMessage message = (TraceMessage) token;
        // The state identifier comes from the id attribute, which gives "" with a failure when it
        // is missing.
        Trace.State state = new Trace.State(getProperty(message, "id"));
        pushCurrentElement(state, token);
        setLine(message);
        //setEndLine to avoid future bug if last state hasn't any values, 
        //and <end> ommited in skip mode before another state
        state.setEndLine(state.getStartLine());
    }

    /* SCENARIO_VALUE_MESSAGE */
    protected void process_SCENARIO_VALUE_MESSAGE(Token token) {
        // Scenario values go through the shared value handling; their scope comes from the message
        // name.
        processValue(token);
    }

    /* TRANSITION_START_MESSAGE */
    protected void process_TRANSITION_START_MESSAGE(Token token) {
        // Opens a transition named by the id attribute under the current state.
        createTransition(token, "id", false);
    }

    /* TRANSITION_END_MESSAGE */
    protected void process_TRANSITION_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        // The transition must be on top here, or the cast fails.
        Trace.Transition transition = (Trace.Transition) currentElement();
        String isCertain = message.getProperty("certain");
        // An explicit certain attribute wins; without one the transition counts as certain only if
        // at least one model call was recorded in it.
        if (isCertain != null) {
            transition.setCertain(Boolean.valueOf(isCertain).booleanValue());
        } else {
            transition.setCertain(transition.sizeModelCallList() > 0);
        }
        setLine(message);
        // The end message closes both the transition and its parent state, so both get its line.
        setLine((Trace.State) transition.getParent(), message);
        // Hidden messages go into the transition on this first pop; the second pop closes the
        // state and skips them.
        popCurrentElement(token);
        popCurrentElement(token);
    }

    /* JUMP_START_MESSAGE */
    protected void process_JUMP_START_MESSAGE(Token token) {
        // Jump transitions take their identifier from the kind attribute.
        createTransition(token, "kind", true);
    }

    /* JUMP_END_MESSAGE */
    protected void process_JUMP_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        Trace.Transition transition = (Trace.Transition) currentElement();
        setLine(message);
        // Like a transition end, except that no certainty is set.
        setLine((Trace.State) transition.getParent(), message);
        popCurrentElement(token);
        popCurrentElement(token);
    }

    /* MODEL_OBJECT_MESSAGE */
    protected void process_MODEL_OBJECT_MESSAGE(Token token) {
        // The target is first the id attribute; non-blank element text then replaces it.
        createModelCall(token, "id");
        Trace.ModelCall modelCall = (Trace.ModelCall) currentElement();
        TraceMessage message = (TraceMessage) token;
        String contents = message.getContents();
        if (contents != null && contents.trim().length() > 0) {
            modelCall.setTarget(contents);
        }
        modelCall.getCallInfo().setTargetKind("object");
    }

    /* MODEL_CLASS_MESSAGE */
    protected void process_MODEL_CLASS_MESSAGE(Token token) {
        // A class call is targeted by its name attribute.
        createModelCall(token, "name");
        ((Trace.ModelCall) currentElement()).getCallInfo().setTargetKind("class");
    }

    protected Map getModelCallMap() {
        // Refids are scoped to the nearest enclosing transition; outside any transition they share
        // the thread-wide map.
        Trace.Transition transition = getTransition();
        if (transition != null) {
            return transition.getModelCallMap();
        } else {
            return traceThread.getModelCallMap();
        }
    }

    /* MODEL_OPERATION_START_MESSAGE */
    protected void process_MODEL_OPERATION_START_MESSAGE(Token token) {
        // A model call not opened by an object or class message starts here.
        if ( !(currentElement() instanceof Trace.ModelCall)) {
            // Target comes from the signature attribute, because no object or class message opened
            // this call.
            createModelCall(token, "signature");
            ((Trace.ModelCall) currentElement()).getCallInfo().setTargetKind("function");
        }
        // If createModelCall just ran, the push already took these hidden messages and this call
        // returns at once; otherwise the messages after an object or class message go into the
        // model call.
        addHiddenTokens(token);
        Trace.ModelCall modelCall = (Trace.ModelCall) currentElement();
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        String refid = message.getProperty("refid");
        modelCall.setRefid(refid);
        modelCall.setKind(message.getProperty("kind"));
        modelCall.getCallInfo().setPackageName(message.getProperty("package"));
        modelCall.getCallInfo().setSignature(getProperty(message, "signature"));
        modelCall.setTestAgentId(message.getProperty("test_agent_id"));
        modelCall.setTestAgentEventId(message.getProperty("test_agent_event_id"));
        // A duplicate refid is reported as a forced failure and the first model call keeps the id.
        if (refid != null) {
            Map mcm = getModelCallMap();
            if (mcm.containsKey(refid)) {
                addStructuralFailure(new Trace.StructuralFailure(message.getLine(), "Model call with id '" + refid + "' already defined"), true);
            } else {
                mcm.put(refid, modelCall);
            }
        }
    }

    /* MODEL_VALUE_MESSAGE */
    protected void process_MODEL_VALUE_MESSAGE(Token token) {
        processValue(token);
    }

    /* MODEL_OPERATION_END_MESSAGE */
    protected void process_MODEL_OPERATION_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        popCurrentElement(token); // necessary for correct parsing of other's
        // model call
    }

    /* ORACLE_START_MESSAGE */
    protected void process_ORACLE_START_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        // A precondition still open is closed first, so the new oracle becomes a sibling and not a
        // child.
        if (currentElement() instanceof Trace.Precondition) {
            popCurrentElement(token); // bug in CTESK (missing precondition end)
        }
        String refid = message.getProperty("ref");
        String signature = getProperty(message, "signature");
        Trace.OracleCall oracle = new Trace.OracleCall(refid, message.getProperty("package"),
                signature);
        pushCurrentElement(oracle, token);
        // Named structures registered earlier are matched by qualified signature; an unnamed one
        // may be attached later by the coverage handler.
        Map coverageStructureMap = traceThread.getCoverageStructureMap();
        if (coverageStructureMap.containsKey(oracle.getQualifiedSignature())) {
            oracle.setCoverageStructure((Coverage.CoverageStructure) coverageStructureMap.get(oracle.getQualifiedSignature()));
        }
        setLine(message);
        // Each oracle opens with a precondition child, so an oracle start leaves two new levels on
        // the stack.
        Trace.Precondition precondition = new Trace.Precondition();
        pushCurrentElement(precondition, token);
        // A refid must resolve in the current model call scope; otherwise a forced failure is
        // recorded and the oracle has no model call.
        if (refid != null) {
            Trace.ModelCall modelCall = (Trace.ModelCall) getModelCallMap().get(refid);
            if (modelCall != null) {
                oracle.setModelCall(modelCall);
            } else {
                addStructuralFailure(new Trace.StructuralFailure(message.getLine(), "No model call with id '" + refid
                        + "'"), true);
            }
        } else if (isInSerializationBlock()) {
            addStructuralFailure(new Trace.StructuralFailure(message.getLine(), "Model call reference isn't defined for oracle in serialization"), true);
        }
    }

    /* PRECONDITION_END_MESSAGE */
    protected void process_PRECONDITION_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // Only a precondition may be on top here.
        Trace.Precondition precondition = (Trace.Precondition) currentElement();
        // A start line of 0 is taken as unset, and the end line is copied in so the element still
        // has a valid range.
        if (precondition.getStartLine() == 0) {
            // bug in CTESK (missing precondition start tag)
            precondition.setStartLine(precondition.getEndLine());
        }
        popCurrentElement(token);
    }

    //If coverage is finished, we can gather really covered post marks 
    //basing on defined coverage and add corresponding elements
    private void buildCoveredPostMarkedPath(Trace.OracleCall oracle) {
        // Runs after an oracle has closed; it needs a coverage structure and a covered branch, and
        // returns quietly if either is missing.
        Coverage.CoverageStructure coverageStructure = oracle.getCoverageStructure();
        if (coverageStructure == null)
            return; //no coverage - no structure;
        if (oracle.getCoveredBranch() == null) {
            // no_postmarks in oracle
            return;
        }

        Coverage.DisjunctElement de = oracle.getCoveredDisjunct();
        // A covered disjunct that is not part of the structure is reported at the oracle's end
        // line, capped.
        if (de == null) {
            addStructuralFailure(new Trace.StructuralFailure(oracle.getEndLine(),
                    "covered disjunct doesn't belong to defined coverage: " + oracle.getDisjunctString()), false);
            return;
        }
        com.galdafen.trace.structure.Coverage.CoverageDeclaration pmc = coverageStructure.getPostMarkCoverage();
        String postMarkedPath = oracle.getPostMarkedPath();
        // Looks for an existing post-marked path element with the same disjunct id and path text.
        Coverage.PostMarkedPathElement pmpe = (Coverage.PostMarkedPathElement) pmc.getElementByIdAndText(de.getId(), postMarkedPath
                .toString());

        // an already existing path element is not added again
        if (pmpe == null) {
            // New elements are added both to the post-mark coverage and to the disjunct, so later
            // oracle calls with the same path find and reuse this element.
            pmpe = new Coverage.PostMarkedPathElement(de.getId(), postMarkedPath);
            pmpe.setCoverage(pmc);
            pmc.getElementList().add(pmpe);
            de.getPostMarkedPathList().add(pmpe);
        }
    }

    /* ORACLE_END_MESSAGE */
    protected void process_ORACLE_END_MESSAGE(Token token) {
        // Closes the precondition first when its end message is missing, so the oracle is on top
        // for the cast below.
        if (currentElement() instanceof Trace.Precondition) {
            process_PRECONDITION_END_MESSAGE(token); // for bug where
            // </precondition> is abcent
        }

        TraceMessage message = (TraceMessage) token;
        setLine(message);
        Trace.OracleCall ce = (Trace.OracleCall) currentElement();

        popCurrentElement(token);
        // The path is built only after the oracle is closed and all its children are in place.
        buildCoveredPostMarkedPath(ce);
    }

    private boolean isCTESK() {
        // Depends on an earlier environment property message; before one arrives this is false.
        String productName = getTraceThread().getEnvironmentProperties().getProperty("Product Name");
        // Case-insensitive comparison, so "ctesk" also matches.
        return productName != null && "CTESK".compareToIgnoreCase(productName) == 0;
    }

    private boolean isInSerializationBlock() {
        return getSerializationBlock() != null;
    }
    private boolean isInCTESKSerializationBlock() {
        return isCTESK() && isInSerializationBlock();
    }

    /* COVERAGE_STRUCTURE */
    protected void process_COVERAGE_STRUCTURE_MESSAGE(Token token) {
        // Flushes earlier messages first, so they come before the coverage structure child.
        addHiddenTokens(token);
        CoverageStructureMessage coverageMessage = (CoverageStructureMessage) token;
        Coverage.CoverageStructure coverageStructure = coverageMessage.getCoverageStructure();
        String name = coverageStructure.getName();
        if (name != null) {
            //Coverage in oracle parser arrives out of correspondent oracle block
            setLine(currentElement(), coverageMessage);
            Map coverageStructureMap = getTraceThread().getCoverageStructureMap();
            // A repeated name keeps the first structure, and the repeat is reported except inside
            // a serialization block of that product.
            if (coverageStructureMap.containsKey(name)) {
                if( ! isInCTESKSerializationBlock() ) //TODO check for territory equivalence
                    addStructuralFailure(new Trace.StructuralFailure(coverageMessage.getLine(),
                        "coverage structure for '" + name + "' is already set"), false);
            } else {
                coverageStructureMap.put(name, coverageStructure);
            }
        } else {
            // Unnamed structures are expected while the precondition is on top, so its parent has
            // to be the oracle.
            Node parent = currentElement().getParent();
            if ( ! (parent instanceof Trace.OracleCall) ) {
                addStructuralFailure(new Trace.StructuralFailure(coverageMessage.getLine(),
                    "unnamed coverage structure outside oracle/precondition"), false);
                return;
            }
                
            Trace.OracleCall oracle = (Trace.OracleCall)parent;
            setLine(oracle, coverageMessage);
            // The unnamed structure takes the oracle's qualified signature as its name, which is
            // the same key oracle start uses for lookups.
            coverageStructure.setName(oracle.getQualifiedSignature());
            Coverage.CoverageStructure cs = oracle.getCoverageStructure();
            // A second structure for the same oracle is reported, with one product-specific
            // exception below.
            if (cs != null) { // not first structure in oracle/precondition
                if (!isCTESK()) {
                    addStructuralFailure(new Trace.StructuralFailure(coverageMessage.getLine(),
                            "coverage structure for this oracle is already set"), false);
                } else { 
                    // For CTESK perhaps this situation is normal, if oracle inside serialization
                    Trace.SerializationBlock serBlock = getSerializationBlock();
                    Trace.Transition transition = getTransition();
                    // The repeat is accepted only inside a serialization block when the first
                    // structure was recorded at the same transition start line.
                    if (serBlock == null || cs.getTransitionStartLine() != transition.getStartLine()) // actually need to check for not the transition but for serialization
                    {
                        addStructuralFailure(new Trace.StructuralFailure(coverageMessage.getLine(),
                                "coverage structure for this oracle is already set"), false);
                    }
                }
            } else {
                oracle.setCoverageStructure(coverageStructure);
                // inside a CTESK serialization remember the transition the structure belongs to
                if (isCTESK()) {
                    Trace.SerializationBlock serBlock = getSerializationBlock();
                    if (serBlock != null) {
                        Trace.Transition transition = getTransition();
                        // Remembers which transition the structure was first attached in, so the
                        // repeat check above can compare start lines.
                        coverageStructure.setTransitionStartLine(transition.getStartLine());
                    }
                }
            }

            // Failures found while reading the structure are bound to the oracle, and each one
            // sets its verdict to false.
            Iterator it = coverageMessage.getFailures().iterator();
            while (it.hasNext()) {
                Trace.StructuralFailure failure = (Trace.StructuralFailure) it.next();
                failure.setElement(oracle);
                oracle.setVerdict(false);
                addStructuralFailure(failure, false);
            }
        }
        // The structure also becomes a child of the current element so it shows up in the tree;
        // the early return above skips this.
        Trace.CoverageStructure cs = new Trace.CoverageStructure(coverageStructure);
        cs.setLine(coverageMessage.getLine());
        addChild(cs);
    }

    /* BRANCH_MESSAGE */
    protected void process_BRANCH_MESSAGE(Token token) {
        // Branch coverage goes through the shared coverage path.
        addCoverageInfo(token);
    }

    /* PRIME_FORMULA_MESSAGE */
    protected void process_PRIME_FORMULA_MESSAGE(Token token) {
        // Prime formulas go through the shared coverage path.
        addCoverageInfo(token);
    }

    /* COVERAGE_ELEMENT_MESSAGE */
    protected void process_COVERAGE_ELEMENT_MESSAGE(Token token) {
        // Coverage elements go through the shared coverage path.
        addCoverageInfo(token);
    }

    /* INVARIANT_START_MESSAGE */
    protected void process_INVARIANT_START_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        // The invariant is named by its signature attribute and opened under the current element.
        pushCurrentElement(new Trace.Invariant(getProperty(message, "signature")), token);
        setLine(message);
    }

    /* INVARIANT_END_MESSAGE */
    protected void process_INVARIANT_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // Hidden messages before the end message go into the invariant.
        popCurrentElement(token);
    }

    /* SERIALIZATION_START_MESSAGE */
    protected void process_SERIALIZATION_START_MESSAGE(Token token) {
        // While this block is open, getSerializationBlock finds it; oracle and coverage checks
        // depend on that.
        pushCurrentElement(new Trace.SerializationBlock(), token);
        TraceMessage message = (TraceMessage) token;
        setLine(message);
    }

    /* SERIALIZATION_END_MESSAGE */
    protected void process_SERIALIZATION_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // Closing the block ends the serialization-specific checks for later messages.
        popCurrentElement(token);
    }

    /* IMPLEMENTATION_OBJECT_MESSAGE */
    protected void process_IMPLEMENTATION_OBJECT_MESSAGE(Token token) {
        // The target is first the id attribute; non-blank element text then replaces it.
        createImplementationCall(token, "id");
        Trace.ImplementationCall implCall = (Trace.ImplementationCall) currentElement();
        TraceMessage message = (TraceMessage) token;
        String contents = message.getContents();
        if (contents != null && contents.trim().length() > 0) {
            implCall.getCallInfo().setTarget(contents);
        }
        implCall.getCallInfo().setTargetKind("object");

    }

    /* IMPLEMENTATION_CLASS_MESSAGE */
    protected void process_IMPLEMENTATION_CLASS_MESSAGE(Token token) {
        // A class call is targeted by its name attribute.
        createImplementationCall(token, "name");
        ((Trace.ImplementationCall) currentElement()).getCallInfo().setTargetKind("class");
    }

    /* IMPLEMENTATION_OPERATION_START_MESSAGE */
    protected void process_IMPLEMENTATION_OPERATION_START_MESSAGE(Token token) {
        // An implementation call not opened by an object or class message starts here.
        if ( !(currentElement() instanceof Trace.ImplementationCall)) {
            // A call not opened by an object or class message is targeted by its signature.
            createImplementationCall(token, "signature");
            ((Trace.ImplementationCall) currentElement()).getCallInfo().setTargetKind("function");
        }
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // Always the implementation call, either opened earlier or created just above.
        Trace.ImplementationCall implementationCall = (Trace.ImplementationCall) currentElement();
        implementationCall.getCallInfo().setPackageName(message.getProperty("package"));
        implementationCall.getCallInfo().setSignature(getProperty(message, "signature"));
    }

    /* IMPLEMENTATION_VALUE_MESSAGE */
    protected void process_IMPLEMENTATION_VALUE_MESSAGE(Token token) {
        processValue(token);
    }

    /* IMPLEMENTATION_WORKING_TIME_MESSAGE */
    protected void process_IMPLEMENTATION_WORKING_TIME_MESSAGE(Token token) {
        // Hidden messages before the timing message go into the implementation call.
        addHiddenTokens(token);
        TraceMessage message = (TraceMessage) token;
        Trace.ImplementationCall implementationCall = (Trace.ImplementationCall) currentElement();
        // Start and end are parsed separately as epoch milliseconds, so a bad start still lets the
        // end be set; each failure is named after its attribute.
        try {
            implementationCall.setStartTime(new Date(Long.parseLong(message.getProperty("start"))));
        } catch (NumberFormatException e) {
            addStructuralFailure(token.getLine(), "start", e);
        }
        try {
            implementationCall.setEndTime(new Date(Long.parseLong(message.getProperty("end"))));
        } catch (NumberFormatException e) {
            addStructuralFailure(token.getLine(), "end", e);
        }
    }

    /* IMPLEMENTATION_OPERATION_END_MESSAGE */
    protected void process_IMPLEMENTATION_OPERATION_END_MESSAGE(Token token) {
        TraceMessage message = (TraceMessage) token;
        setLine(message);
        // Hidden messages before the end message go into the call before it is closed and
        // reported.
        popCurrentElement(token);
    }

}
