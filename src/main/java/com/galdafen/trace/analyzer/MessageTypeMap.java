/*
 * Maps the names carried by trace messages to TraceParserTokenTypes codes for the parser to
 * dispatch on. The static initializer fills the table once when the class loads, and getType reads
 * it, falling back to UNRECOGNIZED_MESSAGE for names not in the table. The class is abstract with
 * only static members, so it is used without instances.
 */
package com.galdafen.trace.analyzer;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageTypeMap {

    /**
     * Keys are exact, case-sensitive message names; values are boxed Integer codes that getType
     * unboxes.
     */
    protected static Map nameToType = new HashMap();

    /**
     * A repeated name would replace the earlier code, since HashMap.put keeps the last value.
     */
    private static void addPair(String name, int type) {
        // new Integer boxes the int code so it can be stored in the untyped Map.
        nameToType.put(name, new Integer(type));
    }

    // maps trace message names to message type codes
    static {
        addPair("environment", TraceParserTokenTypes.ENVIRONMENT_PROPERTY);
        addPair("scenario_start", TraceParserTokenTypes.SCENARIO_START_MESSAGE);
        addPair("scenario_end", TraceParserTokenTypes.SCENARIO_END_MESSAGE);
        addPair("trace_mode", TraceParserTokenTypes.TRACE_MODE);
        addPair("state", TraceParserTokenTypes.STATE_IDENTIFIER_MESSAGE);
        addPair("transition_start", TraceParserTokenTypes.TRANSITION_START_MESSAGE);
        addPair("transition_end", TraceParserTokenTypes.TRANSITION_END_MESSAGE);
        addPair("jump_start", TraceParserTokenTypes.JUMP_START_MESSAGE);
        addPair("jump_end", TraceParserTokenTypes.JUMP_END_MESSAGE);
        addPair("serialization_start", TraceParserTokenTypes.SERIALIZATION_START_MESSAGE);
        addPair("serialization_end", TraceParserTokenTypes.SERIALIZATION_END_MESSAGE);
        addPair("model_object", TraceParserTokenTypes.MODEL_OBJECT_MESSAGE);
        addPair("model_class", TraceParserTokenTypes.MODEL_CLASS_MESSAGE);
        addPair("model_operation_start", TraceParserTokenTypes.MODEL_OPERATION_START_MESSAGE);
        addPair("model_operation_end", TraceParserTokenTypes.MODEL_OPERATION_END_MESSAGE);
        addPair("oracle_start", TraceParserTokenTypes.ORACLE_START_MESSAGE);
        addPair("coverage_structure", TraceParserTokenTypes.COVERAGE_STRUCTURE_MESSAGE);
        addPair("precondition_end", TraceParserTokenTypes.PRECONDITION_END_MESSAGE);
        addPair("branch", TraceParserTokenTypes.BRANCH_MESSAGE);
        addPair("oracle_end", TraceParserTokenTypes.ORACLE_END_MESSAGE);
        addPair("prime_formula", TraceParserTokenTypes.PRIME_FORMULA_MESSAGE);
        addPair("mark", TraceParserTokenTypes.MARK_MESSAGE);
        addPair("coverage_element", TraceParserTokenTypes.COVERAGE_ELEMENT_MESSAGE);
        addPair("invariant_start", TraceParserTokenTypes.INVARIANT_START_MESSAGE);
        addPair("invariant_end", TraceParserTokenTypes.INVARIANT_END_MESSAGE);
        addPair("implementation_object", TraceParserTokenTypes.IMPLEMENTATION_OBJECT_MESSAGE);
        addPair("implementation_class", TraceParserTokenTypes.IMPLEMENTATION_CLASS_MESSAGE);
        addPair("implementation_operation_start", TraceParserTokenTypes.IMPLEMENTATION_OPERATION_START_MESSAGE);
        addPair("implementation_value", TraceParserTokenTypes.IMPLEMENTATION_VALUE_MESSAGE);
        addPair("implementation_working_time", TraceParserTokenTypes.IMPLEMENTATION_WORKING_TIME_MESSAGE);
        addPair("implementation_operation_end", TraceParserTokenTypes.IMPLEMENTATION_OPERATION_END_MESSAGE);

        // Several names share a code: user_info and user_info_map both give USER_INFO_MESSAGE, and
        // the nested coverage and backtrace names below all give 0.
        addPair("scenario_value", TraceParserTokenTypes.SCENARIO_VALUE_MESSAGE);
        addPair("model_value", TraceParserTokenTypes.MODEL_VALUE_MESSAGE);

        addPair("info", TraceParserTokenTypes.INFO_MESSAGE);
        addPair("user_info", TraceParserTokenTypes.USER_INFO_MESSAGE);
        addPair("user_info_map", TraceParserTokenTypes.USER_INFO_MESSAGE);
        addPair("exception", TraceParserTokenTypes.EXCEPTION_MESSAGE);

        // Listing these names makes getType return the stored 0 through the containsKey branch
        // rather than the fallback code.
        addPair("where", 0);
        addPair("backtrace", 0);
        addPair("formula", 0);
        addPair("marked_path", 0);
        addPair("predicate", 0);
        addPair("disjunct", 0);
        addPair("coverage", 0);
        addPair("element", 0);
    }

    /**
     * Unknown names, and null, give UNRECOGNIZED_MESSAGE.
     */
    public static int getType(String name) {
        // containsKey is tested first because get returns null for an absent name, and the
        // cast-and-unbox would then throw NullPointerException.
        if (nameToType.containsKey(name))
            return ((Integer) nameToType.get(name)).intValue();
        else
            return TraceParserTokenTypes.UNRECOGNIZED_MESSAGE;
    }
}
