/*
 * Sends AI module test requests from native code to a Flutter-side plugin over one named method
 * channel, and reports the plugin's answer through a callback. Each of the five functions builds a
 * fresh MethodChannel on the given messenger and invokes one method, with its arguments packed
 * into a string-keyed map. It then folds the three Result outcomes into a single nullable String.
 * A String result is passed through. An error, a missing handler or a non-String result all become
 * null, and the first two are logged under one tag. No state is kept between calls, so the
 * functions can be called in any order.
 */
package com.torletro.youcammakeup.flutter

import com.pf.common.utility.Log
import app.channel.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object AiModuleTestingApi {
    fun runRemoval(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit
    ) {
        // A new channel object is made on every call. All five functions share the same channel
        // name, so the Dart side must handle each method name on that one channel.
        MethodChannel(binaryMessenger, "plugins.pf_flutter_common/ai_module_testing_plugin").invokeMethod("runRemoval", mapOf("imagePath" to imagePath), object :
            MethodChannel.Result {
            // errorDetails is dropped: only the code and message reach the log before the caller
            // receives null.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.error("AiModuleTestingPlugin", "runRemoval failed: $errorCode, $errorMessage")
                completion(null)
            }
            override fun success(result: Any?) {
                // The as? cast turns a non-String payload, such as a map or a number, into null,
                // so the caller cannot tell it apart from an error or notImplemented.
                completion(result as? String)
            }

            // notImplemented fires when no Dart handler answers this method name; the caller sees
            // the same null as for an error.
            override fun notImplemented() {
                Log.error("AiModuleTestingPlugin", "runRemoval not implemented")
                completion(null)
            }
        })
    }

    fun runEnhance(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit
    ) {
        MethodChannel(binaryMessenger, "plugins.pf_flutter_common/ai_module_testing_plugin").invokeMethod("runEnhance", mapOf("imagePath" to imagePath), object :
            MethodChannel.Result {
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.error("AiModuleTestingPlugin", "runEnhance failed: $errorCode, $errorMessage")
                completion(null)
            }
            override fun success(result: Any?) {
                completion(result as? String)
            }
            override fun notImplemented() {
                Log.error("AiModuleTestingPlugin", "runEnhance not implemented")
                completion(null)
            }
        })
    }
    fun runLighting(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        intensity: Double,
        completion: (String?) -> Unit
    ) {
        // runLighting is the only call with a numeric argument; intensity travels as a Double next
        // to the path, under keys the Dart handler must read by the same names.
        MethodChannel(binaryMessenger, "plugins.pf_flutter_common/ai_module_testing_plugin").invokeMethod(
            "runLighting",
            mapOf("imagePath" to imagePath, "intensity" to intensity),
            object : MethodChannel.Result {
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    Log.error("AiModuleTestingPlugin", "runLighting failed: $errorCode, $errorMessage")
                    completion(null)
                }

                override fun success(result: Any?) {
                    completion(result as? String)
                }

                override fun notImplemented() {
                    Log.error("AiModuleTestingPlugin", "runLighting not implemented")
                    completion(null)
                }
            })
    }
    fun runExpansion(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit
    ) {
        MethodChannel(binaryMessenger, "plugins.pf_flutter_common/ai_module_testing_plugin").invokeMethod("runExpansion", mapOf("imagePath" to imagePath), object :
            MethodChannel.Result {
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.error("AiModuleTestingPlugin", "runExpansion failed: $errorCode, $errorMessage")
                completion(null)
            }

            override fun success(result: Any?) {
                completion(result as? String)
            }

            override fun notImplemented() {
                Log.error("AiModuleTestingPlugin", "runExpansion not implemented")
                completion(null)
            }
        })
    }

    fun runClothing(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        guid: String,
        effectName: String,
        applyArea: String,
        completion: (String?) -> Unit
    ) {
        // The four strings are forwarded unchecked, so empty values reach the Dart handler as they
        // are; the map keys form the contract with that handler.
        MethodChannel(binaryMessenger, "plugins.pf_flutter_common/ai_module_testing_plugin").invokeMethod(
            "runClothing",
            mapOf(
                "imagePath" to imagePath,
                "guid" to guid,
                "effectName" to effectName,
                "applyArea" to applyArea,
            ),
            object : MethodChannel.Result {
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    Log.error("AiModuleTestingPlugin", "runClothing failed: $errorCode, $errorMessage")
                    completion(null)
                }

                override fun success(result: Any?) {
                    completion(result as? String)
                }

                override fun notImplemented() {
                    Log.error("AiModuleTestingPlugin", "runClothing not implemented")
                    completion(null)
                }
            })
    }

}
