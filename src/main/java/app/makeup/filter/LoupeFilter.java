/*
 * Draws a square magnifier over the current image: a border bitmap frames a window that shows part
 * of the image, with feature points drawn on top. Each frame, onDraw first renders the points into
 * an offscreen texture the size of the loupe. It then draws image, border and that texture onto
 * one quad in a single pass. Three buffers share the work: quadVertices places the loupe on screen
 * (updateQuad), borderTexCoords picks the image area inside it (updateBorderTexCoords), and
 * pointVertices holds the points (updatePointVertices). onInit must run before drawing, because it
 * sizes the loupe and creates the point program, the textures and the framebuffer.
 */
package app.makeup.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pf.common.AppContext;


import texture.TextureCoords;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.TextureLoader;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.opengl.GLMoreUtils;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Objects;

public class LoupeFilter extends BaseGpuFilter {

    /**
     * Byte size of a Java float, used for every direct buffer allocation in this class.
     */
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEXTURE_COORDS_PER_VERTEX = 2;
    /**
     * Each point vertex holds x, y and a type weight from pointTypeWeight.
     */
    private static final int COORDS_PER_POINT = 3;

    /**
     * Uniform and attribute locations in the point program, filled by initFeaturePointProgram.
     */
    public int featurePointTexLocation = -1, bluePointTexLocation = -1, touchedPointTexLocation = -1, touchedBluePointTexLocation = -1, pointCoordLocation;
    /**
     * GL texture names, where -1 means not loaded yet; drawFeaturePoints skips binding any point
     * texture still at -1.
     */
    public int zoomTexture = -1, featurePointTexture = -1, bluePointTexture = -1, touchedPointTexture = -1, touchedBluePointTexture = -1;
    public final FloatBuffer quadVertices;
    public final FloatBuffer borderTexCoords; // image area shown inside the loupe
    public final FloatBuffer featureTexCoords;  // use to display the loupe border and the feature points
    /**
     * Vertical gap in pixels between the touched point and the loupe; it stays 0 unless
     * initSizeFromDisplay finds a context.
     */
    public float loupeOffset;

    /**
     * Stays null until updatePointVertices runs, and while it is null drawFeaturePoints draws
     * nothing.
     */
    public FloatBuffer pointVertices;
    public TextureFramebuffer frameBuffer;

    /**
     * Top-left corner of the loupe in output pixels with y down, written by clampLoupePosition.
     */
    public PointF loupePosition;
    /**
     * Point program id; 0 means none, and releaseProgram relies on that.
     */
    public int program = 0;
    /**
     * Number of points in pointVertices; a different map size is what triggers reallocation.
     */
    public int pointCount = 0;

    /**
     * Side of the square loupe in output pixels; this default holds only until initSizeFromDisplay
     * replaces it.
     */
    public float loupeSize = 180f;

    public LoupeFilter() {
        // Where a border texel has red 0 and alpha 1, the fragment shader treats it as the window.
        // There it shows black if the image coordinate leaves 0..1, the point texel if that texel
        // is not black, and the image otherwise. Every other texel shows the border color.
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
                        "uniform sampler2D pointTexture;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec4 borderColor = texture2D(borderTexture, borderTextureCoordinate);\n" +
                        "    vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec4 featurePointColor = texture2D(pointTexture, borderTextureCoordinate);\n" +
                        "    if (borderColor.r == 0.0 && borderColor.a == 1.0) { \n" +
                        "\t    if ( textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0 ) {\n" +
                        "\t\t    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "       }       else { \n" +
                        "           if (featurePointColor.r != 0.0 || featurePointColor.g != 0.0 || featurePointColor.b != 0.0) {\n" +
                        "               gl_FragColor = featurePointColor; \n" +
                        "           }\n" +
                        "           else {\n" +
                        "\t\t        gl_FragColor = imageColor;\n" +
                        "           }\n" +
                        "       }\n" +
                        "    }\n" +
                        "    else \n" +
                        "\t\tgl_FragColor = borderColor;\n" +
                        "}");
        loupePosition = new PointF();

        quadVertices = ByteBuffer.allocateDirect(GLVertexConstants.VERTEX_COORDS.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding after the put lets GL read from the start; these coordinates hold until
        // updateQuad overwrites them.
        quadVertices.put(GLVertexConstants.VERTEX_COORDS).position(0);

        // One set of coordinates seeds two buffers: borderTexCoords is replaced per touch, while
        // featureTexCoords stays fixed so the border and point textures always span the whole
        // quad.
        final float[] textureCoords = TextureCoords.getRotation(
                Rotation.NORMAL,
                false,
                true
        );
        borderTexCoords = ByteBuffer.allocateDirect(textureCoords.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        borderTexCoords.put(textureCoords).position(0);
        featureTexCoords = ByteBuffer.allocateDirect(textureCoords.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        featureTexCoords.put(textureCoords).position(0);
    }

    private void drawFeaturePoints() {
        if (pointVertices == null)
            return;

        // draw the feature points to the texture with same size
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebuffer());
        // Clearing to transparent black matters because the composite shader takes any non-black
        // point texel as a point, so leftovers from an earlier frame would show through.
        GLES20.glClearColor(0f,0f,0f,0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The viewport matches the framebuffer, which onInit creates at the same truncated
        // loupeSize.
        GLES20.glViewport(0, 0, (int) loupeSize, (int) loupeSize);

        GLES20.glUseProgram(program);

        // Units 0 to 3 feed the four samplers; which one a fragment reads depends on the type
        // weight in the point's z.
        if (bluePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bluePointTexture);
            GLES20.glUniform1i(bluePointTexLocation, 0);
        }

        if (featurePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, featurePointTexture);
            GLES20.glUniform1i(featurePointTexLocation, 1);
        }

        if (touchedPointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, touchedPointTexture);
            GLES20.glUniform1i(touchedPointTexLocation, 2);
        }

        if (touchedBluePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, touchedBluePointTexture);
            GLES20.glUniform1i(touchedBluePointTexLocation, 3);
        }

        pointVertices.position(0);
        // Three floats per vertex: x and y in loupe space, then the type weight.
        GLES20.glVertexAttribPointer(pointCoordLocation, 3, GLES20.GL_FLOAT, false, 0, pointVertices);

        GLES20.glEnableVertexAttribArray(pointCoordLocation);

        // Draw feature points
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);

        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(pointCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Rebinding framebuffer 0 sends the following drawBorder pass to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void loadZoomTexture() {
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.zoom_new);
        zoomTexture = TextureLoader.loadTexture(bitmap, zoomTexture, true);
    }

    /**
     * Draws the loupe quad; it must run after drawFeaturePoints, because it samples that pass's
     * framebuffer texture on unit 2.
     */
    private void drawBorder(int image_texture) {
        // viewport is (0, 0, w, h)
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(getProgram());
        // Locations are looked up again on every call rather than cached.
        int glAttribPosition = GLES20.glGetAttribLocation(getProgram(), "position");
        int glAttribTextureCoordinate = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        int glAttribBorderTextureCoordinate = GLES20.glGetAttribLocation(getProgram(), "inputBorderTextureCoordinate");
        int inputImageTexture = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
        int borderTexture = GLES20.glGetUniformLocation(getProgram(), "borderTexture");
        int pointTexture = GLES20.glGetUniformLocation(getProgram(), "pointTexture");

        quadVertices.position(0);
        // loupe border quad
        GLES20.glVertexAttribPointer(glAttribPosition, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, quadVertices);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        borderTexCoords.position(0);
        // borderTexCoords drives inputTextureCoordinate, the image sampling, so
        // updateBorderTexCoords decides which image area is magnified.
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, TEXTURE_COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, borderTexCoords);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);

        // loupe feature point quad, use same size as quad
        featureTexCoords.position(0);
        GLES20.glVertexAttribPointer(glAttribBorderTextureCoordinate, TEXTURE_COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, featureTexCoords);
        GLES20.glEnableVertexAttribArray(glAttribBorderTextureCoordinate);

        // Unit 0 holds the image, unit 1 the border bitmap and unit 2 the rendered points,
        // matching the numbers given to each sampler uniform.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, image_texture);
        GLES20.glUniform1i(inputImageTexture, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, zoomTexture);
        GLES20.glUniform1i(borderTexture, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTexture());
        GLES20.glUniform1i(pointTexture, 2);

        //Alpha blending start
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source-alpha blending lets the transparent parts of the border bitmap show the image
        // underneath.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Four vertices in lt, rt, lb, rb order form the two triangles of the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //Alpha blending end, restore opengl state to default
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(glAttribBorderTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void updateQuad(final PointF aPoint) {
        // place the loupe quad above the point, kept inside the view
        // calculate left top and bottom right in GL coordinate
        clampLoupePosition(aPoint);
        // Converts pixels to normalized device coordinates and flips y. Example with output 1080
        // by 1920, loupeSize 380 and position (100, 200): left -0.815, top 0.792, right -0.111,
        // bottom 0.396.
        final float left = loupePosition.x / outputWidth * 2f - 1f;
        final float top = 1f - loupePosition.y / outputHeight * 2f;
        final float right = left + loupeSize / outputWidth * 2f;
        final float bottom = top - loupeSize / outputHeight * 2f;

        // new quad
        final float[] vertices = {
                left, top,  // lt
                right, top,  // rt
                left, bottom,  // lb
                right, bottom   // rb
        };
        // Rewinding lets drawBorder read the new corners from the start.
        quadVertices.put(vertices).position(0);
    }

    /**
     * Centres the loupe horizontally on the point, places it loupeOffset above the point, then
     * pushes it back inside the output. Example with loupeSize 380, offset 50 and point (100,
     * 300): left -90 clamps to 0, and top -130 lies above the view, so the loupe flips below the
     * point with top 350.
     */
    public final void clampLoupePosition(PointF point) {
        float left = point.x - loupeSize / 2f;
        float right = left + loupeSize;
        float top = point.y - loupeSize - loupeOffset;
        float bottom = point.y - loupeOffset;

        if (left < 0) {
            left = 0;
        } else if (right > outputWidth) {
            left = outputWidth - loupeSize;
        }

        if (top < 0) {
            top = point.y + loupeOffset;
            // Only a negative point.y can still leave top below 0 at this step.
            if (top < 0)
                top = 0;
        } else if (bottom > outputHeight) {
            top = outputHeight - loupeSize;
        }
        loupePosition.x = left;
        loupePosition.y = top;
    }

    /**
     * Sets the image window shown in the loupe, centred on canvasX, canvasY in 0..1 with y down.
     * Its half size is half the loupe in image pixels divided by the displayed image size.
     */
    public void updateBorderTexCoords(float canvasX, float canvasY, @NonNull FloatBuffer renderTextureCoordinate, @NonNull Matrix matrix) {
        // canvasX, canvasY is the canvas position's normalized value

        // calculate cell's width, height
        float textureModelCoords[] = new float[renderTextureCoordinate.capacity()];
        try {
            // The bulk get throws if fewer floats remain than the capacity, that is, if the
            // position is not 0; the method then returns with the window unchanged. At least six
            // floats are read below.
            renderTextureCoordinate.get(textureModelCoords);
            renderTextureCoordinate.position(0);
        } catch (BufferUnderflowException e) {
            return;
        }

        // textureModelCoords 's left top & bottom right x and y is equal to texWidth and texHeight
        // the x, y value after divided by 2 should be equal to the normalized x, y value in opengl
        // the x, y value after multiply outputWidth and outputHeight is actual texture width and height in pixel
        final float texWidth = Math.abs(textureModelCoords[0] - textureModelCoords[2]) * outputWidth / 2f;
        final float texHeight = Math.abs(textureModelCoords[3] - textureModelCoords[5]) * outputHeight / 2f;
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // Example: loupeSize 380, matrix x scale 2 and texWidth 1000 give 0.095, so the window
        // spans canvasX ± 0.095. Both directions use the x scale. Near an edge the window passes 0
        // or 1, and the loupe shader paints that part black.
        final float leftBorderMove =  loupeSize / matrixValues[Matrix.MSCALE_X] / 2f / texWidth;
        final float rightBorderMove =  loupeSize / matrixValues[Matrix.MSCALE_X] / 2f / texHeight;

        final float left = canvasX - leftBorderMove;
        final float right = canvasX + leftBorderMove;
        // Texture y runs up, so canvasY is flipped before the half size is applied.
        final float top = (1f - canvasY) - rightBorderMove;
        final float bottom = (1f - canvasY) + rightBorderMove;

        final float[] vertices = {
                left, bottom,  // lb
                right, bottom,  // rb
                left, top,  // lt
                right, top,  // rt
        };
        // If the buffer cannot take eight floats, the put throws, and catching it keeps the
        // previous window.
        try {
            borderTexCoords.put(vertices).position(0);
        } catch (BufferOverflowException e) {
            return;
        }
    }

    /**
     * Encodes the point type for the shader's z test: 0 plain, 1 blue, 2 selected plain, 3
     * selected blue. Selection is reference equality with activePoint.
     */
    public final float pointTypeWeight(FeaturePointsDef.FeaturePoints aPoint, FeaturePointsDef.FeaturePoints activePoint) {
        boolean isBlue = FeaturePointsDef.isBluePoint(aPoint);
        boolean isSelected = aPoint == activePoint;
        if (isBlue) {
            return isSelected ? 3.f : 1f;
        } else {
            return isSelected ? 2.f: 0f;
        }
    }

    /**
     * Scales the loupe from a 1080-pixel-wide reference. Example: a 1440-wide display gives scale
     * 1.333, loupeSize 506 after truncation and loupeOffset 66.7. Without a context the defaults
     * stay.
     */
    public final void initSizeFromDisplay() {
        Context ctx = AppContext.getContext();
        if (ctx == null)
            return;

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        Objects.requireNonNull(wm).getDefaultDisplay().getMetrics(metrics);
        // set base on 1080 pixel width
        float scale = metrics.widthPixels / 1080f;
        loupeSize = (int) (380f * scale);
        loupeOffset = 50f * scale;
    }

    /**
     * Builds the program that draws each point as a 25-pixel textured sprite, choosing one of four
     * textures by the vertex's z. It then caches the locations and uploads the four point bitmaps,
     * so it needs a current GL context, which onInit provides.
     */
    public final void initFeaturePointProgram() {
        final String v_shader = "precision mediump float;\n" +
                "attribute vec3 featurePointCoordinate;\n" +
                "varying vec3 outputFeaturePoint;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(featurePointCoordinate.x, featurePointCoordinate.y, 0.0, 1.0);\n" +
                "    gl_PointSize = 25.0; \n" +
                "    outputFeaturePoint = featurePointCoordinate; \n" +
                "}";
        final String f_shader = "precision mediump float;\n" +
                "varying vec3 outputFeaturePoint;\n" +
                "uniform sampler2D featurePointTexture;\n" +
                "uniform sampler2D bluePointTexture;\n" +
                "uniform sampler2D touchedPointTexture;\n" +
                "uniform sampler2D touchedBluePointTexture;\n" +
                "void main() {\n" +
                "\tif (outputFeaturePoint.z == 1.0)\n" +
                "     gl_FragColor = texture2D(bluePointTexture, gl_PointCoord);\n" +
                "\telse if (outputFeaturePoint.z == 2.0)\n" +
                "     gl_FragColor = texture2D(touchedPointTexture, gl_PointCoord);\n" +
                "\telse if (outputFeaturePoint.z == 3.0)\n" +
                "     gl_FragColor = texture2D(touchedBluePointTexture, gl_PointCoord);\n" +
                "\telse\n" +
                "     gl_FragColor = texture2D(featurePointTexture, gl_PointCoord);\n" +
                "}";
        program = TextureLoader.loadProgram(v_shader, f_shader);
        featurePointTexLocation = GLES20.glGetUniformLocation(program, "featurePointTexture");
        GLMoreUtils.checkNoGlErrors("glGetUniformLocation");
        bluePointTexLocation = GLES20.glGetUniformLocation(program, "bluePointTexture");
        GLMoreUtils.checkNoGlErrors("glGetUniformLocation");
        touchedPointTexLocation = GLES20.glGetUniformLocation(program, "touchedPointTexture");
        GLMoreUtils.checkNoGlErrors("glGetUniformLocation");
        touchedBluePointTexLocation = GLES20.glGetUniformLocation(program, "touchedBluePointTexture");
        GLMoreUtils.checkNoGlErrors("glGetUniformLocation");
        pointCoordLocation = GLES20.glGetAttribLocation(program, "featurePointCoordinate");
        GLMoreUtils.checkNoGlErrors("glGetAttribLocation");

        // load textures
        featurePointTexture = TextureLoader.loadTexture(Globals.getInstance().getFeaturePointBitmap(), featurePointTexture, true);
        bluePointTexture = TextureLoader.loadTexture(Globals.getInstance().getBluePointBitmap(), bluePointTexture, true);
        touchedPointTexture = TextureLoader.loadTexture(Globals.getInstance().getTouchedPointBitmap(), touchedPointTexture, true);
        touchedBluePointTexture = TextureLoader.loadTexture(Globals.getInstance().getTouchedBluePointBitmap(), touchedBluePointTexture, true);
    }

    /**
     * After the first call program is 0, so later calls do nothing.
     */
    public final void releaseProgram() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    // all the layout parameters must be already set before call this method
    public void updatePointVertices(Map<FeaturePointsDef.FeaturePoints, PointF> points, FeaturePointsDef.FeaturePoints selPoint,  @NonNull Matrix mat) {
        // update pointVertices to buffer
        if (pointCount != points.size()) { // update buffer
            // x,y,type, so the length is 3
            pointCount = points.size();
            // Reallocated only when the count changes; later calls overwrite in place with
            // absolute puts, so the position stays 0 for drawFeaturePoints.
            pointVertices = ByteBuffer.allocateDirect(pointCount * COORDS_PER_POINT * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // append points to pointVertices
        int i = 0;

        float[] matrixValues = new float[9];
        mat.getValues(matrixValues);
        // The x scale serves both axes.
        float scale = matrixValues[Matrix.MSCALE_X];
        // The same offset is added to every point and to the selected one, so it cancels in the
        // differences below.
        float altistInImageOffset_x = matrixValues[Matrix.MTRANS_X] * scale;
        float altistInImageOffset_y = matrixValues[Matrix.MTRANS_Y] * scale;

        // selPoint must be a key of points, or reading its position fails. The selected point maps
        // to the loupe centre (0, 0).
        final PointF selPosTransed = points.get(selPoint);
        final float selX = selPosTransed.x + altistInImageOffset_x;
        final float selY = selPosTransed.y + altistInImageOffset_y;
        // Half the loupe side in image units. Example: loupeSize 380 and scale 2 give 95, so a
        // point 47.5 units right of the selected one gets glX 0.5, and one 95 away lands on the
        // loupe edge.
        final float halfWidth = loupeSize / scale / 2f;
        final float halfHeight = loupeSize / scale / 2f;
        for (Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry: points.entrySet()) {
            PointF position = entry.getValue();
            // pts need to +mat.offset
            final float x = position.x + altistInImageOffset_x;
            final float y = position.y + altistInImageOffset_y;
            final float glX = (x - selX) / halfWidth;
            final float glY = (y - selY) / halfHeight;
            pointVertices.put(i, glX);
            pointVertices.put(i + 1, glY);
            // The weight goes into z, where the point shader picks the texture from it.
            float types = pointTypeWeight(entry.getKey(), selPoint);
            pointVertices.put(i + 2, types); // point type

            i += COORDS_PER_POINT;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes all five texture names in one call; frameBuffer must exist, so onInit must have
        // run.
        int[] textures = new int[] {zoomTexture, featurePointTexture, bluePointTexture, touchedPointTexture, touchedBluePointTexture};
        GLES20.glDeleteTextures(textures.length, textures, 0);
        releaseProgram();
        frameBuffer.destroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer squareVertices, FloatBuffer coordinateTextureBuffer) {
        // The vertex and texture buffers passed in are ignored; the loupe uses its own buffers.
        super.runPendingOnDrawTasks();
        // transform the feature point and save to opengl texture
        // end the frame and draw feature point texture to the zoom in texture
        drawFeaturePoints();
        // Runs second because it samples the point texture that drawFeaturePoints just rendered.
        drawBorder(textureId);
    }

    @Override
    public void onInit() {
        super.onInit();
        initSizeFromDisplay();
        initFeaturePointProgram();
        loadZoomTexture();
        // Created after initSizeFromDisplay so its size matches the viewport that
        // drawFeaturePoints sets.
        frameBuffer = new TextureFramebuffer((int)loupeSize, (int)loupeSize);
    }
}
