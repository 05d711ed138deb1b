/*
 * Watches the avatar bitmap LiveData and resumes a suspended caller with true once a non-null
 * bitmap arrives.
 */
package com.torletro.youcammakeup.flutter

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AvatarBitmapObserver(
    private val continuation: CancellableContinuation<Boolean>,
    private val api: SettingsHostApi
) : Observer<Bitmap?> {
    override fun onChanged(value: Bitmap?) {
        // Null values are skipped, and the isActive check keeps a cancelled or finished
        // continuation from being resumed.
        if (value != null && continuation.isActive) {
            // Removing itself before resuming means later bitmaps cannot resume the caller a
            // second time.
            api.viewModel.avatarBitmap.removeObserver(this)
            continuation.resume(true)
        }
    }
}
