/*
 * Combines child contexts into one: object counts and max counts are sums over the children, test
 * contexts are the concatenation of each child's, and children can be found by identifier. The
 * flattened arrays are cached and dropped only when a context is added to this summary.
 */
package com.galdafen.stargen.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class SummaryContext extends Context {
    private Collection contexts = new ArrayList();

    /**
     * Both caches are reset by addContext here only, so a context added to a nested child
     * afterwards is not seen until this summary itself gets a new context.
     */
    private TestContext testContextsCache[] = null;
    private SourceContext sourceContextsCache[] = null;

    public SummaryContext(String id) {
        super(id);
    }

    public void addContext(Context context) {
        testContextsCache = null;
        sourceContextsCache = null;
        contexts.add(context);
    }

    public Context[] getContexts() {
        return (Context[]) contexts.toArray(new Context[contexts.size()]);
    }

    /**
     * Returns the first child with that identifier, or null; id must be non-null because equals is
     * called on it.
     */
    public Context getContext(String id) {
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            Context context = (Context) i.next();
            if (id.equals(context.getIdentifier()))
                return context;
        }
        return null;
    }

    public SourceContext[] getSourceContexts() {
        if (sourceContextsCache == null) {
            Collection result = new ArrayList();
            for (Iterator i = contexts.iterator(); i.hasNext();) {
                Context child = (Context) i.next();
                if (child instanceof SummaryContext)
                    result.addAll(Arrays.asList(((SummaryContext) child).getSourceContexts()));
            }
            sourceContextsCache = (SourceContext[]) result.toArray(new SourceContext[result.size()]);
        }
        return sourceContextsCache;
    }

    public TestContext[] getTestContexts() {
        if (testContextsCache == null) {
            Collection result = new ArrayList();
            for (Iterator i = contexts.iterator(); i.hasNext();) {
                Context child = (Context) i.next();
                result.addAll(Arrays.asList(child.getTestContexts()));
            }
            testContextsCache = (TestContext[]) result.toArray(new TestContext[result.size()]);
        }
        return testContextsCache;
    }


    /**
     * Sums the children's counts, so children counting 2 and 3 give 5, and nested summaries sum
     * recursively.
     */
    public int getObjectCount(Object o) {
        Iterator i = contexts.iterator();
        int result = 0;
        while (i.hasNext()) {
            Context rep = (Context) i.next();
            result += rep.getObjectCount(o);
        }
        return result;
    }

    /**
     * Sums max counts the same way, so a child with no max count recorded for o contributes
     * whatever its own getObjectMaxCount returns.
     */
    public int getObjectMaxCount(Object o) {
        Iterator i = contexts.iterator();
        int result = 0;
        while (i.hasNext()) {
            Context rep = (Context) i.next();
            result += rep.getObjectMaxCount(o);
        }
        return result;
    }
}
