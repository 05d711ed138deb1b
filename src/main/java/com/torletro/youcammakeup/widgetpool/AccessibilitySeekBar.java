/*
 * A seek bar that strips the default spoken text, item count and index from its accessibility
 * events and node. Instead, it posts an announcement of its content description followed by the
 * converted progress whenever it is selected or gains accessibility focus. A listener given to
 * setOnSeekBarChangeListener is stored in changeListener and reached through a forwarding wrapper,
 * so reassigning that field takes effect without registering again.
 */
package com.torletro.youcammakeup.widgetpool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import app.context.PfCommon;

import com.torletro.youcammakeup.utility.AccessibilityUtils;
import com.pf.common.utility.Log;

@SuppressLint("AppCompatCustomView")
public class AccessibilitySeekBar extends SeekBar {
    /**
     * Default converter that announces raw progress unchanged, so progress 42 is read as 42.
     */
    public static final ProgressConverter identityConverter = AccessibilitySeekBar::identity;

    /**
     * Read by both announce methods at announcement time.
     */
    public ProgressConverter converter = identityConverter;
    public static int identity(int v) {
        return v;
    }

    public OnSeekBarChangeListener changeListener;

    public AccessibilitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Clearing the description, text, count and index stops the platform's own seek bar
        // wording from being spoken, and -1 leaves count and index undefined.
        event.setContentDescription(null);
        event.getText().clear();
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            // Posted instead of announced inline, so the announcement is made outside event
            // population.
            PfCommon.postToMainThread(() -> announceProgressOnPopulate());
        }
        Log.debug("AccessibilitySeekBar", "onPopulateAccessibilityEvent " + event.getEventType());
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setContentDescription(null);
        event.getText().clear();
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            PfCommon.postToMainThread(() -> announceProgressOnFocus());
        }

        Log.debug("AccessibilitySeekBar", "onInitializeAccessibilityEvent " + event.getEventType());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reporting the plain View class name hides the seek bar role from accessibility services.
        info.setClassName(View.class.getName());
        info.setContentDescription(null);
    }

    public void setConverter(ProgressConverter converter) {
        // Null falls back to identity, so this setter never stores a null converter.
        this.converter = converter == null ? identityConverter : converter;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;

        // The wrapper reads changeListener at each callback, so passing null leaves it installed
        // with no-op callbacks.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public final void announceProgressOnPopulate() {
        // With description "Opacity", progress 30 and the identity converter, this announces
        // "Opacity 30".
        AccessibilityUtils.announceText(this, getContentDescription() + " " + converter.convert(getProgress()));
    }

    public final void announceProgressOnFocus() {
        AccessibilityUtils.announceText(this, getContentDescription() + " " + converter.convert(getProgress()));
    }

    @FunctionalInterface
    public interface ProgressConverter {
        /**
         * Maps raw progress to the number spoken after the description.
         */
        int convert(int progress);
    }
}
