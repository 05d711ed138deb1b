/*
 * Keeps the dialog's camera options in step with stored preferences and the option listener. The
 * constructor loads the five stored values: filter flag, skin value, reshape, eye and timer
 * seconds. onCreate binds the views and groups, reapplies the timer and attaches the tab
 * listeners; onStart sets tab visibility from the activity intent and opens the skin tab. Each tab
 * click hides the other control groups, restores its stored value onto a seek bar with the
 * listener detached, then binds a listener that sends changes through the private setters. Each
 * setter writes all preferences and then notifies the option listener if one is set.
 */
package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKHairCamEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.utility.FeatureConfig;
import com.torletro.youcammakeup.utility.ProgressMapper;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import app.dialog.BaseDialog;

import java.util.Map;

/**
 * Dialog with the timer, skin-smoothing, face-reshape and eye-enlarger controls. Every change is
 * saved to preferences immediately and passed on to the option listener.
 */
final class CameraMoreOptionDialog extends BaseDialog {
    /**
     * Its progress is the skin value itself; unlike the reshape bar, no ProgressMapper conversion
     * is applied in either direction.
     */
    private SeekBar skinSmoothSeekBar;
    /**
     * Shared by the face reshape and eye enlarger tabs; the tab clicked last owns its change
     * listener, and its progress is converted through ProgressMapper in both directions.
     */
    private SeekBar reshapeSeekBar;
    private ImageView timerButton;
    private View skinSmootherButton;
    private View faceReshaperButton;
    private View eyeEnlargerButton;
    private View reshapeCenterRegion;
    private View timerOffButton;
    private View timer3sButton;
    private View timer5sButton;
    private View timer10sButton;
    /**
     * Lets setTimerStatus mark the chosen option view; it is built in onCreate with all four
     * statuses as keys.
     */
    private Map<TimerStatus, View> timerViews;
    private ViewGroupHelper timerDividerGroup;
    private ViewGroupHelper skinSmoothGroup;
    private ViewGroupHelper reshapeGroup;
    private ViewGroupHelper modeButtons;
    private ViewGroupHelper timerOptions;
    /**
     * One label shared by both seek bars; it shows the raw skin value or the mapped reshape or eye
     * value, depending on the active tab.
     */
    private TextView valueText;

    private ModeListener modeListener;
    private OptionListener optionListener;
    /**
     * The constructor replaces this default with the stored filter flag; it is written back only
     * through savePreferences.
     */
    private boolean skinSmoothEnabled = true;
    private int skinSmoothValue;
    /**
     * May hold -1000 when nothing is stored; the face tab shows the default intensity instead, but
     * the field stays -1000 until the bar reports a change.
     */
    private int reshapeValue;
    /**
     * Handled like reshapeValue, including the -1000 case, but for the eye enlarger tab.
     */
    private int eyeEnlargerValue;
    private TimerStatus timerStatus = TimerStatus.OFF;
    /**
     * Read in onStart on each start, so a change made after the dialog is shown takes effect only
     * at the next start.
     */
    private boolean timerDisabled;

    CameraMoreOptionDialog(Activity owner, int theme) {
        super(owner, theme);
        // Loads preferences in the constructor so the values are ready before onCreate builds the
        // views.
        loadPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet's root spans the window, which spans the screen, so the tap above the controls lands on it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With a transparent window background, only the layout's own drawing shows behind the
        // controls.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final View root = getContentView();
        // A tap on the root area outside the controls dismisses the dialog.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The lookups run once; the listeners in setupListeners and the visibility code in onStart
        // rely on these fields.
        skinSmoothSeekBar = (SeekBar)root.findViewById(R.id.cameraSkinSmoothSeekBar);
        reshapeSeekBar = (SeekBar)root.findViewById(R.id.cameraReshapeSeekBar);
        valueText = (TextView)root.findViewById(R.id.cameraSeekBarValue);
        View valueContainer = root.findViewById(R.id.cameraSeekBarValueContainer);
        // Only the reshape bar gets this background color; the skin bar keeps its layout styling.
        SeekBarUnit.setBackgroundColor(reshapeSeekBar, ContextCompat.getColor(Globals.getInstance().getApplicationContext(), R.color.camera_more_option_seekbar_background));
        timerButton = (ImageView)root.findViewById(R.id.cameraTimerButton);
        skinSmootherButton = root.findViewById(R.id.cameraSkinSmootherButton);
        faceReshaperButton = root.findViewById(R.id.cameraFaceReshaperButton);
        eyeEnlargerButton = root.findViewById(R.id.cameraEyeEnlargerButton);
        reshapeCenterRegion = root.findViewById(R.id.reshapeSeekBarCenterRegion);
        View timerDividerView = root.findViewById(R.id.timerDivider);
        View timerOptionsView = root.findViewById(R.id.timerOptionContainer);

        timerOffButton = root.findViewById(R.id.timerOff);
        timer3sButton = root.findViewById(R.id.timer3s);
        timer5sButton = root.findViewById(R.id.timer5s);
        timer10sButton = root.findViewById(R.id.timer10s);
        timerDividerGroup = ViewGroupHelper.of(
                new View[]{ timerDividerView, timerOptionsView }
        );
        // valueContainer sits in both skinSmoothGroup and reshapeGroup, so each tab hides the
        // other groups before showing its own, leaving the shared label visible.
        skinSmoothGroup = ViewGroupHelper.of(
                new View[] { skinSmoothSeekBar, valueContainer }
        );
        // Face reshape and eye enlarger share one seek bar; each mode button rebinds its listener
        // and progress.
        reshapeGroup = ViewGroupHelper.of(
                new View[] { reshapeSeekBar, valueContainer, reshapeCenterRegion }
        );
        // Each tab click deactivates the four mode buttons through this group and then activates
        // the clicked one.
        modeButtons = ViewGroupHelper.of(
                new View[] { timerButton, skinSmootherButton, faceReshaperButton, eyeEnlargerButton}
        );
        timerOptions = ViewGroupHelper.of(
                new View[] { timerOffButton, timer3sButton, timer5sButton, timer10sButton }
        );
        timerViews = ImmutableMap.of(
                TimerStatus.OFF, timerOffButton,
                TimerStatus.MODE_1, timer3sButton,
                TimerStatus.MODE_2, timer5sButton,
                TimerStatus.MODE_3, timer10sButton
        );

        // Applies the loaded timer status to the views without showing the hint, and saves
        // preferences again as a side effect.
        setTimerStatus(timerStatus, false);
        // The seek bars are not bound yet; the first binding comes from the performClick on the
        // skin tab in onStart.
        setupListeners();
    }

    private void setupListeners() {
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hair cam event goes out only when the launching intent marks the hair cam
                // tab; the face and eye tabs send none.
                if (CameraCtrl.isHairCamTab(getActivity().getIntent())) {
                    new YMKHairCamEvent(YMKHairCamEvent.Operation.TIMER).send();
                }
                modeButtons.setActivated(false);
                timerButton.setActivated(true);
                skinSmoothGroup.gone();
                reshapeGroup.gone();
                timerDividerGroup.visible();
                // Re-marking the current status also saves all preferences and calls
                // onTimerChanged again with the hint off, even though the status has not changed.
                setTimerStatus(timerStatus, false);

                // The option listeners are reattached on every timer-button click. Choosing OFF
                // never shows the hint.
                timerOffButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.OFF, false);
                    }
                });
                timer3sButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nonzero choices pass true so the listener may show the hint; for MODE_1
                        // that is 3 seconds.
                        setTimerStatus(TimerStatus.MODE_1, true);
                    }
                });
                timer5sButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.MODE_2, true);
                    }
                });
                timer10sButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimerStatus(TimerStatus.MODE_3, true);
                    }
                });
            }
        });

        skinSmootherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraCtrl.isHairCamTab(getActivity().getIntent())) {
                    new YMKHairCamEvent(YMKHairCamEvent.Operation.SKIN_BEAUTIFY).send();
                }
                modeButtons.setActivated(false);
                skinSmootherButton.setActivated(true);
                timerDividerGroup.gone();
                reshapeGroup.gone();
                skinSmoothGroup.visible();

                // The listener is detached before setProgress so restoring the stored value does
                // not count as a user change and is not saved again.
                skinSmoothSeekBar.setOnSeekBarChangeListener(null);
                // The stored value is used as the progress directly, so a stored 40 shows as 40 on
                // both the bar and the label.
                skinSmoothSeekBar.setProgress(skinSmoothValue);
                valueText.setText(String.valueOf(skinSmoothValue));

                skinSmoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so any progress change made while this listener
                        // is attached is saved and forwarded like a drag.
                        setSkinSmooth(progress);
                        valueText.setText(String.valueOf(progress));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
            }
        });

        // The reshape listener stays attached, so this setProgress runs through whichever of the
        // face or eye tabs last bound the bar, saving and forwarding 0 for that mode.
        reshapeCenterRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snaps the shared seek bar to the progress that represents a value of 0.
                reshapeSeekBar.setProgress(ProgressMapper.toProgress(0));
            } });

        faceReshaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeButtons.setActivated(false);
                faceReshaperButton.setActivated(true);
                timerDividerGroup.gone();
                skinSmoothGroup.gone();
                reshapeGroup.visible();

                // Detaching first keeps the restore below from reaching the eye listener, which
                // may still be attached from the previous tab, and saving the face value as the
                // eye amount.
                reshapeSeekBar.setOnSeekBarChangeListener(null);

                // A stored value of -1000 means none has been saved yet, so the effect's default
                // intensity is shown instead.
                final int reshape = reshapeValue == -1000 ? (int) LiveSettingCtrl.defaultIntensity(BeautyMode.FACE_RESHAPER) : reshapeValue;
                reshapeSeekBar.setProgress(ProgressMapper.toProgress(reshape));
                valueText.setText(String.valueOf(reshape));

                reshapeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The bar position is converted back with ProgressMapper.toValue before it
                        // is saved and shown, so the label shows the value and not the raw
                        // progress.
                        final int reshape = ProgressMapper.toValue(progress);
                        setReshape(reshape);
                        valueText.setText(String.valueOf(reshape));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // The mode listener is optional and is told only after the bar has been rebound.
                if (modeListener != null) {
                    modeListener.onFaceReshaperSelected();
                }
            }
        });

        eyeEnlargerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeButtons.setActivated(false);
                eyeEnlargerButton.setActivated(true);
                timerDividerGroup.gone();
                skinSmoothGroup.gone();
                reshapeGroup.visible();

                // Detached for the same reason as for skin smoothing: setting progress would
                // otherwise overwrite the eye value.
                reshapeSeekBar.setOnSeekBarChangeListener(null);

                // -1000 falls back to the eye enlarger's own default intensity, not the face
                // reshaper's.
                final int reshape = eyeEnlargerValue == -1000 ? (int)LiveSettingCtrl.defaultIntensity(BeautyMode.EYE_ENLARGER) : eyeEnlargerValue;
                reshapeSeekBar.setProgress(ProgressMapper.toProgress(reshape));
                valueText.setText(String.valueOf(reshape));

                reshapeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        final int reshape = ProgressMapper.toValue(progress);
                        setEyeEnlarger(reshape);
                        valueText.setText(String.valueOf(reshape));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // The mode listener hears the eye enlarger selection only after the shared bar is
                // bound to the eye setter.
                if (modeListener != null) {
                    modeListener.onEyeEnlargerSelected();
                }
            }
        });

        // Consumes the camera and volume keys while the dialog is open. Calls super because the
        // override below throws.
        super.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key; every other key, back included, returns false
                // and gets the dialog's default handling.
                return keyCode == KeyEvent.KEYCODE_CAMERA ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // All four flags come from the launching activity's intent and are read again on each
        // start.
        boolean timerHiddenBySource = CameraCtrl.isTimerHiddenBySource(getActivity().getIntent());
        boolean reshapeHiddenBySource = CameraCtrl.isReshapeHiddenBySource(getActivity().getIntent());
        boolean eyeHiddenBySource = CameraCtrl.isEyeHiddenBySource(getActivity().getIntent());
        // The timer button shows only when this flag, timerDisabled and timerHiddenBySource are
        // all false.
        boolean hidden = CameraCtrl.isTimerUnavailable(getActivity().getIntent());
        boolean reshapeForced = FeatureConfig.isReshapeForced();
        // Reshape and eye enlarger are hidden together when either source flag is set, unless
        // reshape is forced on.
        timerButton.setVisibility(timerDisabled || timerHiddenBySource || hidden ? View.GONE : View.VISIBLE);
        // Worked case: reshape hidden by source, eye not, reshape not forced gives GONE for both
        // buttons; with reshape forced, the same flags give VISIBLE.
        faceReshaperButton.setVisibility(!reshapeForced && (reshapeHiddenBySource || eyeHiddenBySource) ? View.GONE : View.VISIBLE);
        eyeEnlargerButton.setVisibility(!reshapeForced && (reshapeHiddenBySource || eyeHiddenBySource) ? View.GONE : View.VISIBLE);

        // Always opens on the skin-smoothing tab, which also binds its seek bar.
        skinSmootherButton.performClick();
    }

    /**
     * seconds is the stored preference value and what CameraCtrl.TimerMode.fromSeconds receives
     * through the listener; drawable is the icon shown on the timer button.
     */
    enum TimerStatus {
        OFF(0, R.drawable.image_selector_camera_select_timer_off),
        MODE_1(3, R.drawable.image_selector_camera_select_timer_3),
        MODE_2(5, R.drawable.image_selector_camera_select_timer_5),
        MODE_3(10, R.drawable.image_selector_camera_select_timer_10);

        final int seconds;
        @DrawableRes final int drawable;

        TimerStatus(int seconds, @DrawableRes int drawable) {
            this.seconds = seconds;
            this.drawable = drawable;
        }

        /**
         * Throws if the stored seconds match no status, so any value other than 0, 3, 5 or 10
         * fails dialog construction.
         */
        static TimerStatus fromSeconds(int seconds) {
            // A linear scan in declaration order; for example, 5 fails against OFF and MODE_1 and
            // matches MODE_2.
            for (TimerStatus status : values()) {
                if (status.seconds == seconds) {
                    return status;
                }
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Implemented by CameraCtrlOptionListener; every setter below calls it only after saving, so
     * the listener sees values that are already stored.
     */
    interface OptionListener {
        void onTimerChanged(TimerStatus timerStatus, boolean shouldShowPreference);
        void onSkinSmoothChanged(int value);
        void onFaceReshapeChanged(int amount);
        void onEyeEnlargerChanged(int amount);
    }

    /**
     * Notified only from the face and eye tabs; the skin and timer tabs report nothing here.
     */
    interface ModeListener {
        void onFaceReshaperSelected();
        void onEyeEnlargerSelected();
    }

    /**
     * Changes made before a listener is set are still saved but reach no listener.
     */
    void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    void setTimerDisabled(boolean timerDisabled) {
        this.timerDisabled = timerDisabled;
    }

    /**
     * Runs once from the constructor; the values are not reloaded when the dialog is shown again.
     */
    private void loadPreferences() {
        skinSmoothEnabled = PreferenceHelper.isCameraSettingFilterOn();
        // When smoothing is disabled, the value loads as 0 whatever was stored.
        skinSmoothValue = skinSmoothEnabled ? PreferenceHelper.getCameraSkinSmoothValue() : 0;
        reshapeValue = PreferenceHelper.getCameraFaceReshaperValue();
        eyeEnlargerValue = PreferenceHelper.getCameraEyeEnlargerValue();
        timerStatus = TimerStatus.fromSeconds(PreferenceHelper.getCameraTimerValue());
    }

    /**
     * Writes all five values on every change, so a timer change also rewrites the skin, reshape
     * and eye fields, including a -1000 that was never moved.
     */
    private void savePreferences() {
        PreferenceHelper.setCameraSettingFilter(skinSmoothEnabled);
        PreferenceHelper.setCameraSkinSmoothValue(skinSmoothValue);
        PreferenceHelper.setCameraFaceReshaperValue(reshapeValue);
        PreferenceHelper.setCameraEyeEnlargerValue(eyeEnlargerValue);
        PreferenceHelper.setCameraTimerValue(timerStatus.seconds);
    }

    /**
     * setupListeners installs the dialog's key listener through super.setOnKeyListener, so this
     * override throws for any other caller.
     */
    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        /**
         * @see #setupListeners
         */
        throw new UnsupportedOperationException();
    }

    /**
     * Saves every preference, not only the timer, and reactivates the timer button even when
     * another tab is active.
     */
    private void setTimerStatus(TimerStatus timerStatus, boolean shouldShowPreference) {
        this.timerStatus = timerStatus;
        savePreferences();

        // The icon follows the status; for example, MODE_3 shows the 10-second drawable.
        timerButton.setImageDrawable(getContext().getResources().getDrawable(timerStatus.drawable));
        timerButton.setActivated(true);
        // All four options are cleared before the chosen one is activated, so only the current
        // status looks selected among them.
        timerOptions.setActivated(false);
        View selectedTimerButton = timerViews.get(timerStatus);
        if (null != selectedTimerButton) {
            selectedTimerButton.setActivated(true);
        }

        if (null != optionListener) {
            optionListener.onTimerChanged(timerStatus, shouldShowPreference);
        }
    }

    private void setSkinSmooth(int value) {
        // Any positive value turns smoothing on; 0 turns it off.
        skinSmoothEnabled = value > 0;
        skinSmoothValue = value;
        // For example, progress 0 stores disabled with value 0, so the next load reads 0; progress
        // 40 stores enabled with value 40.
        savePreferences();

        if (null != optionListener) {
            optionListener.onSkinSmoothChanged(value);
        }
    }

    private void setReshape(int value) {
        // There is no range check: whatever toValue returned is stored and forwarded.
        reshapeValue = value;
        savePreferences();

        if (null != optionListener) {
            optionListener.onFaceReshapeChanged(value);
        }
    }

    private void setEyeEnlarger(int value) {
        // Stored apart from reshapeValue, though both come from the same bar.
        eyeEnlargerValue = value;
        savePreferences();

        if (null != optionListener) {
            optionListener.onEyeEnlargerChanged(value);
        }
    }
}
