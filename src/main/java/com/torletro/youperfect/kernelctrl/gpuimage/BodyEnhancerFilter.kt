package com.torletro.youperfect.kernelctrl.gpuimage

import android.content.Context
import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.TextureLoader

/**
 * The body tuner's enhance tool: inside an ellipse around center (radius as a fraction of the image
 * height, aspectRatio its y/x axis ratio, turned by angle in degrees) the image is enlarged, most at
 * the center and fading out at the rim; a negative intensity shrinks it. imageRatio is the output's
 * width over height, so the ellipse keeps its shape on any image. The mask texture freezes the parts
 * it covers (red channel), as the fx library's shaper filters take it. filterEnabled is kept as the
 * group hands it in (BodyTunerFilterGroup gives false); the warp is drawn either way.
 */
class BodyEnhancerFilter(context: Context, val filterEnabled: Boolean) : BaseGpuFilter(
    NO_FILTER_VERTEX_SHADER,
    """
        precision highp float;
        varying vec2 textureCoordinate;
        uniform sampler2D inputImageTexture;
        uniform sampler2D maskTexture;
        uniform float hasMask;
        uniform vec2 center;
        uniform float angle;
        uniform float radius;
        uniform float intensity;
        uniform float aspectRatio;
        uniform float imageRatio;

        void main() {
            vec2 scale = vec2(max(imageRatio, 0.0001), 1.0);
            vec2 p = (textureCoordinate - center) * scale;
            float c = cos(radians(angle));
            float s = sin(radians(angle));
            vec2 axes = max(vec2(radius, radius * aspectRatio), vec2(0.0001));
            vec2 q = vec2(c * p.x + s * p.y, -s * p.x + c * p.y) / axes;
            float d = dot(q, q);
            float w = d < 1.0 ? (1.0 - d) * (1.0 - d) : 0.0;
            if (hasMask > 0.5) {
                w *= 1.0 - texture2D(maskTexture, textureCoordinate).r;
            }
            q *= 1.0 - 0.5 * intensity * w;
            vec2 r = q * axes;
            vec2 src = center + vec2(c * r.x - s * r.y, s * r.x + c * r.y) / scale;
            gl_FragColor = texture2D(inputImageTexture, src);
        }
    """
) {
    private val center = floatArrayOf(0.5f, 0.5f)
    var angle = 0f
    var radius = 0.3f
    var intensity = 0f
    var aspectRatio = 1f
    var imageRatio = 1f
    private var maskTexture = TextureLoader.NO_TEXTURE

    private var centerLocation = -1
    private var angleLocation = -1
    private var radiusLocation = -1
    private var intensityLocation = -1
    private var aspectRatioLocation = -1
    private var imageRatioLocation = -1
    private var maskLocation = -1
    private var hasMaskLocation = -1

    fun setCenter(x: Float, y: Float) {
        center[0] = x
        center[1] = y
    }

    fun setMaskTexture(textureId: Int) {
        maskTexture = textureId
    }

    override fun onInit() {
        super.onInit()
        centerLocation = GLES20.glGetUniformLocation(program, "center")
        angleLocation = GLES20.glGetUniformLocation(program, "angle")
        radiusLocation = GLES20.glGetUniformLocation(program, "radius")
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
        aspectRatioLocation = GLES20.glGetUniformLocation(program, "aspectRatio")
        imageRatioLocation = GLES20.glGetUniformLocation(program, "imageRatio")
        maskLocation = GLES20.glGetUniformLocation(program, "maskTexture")
        hasMaskLocation = GLES20.glGetUniformLocation(program, "hasMask")
    }

    // Every uniform is sent on each draw, so a change takes effect at the next frame.
    override fun onDrawArraysPre() {
        GLES20.glUniform2fv(centerLocation, 1, center, 0)
        GLES20.glUniform1f(angleLocation, angle)
        GLES20.glUniform1f(radiusLocation, radius)
        GLES20.glUniform1f(intensityLocation, intensity)
        GLES20.glUniform1f(aspectRatioLocation, aspectRatio)
        GLES20.glUniform1f(imageRatioLocation, imageRatio)
        GLES20.glUniform1f(hasMaskLocation, if (maskTexture != TextureLoader.NO_TEXTURE) 1f else 0f)
        if (maskTexture != TextureLoader.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
            GLES20.glUniform1i(maskLocation, 3)
        }
    }
}
