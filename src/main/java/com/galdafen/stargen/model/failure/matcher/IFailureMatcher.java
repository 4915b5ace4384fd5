/*
 * Matches the failures of an IFailureProvider against a knowledge base set by path, with a
 * separate logger; every method can throw LogMessageException.
 */
package com.galdafen.stargen.model.failure.matcher;

import com.galdafen.stargen.logging.LogMessageException;

import java.util.logging.Logger;

public interface IFailureMatcher {
    public void setLogger(Logger logger) throws LogMessageException;
    public void setKnowledgeBaseSource(String path) throws LogMessageException;
    public void match(IFailureProvider failureProvider) throws LogMessageException;
}
