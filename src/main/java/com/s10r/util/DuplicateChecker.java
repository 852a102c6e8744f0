package com.s10r.util;

/**
 * This single-method check lets a name lookup be passed in as a callback.
 */
public interface DuplicateChecker {
    /**
     * Returns true if a unit with the provided name exists.
     *
     * @param name String
     * @return boolean
     */
    public boolean exists(String name);
}
