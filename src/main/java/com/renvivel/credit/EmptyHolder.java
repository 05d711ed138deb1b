/*
 * Final class with no members, so it carries no state.
 */
package com.renvivel.credit;

public final class EmptyHolder {
}
