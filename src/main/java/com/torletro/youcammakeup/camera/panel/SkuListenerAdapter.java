/*
 * Event adapter bound to a given panel as its enclosing instance; retry requests do nothing.
 */
package com.torletro.youcammakeup.camera.panel;

class SkuListenerAdapter extends SkuEventPanel.SkuEventAdapter {

    SkuListenerAdapter(CameraHairPanel owner) {
        owner.super();
    }

    @Override
    public void onRetry() {
    }
}
