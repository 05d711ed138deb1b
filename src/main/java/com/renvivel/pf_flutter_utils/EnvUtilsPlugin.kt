/*
 * Serves the system memory page size over a Flutter method channel. onAttachedToEngine must run
 * before onDetachedFromEngine, since both use the lateinit channel. Each call goes through
 * handleCall on the IO dispatcher. The resulting pair of outcome kind and value comes back to the
 * main-thread scope and is mapped onto success, notImplemented or error.
 */
package com.renvivel.pf_flutter_utils

import android.system.Os
import android.system.OsConstants
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.flutter.embedding.engine.plugins.FlutterPlugin

class EnvUtilsPlugin : MethodChannel.MethodCallHandler {
    companion object {
        /**
         * The scope is shared by every instance. SupervisorJob keeps one failed call from
         * cancelling the others, and Main makes the Result callbacks run on the main thread.
         */
        private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        val dispatcher: CoroutineDispatcher = Dispatchers.IO
    }

    private lateinit var channel: MethodChannel

    private fun handleCall(call: MethodCall): Pair<PfFlutterPluginResult, Any?> {
        return try {
            when (call.method) {
                "getAndroidPageSize" -> {
                    PfFlutterPluginResult.Success to getPageSize()
                }
                else -> {
                    PfFlutterPluginResult.NonImplement to null
                }
            }
        } catch (e: Throwable) {
            // The exception text becomes the value that onMethodCall passes on as the error code.
            PfFlutterPluginResult.Error to e.toString()
        }
    }

    fun getPageSize(): Long {
        // If sysconf throws, the caller gets Success with -1 rather than an error.
        return runCatching {
            Os.sysconf(OsConstants._SC_PAGESIZE)
        }.getOrDefault(-1L)
    }

    fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "plugins.pf_flutter_utils/env_utils"
        )
        channel.setMethodCallHandler(this)
    }

    fun onDetachedFromEngine() {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(
        call: MethodCall, result: MethodChannel.Result
    ) {
        scope.launch {
            val executeResult = withContext(dispatcher) {
                handleCall(call)
            }
            when (executeResult.first) {
                PfFlutterPluginResult.Success -> result.success(executeResult.second)
                // Unknown method names end in result.notImplemented() rather than an error.
                PfFlutterPluginResult.NonImplement -> result.notImplemented()
                // The message and details slots are left null; only the code carries text.
                PfFlutterPluginResult.Error -> result.error(executeResult.second.toString(), null, null)
            }
        }
    }
}
