/*
 * Checked exception for analysis failures; its four constructors match Exception's, so callers can
 * pass a message, a cause, both, or neither.
 */
package com.galdafen.trace.analyzer;

/** Exception thrown while analyzing a trace. */
public class TraceAnalyzerException extends Exception {

    public TraceAnalyzerException() {
    }

    public TraceAnalyzerException(String message) {
        super(message);
    }

    public TraceAnalyzerException(String message, Throwable cause) {
        super(message, cause);
    }

    public TraceAnalyzerException(Throwable cause) {
        super(cause);
    }
}
