/*
 * Ends the splash by returning RESULT_OK to the caller and finishing, instead of opening another
 * activity.
 */
package com.torletro.youcammakeup.activity;

public final class SplashActivityForResult extends SplashActivity {
    @Override
    public void goToNextActivity() {
        setResult(RESULT_OK);
        finish();
    }
}
