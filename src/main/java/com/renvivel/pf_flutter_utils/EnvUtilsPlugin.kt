package com.renvivel.pf_flutter_utils

import android.system.Os
import android.system.OsConstants
import cw.h_2
import cw.i_2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnvUtilsPlugin : i_2.c_2 {
    companion object {
        private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        val dispatcher: CoroutineDispatcher = Dispatchers.IO
    }

    private lateinit var channel: i_2

    /**
     * Runs on the IO dispatcher; any exception becomes an Error result carrying its text instead
     * of escaping the coroutine.
     */
    private fun handleCall(call: h_2): Pair<PfFlutterPluginResult, Any?> {
        return try {
            when (call.a) {
                "getAndroidPageSize" -> {
                    PfFlutterPluginResult.Success to getPageSize()
                }
                else -> {
                    PfFlutterPluginResult.NonImplement to null
                }
            }
        } catch (e: Throwable) {
            PfFlutterPluginResult.Error to e.toString()
        }
    }

    fun getPageSize(): Long {
        return runCatching {
            // -1 is returned when sysconf throws, so callers see -1 rather than an error.
            Os.sysconf(OsConstants._SC_PAGESIZE)
        }.getOrDefault(-1L)
    }

    fun onAttachedToEngine(flutterPluginBinding: uv.a_2.b_2) {
        channel = i_2(
            flutterPluginBinding.b(),
            "plugins.pf_flutter_utils/env_utils"
        )
        channel.e(this)
    }

    fun onDetachedFromEngine() {
        channel.e(null)
    }

    override fun i(
        call: h_2, result: i_2.d_2
    ) {
        // The shared scope uses a SupervisorJob, so one failed call does not cancel others still
        // running.
        scope.launch {
            val executeResult = withContext(dispatcher) {
                handleCall(call)
            }
            when (executeResult.first) {
                PfFlutterPluginResult.Success -> result.b(executeResult.second)
                // Unknown method names end in result.c() rather than an error.
                PfFlutterPluginResult.NonImplement -> result.c()
                PfFlutterPluginResult.Error -> result.a(executeResult.second.toString(), null, null)
            }
        }
    }
}
