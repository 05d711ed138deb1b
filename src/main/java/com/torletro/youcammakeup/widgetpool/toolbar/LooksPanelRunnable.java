/*
 * Switches the editor into the looks panel. Inside a begin/end panel switch it resets looks, sets
 * LOOKS makeup mode with an undefined beauty mode, and marks the current panel. Afterwards it
 * clears firstEnter and runs the task's optional onComplete runnable.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class LooksPanelRunnable implements Runnable
{
    public final LooksPanelTask task;

    public LooksPanelRunnable(LooksPanelTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.beginPanelSwitch();
        task.activity.resetLooks();
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.LOOKS, true);
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED);
        task.toolbar.setCurrentPanel(MakeupMenuBottomToolbar.PanelType.LOOK);
        task.activity.endPanelSwitch();
        if (task.toolbar.firstEnter) {
            task.toolbar.firstEnter = false;
        }
        // onComplete may be null, and runs after endPanelSwitch.
        if (task.onComplete != null) {
            task.onComplete.run();
        }
    }
}
