/*
 * Creates the configured object for a matched element through the inherited create rule, then
 * requires it to be ILocatable and stamps it with the parser's current line and column.
 */
package com.galdafen.buncher.xml;

import com.galdafen.failure.commons.location.ILocatable;
import com.galdafen.failure.commons.location.TextLocation;

import org.apache.commons.digester.ObjectCreateRule;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;

/**
 * Creates an instance of the given object (that should implement ILocatable)
 * and sets location info to it.
 */
public class CreateILocatableRule extends ObjectCreateRule
{
    public CreateILocatableRule(Class clazz)
    {
        super(clazz);
    }

    @Override
    public void begin(Attributes attributes) throws Exception
    {
        // This must run first: the inherited rule creates and pushes the object, so the peek below
        // sees it and not its parent.
        super.begin(attributes);
        Object o = digester.peek();
        // A misconfigured pattern fails at once instead of yielding an object without a location.
        if (! (o instanceof ILocatable))
            throw new IllegalStateException("locatable creation rule was assigned not for "+
                                            "locatable object: "+o.getClass().getName());
        ILocatable locatable = (ILocatable)o;
        Locator locator = digester.getDocumentLocator();
        TextLocation loc = new TextLocation(locator.getLineNumber(),locator.getColumnNumber());
        locatable.setLocation(loc);
    }
}
