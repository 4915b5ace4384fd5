package com.galdafen.bugdb.model;

import com.galdafen.failure.commons.location.ComputableWithLocation;

/**
 * A condition on failures that marks them as known bugs. It is tried on the failures whose
 * origins hold its origin.
 */
public class Pattern extends ComputableWithLocation {
    /**
     * Null until set. The validating provider replaces a null origin with "".
     */
    private String origin;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
