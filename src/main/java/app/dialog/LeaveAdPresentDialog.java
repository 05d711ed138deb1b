/*
 * Exit prompt that also shows an ad and reports popup events. The constructor creates an
 * AdController with the leave-app parameters. onCreate resets event state, builds a main-looper
 * Handler and wires the buttons, then waits for the first layout pass, which queues message 300
 * and then message 301. The clicked flag lets CLICK go out once and keeps CANCEL from being sent
 * after an ad was shown. onStop unregisters the BackKeyDialog, releases the controller's ad views
 * and drops queued messages.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.torletro.youcammakeup.clflurry.YMKAdPopupEvent;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.utility.Log;
import com.lanroRel.PFADInitParam;

import app.activity.BackKeyDialog;
import androidx.core.graphics.Insets;

public class LeaveAdPresentDialog extends BaseDialog implements View.OnClickListener, AdEventListener {

    // ad
    public Handler handler;
    /**
     * Created in the constructor through initAd, so callbacks and handler messages use it without
     * a null check.
     */
    public AdController adController;
    /**
     * adContainer and adPanel are looked up in setupLayoutListener and are null before it runs.
     */
    public ViewGroup adContainer;
    public View adPanel;
    /**
     * Set on the first onAdShown; it gates the CLICK and CANCEL events.
     */
    public boolean clicked;
    public BackKeyDialog timer;

    public LeaveAdPresentDialog(Activity activity) {
        super(activity, R.layout.dialog_leave_ad_present);

        initAd(AdConfig.leaveAppParams());
        // Overrides the FADE_IN that initAd just set, so the controller ends up with no animation.
        setAnimationType(AdController.AnimationType.NONE);
    }

    // leaving ends the whole app process
    public final View.OnClickListener leaveClickListener = v -> {
        // The timer is stopped and END is sent before the process is killed, because nothing in
        // this process runs after killProcess.
        YMKAdPopupEvent.stopTimer();

        new YMKAdPopupEvent(YMKAdPopupEvent.Operation.END).send();
        getActivity().finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    };

    private void onCancelClicked() {
        cancel();
        YMKAdPopupEvent.stopTimer();
        // CANCEL is reported only while clicked is still false, that is, before any onAdShown.
        if (!clicked) {
            new YMKAdPopupEvent(YMKAdPopupEvent.Operation.CANCEL).send();
        }
    }

    public final void setAnimationType(final AdController.AnimationType animType) {
        if (adController != null) {
            adController.setAnimationType(animType);
        }
    }

    private void setupViews() {
        findViewById(R.id.ad_container_leave_activity).setOnClickListener(leaveClickListener);
        findViewById(R.id.ad_container_cancel_leave_activity).setOnClickListener(this);

        // Each step is skipped while its view is still null.
        if (adContainer != null) {
            adContainer.setBackgroundResource(R.drawable.bg_ad_egg_dialog_with_bottom_panel);
        }
        if (adPanel != null) {
            adPanel.setVisibility(View.VISIBLE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onServerCallback() {
        adController.loadMainAd();
    }

    @Override
    public void onAdShown(int itemId) {
        // Only the first shown ad stops and restarts the event timers and sends CLICK; later calls
        // just leave clicked set.
        if (!clicked) {
            YMKAdPopupEvent.stopTimer();
            YMKAdPopupEvent.startTimers();
            new YMKAdPopupEvent(YMKAdPopupEvent.Operation.CLICK).send();
        }
        clicked = true;
    }

    @Override
    public void onAdClosed(int itemId) {}

    @Override
    public void onAdExpired(int itemId) {}

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed(int errorCode) {}

    @Override
    public void onAdReward(int adType) {
        YMKAdPopupEvent.setWithAd(true);
        YMKAdPopupEvent.startAdTimer();
    }

    public void showAd() {
        // Calls release on the controller for the activity, then clears its ad views; onStop uses
        // this for teardown.
        adController.release(getActivity());
        adController.clearAdViews();
    }

    public final void setupLayoutListener() {
        YMKAdPopupEvent.setI2w(false);
        adContainer = findViewById(R.id.ad_container);
        adPanel = findViewById(R.id.ad_container_panel);

        // The listener removes itself on its first call, so 300 and 301 are queued once, after the
        // content has been laid out.
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 300: attach and show the ad, 301: show event and reload
                sendMessages(300, 301);
            }
        });
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // For example, insets of 24 px top and 48 px bottom give padding (0, 24, 0, 48); CONSUMED
        // keeps children from seeing them.
        Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(0, statusBar.top, 0, statusBar.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    public final void initAd(final PFADInitParam pfadInitParam) {
        adController = new AdController();
        Log.debug("LeaveAdPresentDialog", "init back key ad");
        // Runs from the constructor, which works because BaseDialog has already stored the
        // activity; this dialog is both passed in and registered as the listener.
        adController.initAdUtils(getActivity(), this, pfadInitParam, false);
        adController.setAdListener(this);
        setAnimationType(AdController.AnimationType.FADE_IN);
    }

    @Override
    public void onBackPressed() { }

    @Override
    public void onClick(View v) {
        onCancelClicked();
        LocalAds.cancel(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Event state is reset before the layout listener can queue message 301, which sends SHOW
        // and starts the timers.
        YMKAdPopupEvent.setWithAd(false);
        YMKAdPopupEvent.resetTimers();
        // The handler must exist before setupLayoutListener, whose callback sends messages through
        // it.
        initHandler();
        setupViews();
        setupLayoutListener();

        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        initTimer();
    }

    @Override
    public void onStop() {
        cancelTimer();
        super.onStop();

        showAd();
        // Pending 300 and 301 are dropped so they do not reach the released controller after the
        // dialog stops.
        handler.removeMessages(300);
        handler.removeMessages(301);
        handler.removeCallbacks(getActivity().getMainLooper().getThread());
    }

    public final void initHandler() {
        // Bound to the main looper, so messages run on the UI thread in the order sent.
        handler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 300:
                        adController.setAdContainerWithView(adContainer, adPanel, R.id.ad_container_panel);
                        adController.showAdIfReady(LeaveAdPresentDialog.this);
                        break;
                    case 301:
                        new YMKAdPopupEvent(YMKAdPopupEvent.Operation.SHOW).send();
                        YMKAdPopupEvent.startTimers();
                        hideAd();
                        break;
                }
            }
        };
    }

    public final void initTimer() {
        // Pausing stops the event timer and removes window animations; resuming restarts the
        // timers, asks for a reload and switches to a fast fade-out.
        timer = new BackKeyDialog(getActivity()) {
            @Override
            public void onPause() {
                disableWindowAnimations();
            }

            @Override
            public void onResume() {
                fadeOutWindow();
            }
        };
    }

    public final void disableWindowAnimations() {
        // The timer stop comes before the isShowing check, so it runs even when the dialog is
        // hidden.
        YMKAdPopupEvent.stopTimer();
        if (!isShowing()) return;

        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.WindowNoAnimation);
        }
    }

    public final void hideAd() {
        if (!isShowing()) return;

        // Asks the controller to reload on resume; does nothing when the dialog is not showing.
        adController.reloadOnResume();
    }

    public final void fadeOutWindow() {
        if (!isShowing()) return;

        YMKAdPopupEvent.startTimers();
        hideAd();
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.WindowFadeOutAnimationFast);
        }
    }

    @Override
    public void onAdError(int value) {}

    public final void cancelTimer() {
        timer.unregister();
    }

    /**
     * Queues one message per code in argument order; with no arguments nothing is sent. For
     * example, sendMessages(300, 301) makes the handler run 300 before 301.
     */
    public final void sendMessages(int ...what) {
        for (int w : what) {
            Message msg = handler.obtainMessage();
            msg.what = w;
            handler.sendMessage(msg);
        }
    }
}
