package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

/**
 * The body tuner's slim tool: inside an ellipse (center and radii as fractions of the image, turned
 * by angle in degrees) the image is drawn narrower along the ellipse's x axis, most at the center
 * and fading out at the rim; intensity 0 leaves the image as it is. A mask texture, as the other
 * shaper filters take it, freezes the parts it covers (red channel) against the warp.
 */
public class SlimFilter extends BaseGpuFilter {
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform float hasMask;\n" +
            "uniform vec2 center;\n" +
            "uniform vec2 radius;\n" +
            "uniform float angle;\n" +
            "uniform float intensity;\n" +
            "uniform vec2 viewport;\n" +
            "void main() {\n" +
            "    vec2 size = max(viewport, vec2(1.0));\n" +
            "    vec2 p = (textureCoordinate - center) * size;\n" +
            "    float c = cos(radians(angle));\n" +
            "    float s = sin(radians(angle));\n" +
            "    vec2 q = vec2(c * p.x + s * p.y, -s * p.x + c * p.y) / max(radius * size, vec2(1.0));\n" +
            "    float d = dot(q, q);\n" +
            "    float w = d < 1.0 ? (1.0 - d) * (1.0 - d) : 0.0;\n" +
            "    if (hasMask > 0.5) {\n" +
            "        w *= 1.0 - texture2D(maskTexture, textureCoordinate).r;\n" +
            "    }\n" +
            "    q.x *= 1.0 + 0.5 * intensity * w;\n" +
            "    vec2 r = q * radius * size;\n" +
            "    vec2 src = center + vec2(c * r.x - s * r.y, s * r.x + c * r.y) / size;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, src);\n" +
            "}";

    private final float[] center = {0.5f, 0.5f};
    private final float[] radius = {0.23f, 0.23f};
    private final float[] viewport = {0f, 0f};
    private float angle;
    private float intensity;
    private boolean filterEnabled;
    private int maskTexture = TextureLoader.NO_TEXTURE;

    private int centerLocation;
    private int radiusLocation;
    private int angleLocation;
    private int intensityLocation;
    private int viewportLocation;
    private int maskLocation;
    private int hasMaskLocation;

    public SlimFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Kept as the group hands it in (BodyTunerFilterGroup gives false); the warp is drawn either way. */
    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setTexture(int textureId) {
        maskTexture = textureId;
    }

    public void setCenter(float x, float y) {
        center[0] = x;
        center[1] = y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setRadius(float x, float y) {
        radius[0] = x;
        radius[1] = y;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setViewportSize(SizeF size) {
        viewport[0] = size.getWidth();
        viewport[1] = size.getHeight();
    }

    @Override
    public void onInit() {
        super.onInit();
        final int program = getProgram();
        centerLocation = GLES20.glGetUniformLocation(program, "center");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        viewportLocation = GLES20.glGetUniformLocation(program, "viewport");
        maskLocation = GLES20.glGetUniformLocation(program, "maskTexture");
        hasMaskLocation = GLES20.glGetUniformLocation(program, "hasMask");
    }

    // Every uniform is sent on each draw, so a setter takes effect at the next frame.
    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform2fv(centerLocation, 1, center, 0);
        GLES20.glUniform2fv(radiusLocation, 1, radius, 0);
        GLES20.glUniform1f(angleLocation, angle);
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform2fv(viewportLocation, 1, viewport, 0);
        GLES20.glUniform1f(hasMaskLocation, maskTexture != TextureLoader.NO_TEXTURE ? 1f : 0f);
        if (maskTexture != TextureLoader.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLocation, 3);
        }
    }
}
