package com.galdafen.buncher.xml;

import com.galdafen.buncher.model.CasePart;
import com.galdafen.buncher.model.Choice;
import com.galdafen.buncher.model.ConstGroupName;
import com.galdafen.buncher.model.DefaultPart;
import com.galdafen.buncher.model.GroupBy;
import com.galdafen.buncher.model.GroupingOperator;
import com.galdafen.buncher.model.IfPart;
import com.galdafen.buncher.model.Leaf;
import com.galdafen.buncher.model.Switch;
import com.galdafen.buncher.model.VarGroupName;
import com.galdafen.failure.commons.data.DataAccessException;
import com.galdafen.failure.commons.data.DataException;
import com.galdafen.failure.commons.data.DataKind;
import com.galdafen.failure.commons.data.DataStructureException;
import com.galdafen.failure.commons.location.ComputableWithLocation;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The error handler methods below ignore every SAX error, so structural problems surface only
 * through rule exceptions or the stored data exception.
 */
public class GroupingSchemaParser extends Digester implements ErrorHandler
{
    private File gsFile = null;

    private static final String SWITCH        = "*/switch";
    private static final String CHOICE        = "*/choice";
    private static final String GROUPBY       = "*/groupBy";
    private static final String LEAF          = "*/leaf";
    private static final String FUNCTION      = "*/function";
    private static final String SWITCH_CASE   = "*/switch/case";
    private static final String CASE_VALUE    = "*/case/value";
    private static final String CHOICE_IF     = "*/choice/if";
    private static final String IF_PREDICATE  = "*/if/predicate";
    private static final String DEFAULT       = "*/default";
    private static final String CONST_GROUP_NAME = "*/constGroupName";
    private static final String VAR_GROUP_NAME = "*/varGroupName";
    
    public GroupingSchemaParser()
    {
        super();
        if (log instanceof Jdk14Logger)
        {
            Jdk14Logger l = (Jdk14Logger)log;
            // Silences the parser's own logging when it goes through the JDK logger.
            l.getLogger().setLevel(Level.OFF);
        }
    }

    public void init(String groupingSchema) throws DataAccessException
    {
        gsFile = new File(groupingSchema);
        if (!gsFile.exists())
            throw new DataAccessException(
            "grouping schema file doesn't exist: "+groupingSchema);

        // Needed so that SetLanguageRule can match attributes by local name.
        setNamespaceAware(true);
        // external entities are not needed in grouping schemas
        try
        {
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            // the parser doesn't support these features, keep its defaults
        }

        // Rules to accumulate grouping levels defined in gl elements.
        // One glAccumulatorRule is shared by all constructs that own a grouping
        // level (if, case, ...). operatorFrameRule starts a new frame for each
        // operator and passes it to glAccumulatorRule.
        AccumulateGroupingLevelsRule glAccumulatorRule =
            new AccumulateGroupingLevelsRule();
        // One frame rule instance serves every operator element, so frames follow document order,
        // not nesting.
        OperatorGLFrameRule operatorFrameRule =
            new OperatorGLFrameRule(glAccumulatorRule);
        SetLanguageRule setLanguage = new SetLanguageRule();

        addRule(CHOICE, new CreateILocatableRule(Choice.class) );
        // Registered after the creation rule so that the new Choice is on top of the stack when
        // the frame rule peeks.
        addRule(CHOICE, operatorFrameRule);
        // CHOICE ALTERNATIVE
        addRule(CHOICE_IF, new CreateILocatableRule(IfPart.class) );
        // Registered before the accumulator, and end methods run in reverse order, so set-next
        // runs after the accumulator while the IfPart is still on top.
        addSetNext(CHOICE_IF, "addAlternative");
        // we desire to add to this grouping level other grouping levels, which
        // are used as choice alternatives
        addRule(CHOICE_IF, glAccumulatorRule);
        // CHOICE_IF PREDICATE
        addRule(IF_PREDICATE, new CreateILocatableRule(ComputableWithLocation.class));
        // Must follow the creation rule, since it sets the language on the object at the top of
        // the stack.
        addRule(IF_PREDICATE, setLanguage);
        // receives raw predicate body from the element text and sets it to
        // the predicate object on top of the stack
        addCallMethod(IF_PREDICATE, "setText", 0);
        // pulls the property from the stack and passes to a method
        addSetNext(IF_PREDICATE, "setPredicate");

        addRule(SWITCH, new CreateILocatableRule(Switch.class) );
        addRule(SWITCH, operatorFrameRule);
        // SWITCH CASE
        addRule(SWITCH_CASE, new CreateILocatableRule(CasePart.class) );
        // we desire to add to this grouping level other grouping levels, which
        // are used as switch cases
        addRule(SWITCH_CASE, glAccumulatorRule);
        addSetNext(SWITCH_CASE, "addCase");
        // CASE VALUE
        addRule(CASE_VALUE, new CreateILocatableRule(ComputableWithLocation.class));
        addRule(CASE_VALUE, setLanguage);
        // receives raw value body from the element text and sets it to
        // the case value object on top of the stack
        addCallMethod(CASE_VALUE, "setText", 0);
        // pulls acquired case values from the stack and passes them to the
        // method of CasePart object
        addSetNext(CASE_VALUE, "addValue");

        addRule(GROUPBY, new CreateILocatableRule(GroupBy.class));
        addRule(GROUPBY, operatorFrameRule);
        // A groupBy is both an operator and a grouping level: the frame rule first links the
        // previous frame's levels to it, then the accumulator adds it to the new frame, so the
        // next operator becomes its next level operator.
        addRule(GROUPBY, glAccumulatorRule);
        addRule(LEAF, new CreateILocatableRule(Leaf.class));
        addRule(LEAF, operatorFrameRule);
        // creates a function from the element text and passes it to its parent
        addRule(FUNCTION, new CreateILocatableRule(ComputableWithLocation.class));
        addRule(FUNCTION, setLanguage);
        addCallMethod(FUNCTION,"setText",0);
        addSetNext(FUNCTION,"setFunction");
        // GROUP NAME
        addRule(CONST_GROUP_NAME, new CreateILocatableRule(ConstGroupName.class));
        addCallMethod(CONST_GROUP_NAME,"setName",0);
        addSetNext(CONST_GROUP_NAME,"setGroupName");
        addRule(VAR_GROUP_NAME, new CreateILocatableRule(VarGroupName.class));
        addRule(VAR_GROUP_NAME, setLanguage);
        addCallMethod(VAR_GROUP_NAME,"setText",0);
        addSetNext(VAR_GROUP_NAME,"setGroupName");
        // ELSE PART
        addObjectCreate(DEFAULT, DefaultPart.class);
        addSetNext(DEFAULT,"setDefaultPart");
        addRule(DEFAULT, glAccumulatorRule);
    }

    /**
     * Holds the first content error found during parsing; the parse keeps going and throws it
     * afterwards.
     */
    private DataException internalDataException = null;

    public void setDataException(DataException ide)
    {
        // preserve only first occured exception
        if (internalDataException==null)
            internalDataException = ide;
    }

    public GroupingOperator parse() throws DataException
    {
        try
        {
            GroupingOperator result = (GroupingOperator)super.parse(gsFile);
            // Takes precedence over the parsed result, so a document with a bad language attribute
            // never returns an operator.
            if (internalDataException!=null)
                throw internalDataException;
            return result;
        }
        catch (IOException e)
        {
            // Only the message is kept; the original IOException is dropped.
            throw new DataAccessException(e.getMessage());
        }
        catch (SAXException e)
        {
            throw new DataStructureException
                (DataKind.ENTIRE_SOURCE, printXMLLocation()+e.getMessage());
        }
    }

    public String printXMLLocation()
    {
        // The locator is null when parsing has not started, so the prefix is then empty, for
        // example "(12,5)" versus "".
        if (locator==null) return "";
        return "("+locator.getLineNumber()+","+locator.getColumnNumber()+")";
    }

    public void error(SAXParseException exception) throws SAXException {}
    public void fatalError(SAXParseException exception) throws SAXException {}
    public void warning(SAXParseException exception) throws SAXException {}
}
