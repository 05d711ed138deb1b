/*
 * Turns raw touches on background grid items into taps and long presses. A down stores the item
 * position and event, then schedules the long-press runnable for 250 ms later. An up within 250 ms
 * cancels it and selects the item, and a move that leaves the view plus touch slop cancels it
 * without selecting. The runnable reads the position and last event back through the static
 * getters, so both must be set before it fires.
 */
package app.background;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torletro.youcammakeup.camera.panel.paging.BackgroundAdapter;
import com.torletro.youcammakeup.camera.panel.paging.BackgroundItem;
import com.torletro.youcammakeup.utility.iap.IAPInfo;

public class BackgroundTouchListener implements BackgroundAdapter.ItemTouchInterceptor {
    public final BackgroundPanel backgroundPanel;
    /**
     * Stays -1 until the first touch. The long-press runnable treats negative values as no item.
     */
    private int position = -1;
    private MotionEvent lastEvent;
    /**
     * A single instance, so removeCallbacks cancels exactly the task posted on down.
     */
    private final Runnable longPressTask = new LongPressRunnable(this);
    private long downTime;

    public BackgroundTouchListener(final BackgroundPanel panel) {
        this.backgroundPanel = panel;
    }

    public static int getPosition(final BackgroundTouchListener BackgroundTouchListener) {
        return BackgroundTouchListener.position;
    }

    public static MotionEvent getLastEvent(final BackgroundTouchListener BackgroundTouchListener) {
        return BackgroundTouchListener.lastEvent;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motion, final int pos) {
        // Recorded on every action, so a firing long press sees the most recent event, not only
        // the down.
        lastEvent = motion;
        position = pos;

        if (motion.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            view.postDelayed(longPressTask, 250L);
            // Returning true on down claims the gesture, so the later move and up events arrive
            // here.
            return true;
        } else if (motion.getAction() == MotionEvent.ACTION_UP) {
            // A hold of 250 ms or more is left to the long press, and the up selects nothing.
            if (System.currentTimeMillis() - downTime < 250L) {
                view.removeCallbacks(longPressTask);
                final BackgroundItem.BaseBackgroundItem item = BackgroundPanel.getBackgroundAdapter(backgroundPanel).getItem(pos);
                if (item != null) {
                    if (pos == BackgroundPanel.getBackgroundAdapter(backgroundPanel).getSelectedPosition()) {
                        // Tapping the item that is already selected: a premium item without a
                        // purchase goes to the activity's postWithCallback path instead of being
                        // selected again.
                        if (!IAPInfo.getInstance().hasPurchased() && item.isPremium()) {
                            backgroundPanel.getEditActivity().postWithCallback(null, true);
                        } else {
                            BackgroundPanel.selectItem(backgroundPanel, pos, item);
                            if (item.getType() != BackgroundItem.Type.PHOTO_PICK) {
                                BackgroundPanel.selectRange(backgroundPanel, pos, 2, BackgroundPanel.getBackgroundAdapter(backgroundPanel));
                            }
                        }
                    } else {
                        BackgroundPanel.selectItem(backgroundPanel, pos, item);
                        if (item.getType() != BackgroundItem.Type.PHOTO_PICK) {
                            BackgroundPanel.selectRange(backgroundPanel, pos, 2, BackgroundPanel.getBackgroundAdapter(backgroundPanel));
                        }
                    }
                }
            }
        } else if (!isWithinBounds(view, motion.getX(), motion.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
            // Any other action, such as a move, cancels the pending long press once the touch
            // leaves the widened bounds.
            view.removeCallbacks(longPressTask);
        }

        return false;
    }

    private boolean isWithinBounds(final View view, float x, float y, float slop) {
        // The coordinates are view-local, so the bounds run from 0 to the width or height, widened
        // by slop on each side. For example, a width of 100 and a slop of 8 accept x from -8 up
        // to, but not including, 108.
        return x >= -slop && y >= -slop && x < view.getRight() - view.getLeft() + slop && y < view.getBottom() - view.getTop() + slop;
    }

}
