/*
 * Opens the page chosen by the launching intent and closes itself when that page is dismissed. In
 * hair camera mode the redirect works from a captured frame and gets a one-thread pool; otherwise
 * it redirects to the page directly. Either way, dismissal reports the current image as changed
 * and then finishes.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.state.BeautifierCommitHelper;

import threading.NamedThreadFactory;
import threading.ThreadPool;

public class LandscapeCollageShareActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.getInstance().setLaunchSource(null);
        CameraRedirectPageUnit.Page page = CameraRedirectPageUnit.Page.fromIntent(getIntent());
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // Reports the image id held by BeautifierCommitHelper as changed before finishing.
                BeautifierManager.getInstance().onImageChanged(BeautifierCommitHelper.INSTANCE.getImageId());
                finish();
            }
        };

        if (CameraCtrl.isHairCamMode(getIntent())) {
            CameraRedirectPageUnit.redirectWithCapturedFrame(page, this,
                    new ThreadPool(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            NamedThreadFactory.named("LandscapeCollageShareActivity"), new ThreadPoolExecutor.DiscardPolicy(),
                            getSupportFragmentManager()), false, onDismissListener);
        } else {
            CameraRedirectPageUnit.redirectToPage(page, this, onDismissListener);
        }
    }
}
