package com.torletro.youcammakeup.widgetpool.preset

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Places its children on an arc around its centre. The arc starts at the angle offset (degrees,
 * clockwise from 3 o'clock) and spans [angleRange]. Drags that the menu forwards from outside
 * press the child under the finger, and releasing over a child clicks it.
 */
class PresetArcLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    val angleRange = 90f

    private var angleOffset = 270f

    /** Half the smaller side: the distance from the centre to the arc's outer edge. */
    val outerRadius: Float
        get() = min(width, height) / 2f

    private val hitRect = Rect()

    fun setAngleOffset(offset: Float) {
        angleOffset = offset
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val centerX = (r - l) / 2f
        val centerY = (b - t) / 2f
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // One child sits in the middle of the arc; more are spread from its start to its end.
            val fraction = if (count == 1) 0.5f else i / (count - 1f)
            val radians = Math.toRadians((angleOffset + angleRange * fraction).toDouble())
            val radius = outerRadius - maxOf(childWidth, childHeight) / 2f
            val x = (centerX + radius * cos(radians)).toInt()
            val y = (centerY + radius * sin(radians)).toInt()
            child.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2)
        }
    }

    fun animateIn(duration: Int) {
        visibility = View.VISIBLE
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                alpha = 0f
                scaleX = 0f
                scaleY = 0f
                animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration.toLong()).start()
            }
        }
    }

    fun animateOut(duration: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                isPressed = false
                animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(duration.toLong()).start()
            }
        }
    }

    /**
     * Takes events in the coordinates of this layout's parent, as the menu forwards them.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val target = childAt(event.x - left, event.y - top)
        for (i in 0 until childCount) {
            getChildAt(i).isPressed = getChildAt(i) === target && event.action == MotionEvent.ACTION_MOVE
        }
        if (event.action == MotionEvent.ACTION_UP) {
            target?.performClick()
        }
        return target != null
    }

    private fun childAt(x: Float, y: Float): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.getHitRect(hitRect)
            if (child.visibility == View.VISIBLE && hitRect.contains(x.toInt(), y.toInt())) {
                return child
            }
        }
        return null
    }
}
