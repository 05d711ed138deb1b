package com.torletro.youcammakeup.flutter

import android.graphics.Bitmap
import android.net.Uri

// Any failure while decoding yields no bitmap.
internal fun SettingsHostApi.loadAvatarBitmap(uri: Uri): Bitmap? = try {
    // A decode failure of any kind, including errors, yields null instead of propagating.
    decodeAvatarBitmap(uri)
} catch (e: Throwable) {
    null
}
