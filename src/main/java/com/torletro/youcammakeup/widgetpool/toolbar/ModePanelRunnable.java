/*
 * Switches to the animation makeup and beauty modes and opens the animated effect dialog, clearing
 * firstEnter on the way.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class ModePanelRunnable implements Runnable
{
    public final ModePanelTask task;

    public ModePanelRunnable(ModePanelTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.beginPanelSwitch();
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.ANIMATION, true);
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.ANIMATION);
        if (task.toolbar.firstEnter) {
            task.toolbar.firstEnter = false;
        }
        // No current panel is set on the toolbar for this mode; the dialog is the last step.
        task.activity.showAnimatedEffectDialog();
    }
}
