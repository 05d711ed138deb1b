/*
 * Reports integer states and exceptions to a Flutter event stream, and keeps the sink only between
 * onListen and onCancel. sendState and sendError hand their event to the activity's UI thread and
 * do nothing while no activity is set. On that thread, the deliver methods drop the event if no
 * listener is attached.
 */
package app.platform

import android.app.Activity
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class ErrorStateHandler : StreamHandler {

    companion object {

        fun deliverError(streamHandler: ErrorStateHandler, ex: Exception) {
            if (streamHandler.eventSink != null) {
                // Every exception is reported with error code "-1", its message, and the exception
                // itself as the details.
                streamHandler.eventSink!!.error("-1", ex.message, ex)
            }
        }

        fun deliverState(streamHandler: ErrorStateHandler, value: Int) {
            if (streamHandler.eventSink != null) {
                streamHandler.eventSink!!.success(value)
            }
        }
    }

    private var eventSink: EventSink? = null

    private var activity: Activity? = null

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventSink?) {
        eventSink = events
    }

    fun sendError(ex: Exception) {
        activity?.runOnUiThread {
            deliverError(this@ErrorStateHandler, ex)
        }
    }

    fun sendState(state: Int) {
        activity?.runOnUiThread {
            deliverState(this@ErrorStateHandler, state)
        }
    }

    fun setActivity(activity: Activity?) {
        this@ErrorStateHandler.activity = activity
    }

}
