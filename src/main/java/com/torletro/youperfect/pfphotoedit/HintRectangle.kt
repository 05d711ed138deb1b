/*
 * A tinted rectangle over the photo that draws only after setHintVisible(true) and always reports
 * itself as not ready.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import app.imageutil.IntSize
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer

class HintRectangle(context: Context, rect: RectF, imageSize: IntSize) : TextureRectangle(context, rect), ReadinessCheck {
    private var visible = false

    fun setHintVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun onDraw(texture: Int, clear: Boolean, frameBuffer: TextureFramebuffer?) {
        if (!visible) {
            return
        }
        super.onDraw(texture, clear, frameBuffer)
    }

    override fun isReady(): Boolean {
        return false
    }

    init {
        // Copies the size rather than keeping the caller's object.
        mImageSize.copyFrom(imageSize)
        // Alpha 115 of 255 gives about 0.45 opacity.
        setColor(Color.argb(115, 242, 59, 119))
    }
}
