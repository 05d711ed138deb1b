/*
 * Turns raw touches on look items into taps or long presses. A down stores the event and position,
 * which LongPressRunnable reads through the static getters, and posts that runnable after
 * longPressTimeout. An up within the timeout cancels it and reports a tap to the panel, and a
 * cancel or a move outside the view plus touch slop also cancels it.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torletro.youcammakeup.utility.iap.IAPInfo;

public class LookTouchHandler implements LookEffectAdapter.ItemTouchListener {
  public GestureDetector gestureDetector;
  public final BasePagingPanel panel;
  public long longPressTimeout;
  public MotionEvent lastEvent;
  public int pressedPosition;
  public long downTime;
  public final Runnable longPressRunnable;

  public LookTouchHandler(BasePagingPanel panel) {
    this.panel = panel;
    this.gestureDetector = new GestureDetector(panel.getActivity(), new ConsumeTapListener(this));
    // An up 200 ms after the down counts as a tap, since 200 < 250; at 250 ms or later no tap is
    // reported and the long press has been posted to run.
    this.longPressTimeout = 250;
    this.pressedPosition = -1;
    this.longPressRunnable = new LongPressRunnable(this);
  }

  public static int getPressedPosition(LookTouchHandler handler) {
    return handler.pressedPosition;
  }

  public static MotionEvent getLastEvent(LookTouchHandler handler) {
    return handler.lastEvent;
  }

  @Override
  public boolean onTouch(final View v, MotionEvent event, int position) {
    final LookEffectItem.BaseLookItem item = panel.adapter.getItem(position);
    // Premium looks are swallowed without a purchase while the live camera is ready, before
    // lastEvent and pressedPosition are updated.
    if (item != null && item.type == LookType.PREMIUM && BasePagingPanel.getLiveCamController(panel).isCameraReady() && !IAPInfo.getInstance().hasPurchased()) {
      return true;
    }
    lastEvent = event;
    pressedPosition = position;
    final int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      downTime = System.currentTimeMillis();
      v.postDelayed(longPressRunnable, longPressTimeout);
      return true;
    } else if (action == MotionEvent.ACTION_UP) {
      long now = System.currentTimeMillis();
      if (now - downTime < longPressTimeout) {
        v.removeCallbacks(longPressRunnable);
        panel.onItemTapped(v, position);
        panel.onPressReleased();
      }
    } else if (action == MotionEvent.ACTION_CANCEL ||
        !isInsideView(v, event.getX(), event.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
      v.removeCallbacks(longPressRunnable);
    }
    // Only down events and swallowed premium touches report the event as consumed.
    return false;
  }

  public final boolean isInsideView(View view, float x, float y, float slop) {
    // Bounds are view-local and widened by slop on every side; e.g. a 100-px-wide view with slop 8
    // accepts x from -8 up to but not including 108.
    return x >= -slop && y >= -slop && x < (view.getRight() - view.getLeft() + slop) &&
        y < (view.getBottom() - view.getTop() + slop);
  }

}
