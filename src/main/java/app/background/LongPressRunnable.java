/*
 * Fires 250 ms after a press on a background item unless the touch listener cancels it first. It
 * checks that the recorded position still maps to an item and that the activity and fragment are
 * live. It then sends the activity a synthetic up, opens the arc menu with type 64 for an eligible
 * item and sends a synthetic down. The menu's callbacks go to a DeleteConfirmCallback bound to
 * this runnable, which reaches the panel through the public listener field.
 */
package app.background;

import android.app.Activity;
import android.view.MotionEvent;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.panel.paging.BackgroundItem;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.pf.common.utility.ConditionalGuards;

public class LongPressRunnable implements Runnable {
    public final BackgroundTouchListener listener;

    public LongPressRunnable(final BackgroundTouchListener listener) {
        this.listener = listener;
    }

    private boolean isPositionValid() {
        // Rejects the initial -1 and any position for which the adapter's getItem returns null.
        return BackgroundTouchListener.getPosition(listener) >= 0 &&
                BackgroundPanel.getBackgroundAdapter(listener.backgroundPanel).getItem(BackgroundTouchListener.getPosition(listener)) != null;
    }

    private void showItemDialog(int menuType, final BackgroundItem backgroundItem) {
        // The arc menu is set up only on EditViewActivity. In any other host nothing is shown.
        if (listener.backgroundPanel.getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) listener.backgroundPanel.getActivity()).setupPresetArcMenu(false, menuType, new DeleteConfirmCallback(LongPressRunnable.this, backgroundItem));
        }
    }

    @Override
    public void run() {
        if (!isPositionValid()) {
            return;
        }

        final BackgroundItem.BaseBackgroundItem backgroundItem = BackgroundPanel.getBackgroundAdapter(listener.backgroundPanel).getItem(BackgroundTouchListener.getPosition(listener));
        // The activity and fragment are checked here because the delay lets them finish or detach
        // after the touch.
        if (BackgroundTouchListener.getPosition(listener) != -1 && backgroundItem != null &&
                ConditionalGuards.isActivityAlive(listener.backgroundPanel.getActivity()) && ConditionalGuards.isFragmentAdded(listener.backgroundPanel)) {
            final Activity activity = listener.backgroundPanel.getActivity();
            // clear key press state in global activity
            activity.dispatchTouchEvent(MotionEvent.obtain(
                    BackgroundTouchListener.getLastEvent(listener).getDownTime(),
                    BackgroundTouchListener.getLastEvent(listener).getEventTime(),
                    MotionEvent.ACTION_UP,
                    BackgroundTouchListener.getLastEvent(listener).getX(),
                    BackgroundTouchListener.getLastEvent(listener).getY(),
                    BackgroundTouchListener.getLastEvent(listener).getMetaState())
            );

            // Only FREE and PREMIUM items can show the menu. Other types, such as photo pick, skip
            // it but still get the synthetic up and down.
            if (backgroundItem.getType() == BackgroundItem.Type.FREE ||
                    backgroundItem.getType() == BackgroundItem.Type.PREMIUM) {
                // A premium item needs a purchase. For example, an available PREMIUM item with no
                // purchase shows nothing, while an available FREE item shows the menu.
                if (backgroundItem.isAvailable() && (IAPInfo.getInstance().hasPurchased() || backgroundItem.getType() == BackgroundItem.Type.FREE)) {
                    showItemDialog(64, backgroundItem);
                }
            }

            // A matching down follows the menu setup, with the same times, point and meta state as
            // the last event.
            activity.dispatchTouchEvent(MotionEvent.obtain(
                    BackgroundTouchListener.getLastEvent(listener).getDownTime(),
                    BackgroundTouchListener.getLastEvent(listener).getEventTime(),
                    MotionEvent.ACTION_DOWN,
                    BackgroundTouchListener.getLastEvent(listener).getX(),
                    BackgroundTouchListener.getLastEvent(listener).getY(),
                    BackgroundTouchListener.getLastEvent(listener).getMetaState()));
        }
    }
}
