/*
 * Callbacks from the analyzer: once when a trace's analysis starts, once for each finished
 * element, and once when the analysis finishes.
 */
package com.galdafen.trace.analyzer;

import com.galdafen.trace.structure.Trace;

import java.util.EventListener;

/**
 * Trace Analyser's listener interface.
 */
public interface TraceAnalyzerEventListener extends EventListener {

    public void traceAnalysisStarted(Trace trace);

    public void elementCreated(Trace.StructuralElement el);

    public void traceAnalysisFinished(Trace trace);

}
