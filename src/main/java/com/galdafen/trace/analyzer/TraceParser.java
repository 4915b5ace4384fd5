/*
 * Parses a stream of trace message tokens with a one-token-lookahead recursive-descent parser
 * built on the ANTLR 2 runtime. Each matched token is handed to an abstract process_ hook, and a
 * subclass turns those calls into trace structure. The entry point thread() reads environment
 * properties and an optional trace mode, then loops over scenarios, model calls, invariants and
 * implementation calls until end of input. Which alternatives are legal depends on the thread's
 * trace mode through hasScenarioLevel, hasModelLevel and hasImplLevel, so process_TRACE_MODE has
 * to set the mode before the body is parsed. Rules bracket their work with start() and commit();
 * on a recognition error they report it and skip ahead to a follow set, while thread() instead
 * calls rollback().
 */
package com.galdafen.trace.analyzer;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.SemanticException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.galdafen.trace.structure.Trace;

/**
 * Subclasses supply the bookkeeping (start, commit, rollback, hidden tokens, failure reporting)
 * and one handler per message token type. The rule methods are final, so a subclass can react to
 * the grammar but cannot change which token sequences it accepts.
 */
@SuppressWarnings({"CatchMayIgnoreException"})
public abstract class TraceParser extends LLkParser implements TraceParserTokenTypes
{

    // Called at the entry of a rule, before that rule consumes its first token. Each call in this
    // class is followed by exactly one commit() on the path where the rule finishes without error,
    // so the calls nest the same way the rules do.
    protected abstract void start();

    // Reached only when a rule has matched everything through its closing token. When a rule
    // catches a RecognitionException it neither commits nor, outside thread(), calls rollback.
    protected abstract void commit();

    // Called only from thread(), after a recognition error or a ParserEOFException reaches the top
    // level.
    protected abstract void rollback();

    // Called in states_and_transitions after each transition or jump has been parsed and before
    // the scenario values that follow it are read.
    protected abstract void popToScenario();

    protected abstract int getMaxLineNumber();

    // Receives the EOF token of the thread, and only after the whole thread has been committed.
    protected abstract void addHiddenTokens(Token t);

    // The three level checks call getTraceMode() on the returned thread at every mode-dependent
    // decision. The first such decision comes after the trace-mode step in thread(), so from there
    // on this has to yield a thread with a usable mode.
    protected abstract Trace.Thread getTraceThread();
    
    // Used by states_and_transitions to record the first unexpected token after a transition or
    // jump, with that token's line and text and a null throwable.
    public abstract void addStructuralFailure(final int line, final String message, final Throwable th);

    // Called once per ENVIRONMENT_PROPERTY token, in input order, before any trace-mode handling.
    protected abstract void process_ENVIRONMENT_PROPERTY(Token token);

    // Receives null when the body starts directly, without a TRACE_MODE token, so the subclass has
    // to set a mode in that case too.
    protected abstract void process_TRACE_MODE(Token token);

    protected abstract void process_SCENARIO_START_MESSAGE(Token token);

    protected abstract void process_SCENARIO_END_MESSAGE(Token token);

    protected abstract void process_STATE_IDENTIFIER_MESSAGE(Token token);

    // Reached from scenario, state_info, frame_body, transition_call and states_and_transitions,
    // so one scenario can deliver values at several nesting depths.
    protected abstract void process_SCENARIO_VALUE_MESSAGE(Token token);

    protected abstract void process_TRANSITION_START_MESSAGE(Token token);

    protected abstract void process_TRANSITION_END_MESSAGE(Token token);

    protected abstract void process_JUMP_START_MESSAGE(Token token);

    protected abstract void process_JUMP_END_MESSAGE(Token token);

    protected abstract void process_MODEL_OBJECT_MESSAGE(Token token);

    protected abstract void process_MODEL_CLASS_MESSAGE(Token token);

    protected abstract void process_MODEL_OPERATION_START_MESSAGE(Token token);

    protected abstract void process_MODEL_VALUE_MESSAGE(Token token);

    protected abstract void process_MODEL_OPERATION_END_MESSAGE(Token token);

    // Shared by oracle_call and oracle_no_imp_call; each ORACLE_START token is later closed by one
    // oracle_end call.
    protected abstract void process_ORACLE_START_MESSAGE(Token token);

    protected abstract void process_ORACLE_END_MESSAGE(Token token);

    protected abstract void process_COVERAGE_STRUCTURE_MESSAGE(Token token);

    // In oracle_call the precondition end is mandatory, while in oracle_no_imp_call it is
    // optional.
    protected abstract void process_PRECONDITION_END_MESSAGE(Token token);

    protected abstract void process_BRANCH_MESSAGE(Token token);

    protected abstract void process_PRIME_FORMULA_MESSAGE(Token token);

    protected abstract void process_COVERAGE_ELEMENT_MESSAGE(Token token);

    protected abstract void process_INVARIANT_START_MESSAGE(Token token);

    protected abstract void process_INVARIANT_END_MESSAGE(Token token);

    protected abstract void process_SERIALIZATION_START_MESSAGE(Token token);

    protected abstract void process_SERIALIZATION_END_MESSAGE(Token token);

    protected abstract void process_IMPLEMENTATION_OBJECT_MESSAGE(Token token);

    protected abstract void process_IMPLEMENTATION_CLASS_MESSAGE(Token token);

    protected abstract void process_IMPLEMENTATION_OPERATION_START_MESSAGE(Token token);

    protected abstract void process_IMPLEMENTATION_VALUE_MESSAGE(Token token);

    // In implementation_call exactly one working-time token separates the leading values from at
    // most one trailing value.
    protected abstract void process_IMPLEMENTATION_WORKING_TIME_MESSAGE(Token token);

    protected abstract void process_IMPLEMENTATION_OPERATION_END_MESSAGE(Token token);

    // Unchecked, so a hook can throw it from any depth without declaring it. It is caught only in
    // thread(), which rolls back without reporting an error or consuming a token.
    protected class ParserEOFException extends RuntimeException
    {
    }

    // a trace mode without any flags enables every level
    protected boolean hasScenarioLevel() {
        // True when check(SCENARIO) reports the flag or when key() is 0. For example, a mode with
        // key 0 makes all three level checks true, while a mode carrying only the MODEL flag makes
        // this false and hasModelLevel true.
        return getTraceThread().getTraceMode().check( Trace.TraceMode.SCENARIO )
                || getTraceThread().getTraceMode().key() == 0;
    }

    protected boolean hasModelLevel() {
        // Same rule for the MODEL flag. Many rules start with a predicate on this check, and the
        // branch choices in scenario, transition_call and thread() depend on it.
        return getTraceThread().getTraceMode().check( Trace.TraceMode.MODEL )
                || getTraceThread().getTraceMode().key() == 0;
    }

    protected boolean hasImplLevel() {
        // Same rule for the IMPL flag. Only implementation_call and one branch of transition_call
        // test it directly.
        return getTraceThread().getTraceMode().check( Trace.TraceMode.IMPL )
                || getTraceThread().getTraceMode().key() == 0;
    }

    // k is the lookahead depth passed to the runtime. Copying the static name table into
    // tokenNames lets runtime error messages show token names instead of numbers.
    protected TraceParser( TokenBuffer tokenBuf, int k ) {
        super( tokenBuf, k );
        tokenNames = _tokenNames;
    }

    // Fixes lookahead at one token; every decision below inspects LA(1), apart from the LA(0)
    // checks in states_and_transitions.
    public TraceParser( TokenBuffer tokenBuf ) {
        this( tokenBuf, 1 );
    }

    protected TraceParser( TokenStream lexer, int k ) {
        super( lexer, k );
        tokenNames = _tokenNames;
    }

    public TraceParser( TokenStream lexer ) {
        this( lexer, 1 );
    }

    // Shares input state with another parser, also with lookahead 1.
    public TraceParser( ParserSharedInputState state ) {
        super( state, 1 );
        tokenNames = _tokenNames;
    }

    // Top-level rule for one trace thread: properties, then the mode, then a repeating body, then
    // EOF. Success ends in commit() followed by addHiddenTokens(EOF). A recognition error is
    // reported, rolled back, and one token is consumed before the method returns, so the rest of
    // the stream is not parsed by this call.
    public final void thread() throws RecognitionException, TokenStreamException {
        Token  ep = null;
        Token  tm = null;
        Token  t = null;

        try {
            // Pairs with the commit() after EOF is matched; on failure the catch blocks call
            // rollback() instead.
            start();
            {
                // Any number of properties, including none, may precede the mode.
                while( ( LA( 1 ) == ENVIRONMENT_PROPERTY) ) {
                    ep = LT( 1 );
                    match( ENVIRONMENT_PROPERTY );
                    process_ENVIRONMENT_PROPERTY( ep );

                }
                // The TRACE_MODE token is optional. The other listed cases are the tokens that can
                // begin the body, plus EOF for a trace with no body, and all of them lead to
                // process_TRACE_MODE(null).
                switch( LA( 1 ) ) {
                    case TRACE_MODE: {
                        {
                            tm = LT( 1 );
                            match( TRACE_MODE );
                            process_TRACE_MODE( tm );

                        }
                        break;
                    }
                    case Token.EOF_TYPE:
                    case SCENARIO_START_MESSAGE:
                    case MODEL_OBJECT_MESSAGE:
                    case MODEL_CLASS_MESSAGE:
                    case MODEL_OPERATION_START_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    case IMPLEMENTATION_OBJECT_MESSAGE:
                    case IMPLEMENTATION_CLASS_MESSAGE:
                    case IMPLEMENTATION_OPERATION_START_MESSAGE: {
                        // the trace has no TRACE_MODE message
                        process_TRACE_MODE( null );
                        break;
                    }
                    default:
                    {
                        // Any other first token ends the thread through the RecognitionException
                        // handler below.
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            {
                // Repeats until LA(1) starts none of the body alternatives. Whatever stops the
                // loop must then be EOF, or match() throws.
                scenario:
                while( true ) {
                    switch( LA( 1 ) ) {
                        case SCENARIO_START_MESSAGE:
                        {
                            scenario();
                            break;
                        }
                        case MODEL_OBJECT_MESSAGE:
                        case MODEL_CLASS_MESSAGE:
                        case MODEL_OPERATION_START_MESSAGE:
                        {
                            model_call();
                            break;
                        }
                        case INVARIANT_START_MESSAGE:
                        {
                            invariant();
                            break;
                        }
                        default:
                        {
                            // Top-level implementation calls are accepted only while model level
                            // is off. For example, with only the MODEL flag set, an
                            // IMPLEMENTATION_OBJECT_MESSAGE here ends the loop and match(EOF) then
                            // fails. The range test assumes the object, class and operation-start
                            // types are consecutive numbers.
                            if( ( LA( 1 ) >= IMPLEMENTATION_OBJECT_MESSAGE && LA( 1 ) <= IMPLEMENTATION_OPERATION_START_MESSAGE ) && ( !hasModelLevel() ) ) {
                                implementation_call();
                            }
                            else {
                                break scenario;
                            }
                        }
                    }
                }
            }
            // t is kept so the EOF token can be handed to addHiddenTokens after the commit.
            t = LT( 1 );
            match( Token.EOF_TYPE );
            commit();
            addHiddenTokens( t );

        }
        catch( RecognitionException ex ) {
            // Runtime reportError prints the message. rollback() undoes the open work, and
            // consume() advances past one token before the method returns.
            reportError( ex );
            rollback();
            consume();

        }
        catch( ParserEOFException peof ) {
            // End of input surfaced from a hook: the open work is rolled back, but nothing is
            // reported or consumed.
            rollback();
        }
    }

    // One scenario: start message, a mode-dependent prefix, scenario values, a mode-dependent
    // body, then the end message. On error it reports, then runtime recover() consumes the current
    // token and skips until LA(1) is in _tokenSet_4.
    public final void scenario() throws RecognitionException, TokenStreamException {
        Token  ssm = null;
        Token  svm = null;
        Token  sem = null;

        try {
            start();
            ssm = LT( 1 );
            match( SCENARIO_START_MESSAGE );
            process_SCENARIO_START_MESSAGE( ssm );
            {
                // Both prefix branches are gated by the same _tokenSet_0 lookahead test. The mode
                // decides between them: with model level off, zero or more implementation calls;
                // with it on, frames. A token outside the set throws.
                if( ( _tokenSet_0.member( LA( 1 ) ) ) && (!(hasModelLevel() )) ) {
                    {
                        while( ( LA( 1 ) >= IMPLEMENTATION_OBJECT_MESSAGE && LA( 1 ) <= IMPLEMENTATION_OPERATION_START_MESSAGE) ) {
                            implementation_call();

                        }
                    }
                }
                else if( ( _tokenSet_0.member( LA( 1 ) ) ) && ( hasModelLevel() ) ) {
                    frames();
                }
                else {
                    throw new NoViableAltException( LT( 1 ), getFilename() );
                }

            }
            {
                // Zero or more values may sit between the prefix and the body.
                while( ( LA( 1 ) == SCENARIO_VALUE_MESSAGE) ) {
                    svm = LT( 1 );
                    match( SCENARIO_VALUE_MESSAGE );
                    process_SCENARIO_VALUE_MESSAGE( svm );

                }
            }
            {
                // Exactly one body form is chosen by mode. Scenario level on leads to states and
                // transitions. Scenario off with model on leads to frames. Both off leads to
                // implementation calls. For example, a mode with only the IMPL flag takes the
                // third branch, and key 0 takes the first.
                if( ( _tokenSet_1.member( LA( 1 ) ) ) && ( hasScenarioLevel() ) ) {
                    states_and_transitions();
                }
                else if( ( _tokenSet_2.member( LA( 1 ) ) ) && (!(hasScenarioLevel() ) && hasModelLevel()) ) {
                    {
                        frames();
                    }
                }
                else if( ( _tokenSet_3.member( LA( 1 ) ) ) && (!(hasScenarioLevel() ) && !hasModelLevel()) ) {
                    {
                        while( ( LA( 1 ) >= IMPLEMENTATION_OBJECT_MESSAGE && LA( 1 ) <= IMPLEMENTATION_OPERATION_START_MESSAGE) ) {
                            implementation_call();

                        }
                    }
                }
                else {
                    throw new NoViableAltException( LT( 1 ), getFilename() );
                }

            }
            // The end message is mandatory. Its commit pairs with the start() at the top of the
            // method.
            sem = LT( 1 );
            match( SCENARIO_END_MESSAGE );
            process_SCENARIO_END_MESSAGE( sem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_4 );
        }
    }

    // A block of coverage info and model values in any order, closed by INVARIANT_END_MESSAGE.
    // Errors recover to _tokenSet_5.
    public final void invariant() throws RecognitionException, TokenStreamException {
        Token  ism = null;
        Token  mvm = null;
        Token  iem = null;

        try {
            // The predicate fails before start() runs, so a mode without model level produces a
            // reported SemanticException and recovery, with no open unit.
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            ism = LT( 1 );
            match( INVARIANT_START_MESSAGE );
            process_INVARIANT_START_MESSAGE( ism );
            {
                invariant:
                while( true ) {
                    // The coverage structure to coverage element range test assumes consecutive
                    // type numbers; PRIME_FORMULA_MESSAGE is tested on its own.
                    if (((LA(1) >= COVERAGE_STRUCTURE_MESSAGE && LA(1) <= COVERAGE_ELEMENT_MESSAGE) || (LA(1) == PRIME_FORMULA_MESSAGE))&& (true)) {
                        coverage_info();
                    }
                    else if( ( LA( 1 ) == MODEL_VALUE_MESSAGE) ) {
                        mvm = LT( 1 );
                        match( MODEL_VALUE_MESSAGE );
                        process_MODEL_VALUE_MESSAGE( mvm );

                    }

                    else {
                        break invariant;
                    }

                }
            }
            // Any token that is not coverage info or a model value must be the invariant end here.
            iem = LT( 1 );
            match( INVARIANT_END_MESSAGE );
            process_INVARIANT_END_MESSAGE( iem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_5 );
        }
    }

    // Repeats state info, each followed by a transition or jump, frames, or implementation calls.
    // There is no method-level handler, so the predicate failure and any NoViableAltException
    // thrown outside the inner try propagate to scenario(), which reports and recovers. This
    // method calls neither start() nor commit().
    public final void states_and_transitions() throws RecognitionException, TokenStreamException {
        Token  svm1 = null;
        Token  svm = null;

        // Cleared only by the frames branch, which ends the loop after one pass even if more state
        // tokens follow.
        boolean continueLoop = true;
        // Starts true, so the skip loop stays silent until a transition or jump is seen to end on
        // its closing type. It is cleared only when LA(0) equals TRANSITION_END_MESSAGE or
        // JUMP_END_MESSAGE after the call, and set again once a failure has been recorded.
        boolean errorReported = true;

        if (!((hasScenarioLevel()))) {
            throw new SemanticException(" hasScenarioLevel() ");
        }
        // _tokenSet_9 is the lookahead set for the start of another state, tested before each
        // pass.
        while( (_tokenSet_9.member( LA( 1 ) ))&&(continueLoop) ) {
            // Consumes one state identifier and its scenario value, plus any coverage, model calls
            // and invariants before them.
            state_info();
            {
                // A transition or jump is chosen by the next token alone, without checking the
                // mode here; the called rules check it.
                if( ( LA( 1 ) == TRANSITION_START_MESSAGE || LA( 1 ) == JUMP_START_MESSAGE) ) {
                    try {
                        switch( LA( 1 ) ) {
                            case TRANSITION_START_MESSAGE:
                            {
                                transition_call();
                                if (LA(0) == TRANSITION_END_MESSAGE)
                                    errorReported = false;
                                break;
                            }
                            case JUMP_START_MESSAGE:
                            {
                                jump();
                                if (LA(0) == JUMP_END_MESSAGE)
                                    errorReported = false;
                                break;
                            }
                            default:
                            {
                                throw new NoViableAltException( LT( 1 ), getFilename() );
                            }
                        }
                        // Runs after either branch, even if the called rule recovered from an
                        // error inside itself.
                        popToScenario();
                        {
                            // Values after the transition belong to the scenario again, after
                            // popToScenario().
                            while( ( LA( 1 ) == SCENARIO_VALUE_MESSAGE) ) {
                                svm1 = LT( 1 );
                                match( SCENARIO_VALUE_MESSAGE );
                                process_SCENARIO_VALUE_MESSAGE( svm1 );

                            }
                        }
                        // skip unexpected tokens up to the next state, the scenario end or EOF, reporting only the first one
                        while (LA(1) != SCENARIO_END_MESSAGE && !_tokenSet_9.member(LA(1)) &&
                                LA(1) != Token.EOF_TYPE) {
                            if (!errorReported) {
                                errorReported = true;
                                addStructuralFailure(LT(1).getLine(), "Unexpected token: '" + LT(1).getText() + "'", null);
                            }
                            consume();
                        }
                    }
                    catch( RecognitionException ex ) {
                        // An error inside this branch is reported but not recovered here. The
                        // unchanged lookahead then decides whether the outer loop runs again.
                        reportError( ex );
                    }
                }
                else if( ( _tokenSet_10.member( LA( 1 ) ) ) && ( hasModelLevel() ) ) {
                    frames();
                    continueLoop = false;
                }
                else if( ( _tokenSet_11.member( LA( 1 ) ) ) && (!(hasModelLevel() ))) {
                    {
                        {
                            implementation:
                            while( true ) {
                                switch( LA( 1 ) ) {
                                    case IMPLEMENTATION_OBJECT_MESSAGE:
                                    case IMPLEMENTATION_CLASS_MESSAGE:
                                    case IMPLEMENTATION_OPERATION_START_MESSAGE:
                                    {
                                        implementation_call();
                                        break;
                                    }
                                    case SCENARIO_VALUE_MESSAGE:
                                    {
                                        svm = LT( 1 );
                                        match( SCENARIO_VALUE_MESSAGE );
                                        process_SCENARIO_VALUE_MESSAGE( svm );
                                        break;
                                    }
                                    default:
                                    {
                                        break implementation;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Reached when the token after a state fits none of the three forms for the
                    // current mode.
                    throw new NoViableAltException( LT( 1 ), getFilename() );
                }

            }
        }
    }

    // Reads a prefix of coverage messages, model calls and invariants, then one
    // STATE_IDENTIFIER_MESSAGE and one SCENARIO_VALUE_MESSAGE. Each of those last two tokens gets
    // its own start/commit pair. Errors recover to _tokenSet_12.
    public final void state_info() throws RecognitionException, TokenStreamException {
        Token  csm = null;
        Token  cem = null;
        Token  sim = null;
        Token  svm = null;

        try {
            // Scenario level is required even though the caller already checked it; with it off,
            // the SemanticException is reported and recovered here.
            if (!((hasScenarioLevel()))) {
                throw new SemanticException(" hasScenarioLevel() ");
            }
            {
                // The prefix may be empty; any token outside the four cases ends it.
                state_info:
                while( true ) {
                    switch( LA( 1 ) ) {
                        case COVERAGE_STRUCTURE_MESSAGE:
                        {
                            csm = LT( 1 );
                            match( COVERAGE_STRUCTURE_MESSAGE );
                            process_COVERAGE_STRUCTURE_MESSAGE( csm );
                            break;
                        }
                        case COVERAGE_ELEMENT_MESSAGE:
                        {
                            cem = LT( 1 );
                            match( COVERAGE_ELEMENT_MESSAGE );
                            process_COVERAGE_ELEMENT_MESSAGE( cem );
                            break;
                        }
                        case MODEL_OBJECT_MESSAGE:
                        case MODEL_CLASS_MESSAGE:
                        case MODEL_OPERATION_START_MESSAGE:
                        {
                            model_call();
                            break;
                        }
                        case INVARIANT_START_MESSAGE:
                        {
                            invariant();
                            break;
                        }
                        default:
                        {
                            break state_info;
                        }
                    }
                }
            }
            {
                // If the identifier matches but the value does not, the identifier's unit is
                // already committed, while the value's start() has no commit.
                start();
                sim = LT( 1 );
                match( STATE_IDENTIFIER_MESSAGE );
                process_STATE_IDENTIFIER_MESSAGE( sim );
                commit();
                start();
                svm = LT( 1 );
                match( SCENARIO_VALUE_MESSAGE );
                process_SCENARIO_VALUE_MESSAGE( svm );
                commit();
            }
        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_12 );
        }
    }

    // Transition body chosen by mode: frames when model level is on, implementation calls when
    // only impl level is on, and otherwise only scenario values. For example, a mode with only the
    // SCENARIO flag takes the third branch. Errors recover to _tokenSet_15.
    public final void transition_call() throws RecognitionException, TokenStreamException {
        Token  tsm = null;
        Token  svm = null;
        Token  tem = null;

        try {
            if (!((hasScenarioLevel()))) {
                throw new SemanticException(" hasScenarioLevel() ");
            }
            start();
            tsm = LT( 1 );
            match( TRANSITION_START_MESSAGE );
            process_TRANSITION_START_MESSAGE( tsm );
            {
                // Key 0 turns on every level, so such traces always take this frames branch.
                if( ( _tokenSet_13.member( LA( 1 ) ) ) && ( hasModelLevel() ) ) {
                    frames();
                }
                else if( ( _tokenSet_14.member( LA( 1 ) ) ) && (!(hasModelLevel() ) && hasImplLevel()) ) {
                    {
                        while( ( LA( 1 ) >= IMPLEMENTATION_OBJECT_MESSAGE && LA( 1 ) <= IMPLEMENTATION_OPERATION_START_MESSAGE) ) {
                            implementation_call();
                        }
                    }
                }
                else if( ( ( LA( 1 ) == SCENARIO_VALUE_MESSAGE || LA( 1 ) == TRANSITION_END_MESSAGE) ) && (!(hasModelLevel() || hasImplLevel()) )) {
                    {
                        while( ( LA( 1 ) == SCENARIO_VALUE_MESSAGE) ) {
                            svm = LT( 1 );
                            match( SCENARIO_VALUE_MESSAGE );
                            process_SCENARIO_VALUE_MESSAGE( svm );
                            }
                    }
                }
                else {
                    throw new NoViableAltException( LT( 1 ), getFilename() );
                }

            }
            // The end message is required whatever branch ran.
            tem = LT( 1 );
            match( TRANSITION_END_MESSAGE );
            process_TRANSITION_END_MESSAGE( tem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_15 );
        }
    }

    // A jump always contains frames regardless of mode. With model level off, frames reports its
    // own SemanticException and recovers to _tokenSet_8, after which this rule still tries to
    // match JUMP_END_MESSAGE. Errors recover to _tokenSet_15, the same set transition_call uses.
    public final void jump() throws RecognitionException, TokenStreamException {
        Token  jsm = null;
        Token  jem = null;

        try {
            if (!((hasScenarioLevel()))) {
                throw new SemanticException(" hasScenarioLevel() ");
            }
            start();
            jsm = LT( 1 );
            match( JUMP_START_MESSAGE );
            process_JUMP_START_MESSAGE( jsm );
            frames();
            jem = LT( 1 );
            match( JUMP_END_MESSAGE );
            process_JUMP_END_MESSAGE( jem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_15 );
        }
    }

    // Wraps frame_body in one more start/commit pair. Both rules check model level and recover to
    // the same _tokenSet_8.
    public final void frames() throws RecognitionException, TokenStreamException {
        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            {
                start();
                frame_body();
                commit();
            }
        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_8 );
        }
    }

    // Loops over scenario values, coverage messages, model calls and invariants in any order, then
    // reads zero or more serialization blocks. The body may be empty.
    public final void frame_body() throws RecognitionException, TokenStreamException {
        Token  svm = null;
        Token  csm = null;
        Token  cem = null;

        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            frame_body:
            while( true ) {
                // Scenario values are accepted only at scenario level. Otherwise a
                // SCENARIO_VALUE_MESSAGE ends the loop and is left for the caller.
                if (((LA(1) == SCENARIO_VALUE_MESSAGE))&&((hasScenarioLevel()))) {
                    svm = LT( 1 );
                    match( SCENARIO_VALUE_MESSAGE );
                    process_SCENARIO_VALUE_MESSAGE( svm );

                }
                else if( ( LA( 1 ) == COVERAGE_STRUCTURE_MESSAGE) ) {
                    csm = LT( 1 );
                    match( COVERAGE_STRUCTURE_MESSAGE );
                    process_COVERAGE_STRUCTURE_MESSAGE( csm );

                }
                else if( ( LA( 1 ) == COVERAGE_ELEMENT_MESSAGE) ) {
                    cem = LT( 1 );
                    match( COVERAGE_ELEMENT_MESSAGE );
                    process_COVERAGE_ELEMENT_MESSAGE( cem );

                }
                else if( ( LA( 1 ) >= MODEL_OBJECT_MESSAGE && LA( 1 ) <= MODEL_OPERATION_START_MESSAGE ) ) {
                    model_call();

                }
                else if( ( LA( 1 ) == INVARIANT_START_MESSAGE ) ) {
                    invariant();
                }
                else {
                    break frame_body;
                }

            }
            {
                // Serialization blocks may only follow the loop, never interleave with it.
                while( ( LA( 1 ) == SERIALIZATION_START_MESSAGE) ) {
                    serialization_block();
                }
            }
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_8 );
        }
    }

    // A start message, zero or more oracles that contain no implementation calls, then the end
    // message.
    public final void serialization_block() throws RecognitionException, TokenStreamException {
        Token  ssm = null;
        Token  sem = null;

        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            ssm = LT( 1 );
            match( SERIALIZATION_START_MESSAGE );
            process_SERIALIZATION_START_MESSAGE( ssm );
            {
                while( ( LA( 1 ) == ORACLE_START_MESSAGE) ) {
                    oracle_no_imp_call();

                }
            }
            sem = LT( 1 );
            match( SERIALIZATION_END_MESSAGE );
            process_SERIALIZATION_END_MESSAGE( sem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_8 );
        }
    }

    // One model operation: an optional object or class message, the operation start, values,
    // invariants, then either an oracle call or a run of implementation calls and invariants, more
    // values, and the operation end. Errors recover to _tokenSet_6.
    public final void model_call() throws RecognitionException, TokenStreamException {
        Token  mom = null;
        Token  mcm = null;
        Token  mosm = null;
        Token  mvm1 = null;
        Token  mvm2 = null;
        Token  moem = null;

        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            {
                switch( LA( 1 ) ) {
                    case MODEL_OBJECT_MESSAGE:
                    {
                        mom = LT( 1 );
                        match( MODEL_OBJECT_MESSAGE );
                        process_MODEL_OBJECT_MESSAGE( mom );
                        break;
                    }
                    case MODEL_CLASS_MESSAGE:
                    {
                        mcm = LT( 1 );
                        match( MODEL_CLASS_MESSAGE );
                        process_MODEL_CLASS_MESSAGE( mcm );
                        break;
                    }
                    // An operation with no object or class prefix starts directly; the operation
                    // start itself is matched below.
                    case MODEL_OPERATION_START_MESSAGE:
                    {
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            mosm = LT( 1 );
            match( MODEL_OPERATION_START_MESSAGE );
            process_MODEL_OPERATION_START_MESSAGE( mosm );
            {
                // Values before any invariant are handled here. Values that appear after
                // invariants are picked up by the loop further down.
                while( ( LA( 1 ) == MODEL_VALUE_MESSAGE) ) {
                    mvm1 = LT( 1 );
                    match( MODEL_VALUE_MESSAGE );
                    process_MODEL_VALUE_MESSAGE( mvm1 );

                }
            }
            {
                while( ( LA( 1 ) == INVARIANT_START_MESSAGE) ) {
                    invariant();
                }
            }
            {
                // Either an oracle or no_attached_oracles is chosen. The latter may match nothing,
                // for example when MODEL_OPERATION_END_MESSAGE follows at once.
                switch( LA( 1 ) ) {
                    case MODEL_VALUE_MESSAGE:
                    case MODEL_OPERATION_END_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    case IMPLEMENTATION_OBJECT_MESSAGE:
                    case IMPLEMENTATION_CLASS_MESSAGE:
                    case IMPLEMENTATION_OPERATION_START_MESSAGE:
                    {
                        no_attached_oracles();
                        break;
                    }
                    case ORACLE_START_MESSAGE:
                    {
                        oracle_call();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }

            }
            {
                // Values after the oracle or implementation part, before the mandatory end
                // message.
                while( ( LA( 1 ) == MODEL_VALUE_MESSAGE) ) {
                    mvm2 = LT( 1 );
                    match( MODEL_VALUE_MESSAGE );
                    process_MODEL_VALUE_MESSAGE( mvm2 );

                }
            }
            moem = LT( 1 );
            match( MODEL_OPERATION_END_MESSAGE );
            process_MODEL_OPERATION_END_MESSAGE( moem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_6 );
        }
    }

    // Two shapes. In the first, preconditions, a precondition end, postconditions, an optional
    // branch message and then oracle_or_implementation_call. In the second, a directly nested
    // oracle_call. Both finish with oracle_end, so each ORACLE_START is closed by one ORACLE_END,
    // including the nested one. Errors recover to _tokenSet_16.
    public final void oracle_call() throws RecognitionException, TokenStreamException {
        Token  osm = null;
        Token  pem = null;
        Token  mvm = null;
        Token  bm = null;

        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            osm = LT( 1 );
            match( ORACLE_START_MESSAGE );
            process_ORACLE_START_MESSAGE( osm );
            {
                switch( LA( 1 ) ) {
                    case COVERAGE_STRUCTURE_MESSAGE:
                    case COVERAGE_ELEMENT_MESSAGE:
                    case PRECONDITION_END_MESSAGE:
                    case PRIME_FORMULA_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    {
                        {
                            // Precondition loop over coverage info and invariants, possibly empty.
                            precondition:
                            while( true ) {
                                if (((LA(1) >= COVERAGE_STRUCTURE_MESSAGE && LA(1) <= COVERAGE_ELEMENT_MESSAGE) || (LA(1) == PRIME_FORMULA_MESSAGE))&& (true)) {
                                    coverage_info();
                                }
                                else if( ( LA( 1 ) == INVARIANT_START_MESSAGE) ) {
                                    invariant();
                                }

                                else {
                                    break precondition;
                                }

                            }
                        }
                        // The first shape requires the precondition end message.
                        pem = LT( 1 );
                        match( PRECONDITION_END_MESSAGE );
                        process_PRECONDITION_END_MESSAGE( pem );
                        {
                            // Postconditions also accept model values, which the precondition loop
                            // does not.
                            postcondition:
                            while( true ) {
                                if (((LA(1) >= COVERAGE_STRUCTURE_MESSAGE && LA(1) <= COVERAGE_ELEMENT_MESSAGE) || (LA(1) == PRIME_FORMULA_MESSAGE))&& (true)) {
                                    coverage_info();
                                }
                                else if( ( LA( 1 ) == MODEL_VALUE_MESSAGE) ) {
                                    mvm = LT( 1 );
                                    match( MODEL_VALUE_MESSAGE );
                                    process_MODEL_VALUE_MESSAGE( mvm );
                                }

                                else if( ( LA( 1 ) == INVARIANT_START_MESSAGE) ) {
                                    invariant();
                                }

                                else {
                                    break postcondition;
                                }
                            }
                        }
                        {
                            // The branch message is optional; the other listed cases are tokens
                            // that may follow the postconditions without one.
                            switch( LA( 1 ) ) {
                                case BRANCH_MESSAGE:
                                {
                                    bm = LT( 1 );
                                    match( BRANCH_MESSAGE );
                                    process_BRANCH_MESSAGE( bm );
                                    break;
                                }
                                case COVERAGE_STRUCTURE_MESSAGE:
                                case COVERAGE_ELEMENT_MESSAGE:
                                case MODEL_VALUE_MESSAGE:
                                case ORACLE_START_MESSAGE:
                                case ORACLE_END_MESSAGE:
                                case PRIME_FORMULA_MESSAGE:
                                case INVARIANT_START_MESSAGE:
                                case IMPLEMENTATION_OBJECT_MESSAGE:
                                case IMPLEMENTATION_CLASS_MESSAGE:
                                case IMPLEMENTATION_OPERATION_START_MESSAGE:
                                {
                                    break;
                                }
                                default:
                                {
                                    throw new NoViableAltException( LT( 1 ), getFilename() );
                                }
                            }
                        }
                        {
                            // Either implementation calls and invariants, or one more nested
                            // oracle.
                            oracle_or_implementation_call();
                        }
                        break;
                    }
                    // A nested oracle replaces the whole precondition and postcondition part.
                    case ORACLE_START_MESSAGE:
                    {
                        oracle_call();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }

            }
            // oracle_end has no handler of its own, so its errors land in this method's catch.
            oracle_end();
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_16 );
        }
    }

    // Zero or more implementation calls and invariants. There is no mode predicate here;
    // implementation_call checks impl level itself. Errors recover to _tokenSet_17.
    public final void no_attached_oracles() throws RecognitionException, TokenStreamException {
        try {
            start();
            {
                no_attached_oracles:
                while( true ) {
                    switch( LA( 1 ) ) {
                        case IMPLEMENTATION_OBJECT_MESSAGE:
                        case IMPLEMENTATION_CLASS_MESSAGE:
                        case IMPLEMENTATION_OPERATION_START_MESSAGE:
                        {
                            implementation_call();
                            break;
                        }
                        case INVARIANT_START_MESSAGE:
                        {
                            invariant();
                            break;
                        }
                        default:
                        {
                            break no_attached_oracles;
                        }
                    }
                }
            }
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_17 );
        }
    }

    // Either a possibly empty run of implementation calls and invariants, or a nested oracle_call.
    // Coverage, model value and oracle-end tokens select the run but match nothing, which leaves
    // them for the caller's oracle_end. Errors recover to _tokenSet_19.
    public final void oracle_or_implementation_call() throws RecognitionException, TokenStreamException {
        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            {
                switch( LA( 1 ) ) {
                    case COVERAGE_STRUCTURE_MESSAGE:
                    case COVERAGE_ELEMENT_MESSAGE:
                    case MODEL_VALUE_MESSAGE:
                    case ORACLE_END_MESSAGE:
                    case PRIME_FORMULA_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    case IMPLEMENTATION_OBJECT_MESSAGE:
                    case IMPLEMENTATION_CLASS_MESSAGE:
                    case IMPLEMENTATION_OPERATION_START_MESSAGE:
                    {
                        {
                            implementation_or_invariant:
                            while( true ) {
                                switch( LA( 1 ) ) {
                                    case IMPLEMENTATION_OBJECT_MESSAGE:
                                    case IMPLEMENTATION_CLASS_MESSAGE:
                                    case IMPLEMENTATION_OPERATION_START_MESSAGE:
                                    {
                                        implementation_call();
                                        break;
                                    }
                                    case INVARIANT_START_MESSAGE:
                                    {
                                        invariant();
                                        break;
                                    }
                                    default:
                                    {
                                        break implementation_or_invariant;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case ORACLE_START_MESSAGE:
                    {
                        oracle_call();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_19 );
        }
    }

    // One implementation operation: an optional object or class message, the operation start, any
    // values, one mandatory working-time message, at most one further value, and the end message.
    // Errors recover to _tokenSet_7.
    public final void implementation_call() throws RecognitionException, TokenStreamException {
        Token  iom = null;
        Token  icm = null;
        Token  iosm = null;
        Token  ivm1 = null;
        Token  iwtm = null;
        Token  ivm2 = null;
        Token  ioem = null;

        try {
            // With impl level off, the failure happens before start(), and recovery skips the
            // whole call.
            if (!((hasImplLevel()))) {
                throw new SemanticException(" hasImplLevel() ");
            }
            start();
            {
                switch( LA( 1 ) ) {
                    case IMPLEMENTATION_OBJECT_MESSAGE:
                    {
                        iom = LT( 1 );
                        match( IMPLEMENTATION_OBJECT_MESSAGE );
                        process_IMPLEMENTATION_OBJECT_MESSAGE( iom );
                        break;
                    }
                    case IMPLEMENTATION_CLASS_MESSAGE:
                    {
                        icm = LT( 1 );
                        match( IMPLEMENTATION_CLASS_MESSAGE );
                        process_IMPLEMENTATION_CLASS_MESSAGE( icm );
                        break;
                    }
                    case IMPLEMENTATION_OPERATION_START_MESSAGE:
                    {
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            iosm = LT( 1 );
            match( IMPLEMENTATION_OPERATION_START_MESSAGE );
            process_IMPLEMENTATION_OPERATION_START_MESSAGE( iosm );
            {
                while( ( LA( 1 ) == IMPLEMENTATION_VALUE_MESSAGE) ) {
                    ivm1 = LT( 1 );
                    match( IMPLEMENTATION_VALUE_MESSAGE );
                    process_IMPLEMENTATION_VALUE_MESSAGE( ivm1 );

                }
            }
            iwtm = LT( 1 );
            match( IMPLEMENTATION_WORKING_TIME_MESSAGE );
            process_IMPLEMENTATION_WORKING_TIME_MESSAGE( iwtm );
            {
                // Only a single value may follow the working time; a second one makes
                // match(IMPLEMENTATION_OPERATION_END_MESSAGE) fail.
                switch( LA( 1 ) ) {
                    case IMPLEMENTATION_VALUE_MESSAGE:
                    {
                        ivm2 = LT( 1 );
                        match( IMPLEMENTATION_VALUE_MESSAGE );
                        process_IMPLEMENTATION_VALUE_MESSAGE( ivm2 );
                        break;
                    }
                    case IMPLEMENTATION_OPERATION_END_MESSAGE:
                    {
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            ioem = LT( 1 );
            match( IMPLEMENTATION_OPERATION_END_MESSAGE );
            process_IMPLEMENTATION_OPERATION_END_MESSAGE( ioem );
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_7 );
        }
    }

    // Coverage info, model values and invariants in any order, then ORACLE_END_MESSAGE. It has no
    // try, start() or commit(), so its work and its errors belong to whichever oracle rule called
    // it.
    public final void oracle_end() throws RecognitionException, TokenStreamException {
        Token  mvm = null;
        Token  oem = null;

        if (!((hasModelLevel()))) {
            throw new SemanticException(" hasModelLevel() ");
        }
        {
            oracle_end:
            while( true ) {
                switch( LA( 1 ) ) {
                    case COVERAGE_STRUCTURE_MESSAGE:
                    case COVERAGE_ELEMENT_MESSAGE:
                    case PRIME_FORMULA_MESSAGE:
                    {
                        coverage_info();
                        break;
                    }
                    case MODEL_VALUE_MESSAGE:
                    {
                        mvm = LT( 1 );
                        match( MODEL_VALUE_MESSAGE );
                        process_MODEL_VALUE_MESSAGE( mvm );
                        break;
                    }
                    case INVARIANT_START_MESSAGE:
                    {
                        invariant();
                        break;
                    }
                    default:
                    {
                        break oracle_end;
                    }
                }
            }
        }
        oem = LT( 1 );
        match( ORACLE_END_MESSAGE );
        process_ORACLE_END_MESSAGE( oem );
    }

    // Oracle form used inside serialization blocks, with no implementation calls. The precondition
    // end is optional, and a nested oracle may follow the conditions before the closing
    // oracle_end. Recursive calls consume their own end messages. Errors recover to _tokenSet_20.
    public final void oracle_no_imp_call() throws RecognitionException, TokenStreamException {
        Token  osm = null;
        Token  pem = null;
        Token  mvm = null;
        Token  bm = null;

        try {
            if (!((hasModelLevel()))) {
                throw new SemanticException(" hasModelLevel() ");
            }
            start();
            osm = LT( 1 );
            match( ORACLE_START_MESSAGE );
            process_ORACLE_START_MESSAGE( osm );
            {
                // Precondition loop over coverage info and invariants, possibly empty.
                precondition:
                while( true ) {
                    if (((LA(1) >= COVERAGE_STRUCTURE_MESSAGE && LA(1) <= COVERAGE_ELEMENT_MESSAGE) || (LA(1) == PRIME_FORMULA_MESSAGE))&& (true)) {
                        coverage_info();
                    }
                    else if( ( LA( 1 ) == INVARIANT_START_MESSAGE ) ) {
                        invariant();
                    }
                    else {
                        break precondition;
                    }

                }
            }
            {
                // Without a precondition end, the listed tokens pass straight through to the
                // optional nested oracle and oracle_end.
                switch( LA( 1 ) ) {
                    case COVERAGE_STRUCTURE_MESSAGE:
                    case COVERAGE_ELEMENT_MESSAGE:
                    case MODEL_VALUE_MESSAGE:
                    case ORACLE_START_MESSAGE:
                    case ORACLE_END_MESSAGE:
                    case PRIME_FORMULA_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    {
                        break;
                    }
                    case PRECONDITION_END_MESSAGE:
                    {
                        pem = LT( 1 );
                        match( PRECONDITION_END_MESSAGE );
                        process_PRECONDITION_END_MESSAGE( pem );
                        {
                            // After the precondition end, coverage info, model values and
                            // invariants may follow in any order.
                            postcondition:
                            while( true ) {
                                if (((LA(1) >= COVERAGE_STRUCTURE_MESSAGE && LA(1) <= COVERAGE_ELEMENT_MESSAGE) || (LA(1) == PRIME_FORMULA_MESSAGE))&& (true)) {
                                    coverage_info();
                                } else if( ( LA( 1 ) == MODEL_VALUE_MESSAGE) ) {
                                    mvm = LT( 1 );
                                    match( MODEL_VALUE_MESSAGE );
                                    process_MODEL_VALUE_MESSAGE( mvm );
                                }
                                else if( ( LA( 1 ) == INVARIANT_START_MESSAGE ) ) {
                                    invariant();
                                }

                                else {
                                    break postcondition;
                                }
                            }
                        }
                        {
                            // An optional branch message; any other listed token passes on
                            // unchanged.
                            switch( LA( 1 ) ) {
                                case COVERAGE_STRUCTURE_MESSAGE:
                                case COVERAGE_ELEMENT_MESSAGE:
                                case MODEL_VALUE_MESSAGE:
                                case ORACLE_START_MESSAGE:
                                case ORACLE_END_MESSAGE:
                                case PRIME_FORMULA_MESSAGE:
                                case INVARIANT_START_MESSAGE:
                                {
                                    break;
                                }
                                case BRANCH_MESSAGE:
                                {
                                    bm = LT( 1 );
                                    match( BRANCH_MESSAGE );
                                    process_BRANCH_MESSAGE( bm );
                                
                                    break;
                                }
                                default:
                                {
                                    throw new NoViableAltException( LT( 1 ), getFilename() );
                                }
                            }
                        }
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            {
                // At most one nested oracle is read here, but that oracle may nest further through
                // this same step.
                switch( LA( 1 ) ) {
                    case COVERAGE_STRUCTURE_MESSAGE:
                    case COVERAGE_ELEMENT_MESSAGE:
                    case MODEL_VALUE_MESSAGE:
                    case ORACLE_END_MESSAGE:
                    case PRIME_FORMULA_MESSAGE:
                    case INVARIANT_START_MESSAGE:
                    {
                        break;
                    }
                    case ORACLE_START_MESSAGE:
                    {
                        oracle_no_imp_call();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            // Closes this oracle after any nested one has consumed its own end.
            oracle_end();
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_20 );
        }
    }

    // Exactly one prime formula, coverage structure or coverage element message, wrapped in its
    // own start/commit. Any other token throws, and recovery skips to _tokenSet_18.
    public final void coverage_info() throws RecognitionException, TokenStreamException {
        Token  pfm = null;
        Token  csm = null;
        Token  cem = null;

        try {
            start();
            {
                switch( LA( 1 ) ) {
                    case PRIME_FORMULA_MESSAGE:
                    {
                        pfm = LT( 1 );
                        match( PRIME_FORMULA_MESSAGE );
                        process_PRIME_FORMULA_MESSAGE( pfm );
                        break;
                    }
                    case COVERAGE_STRUCTURE_MESSAGE:
                    {
                        csm = LT( 1 );
                        match( COVERAGE_STRUCTURE_MESSAGE );
                        process_COVERAGE_STRUCTURE_MESSAGE( csm );
                        break;
                    }
                    case COVERAGE_ELEMENT_MESSAGE:
                    {
                        cem = LT( 1 );
                        match( COVERAGE_ELEMENT_MESSAGE );
                        process_COVERAGE_ELEMENT_MESSAGE( cem );
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException( LT( 1 ), getFilename() );
                    }
                }
            }
            commit();

        }
        catch( RecognitionException ex ) {
            reportError( ex );
            recover( ex,_tokenSet_18 );
        }
    }


    // Indexed by token type, so tokenNames[type] gives the name shown in error messages. The range
    // tests in the rules assume the order seen here.
    public static final String[] _tokenNames = {
            "<0>",
            "EOF",
            "<2>",
            "NULL_TREE_LOOKAHEAD",
            "INFO_MESSAGE",
            "USER_INFO_MESSAGE",
            "EXCEPTION_MESSAGE",
            "MARK_MESSAGE",
            "UNEXPECTED_EVENT",
            "UNRECOGNIZED_MESSAGE",
            "ENVIRONMENT_PROPERTY",
            "TRACE_MODE",
            "SCENARIO_START_MESSAGE",
            "SCENARIO_VALUE_MESSAGE",
            "SCENARIO_END_MESSAGE",
            "COVERAGE_STRUCTURE_MESSAGE",
            "COVERAGE_ELEMENT_MESSAGE",
            "STATE_IDENTIFIER_MESSAGE",
            "TRANSITION_START_MESSAGE",
            "TRANSITION_END_MESSAGE",
            "JUMP_START_MESSAGE",
            "JUMP_END_MESSAGE",
            "MODEL_OBJECT_MESSAGE",
            "MODEL_CLASS_MESSAGE",
            "MODEL_OPERATION_START_MESSAGE",
            "MODEL_VALUE_MESSAGE",
            "MODEL_OPERATION_END_MESSAGE",
            "ORACLE_START_MESSAGE",
            "PRECONDITION_END_MESSAGE",
            "BRANCH_MESSAGE",
            "ORACLE_END_MESSAGE",
            "PRIME_FORMULA_MESSAGE",
            "INVARIANT_START_MESSAGE",
            "INVARIANT_END_MESSAGE",
            "SERIALIZATION_START_MESSAGE",
            "SERIALIZATION_END_MESSAGE",
            "IMPLEMENTATION_OBJECT_MESSAGE",
            "IMPLEMENTATION_CLASS_MESSAGE",
            "IMPLEMENTATION_OPERATION_START_MESSAGE",
            "IMPLEMENTATION_VALUE_MESSAGE",
            "IMPLEMENTATION_WORKING_TIME_MESSAGE",
            "IMPLEMENTATION_OPERATION_END_MESSAGE"
    };

    // Each mk_tokenSet_N returns the words behind _tokenSet_N. Bit i of the first word marks token
    // type i, and the second word is zero throughout.
    private static final long[] mk_tokenSet_0() {
        long[] data = { 502540787712L, 0L};
        return data;
    }

    // Lookahead test shared by both prefix branches in scenario().
    public static final BitSet _tokenSet_0 = new BitSet( mk_tokenSet_0() );

    private static final long[] mk_tokenSet_1() {
        long[] data = { 4324573184L, 0L};
        return data;
    }

    // Lookahead for the states-and-transitions body in scenario().
    public static final BitSet _tokenSet_1 = new BitSet( mk_tokenSet_1() );

    private static final long[] mk_tokenSet_2() {
        long[] data = { 21504319488L, 0L};
        return data;
    }

    // Lookahead for the frames body in scenario() when scenario level is off.
    public static final BitSet _tokenSet_2 = new BitSet( mk_tokenSet_2() );

    private static final long[] mk_tokenSet_3() {
        long[] data = { 481036353536L, 0L};
        return data;
    }

    // Lookahead for the implementation-call body in scenario() when scenario and model levels are
    // both off.
    public static final BitSet _tokenSet_3 = new BitSet( mk_tokenSet_3() );

    private static final long[] mk_tokenSet_4() {
        long[] data = { 485360668674L, 0L};
        return data;
    }

    // Recovery target for scenario(): runtime recover() skips tokens until one in this set comes
    // up.
    public static final BitSet _tokenSet_4 = new BitSet( mk_tokenSet_4() );

    private static final long[] mk_tokenSet_5() {
        long[] data = { 506804826114L, 0L};
        return data;
    }

    // Recovery target for invariant().
    public static final BitSet _tokenSet_5 = new BitSet( mk_tokenSet_5() );

    private static final long[] mk_tokenSet_6() {
        long[] data = { 502543413250L, 0L};
        return data;
    }

    // Recovery target for model_call().
    public static final BitSet _tokenSet_6 = new BitSet( mk_tokenSet_6() );

    private static final long[] mk_tokenSet_7() {
        long[] data = { 505863204866L, 0L};
        return data;
    }

    // Recovery target for implementation_call().
    public static final BitSet _tokenSet_7 = new BitSet( mk_tokenSet_7() );

    private static final long[] mk_tokenSet_8() {
        long[] data = { 502543409152L, 0L};
        return data;
    }

    // Shared recovery target for frames, frame_body and serialization_block.
    public static final BitSet _tokenSet_8 = new BitSet( mk_tokenSet_8() );

    private static final long[] mk_tokenSet_9() {
        long[] data = { 4324556800L, 0L};
        return data;
    }

    // Test in states_and_transitions for whether another state can begin, also used to stop its
    // skip loop.
    public static final BitSet _tokenSet_9 = new BitSet( mk_tokenSet_9() );

    private static final long[] mk_tokenSet_10() {
        long[] data = { 21504450560L, 0L};
        return data;
    }

    // Lookahead for the frames branch after a state in states_and_transitions.
    public static final BitSet _tokenSet_10 = new BitSet( mk_tokenSet_10() );

    private static final long[] mk_tokenSet_11() {
        long[] data = { 485360918528L, 0L};
        return data;
    }

    // Lookahead for the implementation branch after a state in states_and_transitions.
    public static final BitSet _tokenSet_11 = new BitSet( mk_tokenSet_11() );

    private static final long[] mk_tokenSet_12() {
        long[] data = { 502542098432L, 0L};
        return data;
    }

    // Recovery target for state_info().
    public static final BitSet _tokenSet_12 = new BitSet( mk_tokenSet_12() );

    private static final long[] mk_tokenSet_13() {
        long[] data = { 21504827392L, 0L};
        return data;
    }

    // Lookahead for the frames branch of transition_call().
    public static final BitSet _tokenSet_13 = new BitSet( mk_tokenSet_13() );

    private static final long[] mk_tokenSet_14() {
        long[] data = { 481036861440L, 0L};
        return data;
    }

    // Lookahead for the implementation branch of transition_call().
    public static final BitSet _tokenSet_14 = new BitSet( mk_tokenSet_14() );

    private static final long[] mk_tokenSet_15() {
        long[] data = { 4324581376L, 0L};
        return data;
    }

    // Shared recovery target for transition_call() and jump().
    public static final BitSet _tokenSet_15 = new BitSet( mk_tokenSet_15() );

    private static final long[] mk_tokenSet_16() {
        long[] data = { 7616954368L, 0L};
        return data;
    }

    // Recovery target for oracle_call().
    public static final BitSet _tokenSet_16 = new BitSet( mk_tokenSet_16() );

    private static final long[] mk_tokenSet_17() {
        long[] data = { 100663296L, 0L};
        return data;
    }

    // Recovery target for no_attached_oracles().
    public static final BitSet _tokenSet_17 = new BitSet( mk_tokenSet_17() );

    private static final long[] mk_tokenSet_18() {
        long[] data = { 498115641344L, 0L};
        return data;
    }

    // Recovery target for coverage_info().
    public static final BitSet _tokenSet_18 = new BitSet( mk_tokenSet_18() );

    private static final long[] mk_tokenSet_19() {
        long[] data = { 7549845504L, 0L};
        return data;
    }

    // Recovery target for oracle_or_implementation_call().
    public static final BitSet _tokenSet_19 = new BitSet( mk_tokenSet_19() );

    private static final long[] mk_tokenSet_20() {
        long[] data = { 42043801600L, 0L};
        return data;
    }

    // Recovery target for oracle_no_imp_call().
    public static final BitSet _tokenSet_20 = new BitSet( mk_tokenSet_20() );

}
