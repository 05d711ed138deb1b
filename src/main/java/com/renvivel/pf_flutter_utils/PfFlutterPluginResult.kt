package com.renvivel.pf_flutter_utils

/** How a plug-in's handleCall ended: onMethodCall answers success, notImplemented or error from it. */
enum class PfFlutterPluginResult {
    Success,
    NonImplement,
    Error
}
