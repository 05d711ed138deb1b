/*
 * Pushes byte arrays to a Flutter event stream, where onListen stores the sink and onCancel clears
 * it. send runs each buffer on the activity's UI thread, and deliverBytes forwards it there only
 * while a listener is attached. Until setActivity supplies an activity, send does nothing.
 */
package app.platform

import android.app.Activity
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class ByteStreamHandler : StreamHandler {

    companion object {

        fun deliverBytes(streamHandler: ByteStreamHandler, bytes: ByteArray?) {
            if (streamHandler.eventSink != null) {
                streamHandler.eventSink!!.success(bytes)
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

    fun send(buffer: ByteArray) {
        activity?.runOnUiThread {
            deliverBytes(this, buffer)
        }
    }

    fun setActivity(activity: Activity?) {
        this@ByteStreamHandler.activity = activity
    }

}
