/*
 * Runnable queued on the toolbar's apply executor. It shows the apply progress, starts the Stylist
 * apply for the prepared style and attaches LookAppliedCallback, which stores venusState once the
 * apply succeeds.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.pf.common.concurrent.Futures2;

class LookApplyTask implements Runnable
{

    final LookApplyCallback callback;
    final Stylist.StylistStyle style;
    final MakeupState venusState;

    LookApplyTask(LookApplyCallback callback, Stylist.StylistStyle style, MakeupState venusState)
    {
        this.callback = callback;
        this.style = style;
        this.venusState = venusState;
    }

    @Override
    public void run()
    {
        callback.parent.toolbar.showApplyProgress(true);
        Futures2.addCallback(Stylist.getInstance().apply(style), new LookAppliedCallback(this));
    }
}
