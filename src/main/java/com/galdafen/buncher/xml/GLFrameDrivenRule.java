package com.galdafen.buncher.xml;

import java.util.ArrayList;

import org.apache.commons.digester.Rule;

/**
 * Base class for rules that use frames with grouping levels.
 * The frame is shared between a driver rule that creates it and
 * the rules that accumulate levels into it.
 */
public abstract class GLFrameDrivenRule extends Rule
{
    /**
     * Shared by reference: the driver rule assigns the same list to its accumulator, so additions
     * show up in both.
     */
    protected ArrayList levelsFrame;

    public void setLevelsFrame(ArrayList levelsFrame)
    {
        this.levelsFrame = levelsFrame;
    }
}
