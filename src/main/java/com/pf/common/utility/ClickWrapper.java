package com.pf.common.utility;

import android.view.View;

/**
 * The click throttler that a screen shares among its buttons: once one wrapped listener runs,
 * taps on all of them are ignored until the throttle releases (see ViewThrottler), so a double
 * tap can't start a screen twice.
 */
public class ClickWrapper extends ViewThrottler {

    /** A screen that hands out its throttler. */
    public interface Provider {
        ClickWrapper getClickWrapper();
    }

    public interface ClickWrapperHost extends Provider {
    }

    public View.OnClickListener wrap(View.OnClickListener listener) {
        return throttleClick(listener);
    }

    public View.OnClickListener a(View.OnClickListener listener) {
        return throttleClick(listener);
    }
}
