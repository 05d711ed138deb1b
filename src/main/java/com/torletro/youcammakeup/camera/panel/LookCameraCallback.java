/*
 * Camera state listener built for one look item when the favorite menu is set up. It reaches the
 * panel through the handler's touch listener. Ready opens the panel at the last touched position
 * unless the adapter is already animating, closed clears the animating flag, and error flips the
 * item's favorite state.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.camera.CameraStateListener;

public class LookCameraCallback implements CameraStateListener {
    public final LookFavoriteHandler handler;
    public final boolean favorite;
    public final LookEffectItem item;

    public LookCameraCallback(LookFavoriteHandler handler, boolean favorite, LookEffectItem item) {
        this.handler = handler;
        this.favorite = favorite;
        this.item = item;
    }

    @Override
    public void onCameraReady() {
        if (LookEffectPanel.getLookAdapter(this.handler.touchListener.panel).isAnimating()) {
            return;
        }

        // The flag is set before opening, so a repeated ready event while the panel opens hits the
        // early return above.
        LookEffectPanel.getLookAdapter(this.handler.touchListener.panel).setAnimating(true);
        this.handler.touchListener.panel.openPanel(LookTouchListener.getPosition(this.handler.touchListener));
    }

    @Override
    public void onCameraClosed() {
        if (LookEffectPanel.getLookAdapter(this.handler.touchListener.panel).isAnimating()) {
            LookEffectPanel.getLookAdapter(this.handler.touchListener.panel).setAnimating(false);
        }
    }

    @Override
    public void onCameraError() {
        // The flag captured when the menu was built decides the action, not the item's current
        // state. True removes the favorite and false adds it.
        if (this.favorite) {
            LookFavoriteHandler.removeFavorite(this.handler, this.item);
        } else {
            LookFavoriteHandler.addFavorite(this.handler, this.item);
        }
    }
}
