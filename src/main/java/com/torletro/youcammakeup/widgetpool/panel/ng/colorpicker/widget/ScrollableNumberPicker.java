/*
 * A drag started on the text moves the value by one for each touch-slop distance the finger
 * travels from where it went down, and setValue keeps each result in range and passes it to the
 * listener with fromUser true. A touch that never moves a full step counts as a tap and hands the
 * picker and its current value to the listener instead. The range bounds are read once at
 * construction and do not change.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import panel.NumberPickerListener;

/**
 * A number shown as text that the user changes by dragging up (more) or down (less); a tap asks
 * the listener to let the user type a value. The range comes from the layout's android:min and
 * android:max (0 to 100 when not given).
 */
public class ScrollableNumberPicker extends AppCompatTextView {
    /**
     * Namespace under which the layout's android:min and android:max attributes are looked up.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int minValue;
    private final int maxValue;
    private final int stepPixels;
    private int value;
    @Nullable
    private NumberPickerListener listener;

    private float downY;
    private int downValue;
    private boolean dragging;

    public ScrollableNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollableNumberPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        // The maximum is never below the minimum: min 10 with max 5 gives the range 10 to 10.
        maxValue = attrs == null ? 100 : Math.max(minValue, attrs.getAttributeIntValue(ANDROID_NS, "max", 100));
        // At least one pixel, since drag distances are divided by it.
        stepPixels = Math.max(1, ViewConfiguration.get(context).getScaledTouchSlop());
        value = minValue;
        setText(String.valueOf(value));
    }

    public void setListener(@Nullable NumberPickerListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Shows the value, kept inside the range, and tells the listener; fromUser says whether the
     * user chose it (the listener applies only such values).
     */
    public void setValue(int newValue, boolean fromUser) {
        // Example: in 0 to 100, setValue(130, ...) shows and reports 100.
        value = Math.max(minValue, Math.min(maxValue, newValue));
        setText(String.valueOf(value));
        if (listener != null) {
            listener.onValueChanged(value, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward motion lowers y, so it counts positive; the cast truncates toward zero,
                // so with an 8-pixel step a 20-pixel rise is 2 steps and a 7-pixel one is none.
                final int steps = (int) ((downY - event.getY()) / stepPixels);
                // Once a step has been reached the touch stays a drag, so sliding back to the
                // start sets the value back to downValue instead of becoming a tap.
                if (steps != 0) {
                    dragging = true;
                }
                if (dragging && downValue + steps != value) {
                    setValue(downValue + steps, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never became a drag is taken as a tap.
                if (!dragging) {
                    performClick();
                    if (listener != null) {
                        listener.onPickerValueChanged(this, value);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
