package com.galdafen.trace.analyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps trace message names to fixed integer type codes, filled once when the class loads.
 */
public abstract class MessageTypeMap {

    protected static Map nameToType = new HashMap();

    private static void addPair(String name, int type) {
        nameToType.put(name, new Integer(type));
    }

    // maps trace message names to message type codes
    static {
        addPair("environment", 10);
        addPair("scenario_start", 12);
        addPair("scenario_end", 14);
        addPair("trace_mode", 11);
        addPair("state", 17);
        addPair("transition_start", 18);
        addPair("transition_end", 19);
        addPair("jump_start", 20);
        addPair("jump_end", 21);
        addPair("serialization_start", 34);
        addPair("serialization_end", 35);
        addPair("model_object", 22);
        addPair("model_class", 23);
        addPair("model_operation_start", 24);
        addPair("model_operation_end", 26);
        addPair("oracle_start", 27);
        addPair("coverage_structure", 15);
        addPair("precondition_end", 28);
        addPair("branch", 29);
        addPair("oracle_end", 30);
        addPair("prime_formula", 31);
        addPair("mark", 7);
        addPair("coverage_element", 16);
        addPair("invariant_start", 32);
        addPair("invariant_end", 33);
        addPair("implementation_object", 36);
        addPair("implementation_class", 37);
        addPair("implementation_operation_start", 38);
        addPair("implementation_value", 39);
        addPair("implementation_working_time", 40);
        addPair("implementation_operation_end", 41);

        // Several names share a code: user_info and user_info_map both give 5, and the nested
        // coverage and backtrace names below all give 0.
        addPair("scenario_value", 13);
        addPair("model_value", 25);

        addPair("info", 4);
        addPair("user_info", 5);
        addPair("user_info_map", 5);
        addPair("exception", 6);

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
     * Unknown names, and null, give 9.
     */
    public static int getType(String name) {
        if (nameToType.containsKey(name))
            return ((Integer) nameToType.get(name)).intValue();
        else
            return 9;
    }
}
