/*
 * Opens deep links. The activity finishes at once when there is no data URI, special mode is on,
 * or the same link arrived within the last 500 ms. In memory-dump or debug mode the link is
 * handled directly. Otherwise a splash dialog may cover the screen, and the link goes through the
 * GDPR flow unless the test config hides it. handleIntent records tracking and starts the action
 * URL, and on success schedules finishRunnable 4000 ms later. That finish is brought forward when
 * the activity stops or resumes a second time.
 */
package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.push.PushListener;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.GdprActionCallback;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import w.utility.GDPRUtils;

public class DeepLinkActivity extends BaseFragmentActivity {
    public boolean wasResumed = false;
    public boolean pendingFinish = false;
    /**
     * The finished flag makes every run after the first a no-op, so the delayed post and
     * dismissPendingFinish together still finish only once. overridePendingTransition(0, 0)
     * removes the exit animation.
     */
    public final Runnable finishRunnable = new Runnable() {
        public boolean finished = false;

        @Override
        public void run() {
            if (!finished) {
                finish();
                overridePendingTransition(0, 0);
                finished = true;
            }
        }
    };
    /**
     * Static, so the debounce window spans separate launches of this activity.
     */
    public static final DeepLinkDebouncer linkDebouncer = new DeepLinkDebouncer();

    public static void showGdprDisagreeHint() {
        ToastUtils.show(R.string.bc_gdpr_disagree_hint);
    }

    // Ignores the same link opened again within a short time
    public static final class DeepLinkDebouncer {
        public final AtomicLong lastTimeMillis = new AtomicLong(0);
        public String lastLink = "";

        /**
         * Trace: "a" at t=1000 is accepted. "a" at 1300 is rejected (300 < 500), and the timestamp
         * is not updated. "a" at 1600 is accepted (600 >= 500). A different link is accepted at
         * any time.
         */
        public final boolean tryAccept(String link) {
            long currentTimeMillis = System.currentTimeMillis();
            final long debounceDuration = 500; // In milliseconds
            if (Objects.equals(link, lastLink) && (currentTimeMillis - lastTimeMillis.get() < debounceDuration)) {
                return false;
            }
            lastTimeMillis.set(currentTimeMillis);
            lastLink = link;
            return true;
        }
    }

    public final void handleIntentAfterConsent(Intent intent) {
        handleIntent(intent);
    }

    public final void handleIntentDirect(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Returns true only when startActivityByActionUrl returns without throwing. On a throw, the
     * error handler receives finishRunnable, and no finish is scheduled here.
     */
    public final boolean openActionUrl(Intent intent) {
        if (intent != null && intent.getData() != null) {
            try {
                ActionUrlHelper.startActivityByActionUrl(intent.getData().toString(), this, intent, false);
                return true;
            } catch (Throwable t) {
                Log.warnWithThrowable("DeepLinkActivity", "ActionUrlHelper.startActivityByActionUrl failed", t);
                ActionUrlHelper.handleDeeplinkError(this, t, finishRunnable);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null || BaseFragmentActivity.Support.isSpecialMode()) {
            // A DeepLinkActivity is opened without any intent
            finish();
            return;
        }

        if (!linkDebouncer.tryAccept(intent.getData().toString())) {
            finish();
            return;
        }

        // Debug modes skip both the splash dialog and the GDPR flow.
        if (MemoryDumper.INSTANCE.isEnabled() || DebugUtils.Companion.isDebugEnabled()) {
            handleIntentDirect(intent);
            return;
        }

        if (GDPRUtils.needsDialog()) {
            // Cover the screen with the splash layout
            Dialog dialog = new Dialog(this, R.style.FullScreenWindow);
            dialog.setContentView(R.layout.splash);
            dialog.show();
        }

        // Ask for GDPR consent before handling the link
        if (!TestConfigHelper.getInstance().isHideGdprDialog()) {
            // The two lambdas that take the link both reach handleIntent. The remaining callback
            // only shows the disagree hint.
            GDPRUtils.show(this, GdprActionCallback.createWithCallbacks(this, () -> handleIntentDirect(intent), DeepLinkActivity::showGdprDisagreeHint), () -> handleIntentAfterConsent(intent));
        } else {
            handleIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume only records the resume. A later one, when the user returns to this
        // activity, finishes it at once.
        if (wasResumed) {
            dismissPendingFinish();
        }
        wasResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        dismissPendingFinish();
    }

    /**
     * Cancels the delayed post and runs the finish immediately; it acts only if handleIntent
     * opened an action URL.
     */
    public final void dismissPendingFinish() {
        if (pendingFinish) {
            Globals.removeCallbacks(finishRunnable);
            finishRunnable.run();
        }
    }

    public final void handleIntent(Intent intent) {
        PushListener.trackPushOpened(intent);
        PushListener.trackDeepLink(intent);
        DauPromoteUnit.onNotificationReceived(intent);
        // pendingFinish becomes true only when the action URL was started.
        pendingFinish = openActionUrl(intent);

        if (pendingFinish) {
            Globals.postDelayed(finishRunnable, 4000);
        }
    }
}
