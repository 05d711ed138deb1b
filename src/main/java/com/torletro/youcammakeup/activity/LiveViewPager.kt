/*
 * A ViewPager variant whose touch handling runs the delegate view first and then the pager's own
 * dispatch, and reports the event consumed if either one consumed it.
 */
package com.torletro.youcammakeup.activity

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pf.common.utility.Log

// Passes touch events to an optional delegate view as well; exceptions from either dispatch are logged and ignored.
class LiveViewPager @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    /**
     * Set by callers; while it is null, only the pager itself handles touches.
     */
    var delegateView: View? = null
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var delegateDispatch = false
        try {
            delegateDispatch = if (delegateView != null) delegateView!!.dispatchTouchEvent(ev) else false
        } catch (th: Throwable) {
            Log.errorWithThrowable(TAG, "dispatchTouchEvent", th)
        }
        var superDispatch = false
        try {
            superDispatch = super.dispatchTouchEvent(ev)
        } catch (th: Throwable) {
            Log.errorWithThrowable(TAG, "super.dispatchTouchEvent", th)
        }
        // Both dispatches always run, so the delegate taking an event never stops paging, and the
        // pager never starves the delegate.
        return superDispatch || delegateDispatch
    }

    companion object {
        private val TAG = "LiveViewPager"
    }
}
