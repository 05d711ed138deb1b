/*
 * Declares a class with no members and no declared superclass.
 */
package com.torletro.youcammakeup.clflurry;

public class EmptyEvent {
}
