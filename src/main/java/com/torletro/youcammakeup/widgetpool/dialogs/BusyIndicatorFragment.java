/*
 * Shows a loading indicator inside a fragment only when the work outlasts a delay. The constructor
 * picks a message string from the current makeup mode, and onCreateView inflates the layout.
 * onStart hides the switcher view, adds a fresh loading circle and schedules a runnable that
 * reveals both after showDelayMillis. onStop cancels that runnable and removes the circle, so
 * start and stop must pair, because each start adds a new circle that only the matching stop
 * removes.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.LoadingCircleView;

@Deprecated
public final class BusyIndicatorFragment extends Fragment {
    public View rootView;

    public int messageResId;
    /**
     * -1 means the indicator has not been revealed since the last start; otherwise it holds the
     * uptime in milliseconds at which it became visible.
     */
    public long showStartTime = -1;
    /**
     * Work that finishes and stops the fragment within these 1500 ms never shows the indicator at
     * all.
     */
    public long showDelayMillis = 1500L;
    private Runnable mShowRunnable;
    private LoadingCircleView mCircle;

    public BusyIndicatorFragment() {
        super();

        // Modes outside the listed cases match no branch and leave messageResId at 0.
        switch (StatusManager.getSharedInstance().getMakeupMode()) {
            case LOOKS:
            case FACE:
            case EYE:
            case MOUTH: {
                messageResId = R.string.waiting_cursor_processing_effect;
                break;
            }
            case WIG:
            case ACCESSORY: {
                messageResId = R.string.waiting_cursor_apply_accessory_effect;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.busy_indicator_dialog, container, false);
        return rootView;
    }

    private LoadingCircleView addLoadingCircle() {
        // The circle goes into the builtIn frame, the same frame onStop removes it from.
        FrameLayout loadingGroup = (FrameLayout) rootView.findViewById(R.id.builtIn);
        LoadingCircleView loadingView = LoadingCircleView.create(getActivity(), loadingGroup);

        loadingGroup.addView(loadingView);
        return loadingView;
    }

    @Override
    public void onStart() {
        super.onStart();

        final View switcher = rootView.findViewById(R.id.busy_indicator_switcher);
        switcher.setVisibility(View.INVISIBLE);

        final LoadingCircleView circle = mCircle = addLoadingCircle();
        // Reset so that a restarted fragment does not report the time of a previous reveal.
        showStartTime = -1;

        // Only reveal the indicator if the work takes longer than the delay
        rootView.postDelayed(mShowRunnable = new Runnable() {
            @Override
            public void run() {
                switcher.setVisibility(View.VISIBLE);
                circle.start();

                // Taken when the reveal runs, not when onStart ran, so it marks the moment the
                // indicator first becomes visible.
                showStartTime = SystemClock.uptimeMillis();
            }
        }, showDelayMillis);
    }

    @Override
    public void onStop() {
        // Cancelling the pending reveal means a stop that comes before the delay keeps the
        // indicator from ever appearing.
        rootView.removeCallbacks(mShowRunnable);
        ((ViewGroup) rootView.findViewById(R.id.builtIn)).removeView(mCircle);
        super.onStop();
    }
}
