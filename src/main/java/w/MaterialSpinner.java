/*
 * Reports the opening and closing of the drop-down to up to two listeners, one of each interface.
 * A click marks the spinner open and calls both; the next window focus gain after that is reported
 * as a close. The opened flag links the two steps, so focus changes with no earlier click report
 * nothing.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that tells when its drop-down opens and closes: it opens on a click and counts as
 * closed when the window gets the focus back.
 */
public class MaterialSpinner extends AppCompatSpinner {
    public interface SpinnerEventsListener {
        void onOpened();

        void onClosed();
    }

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    @Nullable
    private SpinnerEventsListener eventsListener;
    @Nullable
    private OnSpinnerEventsListener onEventsListener;
    private boolean opened;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(@Nullable SpinnerEventsListener listener) {
        eventsListener = listener;
    }

    public void setSpinnerEventsListener(@Nullable OnSpinnerEventsListener listener) {
        onEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        // Listeners are told before super.performClick runs; when both are set, the
        // SpinnerEventsListener goes first.
        if (eventsListener != null) {
            eventsListener.onOpened();
        }
        if (onEventsListener != null) {
            onEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (opened && hasWindowFocus) {
            // Clearing the flag before the callbacks means repeated focus gains after one click
            // yield a single close.
            opened = false;
            if (eventsListener != null) {
                eventsListener.onClosed();
            }
            if (onEventsListener != null) {
                onEventsListener.onSpinnerClosed();
            }
        }
    }
}
