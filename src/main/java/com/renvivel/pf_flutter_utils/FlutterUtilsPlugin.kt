/*
 * Registers as one Flutter plugin and fans its lifecycle out to four child plugins. Engine attach
 * creates all four before attaching any, and detach follows the same order. Only LaunchArgsPlugin
 * receives activity callbacks; the other three hear only engine attach and detach.
 */
package com.renvivel.pf_flutter_utils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware

class FlutterUtilsPlugin : FlutterPlugin, ActivityAware {
    private lateinit var imageUtilsPlugin: ImageUtilsPlugin
    private lateinit var envUtilsPlugin: EnvUtilsPlugin
    private lateinit var storageSpacePlugin: StorageSpacePlugin
    private lateinit var launchArgsPlugin: LaunchArgsPlugin

    /**
     * Every child plugin is created here before any is attached, so the lateinit fields are set
     * before onDetachedFromEngine or the activity callbacks use them.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        imageUtilsPlugin = ImageUtilsPlugin()
        envUtilsPlugin = EnvUtilsPlugin()
        storageSpacePlugin = StorageSpacePlugin()
        launchArgsPlugin = LaunchArgsPlugin()

        imageUtilsPlugin.onAttachedToEngine(binding)
        envUtilsPlugin.onAttachedToEngine(binding)
        storageSpacePlugin.onAttachedToEngine(binding)
        launchArgsPlugin.onAttachedToEngine(binding)
    }

    /**
     * This assumes onAttachedToEngine ran first; otherwise the lateinit fields throw.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        imageUtilsPlugin.onDetachedFromEngine()
        envUtilsPlugin.onDetachedFromEngine()
        // Only these two children take the binding on detach; the first two detach without
        // arguments.
        storageSpacePlugin.onDetachedFromEngine(binding)
        launchArgsPlugin.onDetachedFromEngine(binding)
    }

    override fun onDetachedFromActivity() {
        launchArgsPlugin.onDetachedFromActivity()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        launchArgsPlugin.onDetachedFromActivityForConfigChanges()
    }

    /**
     * Attaching makes LaunchArgsPlugin read this activity's intent.
     */
    override fun onAttachedToActivity(binding: io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding) {
        launchArgsPlugin.onAttachedToActivity(binding)
    }

    override fun onReattachedToActivityForConfigChanges(binding: io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding) {
        // The child ignores reattachment, so the arguments gathered on the first attach stay in
        // place after a configuration change.
        launchArgsPlugin.onReattachedToActivityForConfigChanges(binding)
    }
}
