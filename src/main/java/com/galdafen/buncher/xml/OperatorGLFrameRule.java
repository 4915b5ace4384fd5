package com.galdafen.buncher.xml;

import com.galdafen.buncher.model.GroupingLevel;
import com.galdafen.buncher.model.GroupingOperator;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * This rule manages new frame for grouping levels. It is given a dependent
 * {@link AccumulateGroupingLevelsRule} that will accumulate levels in this
 * frame.
 * Levels collected in the previous frame are linked to the given operator
 * as their next level operator.
 */
public class OperatorGLFrameRule extends GLFrameDrivenRule
{
    private AccumulateGroupingLevelsRule accumulation;

    public OperatorGLFrameRule (AccumulateGroupingLevelsRule accumulation)
    {
        this.accumulation = accumulation; 
    }
    
    /**
     * Links levels from the current frame to the given operator and starts
     * a new frame.
     */
    public void begin(String namespace, String name,
                      Attributes attributes) throws Exception
    {
        // Expects the operator created by the rule registered before this one for the same
        // element.
        Object o = digester.peek();
        if (!(o instanceof GroupingOperator))
            throw new IllegalStateException(
                "gl frames management invoked not for grouping operator:"+o.toString());
        GroupingOperator go = (GroupingOperator)o;
        
        if (levelsFrame == null)
        {
            // Only the first operator, the root, may come without a frame; a null frame anywhere
            // else means the rules were registered in the wrong order.
            if (o != digester.getRoot())
                throw new IllegalStateException(
                    "frames are null for non root operator: "+o);
        }
        else
        {
            // link levels of the current frame to this operator
            for (int i = 0; i < levelsFrame.size(); i++)
            {
                ((GroupingLevel)levelsFrame.get(i)).setNextLevelOperator(go);
            }
        }
        
        // Each operator gets a fresh list, and the accumulator is pointed at it, so levels inside
        // this operator link to the next nested operator and not to this one.
        levelsFrame = new ArrayList();
        accumulation.setLevelsFrame(levelsFrame);
    }
}
