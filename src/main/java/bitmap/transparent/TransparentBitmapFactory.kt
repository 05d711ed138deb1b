/*
 * Builds a 1024x1024 ARGB_8888 bitmap by decoding a drawable resource and tiling it across the
 * whole square with a repeating shader, so a small pattern image becomes a full-size background.
 */
package bitmap.transparent

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class TransparentBitmapFactory {
    companion object {
        @JvmStatic
        fun createTransparentBitmap(context: Context): Bitmap? {
            val onePixelBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.transparent_background)
            // The size is fixed; REPEAT in both directions tiles the decoded image however small
            // it is until the full 1024-pixel square is covered.
            val width = 1024
            val height = 1024
            val transparentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val paint = Paint()
            val shader: Shader = BitmapShader(onePixelBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            paint.setShader(shader)

            val canvas = Canvas(transparentBitmap)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

            return transparentBitmap
        }
    }
}
