/*
 * Handles the long-press look menu. The favorite entry toggles based on the favorite flag captured
 * when the menu was shown. The action entry runs the toolbar's look menu action under a lock, and
 * dismissal leaves the adapter's edit mode.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.activity.EditViewActivity;

class FavoriteMenuCallback implements EditViewActivity.LookMenuCallback {

    final LongPressAction action;
    final boolean isFavorite;

    FavoriteMenuCallback(LongPressAction action, boolean isFavorite) {
        this.action = action;
        this.isFavorite = isFavorite;
    }

    @Override
    public void onFavoriteClicked() {
        if (isFavorite)
            action.removeFromFavorite();
        else
            action.addToFavorite();
    }

    @Override
    public void onActionClicked() {
        // While the lock is held, repeated taps are ignored; the lock is set before the action
        // runs.
        if (action.listener.toolbar.menuActionLock.isLocked())
        {
            return;
        }
        action.listener.toolbar.menuActionLock.setLocked(true);
        action.listener.toolbar.handleLookMenuAction(action.listener.actionId);
    }

    @Override
    public void onDismiss() {
        if (action.listener.toolbar.getLooksAdapter().isInEditMode())
            action.listener.toolbar.getLooksAdapter().setEditMode(false);
    }
}
