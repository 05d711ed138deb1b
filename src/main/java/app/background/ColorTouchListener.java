/*
 * Detects taps and long presses on background color swatches. A down records the position and
 * event, and schedules the long-press runnable after 250 ms only for custom items. An up within
 * 250 ms cancels it and applies the color or mask at that position, and leaving the view plus
 * touch slop cancels it. The runnable reads state through the static getters and calls
 * openColorDialogFor, which gives the activity's arc menu a ColorArcCallback.
 */
package app.background;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torletro.youcammakeup.activity.EditViewActivity;

import color.items.ColorItem;

public class ColorTouchListener implements BackgroundColorPaletteAdapter.TouchHandler {
    public final BackgroundPanel backgroundPanel;
    private MotionEvent lastEvent;
    private long downTime;
    private Runnable longPressTask = new ColorLongPressRunnable(this);

    /**
     * Defaults to 0 before any touch, unlike the -1 used by the background listener.
     */
    private int position;

    public ColorTouchListener(final BackgroundPanel backgroundPanel) {
        this.backgroundPanel = backgroundPanel;
    }

    public static MotionEvent getLastEvent(final ColorTouchListener colorTouchListener) {
        return colorTouchListener.lastEvent;
    }

    public static void openColorDialogFor(final ColorTouchListener colorTouchListener,
                                          final boolean arcMenu, final int menuType,
                                          final ColorItem colorItem) {
        colorTouchListener.openColorDialog(arcMenu, menuType, colorItem);
    }

    public static int getPosition(final ColorTouchListener colorTouchListener) {
        return colorTouchListener.position;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event, final int pos) {
        position = pos;
        lastEvent = event;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            // Non-custom swatches get no long-press task, so holding one for 250 ms or longer and
            // then releasing applies nothing.
            if (canStartLongPress(pos)) {
                view.postDelayed(longPressTask, 250L);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A short press counts as a tap. For example, a down at 1000 ms and an up at 1180 ms
            // give 180, which is under 250, so the color is applied.
            if (System.currentTimeMillis() - downTime < 250L) {
                view.removeCallbacks(longPressTask);
                BackgroundPanel.applyColorOrMask(backgroundPanel, pos);
            }
        } else if (!isWithinBounds(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
            // Other actions, such as moves, cancel the pending task once the touch leaves the view
            // bounds widened by the scaled touch slop.
            view.removeCallbacks(longPressTask);
        }

        return false;
    }

    private boolean canStartLongPress(int pos) {
        return BackgroundPanel.getColorAdapter(backgroundPanel).isCustomItem(pos);
    }

    private boolean isWithinBounds(final View view, float x, float y, float slop) {
        return x >= -slop && y >= -slop && x < view.getRight() - view.getLeft() + slop && y < view.getBottom() - view.getTop() + slop;
    }

    private void openColorDialog(final boolean isDeleteMenu, final int menuType, final ColorItem colorItem) {
        // The arc menu is set up only on EditViewActivity. In any other host this does nothing.
        if (backgroundPanel.getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) backgroundPanel.getActivity()).setupPresetArcMenu(isDeleteMenu, menuType, new ColorArcCallback(this, colorItem));
        }
    }
}
