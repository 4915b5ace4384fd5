/*
 * Groups failures into a tree of IFailureGroup nodes. A logger and a grouping schema path are set,
 * each failure is passed to processFailure, and getRootGroup returns the tree's top; every method
 * can throw LogMessageException.
 */
package com.galdafen.stargen.model.failure.buncher;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.failure.IFailure;

import java.util.List;
import java.util.logging.Logger;

public interface IFailureBuncher {
    public void setLogger(Logger logger) throws LogMessageException;
    public void setGroupingSchema(String path) throws LogMessageException;
    public List processFailure(IFailure failure) throws LogMessageException; 
    public IFailureGroup getRootGroup() throws LogMessageException;
}
