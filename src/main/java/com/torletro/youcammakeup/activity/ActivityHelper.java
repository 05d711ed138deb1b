/*
 * Declares an empty final class with no fields or methods.
 */
package com.torletro.youcammakeup.activity;

public final class ActivityHelper {
}
