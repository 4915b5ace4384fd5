/*
 * Models one test transition: a call made from a begin state, optionally leading to an end state,
 * with its scenario, the failures detected during it, its standalone marks and the data used to
 * print the call. The identifier is read as a path whose text before the last slash names the call
 * and whose text after it tells repeated calls apart; toSimpleString and getSubIdentifier split
 * it, the latter comparing against the begin state's other transitions. toString renders the call
 * as HTML from the short name and iteration variables, and getCompareAttr joins begin state,
 * identifier and end state into a comparison key.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.template.DocumentContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Represents program execution, begin and end states, test case and associated
 * failures
 */
public class Transition extends ReportElement implements IStandaloneMarkContainer {
    private ScenarioDesc scenario;
    /**
     * failures detected in this transition
     */
    private ReportElementCollection failures = new ReportElementCollection();
    /**
     * state the test starts in
     */
    private State beginState;
    /**
     * state the test leads to, state can be missing
     */
    private State endState;
    /**
     * whether the transition is certain (deterministic)
     */
    private boolean certain;

    /**
     * Cache for getSubIdentifier; the flag is set on the first call so later calls return the
     * stored value, including a stored null.
     */
    private String subIdentifier = null;
    private boolean isSubIdentifierCalculated = false;
    private String shortName;
    /**
     * Holds Value objects; formCallHtml reads them as the call's parameters in order.
     */
    private List iterationVariableList;

    public Transition(String id) {
        super(id);
    }

    public ScenarioDesc getScenario() {
        return scenario;
    }

    public void setScenario(ScenarioDesc scenario) {
        this.scenario = scenario;
    }

    public void addFailure(FailureDesc failure) {
        failures.add(failure);
    }

    public FailureDesc[] getFailures() {
        Collection result = failures.getElements();
        return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
    }

    public FailureDesc[] getFailures(Context report) {
        Collection result = failures.getElements(report);
        return (FailureDesc[]) result.toArray(new FailureDesc[result.size()]);
    }

    public State getBeginState() {
        return beginState;
    }

    public void setBeginState(State beginState) {
        this.beginState = beginState;
    }

    public State getEndState() {
        return endState;
    }

    public void setEndState(State endState) {
        this.endState = endState;
    }

    public boolean isCertain() {
        return certain;
    }

    private String getSubIdentifier1(String id) {
        // Returns the text after the last slash, e.g. "op/2" gives "2"; a null id or one without a
        // slash gives null.
        int pos = id == null ? -1 : id.lastIndexOf("/");
        return pos < 0 ? null : id.substring(pos + 1);
    }

    public String getSubIdentifier() {
        if (isSubIdentifierCalculated) return subIdentifier;
        isSubIdentifierCalculated = true;

        // Needs beginState to be set, since the sibling transitions are taken from it.
        String subid = getSubIdentifier1(getIdentifier());
        Transition[] ts = beginState.getTransitions();
        for (int i = 0; i < ts.length; i++) {
            // Only transitions with the same call part are considered; this transition is among
            // them, but its own suffix matches and it is passed over.
            if (!ts[i].toSimpleString().equals(toSimpleString())) continue;
            // The suffix is kept only when some sibling with the same call has a different suffix:
            // with "op/1" and "op/2" from one state each gets its suffix, while a lone "op/1" gets
            // null.
            if ((subid != null) && !subid.equals(getSubIdentifier1(ts[i].getIdentifier()))) {
                subIdentifier = subid;
                break;
            }
        }
        return subIdentifier;
    }

    public void setCertain(boolean certain) {
        this.certain = certain;
    }

    public String toString() {
        String html = formCallHtml();
        if (html != null) return html;
        return toSimpleString();
    }

    /**
     * Strips the last slash segment: "a/b/c" gives "a/b", an id with no slash is returned whole,
     * and a null id gives the text "null".
     */
    protected String toSimpleString() {
        String id = getIdentifier();
        if (id == null) return "null";
        int pos = id.lastIndexOf("/");
        if (pos == -1) return id;
        return id.substring(0, pos);
    }

    protected String getCompareAttr() {
        // The key has the shape beginAttr.identifier, followed by .endAttr only when an end state
        // exists.
        StringBuffer result = new StringBuffer();
        result.append(beginState.getCompareAttr());
        result.append('.');
        result.append(getIdentifier());
        if (endState != null) {
            result.append('.').append(endState.getCompareAttr());
        }
        return result.toString();
    }

    public boolean isInElement(ReportElement element) {
        // True for the transition itself or for anything its scenario reports as containing it;
        // needs a scenario to have been set.
        if (equals(element) || getScenario().isInElement(element)) return true;
        return false;
    }

    /**
     * Every standalone mark operation below is delegated to this container.
     */
    private StandaloneMarkContainer standaloneMarkContainer = new StandaloneMarkContainer();

    public void addStandaloneMark(String mark) {
        standaloneMarkContainer.addStandaloneMark(mark);
    }

    public int getStandaloneMarkCount(String mark) {
        return standaloneMarkContainer.getStandaloneMarkCount(mark);
    }

    public String[] getStandaloneMarks() {
        return standaloneMarkContainer.getStandaloneMarks();
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setIterationVariableList(List iterationVariableList) {
        this.iterationVariableList = iterationVariableList;
    }

    public List getIterationVariableList() {
        return iterationVariableList;
    }

    /**
     * Builds the call as HTML in one of two layouts, chosen by whether any iteration variable
     * carries an XML value.
     */
    private String formCallHtml() {
        String funcName = getShortName();
        StringBuffer transId = new StringBuffer();
        List iterVars = getIterationVariableList();

        // Check if there are XML-based parameters
        boolean someXML = false;
        // Stops at the first XML-valued parameter, since one is enough to switch to the table
        // layout.
        for (Iterator i = iterVars.iterator(); i.hasNext();) {
            Value val = (Value) i.next();
            if (val.getXmlValue() != null) {
                someXML = true;
                break;
            }
        }
        if (someXML) {
            // Formatting
            for (Iterator i = iterVars.iterator(); i.hasNext();) {
                Value val = (Value) i.next();
                String xmlVal = val.getXmlValue();
                if (xmlVal != null) {
                    // XML values are converted with xmlToHtml and placed in a cell beside a
                    // right-aligned cell holding type and name.
                    transId.append("<td class=\"wo\"><div align=\"right\">"
                            + val.getEncodedType()
                            + ' '
                            + val.getName()
                            + " = </div></td><td><nobr>"
                            + DocumentContext.xmlToHtml(xmlVal)
                            + "</nobr></td>");
                } else {
                    // Plain values in the table layout get a single cell with the encoded string
                    // value.
                    transId.append("<td class=\"wo\"><nobr>"
                            + val.getEncodedType()
                            + ' '
                            + val.getName()
                            + " = "
                            + DocumentContext.encode(val.getStringValue())
                            + "</nobr></td>");
                }
                // A separating comma cell goes between parameters but not after the last one.
                if (i.hasNext()) {
                    transId.append("<td class=\"wo\">,</td>");
                }
            }
            return "<table><tr><td class=\"wo\"><nobr><b>"
                    + funcName
                    + "(</b></nobr></td>"
                    + transId
                    + "<td class=\"wo\"><b>)</b></td></tr></table>";
        } else {
            // Without XML values the call stays on one line with break hints after each comma,
            // e.g. short name f with int x = 1 and int y = 2 gives <nobr><b>f(</b> <wbr/>int x =
            // 1, <wbr/>int y = 2 <b>)</b></nobr> when encoding leaves those values unchanged.
            for (Iterator i = iterVars.iterator(); i.hasNext();) {
                Value val = (Value) i.next();
                transId.append(val.getEncodedType()
                        + ' '
                        + val.getName()
                        + " = "
                        + DocumentContext.encode(val.getStringValue()));
                if (i.hasNext()) {
                    transId.append(", <wbr/>");
                }
            }
            return "<nobr><b>" + funcName
                    + "(</b> <wbr/>"
                    + transId
                    + " <b>)</b></nobr>";
        }
    }
}
