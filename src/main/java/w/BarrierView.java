/*
 * Reports every touch on this view to a listener, together with whether the touch's screen
 * position falls inside any barrier. On each ACTION_DOWN the internal touch listener captures the
 * on-screen bounds of the registered barrier views and joins them with the explicit hitRects.
 * Later events of the same gesture are tested against that captured set. The listener is installed
 * in the constructor and setOnTouchListener is blocked, so setOnBarrierTouchListener is the only
 * way to receive events.
 */
package w;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pf.common.utility.IterableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * A view that passes its touch events to a listener, telling it whether the
 * touch location lies within any of the registered barrier views or rectangles.
 */
public final class BarrierView extends View {

	public interface OnBarrierTouchListener {
        /**
         * @param hittedBarrier true if the touch location intersects with a barrier, else false
         */
        boolean onBarrierTouch(View v, MotionEvent me, boolean hittedBarrier);
    }
	
    /**
     * Compared with raw event coordinates, so these must be in screen pixels.
     */
    public final Collection<RectF> hitRects = new ArrayList<RectF>();
	
	/**
	 * A set, so adding the same view twice registers it once.
	 */
	public final Collection<View> barrierViews = new HashSet<View>();
	
	public OnBarrierTouchListener touchListener;
	
	public BarrierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouchListener();
	}
    
	public void addBarrierView(View barrier) {
		barrierViews.add(barrier);
	}
	
	public void addAllBarriers(Iterable<View> barriers) {
		IterableUtils.addAll(barrierViews, barriers);
	}
	
	public void clearBarriers() {
		hitRects.clear();
		barrierViews.clear();
	}

	/** Replaces the barrier views with the given ones. */
	public void setTargetViews(Iterable<View> barriers) {
		clearBarriers();
		addAllBarriers(barriers);
	}

	public final void setupTouchListener() {
        // Calls the superclass directly because this class's own setOnTouchListener throws.
        super.setOnTouchListener(new OnTouchListener() {

            // Empty until the first down event, so earlier events report no hit.
            public Iterable<RectF> touchHitRects = Collections.emptyList();

            public final boolean containsTouch(MotionEvent me) {
                // Raw coordinates are screen-based, matching getLocationOnScreen below.
                final float x = me.getRawX();
                final float y = me.getRawY();
                boolean result = false;
                for (final RectF rect : touchHitRects) {
                    result |= rect.contains(x, y);
                }
                return result;
            }

            public final void refreshHitRects() {
                final Collection<RectF> viewHitRects = new ArrayList<RectF>();
                for (final View v : barrierViews) {
		            // Null entries are skipped.
		            if (v == null) continue;
                    final int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    viewHitRects.add(new RectF(location[0], location[1], (float) location[0] + v.getWidth(), (float) location[1] + v.getHeight()));
                }
                // Views that move mid-gesture keep the bounds captured here until the next down
                // event.
                touchHitRects = IterableUtils.concat(hitRects, viewHitRects);
            }

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    refreshHitRects();
                }
                // Without a listener the event is not consumed.
                return touchListener != null
                        && touchListener.onBarrierTouch(v, me, containsTouch(me));
            }
        });
    }

    public void setOnBarrierTouchListener(OnBarrierTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The touch listener is used internally by this class
        throw new UnsupportedOperationException();
    }
	
}
