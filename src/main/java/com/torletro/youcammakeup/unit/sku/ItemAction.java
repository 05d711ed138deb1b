/*
 * Four link actions that a SKU panel item can trigger; each receives the host activity and the
 * item. GenericItemAction is the implementation shown.
 */
package com.torletro.youcammakeup.unit.sku;

import android.app.Activity;

public interface ItemAction {
    void openShoppingCart(Activity activity, SkuUnit.ItemHolder<?> holder);
    void openFreeSample(Activity activity, SkuUnit.ItemHolder<?> holder);
    void openWeb(Activity activity, SkuUnit.ItemHolder<?> holder);
    void openMoreInfo(Activity activity, SkuUnit.ItemHolder<?> holder);
}
