/*
 * Holds per-test hit counts for report objects, inside a source context that supplies the trace
 * file. countObject adds one per call and maxCountObject adds a given number of hits, each in its
 * own map. getObjectMaxCount falls back to the plain count for objects that were never
 * max-counted.
 */
package com.galdafen.stargen.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TestContext extends Context {

    private SourceContext source;
    private String traceDescription;
    private Map objectToCount = new HashMap();
    private Map objectToMaxCount = new HashMap();

    public TestContext(SourceContext parent, String id) {
        super(id);
        this.source = parent;
    }

    public File getTrace() {
        return source.getTrace();
    }

    public void setTraceDescription(String traceDescription) {
        this.traceDescription = traceDescription;
    }

    public String getTraceDescription() {
        return traceDescription;
    }

    /**
     * A single test is its own only test context, which lets a summary flatten its children by
     * calling this on each of them.
     */
    public TestContext[] getTestContexts() {
        return new TestContext[] {this};
    }

    public synchronized void countObject(Object o) {
        Integer count = (Integer) objectToCount.get(o);
        if (count == null)
            count = new Integer(1);
        else count = new Integer(count.intValue() + 1);
        objectToCount.put(o, count);
    }

    public int getObjectCount(Object o) {
        Integer result = (Integer) objectToCount.get(o);
        if (result == null)
            return 0;
        else return result.intValue();
    }

    /**
     * The first call stores hits as given and later calls add to the total, so calls with 2 and
     * then 3 store 5.
     */
    public synchronized void maxCountObject(Object o, int hits) {
        Integer count = (Integer) objectToMaxCount.get(o);
        if (count == null)
            count = new Integer(hits);
        else count = new Integer(count.intValue() + hits);
        objectToMaxCount.put(o, count);
    }

    public int getObjectMaxCount(Object o) {
        Integer result = (Integer) objectToMaxCount.get(o);
        if (result == null)
            return getObjectCount(o);
        else return result.intValue();
    }
}
