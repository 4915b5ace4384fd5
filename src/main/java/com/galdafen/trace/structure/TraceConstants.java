/*
 * Gathers in one interface the fixed strings that name each kind of trace record and its
 * attributes, in groups for environment, trace mode, scenarios, states, transitions, jumps, model
 * and implementation calls and objects, oracles, invariants, coverage, exceptions, values and user
 * info. The only member built from others is the default version string, made from the current
 * major and minor numbers; every other member is a literal. Many attribute constants share one
 * value, so a constant says which string to write or match, not which record it belongs to. All
 * members are compile-time constants, which the Java compiler copies into the code that uses them,
 * so a changed value reaches callers only when they are recompiled.
 */
package com.galdafen.trace.structure;

/**
 * Interface fields are implicitly public, static and final, so the modifiers below add nothing,
 * and any class implementing this interface can use the names unqualified.
 */
public interface TraceConstants {

  public static final String TRACE = "trace";

  public static final String TRACE_VERSION_ATTR = "version";

  /**
   * Together with the minor number below, this sets the version written by default; the two are
   * combined only in TRACE_VERSION_DEFAULT.
   */
  public static final int TRACE_VERSION_MAJOR_CURRENT = 2;

  public static final int TRACE_VERSION_MINOR_CURRENT = 3;

  /**
   * Evaluated left to right, so 2 + "." is already the string "2." and adding 3 gives "2.3", not a
   * sum; putting the two ints first would add them before any string appears.
   */
  public static final String TRACE_VERSION_DEFAULT = TRACE_VERSION_MAJOR_CURRENT + "." + TRACE_VERSION_MINOR_CURRENT;

  /**
   * Holds the same string as TRACE, so code matching by value cannot tell these two constants
   * apart.
   */
  public static final String THREAD_ID_ATTR = "trace";

  /**
   * The legacy version 2.2 has the same major number as the current 2.3, so only the minor number
   * separates them.
   */
  public static final int TRACE_VERSION_MAJOR_LEGACY = 2;

  public static final int TRACE_VERSION_MINOR_LEGACY = 2;


  public static final String TRACE_ENVIRONMENT = "environment";

  /**
   * The value "name" is shared by this constant and by the scenario, model class, implementation
   * class, branch, mark, coverage structure, user coverage element and generic name attributes;
   * editing one of them leaves the others unchanged.
   */
  public static final String ENV_NAME_ATTR = "name";

  public static final String ENV_VALUE_ATTR = "value";

  public static final String ENV_HOST = "Host";

  public static final String ENV_OS = "Operating System";

  public static final String ENV_JVM = "Java VM";

  public static final String ENV_PRODUCT_NAME = "Product Name";

  public static final String ENV_PRODUCT_VERSION = "Product Version";

  public static final String ENV_PRODUCT_BUILD = "Product Build";


  public static final String TRACE_MODE = "trace_mode";

  public static final String TRACE_SCENARIO_ATTR = "scenario";

  public static final String TRACE_MODEL_ATTR = "model";

  public static final String TRACE_IMPL_ATTR = "implementation";


  public static final String SCENARIO_START = "scenario_start";

  public static final String SCENARIO_PACKAGE_ATTR = "package";

  public static final String SCENARIO_NAME_ATTR = "name";

  public static final String SCENARIO_ID_ATTR = "id";

  /**
   * Start and end times both use "time", so the record they sit on, SCENARIO_START or
   * SCENARIO_END, is what tells them apart.
   */
  public static final String SCENARIO_START_TIME_ATTR = "time";

  public static final String SCENARIO_END = "scenario_end";

  public static final String SCENARIO_END_TIME_ATTR = "time";

  /**
   * A fixed placeholder string, distinct from any blank value, that stands in for a missing
   * scenario.
   */
  public static final String NO_SCENARIO = "<empty>";


  public static final String STATE = "state";

  public static final String STATE_ID_ATTR = "id";


  public static final String TRANSITION_START = "transition_start";

  public static final String TRANSITION_ID_ATTR = "id";

  public static final String TRANSITION_END = "transition_end";

  public static final String TRANSITION_CERTAIN_ATTR = "certain";


  public static final String JUMP_START = "jump_start";

  /**
   * Same value as MODEL_KIND_ATTR, EXCEPTION_KIND_ATTR and the generic KIND_ATTR.
   */
  public static final String JUMP_KIND_ATTR = "kind";

  public static final String JUMP_END = "jump_end";


  // For model_object

  public static final String MODEL_OBJECT = "model_object";

  public static final String MODEL_OBJECT_ID_ATTR = "id";


  // For model_class

  public static final String MODEL_CLASS = "model_class";

  public static final String MODEL_CLASS_NAME_ATTR = "name";


  public static final String MODEL_CALL_START = "model_operation_start";

  public static final String MODEL_KIND_ATTR = "kind";

  public static final String MODEL_PACKAGE_ATTR = "package";

  /**
   * "signature" is also the value of ORACLE_SIGNATURE_ATTR, INVARIANT_SIGNATURE_ATTR and
   * IMPL_SIGNATURE_ATTR.
   */
  public static final String MODEL_SIGNATURE_ATTR = "signature";

  public static final String MODEL_REFID_ATTR = "refid";

  public static final String MODEL_TEST_AGENT_ID_ATTR = "test_agent_id";

  public static final String MODEL_TEST_AGENT_EVENT_ID_ATTR = "test_agent_event_id";

  public static final String MODEL_CALL_END = "model_operation_end";


  public static final String ORACLE_START = "oracle_start";

  public static final String ORACLE_SIGNATURE_ATTR = "signature";

  public static final String ORACLE_REF_ATTR = "ref";

  public static final String ORACLE_END = "oracle_end";


  public static final String PRECONDITION_END = "precondition_end";


  public static final String SERIALIZATION_START = "serialization_start";

  public static final String SERIALIZATION_END = "serialization_end";


  public static final String INVARIANT_START = "invariant_start";

  public static final String INVARIANT_SIGNATURE_ATTR = "signature";

  public static final String INVARIANT_END = "invariant_end";


  // For implementation_object

  public static final String IMPL_OBJECT = "implementation_object";

  public static final String IMPL_OBJECT_ID_ATTR = "id";


  // For implementation_class

  public static final String IMPL_CLASS = "implementation_class";

  public static final String IMPL_CLASS_NAME_ATTR = "name";


  public static final String IMPL_CALL_START = "implementation_operation_start";

  public static final String IMPL_PACKAGE_ATTR = "package";

  public static final String IMPL_SIGNATURE_ATTR = "signature";

  public static final String IMPL_CALL_END = "implementation_operation_end";


  public static final String IMPL_WORKING_TIME = "implementation_working_time";

  /**
   * Start and end times of an implementation call are two attributes on a single working-time
   * record rather than two separate records.
   */
  public static final String IMPL_START_TIME_ATTR = "start";

  public static final String IMPL_END_TIME_ATTR = "end";

  public static final String IMPL_VALUE = "implementation_value";


  /**
   * Same value as COVERAGE_BRANCH, so the two can only be told apart by the record that encloses
   * them.
   */
  public static final String BRANCH = "branch";

  public static final String BRANCH_NAME_ATTR = "name";


  public static final String MARK = "mark";

  public static final String MARK_NAME_ATTR = "name";


  public static final String PRIME_FORMULA = "prime_formula";

  public static final String FORMULA_ID_ATTR = "id";

  public static final String FORMULA_VALUE_ATTR = "value";


  public static final String COVERAGE_ELEMENT = "coverage_element";

  public static final String STRUCTURE_NAME_ATTR = "structure";

  /**
   * "coverage" is also the value of COVERAGE_USER, once as an attribute name and once as a record
   * name.
   */
  public static final String COVERAGE_NAME_ATTR = "coverage";

  public static final String COVERAGE_EL_ID_ATTR = "id";

  public static final String COVERAGE_STRUCTURE_NAME_ATTR = "name";


  public static final String EXCEPTION = "exception";

  public static final String EXCEPTION_KIND_ATTR = "kind";

  public static final String EXCEPTION_INTERIM_ATTR = "interim";

  public static final String EXCEPTION_INTERNAL_ATTR = "internal";

  public static final String EXCEPTION_WHERE = "where";

  /**
   * Shares the value "info" with INFO below, just as EXCEPTION_PROPERTY shares "property" with
   * PROPERTY.
   */
  public static final String EXCEPTION_INFO = "info";

  public static final String EXCEPTION_BACKTRACE = "backtrace";

  public static final String EXCEPTION_PROPERTY = "property";


  public static final String COVERAGE_STRUCTURE = "coverage_structure";

  public static final String COVERAGE_FORMULAE = "formulae";

  public static final String COVERAGE_FORMULA = "formula";

  public static final String COVERAGE_FORMULA_ID_ATTR = "id";

  public static final String COVERAGE_BRANCHES = "branches";

  public static final String COVERAGE_BRANCH = "branch";

  public static final String COVERAGE_BRANCH_ID_ATTR = "id";

  public static final String COVERAGE_MPATHS = "marked_paths";

  public static final String COVERAGE_MPATH = "marked_path";

  public static final String COVERAGE_MPATH_ID_ATTR = "id";

  public static final String COVERAGE_PREDICATES = "predicates";

  public static final String COVERAGE_PREDICATE = "predicate";

  public static final String COVERAGE_PREDICATE_ID_ATTR = "id";

  public static final String COVERAGE_DISJUNCTS = "disjuncts";

  public static final String COVERAGE_DISJUNCT = "disjunct";

  public static final String COVERAGE_DISJUNCT_ID_ATTR = "id";

  public static final String COVERAGE_USER = "coverage";

  public static final String COVERAGE_USER_ID_ATTR = "id";

  public static final String COVERAGE_USER_EL = "element";

  public static final String COVERAGE_USER_EL_ID_ATTR = "id";

  public static final String COVERAGE_USER_EL_NAME_ATTR = "name";


  public static final String KIND_ATTR = "kind";
  
  public static final String TYPE_ATTR = "type";


  public static final String NAME_ATTR = "name";


  public static final String VALUE_ATTR = "value";


  public static final String SCENARIO_VALUE = "scenario_value";

  public static final String MODEL_VALUE = "model_value";


  public static final String INFO = "info";

  public static final String USER_INFO = "user_info";

  public static final String USER_INFO_MAP = "user_info_map";


  public static final String PROPERTY = "property";


  //--------------------------------------------------------------------------------------------
  // Additional constants.
  //--------------------------------------------------------------------------------------------


  // - For undefined elements

  public static final String UNDEFINED_PACKAGE = "~default package~";

  /**
   * Like the default-package value above, it holds '~' and spaces, which no Java identifier can
   * contain, so it cannot be mistaken for a real class, method or type name.
   */
  public static final String UNDEFINED_CLASS = "~undefined class~";

  public static final String UNDEFINED_METHOD = "~undefined method~";

  public static final String UNDEFINED_RETURN_TYPE = "~undefined return type~";


}
