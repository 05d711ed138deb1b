/*
 * Declares a final class with no fields or methods of its own.
 */
package com.torletro.youcammakeup.utility;

public final class ReservedUtils {

}
