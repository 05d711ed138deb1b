package com.torletro.youperfect.widgetpool;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * The photo editor's colour field: the makeup colour picker's field (widget.ColorPickerView) whose
 * listener also hears a task to run once the colour is applied. updateColor shows a colour picked
 * elsewhere (the dropper) and reports it with that task.
 */
public class ColorPickerView extends com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ColorPickerView {

    public interface OnColorChangedListener {
        void onColorChanged(@ColorInt int rgb, boolean fromUser, boolean fromTouchEnd, @Nullable Runnable task);
    }

    @Nullable
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours picked on the field come with no task. */
    public void setOnColorChangedListener(@Nullable OnColorChangedListener listener) {
        this.listener = listener;
        listenToField(listener);
    }

    /** Shows rgb and reports it as given, with the task to run once the colour is applied. */
    public void updateColor(@ColorInt int rgb, boolean fromUser, boolean fromTouchEnd, @Nullable Runnable task) {
        final OnColorChangedListener current = listener;
        // The field's own report of setColor is left out: this one carries the caller's flags.
        listenToField(null);
        setColor(rgb);
        listenToField(current);
        if (current != null) {
            current.onColorChanged(getColor(), fromUser, fromTouchEnd, task);
        }
    }

    private void listenToField(@Nullable OnColorChangedListener listener) {
        super.setOnColorChangedListener(listener == null ? null
                : (com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ColorPickerView.OnColorChangedListener)
                        (rgb, fromUser, fromTouchEnd) -> listener.onColorChanged(rgb, fromUser, fromTouchEnd, null));
    }
}
