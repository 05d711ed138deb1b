package sellanex

import android.content.Context
import android.graphics.Canvas
import android.widget.ImageView

/**
 * Skips drawing while its owner's mask is missing or recycled. Drawing a recycled bitmap would
 * throw.
 */
internal class SellaNexImageView(context: Context?, private val owner: SellaNexView) : ImageView(context) {
    override fun onDraw(canvas: Canvas) {
        // Takes the same lock as the bitmap swaps, so a draw never sees a half-replaced mask.
        synchronized(SellaNexView.maskLock) {
            val b = owner.bitmapRef.get()
            if (b == null || b.isRecycled) {
                return
            }
            super.onDraw(canvas)
        }
    }
}
