/*
 * Turns a source string of the form "<format>:<source>" into a ready provider. It splits the
 * string at the first colon and looks the prefix up in a table of provider classes, where only
 * "xml" is registered. It then creates that class through its public no-argument constructor,
 * wraps it in a ValidatingBugDBProvider and gives it the rest of the string as its source.
 */
package com.galdafen.bugdb.data;

import com.galdafen.bugdb.data.xml.XmlFileBugDBProvider;
import com.galdafen.failure.commons.data.DataAccessException;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.logging.Logger;

public class BugDBProviderFactory {
    //maps the source format prefix to the provider class
    private Hashtable providerTable = new Hashtable();

    //singleton pattern
    private static final BugDBProviderFactory instance = new BugDBProviderFactory();

    public static BugDBProviderFactory getInstance() {
        return instance;
    }

    private BugDBProviderFactory() {
        providerTable.put("xml", XmlFileBugDBProvider.class);
    }

    public BugDBProvider getDataProvider(String kbSource, Logger logger) throws DataAccessException {

        // Only the first colon counts, so "xml:C:\bugs.xml" gives type "xml" and source
        // "C:\bugs.xml", while "xml:" passes here but fails on the empty-source check below.
        int colon_index = kbSource.indexOf(":");
        if (colon_index == -1) {
            throw new DataAccessException("malformed knowledge base source: <format-prefix> ':' <kb-source>");
        }
        String providerType = kbSource.substring(0, colon_index);
        kbSource = kbSource.substring(colon_index + 1);

        if (kbSource.length() == 0) {
            throw new DataAccessException("no source specified");
        }

        Class providerClass = (Class) providerTable.get(providerType);

        if (providerClass == null) {
            throw new DataAccessException("unknown KB provider type:" + providerType);
        }

        Constructor ctor = null;
        Object providerObject;

        // Reflection failures are rethrown as unchecked RuntimeException, not DataAccessException,
        // so callers catching only DataAccessException will not see them.
        try {
            ctor = providerClass.getConstructor(new Class[]{});
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }

        try {
            providerObject = ctor.newInstance(new Object[]{});
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }

        BugDBProvider provider = (BugDBProvider) providerObject;
        ValidatingBugDBProvider vdp = new ValidatingBugDBProvider(provider);
        // The wrapper forwards this call to the real provider, so a missing or unreadable source
        // surfaces here as DataAccessException before any provider is returned.
        vdp.setBugDBSource(kbSource);
        return vdp;
    }
}
