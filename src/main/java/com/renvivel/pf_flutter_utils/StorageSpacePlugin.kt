/*
 * Exposes the size of the volume that holds the app's files directory to Flutter over a method
 * channel. onAttachedToEngine must run before any call, since it sets the lateinit context and
 * channel. handleCall maps the method name to a result kind and a value, and onMethodCall turns
 * that pair into success, notImplemented or error. onDetachedFromEngine removes the handler.
 */
package com.renvivel.pf_flutter_utils

import android.content.Context
import android.os.StatFs
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Storage space plugin
 *
 * Answers the free and total bytes of the storage that holds the app's files.
 */
class StorageSpacePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "plugins.pf_flutter_utils/storage_space")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Each call builds a fresh StatFs on filesDir, so each answer reads the volume as it is now.
     * Any Throwable becomes Error, with its toString as the value.
     */
    fun handleCall(call: MethodCall): Pair<PfFlutterPluginResult, Any?> {
        return try {
            when (call.method) {
                "getFreeSpace" -> PfFlutterPluginResult.Success to StatFs(context.filesDir.path).availableBytes
                "getTotalSpace" -> PfFlutterPluginResult.Success to StatFs(context.filesDir.path).totalBytes
                else -> PfFlutterPluginResult.NonImplement to null
            }
        } catch (e: Throwable) {
            PfFlutterPluginResult.Error to e.toString()
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val pair = handleCall(call)
        when (pair.first) {
            PfFlutterPluginResult.Success -> result.success(pair.second)
            PfFlutterPluginResult.NonImplement -> result.notImplemented()
            // The exception text becomes the error code, and the message and details stay null.
            PfFlutterPluginResult.Error -> result.error(pair.second.toString(), null, null)
        }
    }
}
