/*
 * Connects a Flutter method channel to a MethodHandler backed by a Recorder. Attaching to the
 * engine creates the recorder, the handler and the channel. Detaching from the engine unregisters
 * the handler and disposes of it. The activity callbacks give the current activity to both the
 * recorder and the handler, and register the recorder for permission results. A configuration
 * change is handled as a detach followed by an attach.
 */
package app.core

import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import handler.MethodHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import recorder.Recorder

class RecordPlugin : FlutterPlugin, ActivityAware {
  private var recorder: Recorder? = null

  private var channel: MethodChannel? = null
  private var methodHandler: MethodHandler? = null

  private var activityBinding: ActivityPluginBinding? = null

  companion object {}

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    setupChannels(binding)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    teardownChannels()
  }

  fun setupChannels(binding: FlutterPlugin.FlutterPluginBinding) {
    // A new Recorder is created on each engine attach. teardownChannels does not clear it.
    recorder = Recorder()
    methodHandler =
        MethodHandler(
            recorder!!, binding.binaryMessenger, binding.applicationContext)
    // The channel name must match the name used on the Dart side, or calls from Dart never arrive.
    channel = MethodChannel(binding.binaryMessenger, "com.llfbandit.record/messages")
    channel!!.setMethodCallHandler(methodHandler)
  }

  fun teardownChannels() {
    // The handler is unregistered before it is disposed, so no new call reaches a handler that is
    // being torn down.
    channel?.setMethodCallHandler(null)
    channel = null
    methodHandler?.dispose()
    methodHandler = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding

    recorder?.apply {
      setActivity(binding.activity)
      // The recorder itself is the permissions listener. It is removed through the same stored
      // binding in onDetachedFromActivity.
      activityBinding?.addRequestPermissionsResultListener(this)
    }
    methodHandler?.setActivity(binding.activity)
  }

  override fun onDetachedFromActivity() {
    recorder?.apply {
      setActivity(null)
      activityBinding?.removeRequestPermissionsResultListener(this)
    }
    methodHandler?.setActivity(null)
    // The binding is cleared last, so the listener removal above can still use it.
    activityBinding = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // The old activity is detached first, so the recorder is never registered twice as a
    // permissions listener.
    onDetachedFromActivity()
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }
}
