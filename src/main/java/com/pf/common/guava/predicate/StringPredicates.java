package com.pf.common.guava.predicate;

import com.google.common.base.Predicate;

/**
 * Guava predicates over strings.
 */
public final class StringPredicates {

    private StringPredicates() {
    }

    /**
     * Matches the strings equal to the given one, ignoring case; a null target matches nothing.
     */
    public static Predicate<String> matching(final String target) {
        return input -> target != null && target.equalsIgnoreCase(input);
    }
}
