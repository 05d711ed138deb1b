package com.torletro.youcammakeup.unit;

import android.view.View;

import w.dialogs.OnBackPressedListener;

/**
 * A screen's busy view as the Beauty Circle screens drive it: the session that
 * {@code showBusyIndicator()} returns (BaseFragmentActivity's BusyIndicatorImpl), and the screen's
 * own unit ({@code Support.getUnit()}), which shows or closes the busy view on setBusy.
 */
public interface ActivityUnit extends BusySession {

    /** true shows the busy view if it isn't showing; false closes it. */
    void setBusy(boolean busy);

    /** The views that stay touchable while the busy view shows. */
    void setTouchableViews(Iterable<View> views);

    /** Whether the back key may close the busy view. */
    void setCancelable(boolean cancelable);

    /** Told of the back key while the busy view shows. */
    void setOnBackPressedListener(OnBackPressedListener listener);
}
