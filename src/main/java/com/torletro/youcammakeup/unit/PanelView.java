package com.torletro.youcammakeup.unit;

import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.dialog.Readiness;

/**
 * A panel whose setup calls configure its layout, views and interactivity.
 */
public interface PanelView extends BusySession {
    /**
     * A no-op panel: every call does nothing, including close(). Use it where a panel is required
     * but none should appear.
     */
    PanelView EMPTY_PANEL = new PanelView() {
        @Override
        public void setLayoutResource(int layoutResId) {
        }

        @Override
        public void setViews(Iterable<View> views) {
        }

        @Override
        public void setObserver(final Readiness iface) {
        }

        @Override
        public void setCustomView(View view) {
        }

        @Override
        public void setInteractive(boolean toggle) {
        }

        @Override
        public void close() {
        }

        @Override
        public void setWindowCallback(@NonNull Window.Callback newCallback) {
        }
    };
    void setWindowCallback(@NonNull Window.Callback newCallback);

    void setLayoutResource(@LayoutRes int layoutResId);

    void setInteractive(boolean toggle);

    void setCustomView(View view);

    void setObserver(Readiness observer);

    void setViews(Iterable<View> views);

    /** The view the panel is shown beside (LiveBaseFragment.showPanel); a panel with no placement of its own ignores it. */
    default void setAnchorView(View anchor) {
    }

    /** A touch outside closes the panel; a panel that takes no outside touches ignores it. */
    default void setDismissOnTouchOutside(boolean dismiss) {
    }

    /** Runs on the back key while the panel shows; a panel that takes no keys ignores it. */
    default void setOnBackPressedListener(Runnable listener) {
    }
}
