// RetouchHelper asks it for the live retouch modes. The live modes are RetouchHelper's face modes;
// the applied ones are those the live settings have active.
package com.torletro.youcammakeup.camera.panel;

import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

public final class LiveRetouchAdapter {
    private LiveRetouchAdapter() {
    }

    public static List<BeautyMode> getLiveModes() {
        return RetouchHelper.getFaceModes();
    }

    public static List<BeautyMode> getAppliedModes() {
        List<BeautyMode> applied = new ArrayList<>();
        for (BeautyMode mode : getLiveModes()) {
            if (LiveSettingCtrl.getCurrent().isActive(mode)) {
                applied.add(mode);
            }
        }
        return applied;
    }
}
