/*
 * Wraps an on/off control found inside a given view: a button whose activated state holds the
 * value, plus optional on and off labels that are dimmed when the control is disabled. Subclasses
 * override onSwitchChanged to react to clicks.
 */
package com.torletro.youcammakeup.unit;

import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * Switch is a on/off control.
 */
public abstract class SwitchView {
    public View switchButton;
    public View switchOnText;
    public View switchOffText;

    public SwitchView(View switchView) {
        switchButton = switchView.findViewById(R.id.switchBtn);
        switchOnText = switchView.findViewById(R.id.switchOnText);
        switchOffText = switchView.findViewById(R.id.switchOffText);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the inverse of the current activated state; onSwitchChanged
                // receives it before the button is updated, so isOn still returns the old value
                // inside that callback.
                boolean on = !v.isActivated();
                onSwitchChanged(on);
                setOn(on);
            }
        });
    }

    public void onSwitchChanged(boolean on) {
    }

    public void disable() {
        switchButton.setEnabled(false);
        setSwitchAlpha(false);
    }

    public void enable() {
        switchButton.setEnabled(true);
        setSwitchAlpha(true);
    }

    public final void setSwitchAlpha(boolean enabled) {
        // Disabled labels are drawn at half opacity, and either label may be absent.
        float alpha = enabled ? 1.0f : 0.5f;
        if (null != switchOnText)
            switchOnText.setAlpha(alpha);
        if (null != switchOffText)
            switchOffText.setAlpha(alpha);
    }

    public boolean isOn() {
        return switchButton.isActivated();
    }

    /**
     * Changes the state without calling onSwitchChanged.
     */
    public void setOn(boolean isOn) {
        switchButton.setActivated(isOn);
    }

    public void setSwitchClickable(boolean clickable) {
        switchButton.setClickable(clickable);
    }
}
