/*
 * Counts how many times each standalone mark string was added, for the report elements that
 * delegate their mark counting to it.
 */
package com.galdafen.stargen.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class StandaloneMarkContainer implements IStandaloneMarkContainer {
    private Map standaloneMarks = new HashMap();

    public void addStandaloneMark(String mark) {
        // The first add stores 1 and each later add stores the old count plus one; a mark never
        // added reads as 0.
        Integer markCount = (Integer) standaloneMarks.get(mark);
        if (markCount == null)
            standaloneMarks.put(mark, new Integer(1));
        else
            standaloneMarks.put(mark, new Integer(markCount.intValue() + 1));
    }

    public int getStandaloneMarkCount(String mark) {
        Integer markCount = (Integer) standaloneMarks.get(mark);
        if (markCount == null)
            return 0;
        return markCount.intValue();
    }

    public String[] getStandaloneMarks() {
        Set marks = standaloneMarks.keySet();
        return (String[]) marks.toArray(new String[marks.size()]);
    }
}
