/*
 * Library picker variant for the intent flow. It fills the base picker's hooks with its own state
 * key, session reset, launch extra and the edit screen it opens next.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.beautycircle.utility.ActivityRegistry;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.util.List;
import java.util.UUID;

public final class LibraryPickerActivityForIntent extends LibraryPickerActivity {
    @Override
    protected State createState() {
        return new State("editViewForIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to ActivityRegistry only after the base onCreate has run its
        // setup.
        ActivityRegistry.register(this);
    }

    @Override
    protected void resetSession() {
        // Clears the edit session, the current source and the status manager's image list, so the
        // next pick starts with none of them set.
        Globals.resetEditSession();
        Globals.getInstance().setCurrentSource((String) null);
        StatusManager.getInstance().setImageList((List) null, (UUID) null);
    }

    @Override
    protected void prepareIntent(Intent i) {
        i.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", false);
    }

    @Override
    protected void clearCurrentSource() {
        Globals.getInstance().setCurrentSource((String) null);
    }

    @Override
    protected Class<?> getEditViewActivityClass() {
        return EditViewActivityForIntent.class;
    }
}
