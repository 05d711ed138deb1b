package com.torletro.youcammakeup.utility

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager

object ViewVisibilityUtils {

    /**
     * Holds one observer per locked RecyclerView. The entry and its strong reference stay until
     * unlockRecyclerView removes it.
     */
    private val lockedRecyclerViews = mutableMapOf<RecyclerView, RecyclerView.AdapterDataObserver>()

    /**
     * recyclerView lock with adapter observer
     */
    @JvmStatic
    fun lockRecyclerView(recyclerView: RecyclerView) {
        //to avoid the item view to be touched
        (recyclerView.layoutManager as? CustomLinearLayoutManager)?.setScrollEnabled(false)
        // This affects only children attached right now. Views bound later are dimmed only when
        // the observer below fires.
        applyChildrenDisabled(recyclerView)

        //adapter data modify or change, child view will be disabled
        recyclerView.adapter?.let { adapter ->
            // avoid duplication
            lockedRecyclerViews[recyclerView]?.let { old ->
                try {
                    // RecyclerView throws IllegalStateException when the observer is not
                    // registered on this adapter, for example after an adapter swap. That case is
                    // ignored.
                    adapter.unregisterAdapterDataObserver(old)
                } catch (_: IllegalStateException) {
                    // do nothing
                }
            }
            val observer = object : RecyclerView.AdapterDataObserver() {
                // Only full onChanged notifications reapply the disabled state. Item-range
                // notifications do not trigger it.
                override fun onChanged() {
                    applyChildrenDisabled(recyclerView)
                }
            }
            adapter.registerAdapterDataObserver(observer)
            lockedRecyclerViews[recyclerView] = observer
        }
    }

    /**
     * recyclerView unlock to release that to be operated observer
     */
    @JvmStatic
    fun unlockRecyclerView(recyclerView: RecyclerView) {
        (recyclerView.layoutManager as? CustomLinearLayoutManager)?.setScrollEnabled(true)
        // All attached children are re-enabled at full alpha, whether or not this helper disabled
        // them.
        applyChildrenEnabled(recyclerView)

        //to remove observer mapping in recyclerView
        lockedRecyclerViews.remove(recyclerView)?.let { oldObserver ->
            recyclerView.adapter?.let { adapter ->
                try {
                    adapter.unregisterAdapterDataObserver(oldObserver)
                } catch (_: IllegalStateException) {
                    // do nothing
                }
            }
        }
    }

    /**
     *for to get certain child by comparing their wording
     */
    @JvmStatic
    fun findChildByText(
        recyclerView: RecyclerView,
        targetWording: String,
        textViewId: Int
    ): View? {
        if (recyclerView.layoutManager == null) return null
        if (recyclerView.adapter == null) return null

        // Only attached children are searched, so items scrolled off screen or not yet laid out
        // are never found.
        for (i in 0 until recyclerView.childCount) {
            val itemView = recyclerView.getChildAt(i) ?: continue
            val textView = itemView.findViewById<TextView>(textViewId) ?: continue
            // The match is exact and case-sensitive on the displayed text.
            if (textView.text.toString() == targetWording) {
                return itemView
            }
        }
        return null
    }

    /**
     * Adding GlogalLayoutListener to recyclerView while the observer be released, the listener
     * will be removed
     */
    @JvmStatic
    fun runOnGlobalLayout(recyclerView: RecyclerView, action: () -> Unit) {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before running the action, so the action runs once
                // per call. The isAlive check avoids the exception a dead observer throws.
                if (recyclerView.viewTreeObserver.isAlive) {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                action()
            }
        }

        // Add listener
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        (recyclerView.context as? LifecycleOwner)?.let { owner ->
            // Using LifecycleObserver to listen ON_DESTROY
            owner.lifecycle?.addObserver(object : LifecycleEventObserver {
                // This lifecycle cleanup is registered only when the view's context is a
                // LifecycleOwner. Otherwise the listener is removed only by its first layout pass.
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        if (recyclerView.viewTreeObserver.isAlive) {
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                        }
                        owner.lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * for to assign **disabled** state and alpha to those subview of recyclerView
     */
    private fun applyChildrenDisabled(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            // A locked child is shown at half opacity and takes neither clicks nor input.
            child.alpha = 0.5f
            child.isClickable = false
            child.isEnabled = false
        }
    }

    /**
     * for to assign **enable** state and alpha to those subview of recyclerView
     */
    private fun applyChildrenEnabled(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            child.alpha = 1.0f
            child.isClickable = true
            child.isEnabled = true
        }
    }
}
