/*
 * Renders a small inset square in the top-left or top-right corner of the output, showing the
 * image area around a chosen point, with a cursor sprite at the square's centre. The main program
 * samples the image through textureCoordBuffer and a border texture through
 * borderTextureCoordBuffer, and the fragment shader picks which one shows for each pixel. onInit
 * loads both textures, builds the cursor program and sets borderWidth. onOutputSizeChanged and
 * updateAlignment place the quad through updateVertices, and updateBorderCoords chooses the
 * sampled image area. onDraw draws the quad and then the cursor, rewinding each shared buffer
 * before handing it to GL.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.opengl.GLES20;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.context.PfCommon;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.TextureLoader;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import texture.TextureCoords;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TordeDexFilter extends BaseGpuFilter {
    /**
     * GL texture ids, -1 until loadTextures stores real ones; both are deleted in onDestroy.
     */
    public int borderTextureId = -1;
    public int cursorTextureId = -1;
    /**
     * Which top corner holds the inset quad; updateAlignment moves it away from a touch.
     */
    public Alignment alignment = Alignment.LEFT;
    /**
     * Two floats (8 bytes) holding one clip-space point, the centre of the inset quad, where
     * drawCursor places its sprite.
     */
    public final FloatBuffer cursorBuffer;
    /**
     * Side length in pixels of the inset square; 180 until updateBorderWidth replaces it during
     * onInit.
     */
    public float borderWidth = 180F;
    public final FloatBuffer positionBuffer;
    /**
     * Image texture coordinates for the quad: the whole image at first, later narrowed by
     * updateBorderCoords to the area around a point.
     */
    public final FloatBuffer textureCoordBuffer;
    /**
     * Maps the full border texture onto the quad; nothing rewrites it after construction.
     */
    public final FloatBuffer borderTextureCoordBuffer;
    public int cursorProgram = -1;

    public TordeDexFilter() {
        // The fragment shader shows the image only where the border texture is opaque with zero
        // red. There it paints black wherever a texture coordinate falls outside 0 to 1, which
        // happens when the sampled area runs past an image edge. Everywhere else it shows the
        // border texture's own colour.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputBorderTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 borderTextureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    borderTextureCoordinate = inputBorderTextureCoordinate.xy;\n" +
                "}",
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 borderTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D borderTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 borderColor = texture2D(borderTexture, borderTextureCoordinate);\n" +
                "    vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    if (borderColor.r == 0.0 && borderColor.a == 1.0) { \n" +
                "\t    if ( textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0 ) {\n" +
                "\t\t    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "       }       else { \n" +
                "\t\t    gl_FragColor = imageColor;\n" +
                "       }    }    else \n" +
                "\t\tgl_FragColor = borderColor;\n" +
                "}"
                );
        // The buffers are direct and in native byte order because glVertexAttribPointer reads them
        // from native memory.
        final float vertices[] = GLVertexConstants.VERTEX_COORDS;
        positionBuffer =
                ByteBuffer.allocateDirect(vertices.length * Float.BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        positionBuffer.put(vertices).position(0);

        final float coords[] = TextureCoords.getRotation(Rotation.NORMAL, false, true);
        textureCoordBuffer =
                ByteBuffer.allocateDirect(coords.length * Float.BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        textureCoordBuffer.put(coords).position(0);

        borderTextureCoordBuffer =
                ByteBuffer.allocateDirect(coords.length * Float.BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        borderTextureCoordBuffer.put(coords).position(0);

        cursorBuffer = ByteBuffer
                .allocateDirect(8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cursorBuffer.put(new float[]{0, 0}).position(0);
    }

    /**
     * x and y are output pixel coordinates. A touch inside the top band of height borderWidth that
     * falls under the left corner moves the inset to the right, and one under the right corner
     * moves it to the left; other touches keep the alignment. The vertices are rebuilt in every
     * case.
     */
    public void updateAlignment(float x, float y) {
        if (y < borderWidth) {
            if (x < borderWidth) {
                alignment = Alignment.RIGHT;
            }
            if (x > outputWidth - borderWidth) {
                alignment = Alignment.LEFT;
            }
        }
        updateVertices(outputWidth, outputHeight);
    }

    /**
     * Maps the pixel square to clip space, 5 px from the chosen side and flush with the top.
     * Example with width 1080, height 1920 and borderWidth 490: for LEFT, left = -1 + 10/1080 ≈
     * -0.991, right ≈ -0.991 + 0.907 ≈ -0.083 and bottom = 1 - 980/1920 ≈ 0.490; for RIGHT, left ≈
     * 0.083 and right ≈ 0.991.
     */
    public final void updateVertices(int width, int height) {
        float left, right;
        float top, bottom;
        final int padding = 5;
        if (alignment == Alignment.LEFT) {
            left = -1 + (padding / (float) width) * 2;
        }
        else {
            left = 1 - ((borderWidth + padding) / width) * 2;
        }
        right = left + (borderWidth / width) * 2;
        top = 1;
        bottom = 1 - (borderWidth / height) * 2;

        // The corner order top-left, top-right, bottom-left, bottom-right suits the
        // GL_TRIANGLE_STRIP draw.
        final float[] array = {left, top, right, top, left, bottom, right, bottom};
        positionBuffer.put(array).position(0);
        // Half the quad's width and height in clip units are borderWidth / width and borderWidth /
        // height, so the cursor lands at the quad centre, about (-0.537, 0.745) in the LEFT
        // example above.
        cursorBuffer.put(new float[]{left + borderWidth / width, 1 - borderWidth / height}).position(0);
    }

    /**
     * x and y are normalized image positions, and the result is a square of image texture
     * coordinates centred on them. The input buffer is read from its current position; if fewer
     * floats remain than its capacity, the method returns and leaves the coordinates unchanged.
     */
    public void updateBorderCoords(float x, float y, @NonNull FloatBuffer currentTexCoord, @NonNull Matrix matrix) {
        final float[] vertices = new float[currentTexCoord.capacity()];
        try {
            currentTexCoord.get(vertices).position(0);
        }
        catch(BufferUnderflowException e) {
            return;
        }
        // The first x pair and the second y pair are treated as clip-space extents and converted
        // to pixels; an image spanning -1 to 1 on a 1080 px output is 1080 px wide.
        final float imageWidth = Math.abs(vertices[0] - vertices[2]) * outputWidth / 2;
        final float imageHeight = Math.abs(vertices[3] - vertices[5]) * outputHeight / 2;
        final float[] scaleValues = new float[9];
        matrix.getValues(scaleValues);
        final float scale = scaleValues[Matrix.MSCALE_X];
        // Only the x scale is read, and it is used for both axes. Each half side, as an image
        // fraction, is borderWidth / scale / 2 divided by the image size: with borderWidth 490,
        // scale 2 and width 1080 that is 122.5 / 1080 ≈ 0.113, so x = 0.5 spans about 0.387 to
        // 0.613.
        final float borderRatioX = (borderWidth / scale / 2) / imageWidth,
                borderRatioY = (borderWidth / scale / 2) / imageHeight;
        // vertical coordinate is inverted
        final float flippedY = 1 - y;
        final float borderLeft = x - borderRatioX, borderTop = flippedY + borderRatioY,
                borderRight = x + borderRatioX, borderBottom = flippedY - borderRatioY;
        float[] array = {borderLeft, borderTop,
                borderRight, borderTop,
                borderLeft, borderBottom,
                borderRight, borderBottom};
        // If the array does not fit the buffer, the put is skipped and the previous coordinates
        // remain.
        try {
            textureCoordBuffer
                    .put(array)
                    .position(0);
        } catch (BufferOverflowException ignored) {
        }
    }

    /**
     * Computes the dp fallback first, then replaces it with the screen width / 2.2 when a display
     * is available; a 1080 px width gives 490. A missing context or window manager leaves the
     * earlier value in place.
     */
    public final void updateBorderWidth() {
        Context context = PfCommon.getContext();
        if (context == null) {
            return;
        }
        borderWidth = dpToPx(180.f);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            Point screenSize = new Point();
            display.getSize(screenSize);
            borderWidth = (int) (screenSize.x / 2.2f);
        }

    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 180 dp at density
     * 2.625 gives 472.5 + 0.5, which truncates to 473.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * PfCommon.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public enum Alignment {
        LEFT,
        RIGHT;

        /**
         * Returns a new array on every call.
         */
        public static Alignment[] getAll() {
            return new Alignment[]{LEFT, RIGHT};
        }
    }

    /**
     * A second program that draws a single point sprite 60 px across; gl_PointCoord spreads the
     * cursor texture over that sprite.
     */
    public final void createCursorProgram() {
        cursorProgram = TextureLoader.loadProgram("precision mediump float;\n" +
                "attribute vec2 cursorCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(cursorCoordinate.x, cursorCoordinate.y, 0.0, 1.0);\n" +
                "    gl_PointSize = 60.0; \n" +
                "}", "precision mediump float;\n" +
                "uniform sampler2D cursorTexture;\n" +
                "void main() {\n" +
                "     gl_FragColor = texture2D(cursorTexture, gl_PointCoord);\n" +
                "}");
    }

    /**
     * The returned ids are kept for drawBorderedImage and drawCursor; this needs a current GL
     * context, which onInit provides.
     */
    public final void loadTextures() {
        Bitmap bg = BitmapFactory.decodeResource(PfCommon.getContext().getResources(), R.drawable.bgbirdview_new);
        borderTextureId = TextureLoader.loadTexture(bg, borderTextureId, true);

        Bitmap cursor = BitmapFactory.decodeResource(PfCommon.getContext().getResources(), R.drawable.tordedex_curcolor);
        cursorTextureId = TextureLoader.loadTexture(cursor, cursorTextureId, true);
    }

    /**
     * The image goes on texture unit 0 and the border on unit 1, matching the sampler uniforms;
     * blending by source alpha lets transparent border-texture pixels show what is already in the
     * framebuffer.
     */
    public final void drawBorderedImage(final int textureId) {
        GLES20.glUseProgram(getProgram());
        final int positionHandle = GLES20.glGetAttribLocation(getProgram(), "position");
        final int textureHandle = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        final int borderTextureCoordinateHandle = GLES20.glGetAttribLocation(getProgram(), "inputBorderTextureCoordinate");
        final int imageTexUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
        final int borderTexUniform = GLES20.glGetUniformLocation(getProgram(), "borderTexture");

        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureHandle);

        borderTextureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(borderTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, borderTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(borderTextureCoordinateHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(imageTexUniform, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, borderTextureId);
        GLES20.glUniform1i(borderTexUniform, 1);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Four vertices drawn as a strip form the quad described by positionBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Blend state, attribute arrays and the texture binding are reset so later draws start
        // from the default state.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureHandle);
        GLES20.glDisableVertexAttribArray(borderTextureCoordinateHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Called after drawBorderedImage in onDraw, so the sprite appears on top of the quad.
     */
    public final void drawCursor() {
        GLES20.glUseProgram(cursorProgram);
        final int cursorCoordHandle = GLES20.glGetAttribLocation(cursorProgram, "cursorCoordinate");
        final int cursorTexUniform = GLES20.glGetUniformLocation(cursorProgram, "cursorTexture");

        cursorBuffer.position(0);
        GLES20.glVertexAttribPointer(cursorCoordHandle, 2, GLES20.GL_FLOAT, false, 0, cursorBuffer);
        GLES20.glEnableVertexAttribArray(cursorCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cursorTextureId);
        GLES20.glUniform1i(cursorTexUniform, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(cursorCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteProgram(cursorProgram);
        GLES20.glDeleteTextures(2, new int[]{borderTextureId, cursorTextureId}, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer texCoordBuffer, FloatBuffer cubeBuffer) {
        runPendingOnDrawTasks();
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        drawBorderedImage(textureId);
        drawCursor();
    }

    @Override
    public void onInit() {
        // Textures and the cursor program are created here because GL objects need a live context;
        // borderWidth is set last.
        super.onInit();
        loadTextures();
        createCursorProgram();
        updateBorderWidth();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Rebuilds the quad for the new size so its pixel dimensions stay the same.
        super.onOutputSizeChanged(width, height);
        updateVertices(width, height);
    }
}
