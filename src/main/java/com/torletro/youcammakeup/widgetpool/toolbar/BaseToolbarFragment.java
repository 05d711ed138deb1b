/*
 * Abstract fragment base that finds the TopToolBar fragment hosted under the topToolBar id and
 * links a subclass's completion callback to a future. runWithFuture gives the subclass a callback
 * through setCompletionCallback. When the subclass calls onDone, that callback clears the
 * toolbar's processing flag and completes the future.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import base.BaseFragment;

/**
 * Base class for adapting {@link com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar}.
 */
public abstract class BaseToolbarFragment extends BaseFragment {
    public interface ToolbarCallback {
        void onDone();
    }

    /**
     * Returns null when this fragment has no fragment manager or when the fragment under that id
     * is not a TopToolBar, so callers must check the result before using it.
     */
    public final @Nullable
    TopToolBar findTopToolBar() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            final Fragment fragment = fragmentManager.findFragmentById(R.id.topToolBar);
            if (fragment instanceof TopToolBar) {
                return (TopToolBar) fragment;
            }
        }
        return null;
    }

    /**
     * Registers the callback that is invoked when the toolbar action is done.
     */
    public abstract void setCompletionCallback(@Nullable ToolbarCallback callback);

    public final ListenableFuture<BeautifierTaskInfo> runWithFuture() {
        SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        setCompletionCallback(new ToolbarCallback() {
            @Override
            public void onDone() {
                TopToolBar topToolBar = findTopToolBar();
                if (topToolBar != null) {
                    topToolBar.setProcessing(false);
                }
                // Always completes with null, so callers learn only that the work ended and get no
                // task info.
                future.set(null);
            }
        });

        return future;
    }
}
