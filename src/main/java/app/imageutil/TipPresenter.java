/*
 * Fades a tip into its text view when the listener permits it: showTip sets the text, arms a tap
 * that calls dismissTip and registers a one-shot layout callback. dismissTip stops the fade, hides
 * the view and notifies the listener.
 */
package app.imageutil;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Shows a one-line tip in a given text view when its listener allows it: the listener places the
 * tip once it is laid out, and hears when a tap dismisses it.
 */
public class TipPresenter {

    public interface TipPresenterListener {
        boolean canShowTip();

        void onTipLaidOut();

        void onTipDismissed();
    }

    private final TextView tipView;
    private final int textRes;
    private final TipPresenterListener listener;

    public TipPresenter(TextView tipView, @StringRes int textRes, TipPresenterListener listener) {
        this.tipView = tipView;
        this.textRes = textRes;
        this.listener = listener;
    }

    public void showTip() {
        // A refused tip is only hidden; no text, click handler or layout callback is set.
        if (!listener.canShowTip()) {
            tipView.setVisibility(View.GONE);
            return;
        }
        tipView.setText(textRes);
        tipView.setOnClickListener(v -> dismissTip());
        tipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so onTipLaidOut runs once per showTip, not on every later layout
                // pass.
                tipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onTipLaidOut();
            }
        });
        // Alpha starts at zero before the view turns visible, so it never flashes at full opacity.
        tipView.setAlpha(0f);
        tipView.setVisibility(View.VISIBLE);
        tipView.animate().alpha(1f).setDuration(300L).start();
    }

    public void dismissTip() {
        // Stops a running fade from continuing on the hidden view.
        cancelAnimation();
        tipView.setVisibility(View.GONE);
        listener.onTipDismissed();
    }

    public void cancelAnimation() {
        tipView.animate().cancel();
    }
}
