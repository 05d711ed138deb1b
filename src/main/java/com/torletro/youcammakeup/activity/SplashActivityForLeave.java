/*
 * Changes how the splash screen exits: with the LEAVE_SPECIAL_MODE extra set, it starts the back
 * intent carried in the extras instead of the normal next activity.
 */
package com.torletro.youcammakeup.activity;

import android.content.ComponentName;
import android.content.Intent;

public final class SplashActivityForLeave extends SplashActivity {
    @Override
    public void goToNextActivity() {
        if (getIntent().getBooleanExtra("LEAVE_SPECIAL_MODE", false)) {
            startLeaveBackIntent();
        } else {
            super.goToNextActivity();
        }
    }

    public final void startLeaveBackIntent() {
        Intent backIntent = (Intent) getIntent().getParcelableExtra("LEAVE_SPECIAL_MODE_BACK_INTENT");
        if (backIntent != null) {
            ComponentName target = backIntent.resolveActivity(getPackageManager());
            // Starts the intent only when it resolves to an activity in this package; otherwise it
            // just finishes.
            if (target != null && getPackageName().equals(target.getPackageName())) {
                startActivity(backIntent);
            }
        }
        finish();
    }
}
