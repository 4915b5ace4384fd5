package com.galdafen.buncher.xml;

import com.galdafen.buncher.model.GroupingLevel;

import org.xml.sax.Attributes;

/**
 * This rule accumulates grouping levels in it's private frame. It must have
 * a driver {@link GLFrameDrivenRule} of this rule that defines frames in the
 * parser stack.
 */
public class AccumulateGroupingLevelsRule extends GLFrameDrivenRule
{
    /**
     * Accumulates new grouping level at the proper position in the current
     * frame.
     */
    public void begin(String namespace, String name,
                      Attributes attributes) throws Exception
    {
        // The top of the stack is the object created by the rule registered earlier for the same
        // element, so this rule must be added after that creation rule.
        Object o = digester.peek();
        if (!(o instanceof GroupingLevel))
            throw new IllegalStateException(
                "grouping level accumulation invoked not for gl:"+o.toString());
        // The level is linked to an operator only when the next operator element begins and
        // relinks this frame.
        levelsFrame.add(o);
    }
}
