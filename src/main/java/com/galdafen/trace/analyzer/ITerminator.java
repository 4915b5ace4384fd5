package com.galdafen.trace.analyzer;

/**
 * Tells an asynchronous trace analysis whether it should stop.
 */
public interface ITerminator {
    /**
     * Returns true if the analysis should be stopped immediately
     */
    boolean isStopped();
}
