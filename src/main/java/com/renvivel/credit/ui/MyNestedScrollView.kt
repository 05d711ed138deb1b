/*
 * A NestedScrollView that ends a fling early. fling() raises a flag, and each later scroll change
 * checks whether the step has nearly stopped or the view has reached an edge, then clears the flag
 * and aborts the parent's scroller. The scroller is read once at construction through reflection,
 * and if that lookup fails it stays null, so only the flag is cleared.
 */
package com.renvivel.credit.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.OverScroller
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

class MyNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    private var isFlinging = false
    /**
     * Filled in by the property initializer, which runs after the NestedScrollView constructor has
     * set up its own fields.
     */
    private val scroller: OverScroller? = getOverScroller()

    // Reads the parent's private "mScroller" field through reflection
    private fun getOverScroller(): OverScroller? {
        try {
            val scrollViewClass = MyNestedScrollView::class.java.superclass
            val field = scrollViewClass.getDeclaredField("mScroller")
            field.isAccessible = true
            return field[this] as OverScroller
        } catch (error: Throwable) {
        }
        return null
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        if (isFlinging) {
            // Stop the fling once it has slowed down or reached the top or bottom edge
            if (abs((scrollY - oldScrollY).toDouble()) <= 3.0 || scrollY == 0 || scrollY == getChildAt(0).measuredHeight - measuredHeight) {
                isFlinging = false
                scroller?.abortAnimation()
            }
        }
    }

    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        if (childCount > 0) {
            ViewCompat.postInvalidateOnAnimation(this)
            // The flag is set only when a child exists, because onScrollChanged reads
            // getChildAt(0) while flinging.
            isFlinging = true
        }
    }
}
