/*
 * Hides the wig transform overlay and the accessory drawing when a pointer goes down on the edit
 * view, and shows both again when the action is hidden, by sending the same visibility value to
 * each.
 */
package com.torletro.youcammakeup.activity;

import android.view.View;

import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;

import zenvoria.WigTransformHelper;

public class AccessoryVisibilityListener implements EditViewActivity.ActionListener {
    private final EditViewActivity activity;

    public AccessoryVisibilityListener(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPointerDown() {
        WigTransformHelper.getInstance().sendVisibility(View.INVISIBLE);
        AccessoryDrawingCtrl.setDrawingVisibility(View.INVISIBLE);
    }

    @Override
    public void onHide() {
        WigTransformHelper.getInstance().sendVisibility(View.VISIBLE);
        AccessoryDrawingCtrl.setDrawingVisibility(View.VISIBLE);
    }
}
