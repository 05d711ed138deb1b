/*
 * Adapts the library picker for launches from an intent. It supplies its own state name and edit
 * view class, clears shared editing state when asked, and puts a false finish-all flag on intents
 * passed to its hook. After the normal creation it shows the GDPR dialog unless the test
 * configuration hides it.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.GdprActionCallback;

import w.utility.GDPRUtils;

/**
 * Provides custom methods for using {@link LibraryPickerActivity} from intents.
 */
public final class LibraryPickerActivityForIntent extends LibraryPickerActivity {

    @Override
    public State createState() {
        return new State("editViewForIntent");
    }

    @Override
    public void releaseAllState() {
        // Releasing all state also resets globals and clears the image id list, while releasing
        // session state only drops the edit session.
        Globals.reset();
        BeautifierEditCenter.getInstance().setEditSession(null);
        StatusManager.getSharedInstance().setImageIds(null);
    }

    @Override
    public void releaseSessionState() {
        BeautifierEditCenter.getInstance().setEditSession(null);
    }

    @Override
    public void addIntentExtras(Intent intent) {
        // The flag is stored as false on whatever intent is passed to this hook.
        intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TestConfigHelper.getInstance().isHideGdprDialog()) {
            // Show GDPR if needed.
            GDPRUtils.show(
                    this,
                    GdprActionCallback.create(this));
        }
    }

    @Override
    public Class<?> getEditViewClass() {
        return EditViewActivityForIntent.class;
    }
}
