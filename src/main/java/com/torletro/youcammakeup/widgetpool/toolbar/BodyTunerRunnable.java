/*
 * Switches the editor into the body tuner panel. Inside a beginPanelSwitch/endPanelSwitch pair it
 * sets the makeup and beauty modes, marks the toolbar's current panel, clears firstEnter and shows
 * the body tuner.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class BodyTunerRunnable implements Runnable
{
    public final BodyTunerTask task;

    public BodyTunerRunnable(BodyTunerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.beginPanelSwitch();
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.BODYTUNER, true);
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.BODY_TUNER);
        task.toolbar.setCurrentPanel(MakeupMenuBottomToolbar.PanelType.BODY_TUNER);
        // Clears the first-entry flag once a panel has been entered.
        if (task.toolbar.firstEnter) {
            task.toolbar.firstEnter = false;
        }
        task.activity.showBodyTuner();
        task.activity.endPanelSwitch();
    }
}
