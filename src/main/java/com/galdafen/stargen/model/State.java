/*
 * Models one state of a scenario's state graph for the report, with its outgoing transitions and a
 * kind marking it ordinary, start or end. It also holds standalone mark counts and an optional XML
 * value. toString renders the state as HTML, and compareTo puts start states first and end states
 * last, ordering the rest through the inherited comparison. The compare attribute and element
 * membership both go through the owning scenario, which must be set before they are used.
 */
package com.galdafen.stargen.model;

import com.galdafen.stargen.template.DocumentContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class State extends ReportElement implements IStandaloneMarkContainer {
    private ScenarioDesc scenario;
    private ReportElementCollection transitions = new ReportElementCollection();

    /**
     * USUAL is the default kind, and START and END override the identifier in both ordering and
     * rendering.
     */
    public static final int USUAL = 0;
    public static final int START = 1;
    public static final int END = 2;

    private int kind = USUAL;

    public State(String id) {
        super(id);
    }

    public ScenarioDesc getScenario() {
        return scenario;
    }


    public void setScenario(ScenarioDesc scenario) {
        this.scenario = scenario;
    }


    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    public Transition[] getTransitions() {
        Collection result = transitions.getElements();
        return (Transition[]) result.toArray(new Transition[result.size()]);
    }

    /**
     * Keeps only the transitions reporting isCertain, sorted by their natural order in a TreeSet,
     * which also drops any that compare equal.
     */
    public Transition[] getCertainTransitions() {
        Iterator i = transitions.getElements().iterator();
        Set result = new TreeSet();
        while (i.hasNext()) {
            Transition trans = (Transition) i.next();
            if(trans.isCertain())
                result.add(trans);
        }
        return (Transition[]) result.toArray(new Transition[result.size()]);
    }

    public Transition[] getTransitions(Context report) {
        Collection result = transitions.getElements(report);
        return (Transition[]) result.toArray(new Transition[result.size()]);
    }

    /**
     * Matches on identifier and on the very same end State object, so an equal but distinct State
     * does not match; returns null when nothing does.
     */
    public Transition getTransition(String id, State endState) {
        Iterator i = transitions.getElements().iterator();
        while (i.hasNext()) {
            Transition e = (Transition) i.next();
            if (e.getIdentifier().equals(id) && endState == e.getEndState())
                return e;
        }
        return null;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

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

    private String xmlValue;

    public String getXmlValue() {
        return xmlValue;
    }

    public void setXmlValue(String xmlValue) {
        this.xmlValue = xmlValue;
    }

    /**
     * Kind takes precedence, then a missing identifier, then the XML value converted to HTML, then
     * the HTML-encoded identifier.
     */
    public String toString() {
        if (getKind() == START)
            return "&bull; start";
        else if(getKind() == END)
            return "&loz; end";
        else if (getIdentifier() == null)
            return "<span class='highlight'>undefined state</span>";
        else if (xmlValue != null)
            return DocumentContext.xmlToHtml(xmlValue);
        else
            return DocumentContext.encode(getIdentifier());
    }

    protected String getCompareAttr() {
        return scenario.getCompareAttr() + '.' + getIdentifier();
    }

    /**
     * For example, START against USUAL gives -1, USUAL against END gives -1, and END against USUAL
     * gives 1; equal kinds, and pairs of ordinary states, fall back to the inherited order.
     */
    public int compareTo(Object o) {
        int k = ((State) o).getKind();
        if(getKind() == k)
            return super.compareTo(o);
        else if(getKind() == START || k == END)
            return -1;
        else if(getKind() == END || k == START)
            return 1;
        else return super.compareTo(o);
    }

    /**
     * True when element is this state itself or contains its scenario.
     */
    public boolean isInElement(ReportElement element) {
        if (!this.equals(element) && !getScenario().isInElement(element))
            return false;
        return true;
    }
}
