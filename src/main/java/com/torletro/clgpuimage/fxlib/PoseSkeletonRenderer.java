/*
 * Draws a pose skeleton over the frame as coloured dots and line segments, using a minimal
 * pass-through shader built in onInit. Each onDraw clears the four vertex and colour lists and
 * refills them. It adds pixel-space points, then landmark bones via drawBone, then the bounding
 * box outline, then two extra point sets. It packs the lists into direct buffers and issues one
 * GL_POINTS and one GL_LINES draw. Every position goes through toNdc, whose scaleX and scaleY come
 * from onOutputSizeChanged, so frameSize must be set before the output size is applied.
 */
package com.torletro.clgpuimage.fxlib;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;
import com.google.common.collect.Lists;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class PoseSkeletonRenderer extends BaseGpuFilter {
    /**
     * Palette of RGBA colours, indexed directly by getColor(index, false) or indirectly through
     * COLOR_INDEX.
     */
    public static final List<float[]> COLORS = Lists.newArrayList(
            new float[]{1f, 0.5f, 0f, 1f}, new float[]{1f, 0.2f, 1f, 1f},
            new float[]{0.2f, 0.6f, 1f, 1f}, new float[]{0, 1f, 0, 1f},
            new float[]{1f, 1f, 0, 1f}, new float[]{0f, 1f, 1f, 1f},
            new float[]{1f, 0f, 1f, 1f});
    // Maps a keypoint index to an index into COLORS
    public static final int[] COLOR_INDEX = {
            3, 3, 3, 3, 3,
            2, 2, 2, 2, 2, 2,
            5, 0, 5, 0, 5, 0,
            6, 6};

    /**
     * Program and attribute/uniform locations, all assigned in onInit and used by onDraw.
     */
    public int program;
    public int positionHandle;
    public int colorHandle;
    public int pointSizeHandle;


    /**
     * Box in normalized [0, 1] coordinates, since addRectOutline passes its corners straight to
     * toNdc.
     */
    public RectF boundingBox = new RectF(0f, 0f, 0f, 0f);
    public PoseEstimation2.Landmarks landmarks = new PoseEstimation2.Landmarks();

    /**
     * Source frame size in pixels; divides the pixel-space points and sets the fitted scale in
     * onOutputSizeChanged.
     */
    public SizeF frameSize = new SizeF(0f, 0f);

    public boolean drawEnabled = true;

    /**
     * Pixel-space points, normalized by frameSize in onDraw; extraPointsA and extraPointsB are
     * expected already in [0, 1].
     */
    public List<PointF> points = Lists.newArrayList();
    public List<PointF> extraPointsA = Lists.newArrayList();
    public List<PointF> extraPointsB = Lists.newArrayList();

    public float scaleX = 1f, scaleY = 1f;

    /**
     * Parallel lists rebuilt each frame: each vertex list has a colour list at the same index, and
     * lineVertices holds pairs, one per segment.
     */
    public final List<PointF> pointVertices = Lists.newArrayList();
    public final List<PointF> lineVertices = Lists.newArrayList();
    public final List<float[]> pointColors = Lists.newArrayList();
    public final List<float[]> lineColors = Lists.newArrayList();

    /**
     * Adds a dot for each endpoint whose visibility exceeds 0.5, and a segment only when both do.
     * Shared joints such as shoulderL get a dot from every bone that uses them.
     */
    public final void drawBone(PoseEstimation2.Landmark a, float[] aColor, PoseEstimation2.Landmark b, float[] bColor, float[] abColor) {
        boolean aVisible = a.visibility > 0.5f;
        boolean bVisible = b.visibility > 0.5f;
        PointF aPoint = toNdc(a.toPointF());
        PointF bPoint = toNdc(b.toPointF());
        if (aVisible) {
            addDot(aPoint, aColor);
        }
        if (bVisible) {
            addDot(bPoint, bColor);
        }
        if (aVisible && bVisible) {
            lineVertices.add(aPoint);
            lineVertices.add(bPoint);

            lineColors.add(abColor);
            lineColors.add(abColor);
        }
    }

    // Adds the center point and a ring of points around it, corrected for the output aspect ratio
    public final void addDot(PointF center, float[] color) {
        // The radius is in NDC units. Multiplying y by width/height makes the ring round in
        // pixels: for 1080x1920 output the y radius is 0.0045, which is 4.32 px, the same as 0.008
        // on x.
        float scale = .008f;
        pointVertices.add(center);
        pointColors.add(color);
        float aspectRatio = (float) outputWidth / (float) outputHeight;
        // Steps of pi/8 from 0 to 2*pi give roughly sixteen ring points; float rounding near 2*pi
        // decides whether the last one is included.
        for (float theta = 0; theta <= 2 * Math.PI; theta += (float) (Math.PI / 8)) {
            PointF offset = new PointF(
                    (float) Math.cos(theta) * scale,
                    (float) Math.sin(theta) * scale * aspectRatio
            );
            pointVertices.add(new PointF(
                    center.x + offset.x,
                    center.y + offset.y
            ));
            pointColors.add(color);
        }
    }

    /**
     * Emits the four edges as eight vertices, because GL_LINES draws independent pairs, and pushes
     * eight matching colours.
     */
    public final void addRectOutline(RectF r, float[] color) {
        PointF lt = new PointF(r.left, r.top);
        lineVertices.add(toNdc(lt));
        lineVertices.add(toNdc(new PointF(lt.x + r.width(), lt.y)));

        lineVertices.add(toNdc(new PointF(lt.x + r.width(), lt.y)));
        lineVertices.add(toNdc(new PointF(lt.x + r.width(), lt.y + r.height())));

        lineVertices.add(toNdc(new PointF(lt.x + r.width(), lt.y + r.height())));
        lineVertices.add(toNdc(new PointF(lt.x, lt.y + r.height())));

        lineVertices.add(toNdc(new PointF(lt.x, lt.y + r.height())));
        lineVertices.add(toNdc(lt));

        for (int i = 0; i < 8; i++) {
            lineColors.add(color);
        }
    }

    /**
     * With color true the index is a keypoint and is mapped through COLOR_INDEX (0 to 18), e.g.
     * keypoint 15 gives COLORS[5]; with false it indexes COLORS directly (0 to 6).
     */
    public final float[] getColor(int index, boolean color) {
        if (color) {
            return COLORS.get(COLOR_INDEX[index]);
        } else {
            return COLORS.get(index);
        }
    }

    // Maps normalized [0, 1] coordinates to scaled [-1, 1] device coordinates
    public final PointF toNdc(PointF original) {
        // E.g. (0.75, 0.25) with both scales 1 becomes (0.5, -0.5); scales below 1 shrink the
        // skeleton toward the centre to match the fitted frame.
        return new PointF(
                scaleX * (original.x * 2 - 1),
                scaleY * (original.y * 2 - 1)
        );
    }

    @Override
    public void onDraw(int textureId, FloatBuffer shape,
                                            FloatBuffer texture) {
        super.onDraw(textureId, shape, texture);
        // Clearing before the early return keeps stale geometry from surviving a frame where
        // drawing is disabled.
        pointVertices.clear();
        lineVertices.clear();
        pointColors.clear();
        lineColors.clear();
        if (!isInitialized() || !drawEnabled)
            return;

        runPendingOnDrawTasks();
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(colorHandle);

        onDrawArraysPre();
        // These points are in pixel units of the source frame, so they are divided by frameSize
        // before conversion.
        for (PointF p : points) {
            addDot(
                    toNdc(new PointF(
                            p.x / frameSize.getWidth(),
                            p.y / frameSize.getHeight()
                    )),
                    COLORS.get(4)
            );
        }

        drawBone(landmarks.ankleL, getColor(15, true), landmarks.kneeL, getColor(13, true), getColor(5, false));
        drawBone(landmarks.kneeL, getColor(13, true), landmarks.hipL, getColor(11, true), getColor(5, false));
        drawBone(landmarks.ankleR, getColor(16, true), landmarks.kneeR, getColor(14, true), getColor(0, false));
        drawBone(landmarks.kneeR, getColor(14, true), landmarks.hipR, getColor(12, true), getColor(0, false));
        drawBone(landmarks.hipL, getColor(11, true), landmarks.hipR, getColor(12, true), getColor(1, false));
        drawBone(landmarks.shoulderL, getColor(5, true), landmarks.hipL, getColor(11, true), getColor(1, false));
        drawBone(landmarks.shoulderR, getColor(6, true), landmarks.hipR, getColor(12, true), getColor(1, false));
        drawBone(landmarks.shoulderL, getColor(5, true), landmarks.shoulderR, getColor(6, true), getColor(2, false));
        drawBone(landmarks.shoulderL, getColor(5, true), landmarks.elbowL, getColor(7, true), getColor(2, false));
        drawBone(landmarks.shoulderR, getColor(6, true), landmarks.elbowR, getColor(8, true), getColor(2, false));
        drawBone(landmarks.elbowL, getColor(7, true), landmarks.wristL, getColor(9, true), getColor(2, false));
        drawBone(landmarks.elbowR, getColor(8, true), landmarks.wristR, getColor(10, true), getColor(2, false));
        drawBone(landmarks.eyeL, getColor(1, true), landmarks.eyeR, getColor(2, true), getColor(3, false));
        drawBone(landmarks.nose, getColor(0, true), landmarks.eyeL, getColor(1, true), getColor(3, false));
        drawBone(landmarks.nose, getColor(0, true), landmarks.eyeR, getColor(2, true), getColor(3, false));
        drawBone(landmarks.eyeL, getColor(1, true), landmarks.earL, getColor(3, true), getColor(3, false));
        drawBone(landmarks.eyeR, getColor(2, true), landmarks.earR, getColor(4, true), getColor(3, false));
        drawBone(landmarks.earL, getColor(3, true), landmarks.shoulderL, getColor(5, true), getColor(3, false));
        drawBone(landmarks.earR, getColor(4, true), landmarks.shoulderR, getColor(6, true), getColor(3, false));
        drawBone(landmarks.shoulderL, getColor(5, true), landmarks.torsoUp, getColor(17, true), getColor(6, false));
        drawBone(landmarks.shoulderR, getColor(6, true), landmarks.torsoUp, getColor(17, true), getColor(6, false));
        drawBone(landmarks.torsoUp, getColor(17, true), landmarks.torsoLow, getColor(18, true), getColor(6, false));
        drawBone(landmarks.torsoUp, getColor(17, true), landmarks.torsoLow, getColor(18, true), getColor(6, false));
        drawBone(landmarks.torsoLow, getColor(18, true), landmarks.hipL, getColor(11, true), getColor(6, false));
        drawBone(landmarks.torsoLow, getColor(18, true), landmarks.hipR, getColor(12, true), getColor(6, false));

        // The outline is added after the bones, so its colours follow theirs in lineColors.
        addRectOutline(boundingBox, getColor(4, false));

        for (PointF p : extraPointsA) {
            addDot(
                    toNdc(new PointF(p.x, p.y)),
                    new float[]{.7f, 1f, .5f, 1f}
            );
        }

        for (PointF p : extraPointsB) {
            addDot(
                    toNdc(new PointF(p.x, p.y)),
                    new float[]{.7f, 1f, .5f, 1f}
            );
        }

        // Eight bytes per vertex (two 4-byte floats) and sixteen per colour (four floats); empty
        // lists give zero-length buffers and zero-count draws.
        FloatBuffer pointVerticesBuffer = ByteBuffer.allocateDirect(pointVertices.size() * 8)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (PointF p : pointVertices) {
            pointVerticesBuffer.put(p.x);
            pointVerticesBuffer.put(p.y);
        }
        FloatBuffer pointColorsBuffer = ByteBuffer.allocateDirect(pointColors.size() * 16)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (float[] color : pointColors) {
            for (float t : color) {
                pointColorsBuffer.put(t);
            }
        }

        FloatBuffer lineVerticesBuffer = ByteBuffer.allocateDirect(lineVertices.size() * 8)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (PointF p : lineVertices) {
            lineVerticesBuffer.put(p.x);
            lineVerticesBuffer.put(p.y);
        }
        FloatBuffer lineColorsBuffer = ByteBuffer.allocateDirect(lineColors.size() * 16)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (float[] color : lineColors) {
            for (float t : color) {
                lineColorsBuffer.put(t);
            }
        }

        ((Buffer) pointVerticesBuffer).position(0);
        ((Buffer) pointColorsBuffer).position(0);
        ((Buffer) lineVerticesBuffer).position(0);
        ((Buffer) lineColorsBuffer).position(0);

        // Each vertex, including every ring point of a dot, is rasterized as a 4-pixel square.
        GLES20.glUniform1f(pointSizeHandle, 4f);

        // Positions and colours are read in step, so pointVertices and pointColors must have the
        // same length.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, pointVerticesBuffer);
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, pointColorsBuffer);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointVertices.size());

        // The same attributes are rebound to the line buffers; each consecutive vertex pair forms
        // one segment.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, lineVerticesBuffer);
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, lineColorsBuffer);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lineVertices.size());

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(colorHandle);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Passes position and colour through unchanged, so every vertex must already be in NDC.
        final String vsh =
                "attribute vec4 position;\n" +
                        "attribute vec4 input_color;\n" +
                        "uniform lowp float point_size;\n" +
                        "varying vec4 color;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_PointSize = point_size;\n" +
                        "    color = input_color;\n" +
                        "    gl_Position = position;\n" +
                        "}";

        final String fsh =
                "varying lowp vec4 color;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = color;\n" +
                        "}";
        program = TextureLoader.loadProgram(vsh, fsh);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        colorHandle = GLES20.glGetAttribLocation(program, "input_color");
        pointSizeHandle = GLES20.glGetUniformLocation(program, "point_size");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Fits the frame inside the output keeping its aspect ratio. E.g. frame 640x480 and output
        // 1080x1920 give ratio min(1.6875, 4) = 1.6875, fitted size 1080x810, scaleX 1 and scaleY
        // 0.421875.
        float ratio = Math.min(
                (float) width / frameSize.getWidth(),
                (float) height / frameSize.getHeight()
        );
        // With frameSize still zero the ratio is infinite, 0 times infinity is NaN and
        // Math.round(NaN) is 0, so both scales become 0.
        int realWidth = Math.round(frameSize.getWidth() * ratio);
        int realHeight = Math.round(frameSize.getHeight() * ratio);

        // Scales are recomputed only here, so a later frameSize change takes effect after the next
        // output size change.
        scaleX = (float) realWidth / (float) width;
        scaleY = (float) realHeight / (float) height;
    }
}
