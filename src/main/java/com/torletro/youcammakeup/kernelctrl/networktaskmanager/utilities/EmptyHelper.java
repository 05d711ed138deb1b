/*
 * Declares an empty class with no members or behavior.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

public class EmptyHelper {
}
