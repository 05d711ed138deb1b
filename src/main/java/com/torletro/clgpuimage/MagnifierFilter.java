/*
 * Draws a circular magnifier over a GPU-filtered image. Inside the circle, the fragment shader
 * samples a second texture around a content centre, scaled down by the magnification; outside it,
 * the shader samples the input image. An optional blend image is drawn around the magnifier
 * centre, or else a feathered white ring marks the edge, and an optional sight image is drawn
 * around the content centre. Positions are kept as 0-1 fractions and converted to pixels against
 * the output size, so onInit must run before any setter, and onOutputSizeChanged re-sends every
 * pixel uniform. Each frame, onDraw binds the optional textures and sets their flags before the
 * base draw.
 */
package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class MagnifierFilter extends BaseGpuFilter {
    /**
     * Passes the quad position through unchanged and hands the texture coordinate to the fragment
     * shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    // Samples the magnified texture inside the magnifier circle, then draws either the blend image or a
    // white ring at the boundary, and finally the optional sight image.
    private static final String FRAGMENT_SHADER =
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "uniform vec2 magnifier_content_center_in_pixel;\n" +
            "uniform vec2 magnifier_center_in_pixel;\n" +
            "uniform float magnifier_radius_in_pixel;\n" +
            "uniform vec2 width_height_in_pixel;\n" +
            "uniform float magnifier_magnification;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D magnified_image_texture;\n" +
            " \n" +
            "uniform int is_magnifier_blend_image_texture_valid;\n" +
            "uniform sampler2D magnifier_blend_image_texture;\n" +
            "uniform vec2 blend_image_width_height_in_pixel;\n" +
            "uniform float blend_image_ratio;\n" +
            "uniform vec2 blend_image_anchor;\n" +
            " \n" +
            "uniform int is_magnifier_sight_blend_image_texture_valid;\n" +
            "uniform sampler2D magnifier_sight_blend_image_texture;\n" +
            "uniform vec2 sight_blend_image_width_height_in_pixel;\n" +
            "uniform float sight_blend_image_ratio;\n" +
            "uniform vec2 sight_blend_image_anchor;\n" +
            " \n" +
            "void main()\n" +
            "{\n"  +
            "    vec2 coordinate_in_pixel = textureCoordinate * width_height_in_pixel; \n" +
            "    vec4 result; \n" +
            "    if (distance(coordinate_in_pixel, magnifier_center_in_pixel) < magnifier_radius_in_pixel)" +
            "    {" +
            "        vec2 mag_coordinate_in_pixel = (coordinate_in_pixel - magnifier_center_in_pixel) / magnifier_magnification + magnifier_content_center_in_pixel;" +
            "        result = texture2D(magnified_image_texture, mag_coordinate_in_pixel / width_height_in_pixel);\n" +
            "    }" +
            "    else" +
            "    {" +
            "        result = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    }" +
            "    if (is_magnifier_blend_image_texture_valid > 0)" +
            "    {" +
            "        vec4 blend_image_rgba = texture2D(magnifier_blend_image_texture, ((coordinate_in_pixel - magnifier_center_in_pixel) / blend_image_width_height_in_pixel) / vec2(blend_image_ratio) + blend_image_anchor);" +
            "        result = mix(result, blend_image_rgba, blend_image_rgba.a);" +
            "    }" +
            "    else" +
            "    {" +
            "        float ring_width = 0.004 * min(width_height_in_pixel.x, width_height_in_pixel.y);" +
            "        float ring_feather_factor = 1.5;" +
            "        float distance_to_magnifier_boundary = distance(coordinate_in_pixel, magnifier_center_in_pixel) - magnifier_radius_in_pixel;" +
            "        float ring_alpha = smoothstep(ring_feather_factor * (-ring_width), (-ring_width), distance_to_magnifier_boundary);" +
            "        ring_alpha *= 1.0 - smoothstep(ring_width, ring_feather_factor * ring_width, distance_to_magnifier_boundary);" +
            "        result = mix(result, vec4(1.0), ring_alpha); " +
            "    }" +
            "    if (is_magnifier_sight_blend_image_texture_valid > 0)" +
            "    {" +
            "        vec4 sight_blend_image_rgba = texture2D(magnifier_sight_blend_image_texture, ((coordinate_in_pixel - magnifier_content_center_in_pixel) / sight_blend_image_width_height_in_pixel) / vec2(sight_blend_image_ratio) + sight_blend_image_anchor);" +
            "        result = mix(result, sight_blend_image_rgba, sight_blend_image_rgba.a);" +
            "    }" +
            "    gl_FragColor = result; \n" +
            "}";

    public int blendValidLocation;
    public int blendTextureLocation;
    public int blendSizeLocation;
    public int blendRatioLocation;
    public int blendAnchorLocation;
    /**
     * Texture id of the image drawn over the magnifier; -1 means none, and onDraw then turns on
     * the white ring instead.
     */
    public int blendTexture = -1;
    public int sightBlendValidLocation;
    public int sightBlendTextureLocation;
    public int sightBlendSizeLocation;
    public int sightBlendRatioLocation;
    public int sightBlendAnchorLocation;
    /**
     * Texture id of the image drawn around the content centre; -1 leaves it off.
     */
    public int sightBlendTexture = -1;
    /**
     * Side length in pixels of the square blend image, which the shader divides pixel offsets by;
     * onInit sets it to 0 and leaves it there until a caller changes it.
     */
    public float blendImageSize;
    public float sightBlendImageSize;

    public int magnifiedTextureLocation;
    public int magnifierContentCenterLocation;
    public int magnifierCenterLocation;
    public int magnifierRadiusLocation;
    public int sizeLocation;
    public int magnificationLocation;
    /**
     * Texture id sampled inside the circle; while it is -1, onDraw binds nothing to unit 1.
     */
    public int magnifiedTexture = -1;
    /**
     * Content centre as a fraction of the output width and height, kept so it can be rescaled to
     * pixels when the size changes; created in onInit.
     */
    public PointF contentCenter;
    public PointF magnifierCenter;
    /**
     * Radius as a fraction of the shorter output side; it is 0 until setMagnifierRadius is called,
     * which gives a zero-pixel circle.
     */
    public float magnifierRadius;

    public MagnifierFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setMagnifiedTexture(final int bitmapTextureId) {
        magnifiedTexture = bitmapTextureId;
    }

    /**
     * Stores the fraction and sends its pixel position: with a 1080 x 1920 output, (0.5, 0.25)
     * becomes (540, 480). Needs onInit first, since magnifierCenter is created there; the values
     * are copied, so later edits to the caller's point have no effect.
     */
    public void setMagnifierCenter(PointF center) {
        magnifierCenter.x = center.x;
        magnifierCenter.y = center.y;
        PointF currentPoint = new PointF(center.x * outputWidth, center.y * outputHeight);
        setFloatVec2(magnifierCenterLocation, new float[]{ currentPoint.x, currentPoint.y });
    }

    /**
     * Same conversion as setMagnifierCenter, for the point whose surroundings are enlarged and
     * around which the sight image is centred.
     */
    public void setMagnifierContentCenter(PointF center) {
        contentCenter.x = center.x;
        contentCenter.y = center.y;
        PointF currentPoint = new PointF(center.x * outputWidth, center.y * outputHeight);
        setFloatVec2(magnifierContentCenterLocation, new float[]{ currentPoint.x, currentPoint.y});
    }

    /**
     * Inside the circle, the shader maps each pixel p to (p - centre) / m + contentCenter. With m
     * = 2, magnifier centre (540, 960) and content centre (300, 400), p = (640, 960) samples (350,
     * 400), so the area around the content centre appears twice as large. The value is not stored,
     * so onOutputSizeChanged does not re-send it.
     */
    public void setMagnification(float m) {
        setFloat(magnificationLocation, m);
    }

    /**
     * Scales by the shorter side so the circle stays round and fits in both directions: 0.2 on a
     * 1080 x 1920 output gives 216 pixels.
     */
    public void setMagnifierRadius(float r) {
        magnifierRadius = r;
        float currentRadius = Math.min(outputWidth, outputHeight) * r;
        setFloat(magnifierRadiusLocation, currentRadius);
    }

    @Override
    public void onDraw(){
        // Unit 1 holds the magnified texture and units 2 and 3 hold the blend and sight images, so
        // each sampler reads its own binding.
        if (magnifiedTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, magnifiedTexture);
            GLES20.glUniform1i(magnifiedTextureLocation, 1);
        }

        if (blendTexture != -1) {
            GLES20.glUniform1i(blendValidLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTexture);
            GLES20.glUniform1i(blendTextureLocation, 2);
            // This scales the blend image with the radius. With a radius of 0.2, blendImageSize
            // 432 and a shorter side of 1080, the ratio is 0.2 / 0.4 = 0.5. The image is anchored
            // at its centre.
            final float currentRatio = magnifierRadius / (blendImageSize / Math.min(outputWidth, outputHeight));
            GLES20.glUniform1f(blendRatioLocation, currentRatio);
            // The shader divides the offset by this size, then by the ratio, and adds the 0.5
            // anchor. The image therefore spans blendImageSize * ratio pixels, which equals
            // magnifierRadius times the shorter side; in the example above, 432 * 0.5 = 216
            // pixels, centred on the magnifier.
            GLES20.glUniform2f(blendSizeLocation, blendImageSize, blendImageSize);
            GLES20.glUniform2f(blendAnchorLocation, 0.5f, 0.5f);
        } else {
            // A 0 flag makes the shader draw the white ring instead. Its width is 0.004 of the
            // shorter side, 4.32 pixels at 1080; its alpha ramps in from 6.48 to 4.32 pixels
            // inside the edge and out from 4.32 to 6.48 pixels outside it.
            GLES20.glUniform1i(blendValidLocation, 0);
        }

        if (sightBlendTexture != -1) {
            GLES20.glUniform1i(sightBlendValidLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sightBlendTexture);
            GLES20.glUniform1i(sightBlendTextureLocation, 3);
            // Same scaling as the blend image, but the shader centres this image on the content
            // centre rather than on the magnifier centre.
            final float currentRatio = magnifierRadius / (sightBlendImageSize / Math.min(outputWidth, outputHeight));
            GLES20.glUniform1f(sightBlendRatioLocation, currentRatio);
            GLES20.glUniform2f(sightBlendSizeLocation, sightBlendImageSize, sightBlendImageSize);
            GLES20.glUniform2f(sightBlendAnchorLocation, 0.5f, 0.5f);
        } else {
            GLES20.glUniform1i(sightBlendValidLocation, 0);
        }

        // Uniforms and bindings are set before this call, so they are in place when the base draw
        // runs.
        super.onDraw();
    }

    @Override
    public void onInit() {
        // Runs first because the lookups below read getProgram().
        super.onInit();

        blendValidLocation = GLES20.glGetUniformLocation(getProgram(), "is_magnifier_blend_image_texture_valid");
        blendTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_blend_image_texture");
        blendSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blend_image_width_height_in_pixel");
        blendRatioLocation = GLES20.glGetUniformLocation(getProgram(), "blend_image_ratio");
        blendAnchorLocation = GLES20.glGetUniformLocation(getProgram(), "blend_image_anchor");
        sightBlendValidLocation = GLES20.glGetUniformLocation(getProgram(), "is_magnifier_sight_blend_image_texture_valid");
        sightBlendTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_sight_blend_image_texture");
        sightBlendSizeLocation = GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_width_height_in_pixel");
        sightBlendRatioLocation = GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_ratio");
        sightBlendAnchorLocation = GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_anchor");

        magnifiedTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnified_image_texture");
        magnifierContentCenterLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_content_center_in_pixel");
        magnifierCenterLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_center_in_pixel");
        magnifierRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_radius_in_pixel");
        sizeLocation = GLES20.glGetUniformLocation(getProgram(), "width_height_in_pixel");
        magnificationLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_magnification");

        // Both centres start in the middle of the output. onOutputSizeChanged reads these objects
        // to convert them to pixels, so they must exist before it runs.
        contentCenter = new PointF(0.5f, 0.5f);
        magnifierCenter = new PointF(0.5f, 0.5f);
        setMagnification(2);
        blendImageSize = 0.0f;
        sightBlendImageSize = 0.0f;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The base call comes before the setters below, which scale by outputWidth and
        // outputHeight.
        super.onOutputSizeChanged(width, height);
        // The shader multiplies texture coordinates by this size to work in pixels, so it must
        // match the output.
        setFloatVec2(sizeLocation, new float[]{ width, height });
        // Re-sends the stored fractions at the new size, so a resize keeps the magnifier at the
        // same relative place and size.
        setMagnifierContentCenter(contentCenter);
        setMagnifierCenter(magnifierCenter);
        setMagnifierRadius(magnifierRadius);
    }
}
