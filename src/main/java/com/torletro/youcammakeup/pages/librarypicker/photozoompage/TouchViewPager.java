/*
 * A ViewPager that passes swipes on as page changes only when the zoomable image on the current
 * page allows it. Each touch becomes a horizontal and vertical offset from the last down point.
 * The pager takes the event when the image says it can scroll, or when the image sits at an edge
 * and the drag heads past that edge. It also holds the playing VideoView so the zoom fragment can
 * stop it.
 */
package com.torletro.youcammakeup.pages.librarypicker.photozoompage;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.torletro.youcammakeup.widgetpool.touchview.TouchImageView;

public class TouchViewPager extends ViewPager {

    /**
     * Set on each ACTION_DOWN; offsets for move and up events are measured from it.
     */
    public PointF lastDownPoint;

    /**
     * Image on the current page; while it is null, no touch is intercepted or handled.
     */
    public TouchImageView currentView;

    /**
     * Player started by the zoom fragment, kept here so it can be stopped when the page changes.
     */
    public VideoView currentVideoView;

    /**
     * Returns null for ACTION_DOWN and for any action other than up or move; otherwise it returns
     * {dx, dy} from the down point. Example: down at x 300 and move to x 220 gives dx -80.
     */
    public final float[] computeDragDelta(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastDownPoint = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF touchPoint = new PointF(event.getX(0), event.getY(0));
                return new float[]{touchPoint.x - lastDownPoint.x, touchPoint.y - lastDownPoint.y};
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // overcome bug "java.lang.IllegalArgumentException: pointerIndex out of range"
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // The up event goes to the pager once here, with its exception caught, so the pager
            // sees the release even when no branch below forwards it.
            try {
                super.onInterceptTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "MotionEvent.ACTION_UP IllegalArgumentException: pointerIndex out of range", e);
            }
        }

        if (currentView == null) return false;

        float[] difference = computeDragDelta(event);

        // Check whether the view can be scrolled
        // difference[0] < 0 means the touch is sliding right to left
        if (currentView.pagerCanScroll()) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "mCurrentView.pagerCanScroll IllegalArgumentException: pointerIndex out of range", e);
                return false;
            }
        } else if (difference != null && currentView.atRightEdge && difference[0] < 0) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "mCurrentView.onRightSide && difference[0] < 0 IllegalArgumentException: pointerIndex out of range", e);
                return false;
            }
        } else if (difference != null && currentView.atLeftEdge && difference[0] > 0) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "mCurrentView.onLeftSide && difference[0] > 0 IllegalArgumentException: pointerIndex out of range", e);
                return false;
            }
        } else if (difference == null && (currentView.atLeftEdge || currentView.atRightEdge)) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "mCurrentView.onLeftSide || mCurrentView.onRightSide IllegalArgumentException: pointerIndex out of range", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Constructor used when the pager is inflated from layout XML.
     */
    public TouchViewPager(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // overcome bug "java.lang.IllegalArgumentException: pointerIndex out of range"
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // This call has a try/catch, as in onInterceptTouchEvent; a failed up event is not
            // handed to the pager again below.
            try {
                super.onTouchEvent(event);
            } catch (Throwable e) {
                Log.e("TouchViewPager", "MotionEvent.ACTION_UP IllegalArgumentException: pointerIndex out of range", e);
                return false;
            }
        }

        if (currentView == null) return false;

        float[] difference = computeDragDelta(event);

        // Check whether the view can be scrolled
        // difference[0] < 0 means the touch is sliding right to left
        if (currentView.pagerCanScroll()) {
            // Same four conditions as onInterceptTouchEvent, but these calls have no try/catch.
            return super.onTouchEvent(event);
        } else if (difference != null && currentView.atRightEdge && difference[0] < 0) {
            return super.onTouchEvent(event);
        } else if (difference != null && currentView.atLeftEdge && difference[0] > 0) {
            return super.onTouchEvent(event);
        } else if (difference == null && (currentView.atLeftEdge || currentView.atRightEdge)) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
