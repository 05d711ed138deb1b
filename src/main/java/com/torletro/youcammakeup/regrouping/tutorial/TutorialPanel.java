package com.torletro.youcammakeup.regrouping.tutorial;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torvinor.EyePointListener;

/**
 * The editor's first-run guide over the regrouped menu: it walks through the looks, makeup, beautify, reshape and
 * store tabs, one step per tap, placing its text next to the point the callback gives for the step. Back is locked
 * while it runs; the last step hands the editor on to the beautify item (finishGuide) and removes the panel.
 */
public class TutorialPanel extends Fragment {

    private static final String ARG_SHOW_TUTORIAL = "showTutorial";

    private static final int STEP_LOOKS = 0;
    private static final int STEP_MAKEUP = 1;
    private static final int STEP_BEAUTIFY = 2;
    private static final int STEP_RESHAPE = 3;
    private static final int STEP_STORE = 4;
    private static final int STEP_COUNT = 5;

    @Nullable
    private EyePointListener callback;
    private int step = -1;
    private LinearLayout bubble;
    private TextView descriptionView;
    private Button nextButton;

    /** Needed by the fragment manager to restore the panel. */
    public TutorialPanel() {
    }

    /** @param showTutorial false when the guide was already seen: the panel then only unlocks back and leaves. */
    public TutorialPanel(boolean showTutorial) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TUTORIAL, showTutorial);
        setArguments(args);
    }

    public void setCallback(@Nullable EyePointListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0x99000000);
        root.setClickable(true);
        bubble = new LinearLayout(inflater.getContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(Color.WHITE);
        descriptionView = new TextView(inflater.getContext());
        descriptionView.setTextColor(Color.BLACK);
        nextButton = new Button(inflater.getContext());
        nextButton.setOnClickListener(v -> nextStep());
        bubble.addView(descriptionView);
        bubble.addView(nextButton);
        root.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_TUTORIAL, false)) {
            startGuide();
        } else {
            finish();
        }
    }

    /** Starts the guide at its first step; a second call does nothing. */
    public void startGuide() {
        if (step >= 0 || bubble == null) {
            return;
        }
        if (callback != null) {
            callback.disableBackAction();
        }
        showStep(STEP_LOOKS);
    }

    /** Shows the current step again, e.g. after the editor hid the guide for a moment. */
    public void resumeGuide() {
        if (step >= 0 && step < STEP_COUNT) {
            showStep(step);
        }
    }

    /** The retouch and edit lists have no step of their own: the current step shows again. */
    public void showRetouchTutorial() {
        resumeGuide();
    }

    public void showEditTutorial() {
        resumeGuide();
    }

    /** A group's list opens: the guide, if it still shows, ends. */
    public void dismissTutorial() {
        if (step < STEP_COUNT) {
            finish();
        }
    }

    private void nextStep() {
        if (callback != null) {
            switch (step) {
                case STEP_LOOKS:
                    callback.hideLooksGuide();
                    break;
                case STEP_MAKEUP:
                    callback.hideMakeupGuide();
                    break;
                case STEP_BEAUTIFY:
                    callback.hideBeautifyGuide();
                    break;
                case STEP_RESHAPE:
                    callback.disableReshapeInteraction();
                    break;
                default:
                    break;
            }
        }
        if (step + 1 < STEP_COUNT) {
            showStep(step + 1);
        } else {
            if (callback != null) {
                callback.finishGuide();
            }
            finish();
        }
    }

    private void showStep(int newStep) {
        step = newStep;
        Point point = null;
        if (callback != null) {
            switch (step) {
                case STEP_LOOKS:
                    callback.showLooksGuide();
                    point = callback.getLooksTabPoint();
                    break;
                case STEP_MAKEUP:
                    callback.showMakeupGuide();
                    point = callback.getMakeupTabPoint();
                    break;
                case STEP_BEAUTIFY:
                    callback.showBeautifyGuide();
                    point = callback.getBeautifyTabPoint();
                    break;
                case STEP_RESHAPE:
                    callback.enableReshapeInteraction();
                    point = callback.getReshapeFirstPoint();
                    if (point == null) {
                        point = callback.getReshapeSecondPoint();
                    }
                    break;
                default:
                    callback.showStoreGuide();
                    point = callback.getStoreTabPoint();
                    break;
            }
        }
        TutorialDescription[] descriptions = {TutorialDescription.Companion.getDESCRIPTION_1(),
                TutorialDescription.Companion.getDESCRIPTION_2(), TutorialDescription.Companion.getDESCRIPTION_3(),
                TutorialDescription.Companion.getDESCRIPTION_4(), TutorialDescription.Companion.getDESCRIPTION_5()};
        TutorialButton[] buttons = {TutorialButton.Companion.getBUTTON_1(), TutorialButton.Companion.getBUTTON_2(),
                TutorialButton.Companion.getBUTTON_3(), TutorialButton.Companion.getBUTTON_4(),
                TutorialButton.Companion.getBUTTON_OK()};
        descriptionView.setText(descriptions[step].getId());
        nextButton.setText(buttons[step].getId());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        if (point != null) {
            // The text sits just above the point the step is about; the window origin is the panel's.
            params.gravity = Gravity.TOP | Gravity.START;
            bubble.measure(View.MeasureSpec.makeMeasureSpec(bubble.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            params.leftMargin = Math.max(0, point.x - bubble.getMeasuredWidth() / 2);
            params.topMargin = Math.max(0, point.y - bubble.getMeasuredHeight());
        } else {
            params.gravity = Gravity.CENTER;
            params.leftMargin = 0;
            params.topMargin = 0;
        }
        bubble.setLayoutParams(params);
    }

    private void finish() {
        step = STEP_COUNT;
        if (callback != null) {
            callback.enableBackAction();
        }
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
