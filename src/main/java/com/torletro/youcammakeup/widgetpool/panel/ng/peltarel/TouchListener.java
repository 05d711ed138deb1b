/*
 * Tells taps from long presses on palette rows. On down it records the time and, for a selectable
 * row, posts LongPressRunnable after 250 ms. An up before then cancels it and counts as a tap.
 * Cancel, or a move outside the view plus touch slop, also cancels it. The latest row position and
 * a private copy of the latest event are stored in fields that LongPressRunnable reads through the
 * static accessors.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torletro.youcammakeup.activity.EditViewActivity;

import app.pattern.ColorListAdapter;

public class TouchListener implements PeltaRelPaletteAdapter.OnItemTouchListener {
    public final PeltaRelPanel peltaRelPanel;
    public final Runnable longPressRunnable;
    public long downTime;
    public int position;
    public MotionEvent lastEvent;

    public TouchListener(PeltaRelPanel peltaRelPanel) {
        this.peltaRelPanel = peltaRelPanel;
        longPressRunnable = new LongPressRunnable(this);
    }

    public static int getPosition(TouchListener listener) {
        return listener.position;
    }

    public static MotionEvent getLastEvent(TouchListener listener) {
        return listener.lastEvent;
    }

    public static void applyLongPress(TouchListener listener, boolean flag, int position, ColorListAdapter.ColorItem item, int position2) {
        listener.openArcEditor(flag, position, item, position2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev, int position) {
        // Overwritten on every event, so a pending long press acts on the row of the most recent
        // event.
        this.position = position;
        if (lastEvent != null) {
            // Only one copy is held. The previous one is recycled before a fresh copy is made,
            // because the incoming event may be reused by the framework.
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(ev);

        // getAction is unmasked, so a second finger's pointer-down, 0x0105, matches no case and
        // lands in the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                if (canLongPress(position)) {
                    v.postDelayed(longPressRunnable, 250);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Wall-clock timing: an up 180 ms after the down is a tap, while an up at 300 ms
                // breaks out and returns false because the long press has already fired.
                if (System.currentTimeMillis() - downTime < 250) {
                    v.removeCallbacks(longPressRunnable);
                    PeltaRelPanel.handleTap(peltaRelPanel, position);
                    return true;
                }
                break;
            // CANCEL always cancels the long press. MOVE and any other action cancel it only once
            // the pointer leaves the view bounds plus slop.
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(longPressRunnable);
                return false;
            case MotionEvent.ACTION_MOVE:
            default:
                if (!isWithinSlop(v, ev.getX(), ev.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                    v.removeCallbacks(longPressRunnable);
                    return false;
                }

        }
        return false;
    }

    public final boolean canLongPress(int position) {
        return PeltaRelPanel.getPaletteAdapter(peltaRelPanel).isSelectable(position);
    }

    /**
     * Coordinates are relative to the view. For a 100 px wide view and slop 8, x from -8 up to but
     * not including 108 counts as inside.
     */
    public final boolean isWithinSlop(View v, float x, float y, float scaledTouchSlop) {
        return x >= -scaledTouchSlop
                && y >= -scaledTouchSlop
                && x < ((v.getRight() - v.getLeft()) + scaledTouchSlop)
                && y < ((v.getBottom() - v.getTop()) + scaledTouchSlop);
    }

    public final void openArcEditor(boolean flag, int position, ColorListAdapter.ColorItem item, int position2) {
        // Outside an EditViewActivity no arc menu opens and the long press has no further effect.
        if (peltaRelPanel.getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) peltaRelPanel.getActivity()).setupPresetArcMenu(flag, position, new ArcCallback(this, item, flag, position2));
        }
    }
}
