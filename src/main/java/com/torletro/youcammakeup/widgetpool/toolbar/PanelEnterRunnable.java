/*
 * Applies an EnterPanelTask's params inside a panel switch. It sets the makeup and beauty modes
 * and the toolbar's current panel, clears firstEnter, then runs afterEnter before endPanelSwitch.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

public class PanelEnterRunnable implements Runnable
{
    public final EnterPanelTask task;

    public PanelEnterRunnable(EnterPanelTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.beginPanelSwitch();
        StatusManager.getSharedInstance().setMakeupModeAndNotify(task.params.makeupMode, true);
        StatusManager.getSharedInstance().setBeautyMode(task.params.beautyMode);
        task.toolbar.setCurrentPanel(task.params.panelType);
        if (task.toolbar.firstEnter) {
            task.toolbar.firstEnter = false;
        }
        // afterEnter must be non-null; it runs while the switch is still open.
        task.afterEnter.run();
        task.activity.endPanelSwitch();
    }
}
