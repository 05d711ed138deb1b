package com.torletro.youcammakeup.flutter

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Makes the settings page's native rows ("ymk/settings/native_view"): one SettingsNativeView per
 * platform view id, each tied to the page's SettingsHostApi.
 */
internal class SettingsPlatformViewFactory(
    private val context: Context,
    private val hostApi: SettingsHostApi,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        SettingsNativeView(this.context, viewId, args, hostApi)
}
