/*
 * Draws a bitmap overlay, such as a look name or a watermark, onto the current GL frame as a
 * textured quad. A bitmap is handed to the BitmapTexture with setBitmap and sent to GL by
 * uploadTexture. draw2 then asks a caller-supplied Drawer to render it with alpha blending. Two
 * vertex sets are held, one used for landscape input and one for portrait, and the nested
 * subclasses build both from fixed screen fractions.
 */
package com.torletro.youcammakeup.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import blend.BlendState;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import texture.TextureCoords;
import texture.BitmapTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLImageBlender {
    /**
     * Holds the overlay bitmap and its GL texture id; draw2 does nothing while the id is -1.
     */
    public final BitmapTexture blendFilter = new BitmapTexture();
    /**
     * Quad positions used when the input is landscape.
     */
    public final FloatBuffer vertexBuffer;
    /**
     * Despite its name, this holds the quad positions used for portrait input.
     */
    public final FloatBuffer textureBuffer;
    /**
     * Texture coordinates shared by both orientations.
     */
    public final FloatBuffer textureCoordBuffer;

    public GLImageBlender() {
        // With no arguments, the same full-screen quad is used for both orientations.
        this(GLVertexConstants.VERTICES, GLVertexConstants.VERTICES);
    }

    // create rectangle covered the area you want to render texture
    public GLImageBlender(final float[] vertex, final float[] texture) {
        this(vertex, texture, TextureCoords.getRotation(Rotation.NORMAL, false, true));
    }

    public GLImageBlender(float[] vertex, float[] texture, float[] coor) {
        // Each float takes 32 bits, which is 4 bytes. The buffers are direct and in native byte
        // order so GL can read them.
        vertexBuffer = ByteBuffer.allocateDirect(vertex.length * 32 / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(vertex)).position(0);
        textureBuffer = ByteBuffer.allocateDirect(texture.length * 32 / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) textureBuffer.put(texture)).position(0);
        textureCoordBuffer = ByteBuffer.allocateDirect(coor.length * 32 / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) textureCoordBuffer.put(coor)).position(0);
    }

    public void release() {
        blendFilter.release();
    }

    public void draw2(final Drawer drawer, final int inputWidth, final int inputHeight) {
        GLMoreUtils.checkGlError("GLImageBlender");

        final int textureId = blendFilter.getTextureId();
        if (textureId != -1) {
            // Source factor ONE with ONE_MINUS_SRC_ALPHA blends colours that are already
            // multiplied by alpha. The previous blend state is restored after the draw.
            BlendState blendState = BlendState.apply(true, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            {
                // A square input counts as portrait.
                final boolean landscape = inputWidth > inputHeight;
                drawer.drawTexture(textureId, landscape ? vertexBuffer : textureBuffer, textureCoordBuffer);
                GLMoreUtils.checkGlError("GLImageBlender");
            }
            blendState.restore();
        }
    }

    public void uploadTexture() {
        GLMoreUtils.checkGlError("GLImageBlender");
        blendFilter.upload();
    }

    public void setBitmap(Bitmap bitmap) {
        blendFilter.setBitmap(bitmap);
    }

    /**
     * Lets the caller choose the shader and program that render the texture, given the position
     * and texture-coordinate buffers.
     */
    public interface Drawer {
        void drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);
    }

    /**
     * Renders the current look name as white shadowed text into a 480x80 bitmap shown near the
     * bottom-left of the frame.
     */
    public static final class TextBlender extends GLImageBlender implements LookEffectPanel.LookNameListener {

        /**
         * Declared before textPaint because static fields are set up in order and createTextPaint
         * reads this typeface.
         */
        public static final Typeface typeface = loadTypeface();
        public static final TextPaint textPaint = createTextPaint();

        public Bitmap textBitmap;

        public TextBlender() {
            super(createVertices(true), createVertices(false));
        }

        public static float[] createVertices(boolean landscape) {
            final float scale = landscape ? 0.33f : 0.1875f;
            final float marginBottom = 0.06f;
            // Landscape gives a top of 0.33 - 1 - 0.06 = -0.73, and portrait gives 0.1875 - 1 -
            // 0.06 = -0.8725. The bottom edge is -1.06, slightly below the visible edge.
            final float top = scale + -1 - marginBottom;
            final float scaleX = 1.2f, marginLeft = -0.8f;

            return new float[]{
                marginLeft, top,
                scaleX, top,
                marginLeft, -1.06f,
                scaleX, -1.06f
            };
        }

        public static TextPaint createTextPaint() {
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.BEVEL);
            paint.setTextSize(26);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            paint.setTypeface(typeface);
            return paint;
        }

        public static Typeface loadTypeface() {
            try {
                return Typeface.create("sans-serif-light", Typeface.NORMAL);

            } catch (Exception e) {
                Log.errorWithThrowable("GLImageBlender", "createTypeFace", e);
            }

            // Reached only if creating the light font throws.
            return Typeface.SANS_SERIF;
        }

        @Override
        public void onLookChanged(YMKPrimitiveData.Payload2 payload2) {
            if (textBitmap == null) {
                // The bitmap is created once and reused for later look changes until clearText
                // drops it.
                textBitmap = Bitmaps.createBitmap(480, 80, Bitmap.Config.ARGB_8888);
            }

            // Wiping to transparent stops the previous name from showing through when the new name
            // is shorter or empty.
            textBitmap.eraseColor(0x00000000);

            // A null payload gives empty text, so the uploaded bitmap is fully transparent.
            final String text = payload2 != null
                    ? PanelDataCenter.getPreferredLookNameBlocking(payload2.getLookId())
                    : "";

            if (!TextUtils.isEmpty(text)) {
                final Canvas canvas = new Canvas(textBitmap);
                // Lines wrap at the 480-pixel bitmap width. Any text taller than 80 pixels falls
                // outside the bitmap and is not drawn.
                StaticLayout sl = new StaticLayout(text, textPaint, 480,
                        Layout.Alignment.ALIGN_NORMAL, 1,
                        0, false);
                sl.draw(canvas);
            }

            setBitmap(textBitmap);
        }

        public void clearText() {
            // Dropping the reference means the next onLookChanged creates a new bitmap.
            textBitmap = null;
            setBitmap(null);
        }
    }

    public static final class WatermarkBlender extends GLImageBlender {

        /**
         * False by default, so the watermark is not drawn until enable is called.
         */
        public boolean enabled;

        public WatermarkBlender() {
            super(createVertices(true), createVertices(false),
                    TextureCoords.getRotation(Rotation.NORMAL, false, true));
            // The watermark resource is decoded and handed to the texture at construction, so an
            // instance needs the app resources available.
            setBitmap(loadWatermark());
        }

        public static float[] createVertices(boolean landscape) {
            final float previewWidth = landscape ? 1920 : 1080;
            final float previewHeight = landscape ? 1080 : 1920;
            final float watermarkWidth = 296;
            final float watermarkHeight = 188.8f;
            // Landscape gives a left edge of 1624/1920*2-1-0.1, about 0.592, and portrait gives
            // 784/1080*2-1-0.1, about 0.352.
            final float left =
                    (previewWidth - watermarkWidth) / previewWidth * 2 - 1 - 0.1f;
            final float top =
                    watermarkHeight / previewHeight * 2 - 1;
            // The right edge is fixed at 0.9, so the quad width does not follow the 296-pixel
            // watermark width exactly.
            final float right = 0.9f;
            final float bottom = -1;

            return new float[]{
                left, top,
                right, top,
                left, bottom,
                right, bottom
            };
        }

        public static Bitmap loadWatermark() {
            return BitmapFactory.decodeResource(
                    Globals.getInstance().getResources(),
                    R.drawable.watermark_live_video);
        }

        @Override
        public void draw2(Drawer drawer, int inputWidth, int inputHeight) {
            if (enabled) {
                super.draw2(drawer, inputWidth, inputHeight);
            }
        }

        public void disable() {
            enabled = false;
        }

        public void enable() {
            enabled = true;
        }
    }
}
