/*
 * Supplies failures as iterators, either all of them or those for one origin name.
 */
package com.galdafen.stargen.model.failure.matcher;

import java.util.Iterator;

public interface IFailureProvider {
    public Iterator getFailures();
    public String[] getOrigins();
    public Iterator getFailures(String origin);
}
