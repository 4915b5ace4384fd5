/*
 * Holds the resource-bundle name, the loaded bundle and the string keys for localized log and
 * error messages. Each key's value equals its constant name, so the constants work as lookup keys
 * into BUNDLE. Being abstract with only static members, it is used without ever being
 * instantiated.
 */
package com.galdafen.stargen.logging;

import java.util.ResourceBundle;

public abstract class LoggerContants {
	// Logger's resource bundle name
	public final static String BUNDLE_NAME = "com.galdafen.stargen.logging.Bundle";
	/**
	 * Loaded once during class initialization, for the default locale. If no bundle of this name
	 * is found, getBundle throws MissingResourceException and the first access to BUNDLE fails
	 * with ExceptionInInitializerError. The String constants, being compile-time constants, do not
	 * trigger that load.
	 */
	public final static ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	// common string constants
	public final static String PROCESSING = "PROCESSING";
	/**
	 * These values are bundle keys. Renaming one without renaming the matching bundle entry makes
	 * getString on it throw MissingResourceException.
	 */
	public final static String PARSING = "PARSING";
	public final static String TRACE_FILES_PROCESSING = "TRACE_FILES_PROCESSING";
	public final static String REPORT_GENERATING = "REPORT_GENERATING";
	public final static String NO_TRACE_FILES = "NO_TRACE_FILES";
	public final static String INCORRECT = "INCORRECT";
	public final static String THE_ENDFAIL = "THE_ENDFAIL";
	public final static String THE_END = "THE_END";
	public final static String UNEXPECTED_EXCEPTION = "UNEXPECTED_EXCEPTION";
	public final static String MISSING_ARGUMENT = "MISSING_ARGUMENT";
	public final static String MISSING_OPTION = "MISSING_OPTION";
	public final static String UNRECOGNIZED_OPTION = "UNRECOGNIZED_OPTION";

	// error constants
	public final static String CANNOT_SET_DEFAULT_BUG_DB_SOURCE = "CANNOT_SET_DEFAULT_BUG_DB_SOURCE";
	public final static String CANNOT_SET_DEFAULT_BUG_BODY_XSLT_SOURCE = "CANNOT_SET_DEFAULT_BUG_BODY_XSLT_SOURCE";
	public final static String CANNOT_SET_DEFAULT_FAILURE_GROUPING_SCHEMA = "CANNOT_SET_DEFAULT_FAILURE_GROUPING_SCHEMA";
	public final static String CANNOT_OPEN_DEFAULT_OPTIONS_FILE = "CANNOT_OPEN_DEFAULT_OPTIONS_FILE";
	public final static String CANNOT_LOAD_DEFAULT_OPTIONS_FILE = "CANNOT_LOAD_DEFAULT_OPTIONS_FILE";
	public final static String CANNOT_OPEN_TRACE_FILE = "CANNOT_OPEN_TRACE_FILE";
	public final static String CANNOT_CREATE_TARGET_DIR = "CANNOT_CREATE_TARGET_DIR";
	public final static String CANNOT_WRITE_TARGET_DIR = "CANNOT_WRITE_TARGET_DIR";
	public final static String CANNOT_CREATE_FILE = "CANNOT_CREATE_FILE";
	public final static String CANNOT_WRITE_TO_FILE = "CANNOT_WRITE_TO_FILE";
	public final static String OPTION_REQUIRES_INTEGER_VALUE = "OPTION_REQUIRES_INTEGER_VALUE";
	public final static String PROPERTY_REQUIRES_INTEGER_VALUE = "PROPERTY_REQUIRES_INTEGER_VALUE";
	public final static String CANNOT_CREATE_FAILURE_MATCHER = "CANNOT_CREATE_FAILURE_MATCHER";
	public final static String CANNOT_CREATE_FAILURE_BUNCHER = "CANNOT_CREATE_FAILURE_BUNCHER";
	public final static String CANNOT_CREATE_BUG_BODY_XSL_TRANSFORMER = "CANNOT_CREATE_BUG_BODY_XSL_TRANSFORMER";
	public final static String INVALID_PFM_VALUE = "INVALID_PFM_VALUE";
	public final static String TRACE_ANALYZE_ERROR = "TRACE_ANALYZE_ERROR";
	public final static String TEMPLATE_PROCESSOR_ERROR = "TEMPLATE_PROCESSOR_ERROR";
	public final static String GENERATING = "GENERATING";
	public static final String USAGE = "USAGE";
	public static final String VERSION = "VERSION";
	public static final String GENERATION_CANCELED = "GENERATION_CANCELED";
	public static final String EMPTY_CONTEXT_NAME = "EMPTY_CONTEXT_NAME";

}
