package com.torletro.youcammakeup.activity;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.unit.BusySession;

/**
 * The favorite icon's second step: once the top toolbar's pending edits are applied, the busy
 * indicator of that step closes and the look is added to the favorites
 * (FavoriteClickListener.startAddToFavorite). A failed apply adds nothing.
 */
public class AddToFavoriteCallback implements FutureCallback<BeautifierTaskInfo> {
    private final FavoriteClickListener listener;
    private final BusySession session;

    public AddToFavoriteCallback(FavoriteClickListener listener, BusySession session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public void onSuccess(@Nullable BeautifierTaskInfo result) {
        session.close();
        FavoriteClickListener.addToFavorite(listener);
    }

    @Override
    public void onFailure(Throwable t) {
        session.close();
        Log.errorWithThrowable("EDIT_SAVE_CUSTOM_LOOK_TAG", "apply before add to favorite failed", t);
    }
}
