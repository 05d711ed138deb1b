/*
 * Exit prompt with a leave button that finishes the task and kills the process, and a cancel
 * button that cancels the dialog and calls LocalAds.cancel. From onStart to onStop it holds a
 * BackKeyDialog whose pause and resume callbacks switch the window between no animation and a fast
 * fade-out. System bar insets become top and bottom padding.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;

import app.activity.BackKeyDialog;
import androidx.core.graphics.Insets;

public class LeaveActivityDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Recreated on every onStart and unregistered in onStop.
     */
    public BackKeyDialog timer;

    public LeaveActivityDialog(Activity activity) {
        super(activity, R.layout.dialog_leave_ad_present);
    }

    // leaving ends the whole app process
    public final View.OnClickListener leaveClickListener = v -> {
        // Removing the task first clears it from recents; killProcess then ends the process
        // immediately, so nothing after it runs.
        getActivity().finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    };

    private void bindViews() {
        // Both buttons live in the content view; the cancel button routes to onClick.
        findViewById(R.id.ad_container_leave_activity).setOnClickListener(leaveClickListener);
        findViewById(R.id.ad_container_cancel_leave_activity).setOnClickListener(this);
    }

    private void onCancelClicked() {
        cancel();
    }

    private void disableWindowAnimations() {
        // Window animations change only while the dialog is showing.
        if (!isShowing()) return;

        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.WindowNoAnimation);
        }
    }

    private void fadeOutWindow() {
        if (!isShowing()) return;

        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.WindowFadeOutAnimationFast);
        }
    }

    private void initTimer() {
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

    private void cancelTimer() {
        timer.unregister();
    }


    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // For example, a 24 px status bar and a 48 px navigation bar give padding (0, 24, 0, 48);
        // returning CONSUMED stops child views from receiving the insets.
        v.setPadding(0, statusBar.top, 0, statusBar.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Back presses do nothing here.
     */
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
        bindViews();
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
    }

}
