/*
 * Runs when a press on a custom color swatch outlasts the 250 ms delay. If the item at the
 * recorded position is a ColorItem and the activity and fragment are still live, it sends the
 * activity a synthetic up. It then opens the arc menu for that color with menu type 32, taking the
 * first flag from isCustomPosition. Last, it sends a synthetic down with the same times and point.
 */
package app.background;

import android.app.Activity;
import android.view.MotionEvent;

import com.pf.common.utility.ConditionalGuards;

import color.items.ColorItem;
import color.items.ColorItemBase;

public class ColorLongPressRunnable implements Runnable {
    public final ColorTouchListener listener;

    public ColorLongPressRunnable(final ColorTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The position and last event come from the touch listener's state at the moment the task
        // fires, not when it was posted.
        final ColorItemBase itemBase = BackgroundPanel.getColorAdapter(listener.backgroundPanel).getItem(ColorTouchListener.getPosition(listener));

        // The delay lets the UI change before this runs, so a finishing activity or a detached
        // fragment skips everything.
        if (itemBase != null && itemBase instanceof ColorItem &&
                ConditionalGuards.isActivityAlive(listener.backgroundPanel.getActivity()) && ConditionalGuards.isFragmentAdded(listener.backgroundPanel)) {
            final Activity activity = listener.backgroundPanel.getActivity();
            // clear key press state in global activity
            activity.dispatchTouchEvent(MotionEvent.obtain(
                    ColorTouchListener.getLastEvent(listener).getDownTime(),
                    ColorTouchListener.getLastEvent(listener).getEventTime(),
                    MotionEvent.ACTION_UP,
                    ColorTouchListener.getLastEvent(listener).getX(),
                    ColorTouchListener.getLastEvent(listener).getY(),
                    ColorTouchListener.getLastEvent(listener).getMetaState())
            );

            ColorTouchListener.openColorDialogFor(listener, BackgroundPanel.getColorAdapter(listener.backgroundPanel).isCustomPosition(ColorTouchListener.getPosition(listener)), 32, (ColorItem) itemBase);

            // The down reuses the last event's times, coordinates and meta state, so the activity
            // sees the press again after the menu is set up.
            activity.dispatchTouchEvent(MotionEvent.obtain(
                    ColorTouchListener.getLastEvent(listener).getDownTime(),
                    ColorTouchListener.getLastEvent(listener).getEventTime(),
                    MotionEvent.ACTION_DOWN,
                    ColorTouchListener.getLastEvent(listener).getX(),
                    ColorTouchListener.getLastEvent(listener).getY(),
                    ColorTouchListener.getLastEvent(listener).getMetaState()));
        }
    }
}
