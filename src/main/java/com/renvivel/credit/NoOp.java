/*
 * Holds one static method, doNothing, whose body does nothing.
 */
package com.renvivel.credit;

public final class NoOp {
    public static void doNothing() {
        // no operation
    }
}
