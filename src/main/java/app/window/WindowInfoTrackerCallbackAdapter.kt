/*
 * Wraps a WindowInfoTracker so window layout updates can be received through Consumer callbacks as
 * well as through a Flow. windowLayoutInfo returns the tracker's own flow unchanged. Adding and
 * removing listeners go through a CallbackToFlowAdapter that connects each consumer to a fresh
 * flow from the tracker and disconnects it by the same consumer instance.
 */
package app.window

import android.app.Activity
import androidx.core.util.Consumer
import androidx.window.java.core.CallbackToFlowAdapter
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Executor

class WindowInfoTrackerCallbackAdapter internal constructor(
        private val tracker: WindowInfoTracker,
        private val callbackToFlowAdapter: CallbackToFlowAdapter
) : WindowInfoTracker {

    /**
     * Creates its own adapter; the internal constructor lets one be supplied.
     */
    constructor(tracker: WindowInfoTracker) : this(tracker, CallbackToFlowAdapter())

    override fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo> = tracker.windowLayoutInfo(activity)

    /**
     * Each consumer gets updates on the given executor until it is passed to
     * removeWindowLayoutInfoListener.
     */
    fun addWindowLayoutInfoListener(activity: Activity, executor: Executor, consumer: Consumer<WindowLayoutInfo>) {
        callbackToFlowAdapter.connect(executor, consumer, tracker.windowLayoutInfo(activity))
    }

    fun removeWindowLayoutInfoListener(consumer: Consumer<WindowLayoutInfo>) {
        callbackToFlowAdapter.disconnect(consumer)
    }
}
