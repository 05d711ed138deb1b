package com.pf.makeupcam.camera;

/**
 * Implemented by objects that check their own fields after being built or parsed.
 */
public interface Validatable {
    /**
     * Check all fields of this object are valid.
     */
    void validate();
}
