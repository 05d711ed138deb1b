/*
 * One-method contract whose implementers answer isAvailable with a yes-or-no check.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

public interface SkuCondition {
    boolean isAvailable();
}
