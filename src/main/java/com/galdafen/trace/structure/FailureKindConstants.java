/*
 * Defines failure kinds as fixed, human-readable strings shared through an interface. Interface
 * fields are implicitly public, static and final, so implementing classes can use them without
 * qualification.
 */
package com.galdafen.trace.structure;

/**
 * Static constants of failure kinds
 * 
 */
public interface FailureKindConstants {
    /**
     * Kinds are plain strings, so comparisons should use equals: equal text built at runtime is
     * not guaranteed to be the same object as these constants.
     */
    static final public String UNKNOWN_KIND = "Unknown Kind";

    static final public String INTERNAL_ERROR = "Internal Error";

    static final public String INVARIANT_FAILED = "Invariant Failed";

    static final public String PRECONDITION_FAILED = "Precondition Failed";

    static final public String POSTCONDITION_FAILED = "Postcondition Failed";

    static final public String MEDIATOR_FAILED = "Mediator Failed";

    static final public String SCENARIO_FUNCTION_FAILED = "Scenario Function Failed";

    static final public String SERIALIZATION_FAILED = "Serialization Failed";

    static final public String INCORRECT_SET_OF_INTERACTIONS = "Incorrect Set Of Interactions";

    static final public String UNCONNECTED_GRAPH = "Unconnected Graph";

    static final public String NONDETERMINISTIC_GRAPH = "Nondeterministic Graph";

    static final public String SCENARIO_INITIALIZATION_FAILED = "Scenario Initialization Failed";

    static final public String INVALID_SCENARIO = "Invalid Scenario";

    static final public String NONDETERMINISTIC_MODEL = "Nondeterministic Model";

    static final public String NONSTATIONARY_STATE = "Nonstationary State";
}
