/*
 * Draws a bitmap as a watermark over the output inside a given rectangle, reusing the base
 * filter's drawing with its own vertex buffer. setWatermark uploads a bitmap only for a new
 * watermark id and always updates the rectangle. onDraw draws only once a texture exists.
 */
package app.makeup.filter;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.TextureLoader;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import imaging.BitmapUtils;

public class WatermarkFilter extends BaseGpuFilter {
    private static final String TAG = "WatermarkFilter";
    public final FloatBuffer vertexBuffer;

    /**
     * -1 means no texture is loaded, and onDraw then draws nothing.
     */
    public int textureId = -1;
    public boolean hasWatermark;
    public int watermarkId;

    public WatermarkFilter() {

        float[] watermarkPositionVertex = GLVertexConstants.VERTEX_COORDS;
        vertexBuffer = ByteBuffer.allocateDirect(watermarkPositionVertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(watermarkPositionVertex).position(0);
    }

    public final void releaseTexture() {
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        textureId = -1;
        hasWatermark = false;
    }

    public final boolean isCurrentWatermark(int id) {
        if (!hasWatermark)
            return false;

        return watermarkId == id;
    }

    public final void setWatermarkId(int id) {
        hasWatermark = true;
        watermarkId = id;
    }

    public void setWatermark(@NonNull Bitmap bitmap, int watermarkId, @NonNull RectF position) {
        // The same error is logged for an invalid bitmap and for an id that is already loaded. In
        // both cases the old texture stays, but the rectangle below is still updated.
        if (!BitmapUtils.isValid(bitmap) || isCurrentWatermark(watermarkId)) {
            Log.error(TAG, "watermark bitmap is not valid!");
        } else {
            // now load watermark
            if (textureId != -1) {
                releaseTexture();
            }
            setWatermarkId(watermarkId);

            if (bitmap.isPremultiplied())
                bitmap.setPremultiplied(false);
            textureId = TextureLoader.loadTexture(bitmap, textureId, false);
        }
        updateVertices(position);
    }

    /**
     * The rect is in pixels, with the origin at the output centre and y down. Example with 1080 by
     * 1920 output: rect (0, 0, 540, 960) gives x 0..1 and y -1..0, the lower-right quarter.
     */
    public final void updateVertices(@NonNull RectF position) {
        final float halfWid = outputWidth / 2f;
        final float halfHei =  outputHeight / 2f;
        final float left = position.left / halfWid;
        final float top = -position.bottom / halfHei;
        final float right = position.right / halfWid;
        final float bottom = -position.top / halfHei;

        // new quad
        final float[] vertices = {
                left, top,  // lt
                right, top,  // rt
                left, bottom,  // lb
                right, bottom   // rb
        };
        // clear resets position and limit before the new corners are written.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTexture();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer squareVertices, FloatBuffer coordinateTextureBuffer) {
        super.runPendingOnDrawTasks();
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // The incoming texture is ignored; the watermark texture is drawn with vertexBuffer and
        // the passed texture coordinates.
        if (this.textureId != -1) {
            super.onDraw(this.textureId, vertexBuffer, coordinateTextureBuffer);
        }
    }
}
