/*
 * Draws a rectangular border, optionally with rounded corners, around a transformed rect using a
 * blended fragment shader. Setters store the rect, zoom, rotation, corner factor, border width and
 * colour. requestRedraw queues applyRectMatrix through runOnDraw, which builds a rotate-and-scale
 * matrix about the rect centre, grows the rect by half the border width, recomputes the box
 * scales, thicknesses and corner radius, and hands the transformed vertices to the base class.
 * drawBorder then uploads those values as uniforms and draws the triangles counted in vertexInfo.
 * onInit must run first, since it creates the first texture-coordinate buffer and looks up every
 * shader location.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.editor.model.TransformInfo;

public class BorderRectangleClip extends BaseFilter {
    public FloatBuffer vertexBuffer;
    public float borderWidth = 0f;
    public final float[] color = new float[4];
    public final float[] secondColor = new float[4];
    public int colorLocation;
    public int widthLocation;
    public int heightLocation;
    public int cornerRadiusLocation;
    public int textureCoordLocation;
    public int secondColorLocation;
    public int thicknessXLocation;
    public int thicknessYLocation;
    public final TextureRectangle.VertexInfo vertexInfo = new TextureRectangle.VertexInfo();
    public final RectF rect = new RectF();
    public final TransformInfo transform = new TransformInfo();
    public Matrix matrix = new Matrix();
    public float zoom = 1.0f;
    public float cornerRadius = 0f;
    public float scaleX = 1f;
    public float scaleY = 1f;

    /**
     * Fraction of the largest possible corner radius, where 0 means square corners;
     * setCornerRadius stores it and updateBorderGeometry turns it into cornerRadius.
     */
    public float cornerFactor = 0f;
    /**
     * Border thickness relative to the expanded rect's size, sent to the shader as
     * borderThicknessX and borderThicknessY and written in buildVertexList.
     */
    public float borderScaleX = 1.0f;
    public float borderScaleY = 1.0f;
    public boolean filled = false;

    public BorderRectangleClip(Context context) {
        super(context, new float[]{0f, 0f, 0f, 0f});
    }

    /**
     * draw to surface
     */
    public void drawBorder() {
        // Source-alpha blending lets transparent shader output show what is beneath the border;
        // blending is switched off again once the draw is done.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Set color for drawing the rectangle
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
        GLES20.glUniform4fv(secondColorLocation, 1, secondColor, 0);
        GLES20.glUniform1f(cornerRadiusLocation, cornerRadius);
        GLES20.glUniform1f(thicknessXLocation, borderScaleX);
        GLES20.glUniform1f(thicknessYLocation, borderScaleY);
        GLES20.glUniform1f(widthLocation, scaleX);
        GLES20.glUniform1f(heightLocation, scaleY);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // Draws extraStart vertices starting at extraOffset, both set in buildVertexList from the
        // vertex list's count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexInfo.extraOffset, vertexInfo.extraStart);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * shall be in OpenGL thread.
     */
    public final void applyRectMatrix() {
        buildTransformedRect(rect, transform);
    }

    public void setCornerRadius(float factor) {
        // Only stored here; cornerRadius is derived from it on the next updateBorderGeometry.
        cornerFactor = factor;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setBorderColor(float line, int color) {
        borderWidth = line;
        convertColor(this.color, color);
    }

    @Override
    public String getFragmentShaderCode() {
        return readShaderFromResource(R.raw.shader_border_rectangle_fragment);
    }

    @Override
    public String getVertexShaderCode() {
        return readShaderFromResource(R.raw.shader_dropper_vertex);
    }

    public void setRect(RectF r, boolean redraw) {
        rect.set(r);
        if (redraw) {
            requestRedraw();
        }
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        requestRedraw();
    }

    public final void updateBorderGeometry() {
        float rw = Math.abs(rect.width());
        float rh = Math.abs(rect.height());
        // Scales make the shorter side 1: a 200 by 100 rect gives min 50, scaleX 2 and scaleY 1,
        // and with cornerFactor 0.5 a radius of min(2, 1) / 2 * 0.5 = 0.25. A factor of 0 keeps a
        // unit box with square corners.
        if (cornerFactor != 0) {
            float min = Math.min(rw, rh) / 2;
            scaleX = (rw / 2) / min;
            scaleY = (rh / 2) / min;
            float r = Math.min(scaleX, scaleY) / 2 * cornerFactor;
            cornerRadius = r;
        } else {
            scaleX = 1f;
            scaleY = 1f;
            cornerRadius = 0f;
        }
        // Replaces the unit square from onInit with texture-coordinate pairs that span 0 to scaleX
        // and 0 to scaleY.
        if (rw != scaleX || rh != scaleY) {
            float sX = scaleX, sY = scaleY;
            // reset vertex
            float rectangleVertex[] = new float[]{
                    0.0f, 0.0f, 0f, sY,
                    sX, sY, 0f, 0.0f,
                    sX, sY, sX, 0f,
                    0f, 0.0f, 0f, sY,
                    sX, sY, 0f, 0.0f,
                    sX, sY, sX, 0f
            };
            vertexBuffer = GLUtility.createFloatBuffer(rectangleVertex);

        }
    }

    public void requestRedraw() {
        // The rebuild is queued so it runs where applyRectMatrix requires it; rect, zoom and
        // transform are read only when it runs.
        runOnDraw(this::applyRectMatrix);
    }

    public void buildTransformedRect(RectF curRect, TransformInfo transform) {
        float zoom = this.zoom;
        float px = curRect.centerX(), py = curRect.centerY();
        matrix.reset();
        // With Android's pre-concatenation, points are scaled first and then rotated, both about
        // the rect centre; each axis scale is the uniform scale times that axis factor.
        matrix.preRotate(transform.rotation, px, py);
        matrix.preScale(transform.scale * transform.scaleX, transform.scale * transform.scaleY, px, py);
        buildVertexList(curRect, transform, zoom, matrix);
    }

    public final void buildVertexList(RectF baseRect, TransformInfo transform, float zoom, Matrix matrix) {
        RectF expand = new RectF(baseRect);
        // A border of 10 at zoom 2 gives bdWidth 5. With top numerically above bottom, both insets
        // grow the rect by 2.5 per side, so 200 by 100 becomes 205 by 105.
        float bdWidth = borderWidth / zoom;
        expand.inset(-bdWidth / 2.0f, bdWidth / 2.0f);
        updateBorderGeometry();
        float absWidth = Math.abs(expand.width());
        float absHeight = Math.abs(expand.height());
        // Rounded corners use one thickness taken from the shorter side, and only borderScaleX is
        // written. Square corners get one per axis, so bdWidth 5 on 205 by 105 gives about 0.024
        // and 0.048.
        if (cornerFactor > 0.0f) {
            borderScaleX = bdWidth / Math.min(absWidth, absHeight);
        } else {
            borderScaleX = bdWidth / absWidth;
            borderScaleY = bdWidth / absHeight;
        }
        GLUtility.VertexList builder = GLUtility.createVertexList(expand, transform, matrix);
        // The whole list is drawn from offset 0.
        vertexInfo.extraOffset = 0;
        vertexInfo.extraStart = builder.getVertexCount();
        setVertexCoordinates(builder.getCoordinates());
    }

    @Override
    public void onInit() {
        float sX = 1.0f, sY = 1.0f;
        // reset vertex
        float rectangleVertex[] = new float[]{
                0.0f, 0.0f, 0f, sY,
                sX, sY, 0f, 0.0f,
                sX, sY, sX, 0f
        };
        vertexBuffer = GLUtility.createFloatBuffer(rectangleVertex);

        // Locations are looked up once for the program, and drawBorder reuses them on every draw.
        textureCoordLocation = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        colorLocation = GLES20.glGetUniformLocation(mProgram, "vColor");
        secondColorLocation = GLES20.glGetUniformLocation(mProgram, "secondBorderColor");
        cornerRadiusLocation = GLES20.glGetUniformLocation(mProgram, "cornerRadius");
        thicknessXLocation = GLES20.glGetUniformLocation(mProgram, "borderThicknessX");
        thicknessYLocation = GLES20.glGetUniformLocation(mProgram, "borderThicknessY");
        heightLocation = GLES20.glGetUniformLocation(mProgram, "boxHeight");
        widthLocation = GLES20.glGetUniformLocation(mProgram, "boxWidth");
    }

    public void setRotation(float angle) {
        transform.rotation = angle;
    }

}
