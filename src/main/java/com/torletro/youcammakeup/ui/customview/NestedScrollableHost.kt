/*
 * A FrameLayout that decides, while it intercepts touches, whether its parent may take over the
 * gesture. On ACTION_DOWN it records the touch point and stops the parent from intercepting. On
 * each later ACTION_MOVE that passes the touch slop, it lets the parent intercept only if the
 * vertical movement, after being halved, is larger than the horizontal movement. The return value
 * is still left to FrameLayout.
 */
package com.torletro.youcammakeup.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f

    init {
        // Slop is in pixels scaled for this display.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun updateParentIntercept(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx: Float = e.x - downX
            val dy: Float = e.y - downY
            val scaledDx: Float = abs(dx)
            // Vertical travel counts half, so dx=10, dy=30 gives 15 > 10 and the parent may
            // intercept, while dx=20, dy=30 gives 15 < 20 and the parent stays blocked.
            val scaledDy: Float = abs(dy) * 0.5f
            // Inside the slop the decision made so far stays in force.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (scaledDy > scaledDx) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        updateParentIntercept(e)
        return super.onInterceptTouchEvent(e)
    }

}
