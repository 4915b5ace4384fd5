/*
 * Sets the evaluation language of the Computable on top of the Digester stack, so it must be
 * registered after that object's create rule. It takes the language from a language attribute if
 * one is present, and otherwise uses the factory default.
 */
package com.galdafen.buncher.xml;

import com.galdafen.failure.commons.data.DataContentException;
import com.galdafen.failure.commons.data.DataKind;
import com.galdafen.failure.commons.eval.Computable;
import com.galdafen.failure.commons.eval.EvaluatorFactory;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * This rule assigns language property of Computable object that is instantiated
 */
public class SetLanguageRule extends Rule
{
    public void begin(Attributes attributes) throws Exception
    {
        Object o = digester.peek();
        if (! (o instanceof Computable))
            throw new IllegalStateException(
                "language setter should be assigned to computable object");
        // there may be a language in attribute
        String language = null;
        // The attribute is matched by local name, and the break keeps the first match.
        for (int i=0; i<attributes.getLength(); i++)
        {
        	if (attributes.getLocalName(i).equals("language"))
        	{
        		language = attributes.getValue(i);
                try
                {
                	// An unknown language is stored on the parser instead of being thrown, so
                	// parsing continues and parse() rethrows the first stored error; the return
                	// leaves the language unset.
                	EvaluatorFactory.getInstance()
                		.checkLanguage(DataKind.ENTIRE_SOURCE, language);
                }
                catch (DataContentException dce)
                {
                	((GroupingSchemaParser)digester).setDataException(dce);
                	return;
                }
        		break;
        	}	
        }
        // or use default one
        if (language==null)
        	language = EvaluatorFactory.getDefaultLanguage();
        Computable c = (Computable)o;
        c.setLanguage(language);
    }
}
