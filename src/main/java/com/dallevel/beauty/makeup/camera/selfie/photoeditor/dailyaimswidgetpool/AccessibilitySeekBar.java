/*
 * A SeekBar that replaces the screen reader's default speech with its own announcement: the
 * content description, then the progress passed through a converter. The node info and events are
 * stripped of class name, description, text and item counts, so they carry none of the default
 * progress values. On accessibility focus or selection, an announcement is posted to run later.
 * setOnSeekBarChangeListener stores the caller's listener and registers a wrapper that forwards
 * every callback while that listener is non-null.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.torletro.youcammakeup.utility.AccessibilityUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

@SuppressLint("AppCompatCustomView")
public class AccessibilitySeekBar extends SeekBar {
    /**
     * Identity mapping, so a progress of 40 is announced as 40.
     */
    private static final ProgressConverter DEFAULT_CONVERTER = progress -> progress;

    private AccessibilitySeekBar.ProgressConverter converter = DEFAULT_CONVERTER;
    private SeekBar.OnSeekBarChangeListener listener;

    public AccessibilitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibilitySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The progress converter function for talk back to announce.
     *
     * @param _converter the function to convert from seekbar's progress to accessibility specific progress.
     */
    public void setConverter(AccessibilitySeekBar.ProgressConverter _converter) {
        // Passing null restores the identity mapping, so the announce methods never see a null
        // converter.
        this.converter = (_converter == null) ? DEFAULT_CONVERTER : _converter;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener _l) {
        listener = _l;
        // The wrapper reads the listener field on each callback. A later call swaps the target,
        // and a null listener silences the callbacks while the wrapper stays registered.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports the generic View class instead of SeekBar and clears the description, so the
        // node exposes no seek bar role or text of its own.
        info.setClassName(View.class.getName());
        info.setContentDescription(null);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setContentDescription(null);
        event.getText().clear();
        // Setting -1 overwrites the item count and index that the superclass fills in from the max
        // and progress values.
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // Deferred through AppContext.post, so the description and progress are read when the
            // runnable runs, not while the event is being built.
            AppContext.post(this::announceProgressOnInit);
        }

        Log.debug("AccessibilitySeekBar", "onInitializeAccessibilityEvent " + event.getEventType());
    }

    private void announceProgressOnInit() {
        // With description "Intensity", progress 30 and the identity converter, this announces
        // "Intensity 30".
        AccessibilityUtils.announceText(this, getContentDescription() + " " + converter.toAccessibilityProgress(getProgress()));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        event.setContentDescription(null);
        event.getText().clear();
        event.setItemCount(-1);
        event.setCurrentItemIndex(-1);

        // Only selection events trigger an announcement here. Focus events are handled in
        // onInitializeAccessibilityEvent.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            AppContext.post(this::announceProgressOnPopulate);
        }

        Log.debug("AccessibilitySeekBar", "onPopulateAccessibilityEvent " + event.getEventType());
    }

    private void announceProgressOnPopulate() {
        // Builds the same text as announceProgressOnInit, so focus and selection sound alike.
        AccessibilityUtils.announceText(this, getContentDescription() + " " + converter.toAccessibilityProgress(getProgress()));
    }


    /**
     * Convert the seekbar progress value to what we want to announce.
     */
    @FunctionalInterface
    public interface ProgressConverter {
        /**
         * Affects only the spoken value. getProgress and the listener callbacks still use the raw
         * progress.
         */
        int toAccessibilityProgress(int progress);
    }


}
