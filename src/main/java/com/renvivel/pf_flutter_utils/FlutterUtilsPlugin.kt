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
     * before E or the activity callbacks use them.
     */
    override fun A(binding: FlutterPlugin.FlutterPluginBinding) {
        imageUtilsPlugin = ImageUtilsPlugin()
        envUtilsPlugin = EnvUtilsPlugin()
        storageSpacePlugin = StorageSpacePlugin()
        launchArgsPlugin = LaunchArgsPlugin()

        imageUtilsPlugin.onAttachedToEngine(binding)
        envUtilsPlugin.onAttachedToEngine(binding)
        storageSpacePlugin.A(binding)
        launchArgsPlugin.A(binding)
    }

    /**
     * This assumes A ran first; otherwise the lateinit fields throw.
     */
    override fun E(binding: FlutterPlugin.FlutterPluginBinding) {
        imageUtilsPlugin.onDetachedFromEngine()
        envUtilsPlugin.onDetachedFromEngine()
        storageSpacePlugin.E(binding)
        launchArgsPlugin.E(binding)
    }

    /**
     * Only the launch-args plugin takes part in the activity lifecycle; the others only use the
     * engine binding.
     */
    override fun e() {
        launchArgsPlugin.e()
    }

    override fun f() {
        launchArgsPlugin.f()
    }

    override fun g(binding: vv.c_2) {
        launchArgsPlugin.g(binding)
    }

    override fun h(binding: vv.c_2) {
        launchArgsPlugin.h(binding)
    }
}
