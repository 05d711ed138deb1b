/*
 * Gesture listener that reports every down event and confirmed single tap as handled by returning
 * true; LookTouchHandler builds its GestureDetector with it.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ConsumeTapListener extends GestureDetector.SimpleOnGestureListener {

	public final LookTouchHandler touchHandler;

	public ConsumeTapListener(LookTouchHandler lookTouchHandler) {
		this.touchHandler = lookTouchHandler;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}
}
