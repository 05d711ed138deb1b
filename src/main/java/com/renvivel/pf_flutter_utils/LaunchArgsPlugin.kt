/*
 * Turns the launching activity's intent extras into a flat string map and serves it on a method
 * channel. When an activity attaches, collectLaunchArgs walks the extras. A JSON array under
 * "args" becomes flags set to "true", and a JSON object under "env" is merged key by key. Other
 * non-null values are stored as strings. The finished map replaces launchArgs as a whole.
 * "getLaunchArgs" returns whatever was last stored, which is an empty map until a collection
 * succeeds. Calls are answered directly on the thread that delivers them, with no coroutine hop.
 */
package com.renvivel.pf_flutter_utils

import android.content.Intent
import com.pf.common.utility.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Launch args plugin
 *
 * This plugin is used to collect launch arguments from the intent.
 */
class LaunchArgsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Replaced only by a successful collectLaunchArgs; a null intent or null extras leaves the
     * earlier value.
     */
    private var launchArgs: Map<String, String> = emptyMap()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "plugins.pf_flutter_utils/launch_args")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    fun handleCall(call: MethodCall): Pair<PfFlutterPluginResult, Any?> {
        return try {
            when (call.method) {
                "getLaunchArgs" -> PfFlutterPluginResult.Success to launchArgs
                else -> PfFlutterPluginResult.NonImplement to null
            }
        } catch (e: Throwable) {
            PfFlutterPluginResult.Error to e.toString()
        }
    }

    /**
     * Collect launch arguments from the intent
     */
    fun collectLaunchArgs(intent: Intent?): Boolean {
        if (intent == null) {
            Log.debug(TAG, "intent is null")
            return false
        }

        Log.debug(TAG, intent.toString())

        val extras = intent.extras
        if (extras == null) {
            Log.debug(TAG, "extras is null")
            return false
        }

        val args = mutableMapOf<String, String>()
        val keys = extras.keySet()
        Log.debug(TAG, "Bundle extras key size: ${keys.size}")

        for (key in keys) {
            val value = extras.get(key)
            Log.debug(TAG, "Key: $key, Value: $value")

            // Skip the proxy package entry
            if (key == "PROXY_PACKAGE") continue

            // All entries share one map, so a flag or env key that matches another extra's name
            // overwrites it or is overwritten, depending on the bundle's key iteration order.
            when (value) {
                is String -> {
                    // Expand each entry of the "args" array into its own flag set to "true"
                    if (key == "args") {
                        @Suppress("SwallowedException")
                        try {
                            // Example: the value ["debug","mock"] adds debug=true and mock=true.
                            val jsonArray = JSONArray(value)
                            for (i in 0 until jsonArray.length()) {
                                val arg = jsonArray.getString(i)
                                args[arg] = "true"
                                Log.debug(TAG, "Expanded arg: $arg = true")
                            }
                        } catch (e: Throwable) {
                            // Fallback: if JSON parsing fails, try to parse manually
                            Log.warnWithThrowable(TAG, "Failed to parse args as JSON: $value", e)
                            // Example: [a, "b"] loses its brackets, splits into "a" and ' "b"',
                            // then trims and drops quotes to give a=true and b=true. Empty pieces,
                            // such as one left by a trailing comma, are skipped.
                            val cleanedValue = value.removePrefix("[").removeSuffix("]")
                            val args_list = cleanedValue.split(",")
                            for (arg in args_list) {
                                val trimmedArg = arg.trim().replace("\"", "")
                                if (trimmedArg.isNotEmpty()) {
                                    args[trimmedArg] = "true"
                                }
                            }
                        }
                    } else if (key == "env") {
                        @Suppress("SwallowedException")
                        try {
                            // Example: {"host":"x","port":8080} adds host=x and port=8080, since
                            // getString coerces the number to text.
                            val jsonObject = JSONObject(value)
                            val keys = jsonObject.keys()
                            while (keys.hasNext()) {
                                // These key and value shadow the outer loop's key and value inside
                                // this loop only.
                                val key = keys.next()
                                val value = jsonObject.getString(key)
                                args[key] = value
                                Log.debug(TAG, "Expanded env: $key = $value")
                            }
                        } catch (e: Throwable) {
                            Log.warnWithThrowable(TAG, "Failed to parse env as JSON: $value", e)
                            // The raw text is stored under "env" itself; any entries merged before
                            // the failure remain as well.
                            args[key] = value
                        }
                    } else {
                        // Other string values are kept as they are
                        args[key] = value
                    }
                }
                null -> {
                    // Do nothing if value is null
                }
                else -> {
                    // Example: a Boolean true or an Int 3 is stored as "true" or "3".
                    args[key] = value.toString()
                }
            }
        }

        launchArgs = args

        Log.debug(TAG, "Launch args: $launchArgs")
        return true
    }

    override fun onDetachedFromActivity() {}

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The Boolean result is ignored, so a missing intent or missing extras simply leaves the
        // previous map in place.
        collectLaunchArgs(binding.activity.intent)
    }

    override fun onMethodCall(
        call: MethodCall, result: MethodChannel.Result
    ) {
        val pair = handleCall(call)
        when (pair.first) {
            PfFlutterPluginResult.Success -> result.success(pair.second)
            PfFlutterPluginResult.NonImplement -> result.notImplemented()
            // The exception text from handleCall is sent as the error code.
            PfFlutterPluginResult.Error -> result.error(pair.second.toString(), null, null)
        }
    }

    private companion object {
        private const val TAG = "LaunchArgsPlugin"
    }
}
