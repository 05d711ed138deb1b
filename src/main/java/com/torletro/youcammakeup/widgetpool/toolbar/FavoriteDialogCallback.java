/*
 * Answers the preset arc menu that a long press on a look opens. A remove switches the adapter
 * into delete mode and shows the delete dialog for the pressed item, while an apply leaves delete
 * mode. A favorite action removes or adds the favorite depending on the flag captured when the
 * menu was built.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.activity.EditViewActivity;

public class FavoriteDialogCallback implements EditViewActivity.LifecycleCallbacks {
    public final boolean isFavorite;
    public final LongPressFavoriteRunnable runnable;

    public FavoriteDialogCallback(LongPressFavoriteRunnable runnable, boolean isFavorite) {
        this.runnable = runnable;
        this.isFavorite = isFavorite;
    }

    @Override
    public void onPresetRemoved() {
        // If delete mode is already on, a remove does nothing, so the delete dialog is not shown a
        // second time.
        if (runnable.touchListener.toolbar.getAdapter().isDeleteMode()) {
            return;
        }

        runnable.touchListener.toolbar.getAdapter().setDeleteMode(true);
        runnable.touchListener.toolbar.showDeleteDialog(LongPressTouchListener.getActionId(runnable.touchListener));
    }

    @Override
    public void onPresetApplied() {
        // The flag is checked before it is cleared, so an apply outside delete mode changes
        // nothing.
        if (runnable.touchListener.toolbar.getAdapter().isDeleteMode()) {
            runnable.touchListener.toolbar.getAdapter().setDeleteMode(false);
        }
    }

    @Override
    public void onPresetFavorited() {
        if (isFavorite) {
            LongPressFavoriteRunnable.onRemoveFromFavoriteConfirmed(runnable);
        } else {
            LongPressFavoriteRunnable.onAddToFavoriteConfirmed(runnable);
        }
    }
}
