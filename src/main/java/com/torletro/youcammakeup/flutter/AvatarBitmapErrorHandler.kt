/*
 * On any error, null included, detaches the avatar bitmap observer so it stops waiting for a
 * bitmap.
 */
package com.torletro.youcammakeup.flutter

internal class AvatarBitmapErrorHandler(
    private val api: SettingsHostApi,
    private val observer: AvatarBitmapObserver
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        api.viewModel.avatarBitmap.removeObserver(observer)
    }
}
