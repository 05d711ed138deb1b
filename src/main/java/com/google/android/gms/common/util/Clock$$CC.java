/*
 * Empty public class with no members or annotations.
 */
package com.google.android.gms.common.util;

public class Clock$$CC {
}
