package com.galdafen.bugdb.data;

import com.galdafen.failure.commons.data.DataKind;

/**
 * The parts of a bug database an error can be in.
 */
public class BugDBDataKind extends DataKind {

    private BugDBDataKind() {
    }

    /**
     * Constants are compared by identity, and the private constructor allows no other instances.
     */
    public static final DataKind BUG = new BugDBDataKind();
    public static final DataKind PATTERN = new BugDBDataKind();
    public static final DataKind PROPERTY = new BugDBDataKind();
}
