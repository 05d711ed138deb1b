/*
 * Draws 3D eyewear meshes into an offscreen framebuffer with a lit, environment-mapped shader
 * pair, then blends that image over the camera texture with a second shader pair handed to
 * BaseGpuFilter. Per-frame pose data arrives through setMetaData, mesh lists through setLiveData
 * and the offscreen targets through setRenderTargets. dataLock guards pose and mesh state against
 * the draw path, and renderTargetsLock guards the targets for a whole onDraw. onInit must run
 * first, since it compiles the mesh program and looks up every location. Each onDraw calls
 * drawQuad, whose renderPass fills the offscreen texture (halving the targets and retrying once on
 * a framebuffer or memory error) before the composite quad is drawn into whatever framebuffer was
 * bound.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Holds two GL programs: the program field for the meshes and the base filter's program for
 * compositing. Every setter that touches pose or mesh data takes dataLock, so those setters can
 * run on a thread other than the one drawing.
 */
public class CLMakeupLiveCubeEyewearFilter extends BaseGpuFilter {

    /**
     * Ambient and diffuse colours for entries of list A other than index 1; the fragment shader
     * adds ambient at only 5% scaled by alpha, so 0.3485 contributes about 0.0174 at full alpha.
     */
    public final static float[] DEFAULT_AMBIENT = new float[]{0.3485f, 0.3485f, 0.3485f};
    public final static float[] DEFAULT_DIFFUSE = new float[]{0.8f, 0.8f, 0.8f};
    /**
     * Colours applied to the lens mesh, index 1 of list A.
     */
    public final static float[] LENS_AMBIENT = new float[]{0.9023f, 0.9023f, 0.9023f};
    public final static float[] LENS_DIFFUSE = new float[]{1, 1, 1};
    public final static float[] AXIS_GREEN = new float[]{0.0f, 1.0f, 0.0f};
    public final static float[] AXIS_BLUE = new float[]{0.0f, 0.0f, 1.0f};
    public final static float[] AXIS_RED = new float[]{1.0f, 0.0f, 0.0f};
    public final static float[] LEFT_LENS_POSITION = new float[]{-0.687f, 0.480f, -0.43856f};
    public final static float[] RIGHT_LENS_POSITION = new float[]{0.687f, 0.480f, -0.43856f};
    public final static float[] CAMERA_POSITION = new float[]{0.0f, 0.950f, -2.700f};
    public final static float[] CAMERA_TARGET = new float[]{0.0f, 0.700f, -1.070f};

    /**
     * Four (u, v) pairs (0,0), (1,0), (0,1), (1,1) for the composite triangle strip; they feed
     * attribTextureCoordinate in drawQuad.
     */
    public final static float[] presetArcMenu =
            {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * GL reads vertex data straight from Java buffers only when they are direct; 4 bytes per float
     * in native order, so size 6 gives 24 bytes.
     */
    public static FloatBuffer allocateFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Copies elements 0 to count-1; both arrays must hold the same primitive type and be at least
     * count long, or System.arraycopy throws.
     */
    public static void copyArray(Object source, Object dest, int count) {
        System.arraycopy(source, 0, dest, 0, count);
    }

    /**
     * Returns a direct buffer holding a copy of the array, rewound so glVertexAttribPointer starts
     * at the first float.
     */
    public static FloatBuffer toFloatBuffer(float[] float_data) {
        FloatBuffer float_buffer = allocateFloatBuffer(float_data != null ? float_data.length : 0);

        // put leaves the position at the end; the cast below makes the rewind resolve to
        // Buffer.position, which every Java version provides.
        float_buffer.put(float_data);
        ((Buffer) float_buffer).position(0);
        return float_buffer;
    }

    public static class PelneVelRepository {
    }

    /**
     * Snapshot of one frame's pose: the 3x4 pnp_matrices, the camera_matrix (read as row-major by
     * computeProjection), the 4x4 normal_pnp_matrices, plus rotation, flip and pd_scale.
     */
    public static class LiveCubeEyewearMetaData {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
        public float[] pose_parameters = new float[6];

        public float pd_scale;
        public float[] pnp_matrices = new float[12];  // float pnp_matrices[3 * 4]
        public float[] camera_matrix = new float[9];     // float camera_matrix[3 * 3]
        public float[] normal_pnp_matrices = new float[16]; // float normal_pnp_matrices[4 * 4]

        public LiveCubeEyewearMetaData() {

        }

        /**
         * Deep-copies rhs into this object's own arrays; a null rhs changes nothing.
         */
        public void Copy(LiveCubeEyewearMetaData rhs) {
            if (rhs == null)
                return;
            is_valid = rhs.is_valid;

            // An invalid rhs only clears is_valid, leaving the previous pose values in place.
            if (!is_valid)
                return;

            rotation = rhs.rotation;
            is_flip = rhs.is_flip;
            pd_scale = rhs.pd_scale;

            copyArray(rhs.pose_parameters, this.pose_parameters, 6);
            copyArray(rhs.pnp_matrices, this.pnp_matrices, 12);
            copyArray(rhs.camera_matrix, this.camera_matrix, 9);
            copyArray(rhs.normal_pnp_matrices, this.normal_pnp_matrices, 16);
        }
    }


    /**
     * Offscreen framebuffer, texture and renderbuffer set; read, swapped and resized only while
     * renderTargetsLock is held.
     */
    public CLMakeupLive3DFilter.RenderTargets renderTargets = null;
    public Object renderTargetsLock = new Object();
    /**
     * Guards isValid, the pose arrays, pdScale, both look lists and smoothedNormals between the
     * setters and renderPass or beforeDraw.
     */
    public Object dataLock = new Object();


    /**
     * Handle of the mesh program built in onInit. The Loc fields below belong to it, except
     * inputTexture2Loc, texCoord2Loc, stepXLoc and stepYLoc, which are looked up in the base
     * program returned by getProgram().
     */
    public int program;
    public int positionLoc;
    public int normalLoc;
    public int texCoordLoc;
    public int modelViewProjLoc;
    public int normalTransformLoc;
    public int projectLoc;
    public int diffuseTextureLoc;
    public int environmentTextureLoc;
    public int ambientColorLoc;
    public int diffuseColorLoc;
    public int isDiffuseTextureLoc;
    public int isEnvironmentTextureLoc;
    public int isLensLoc;
    public int isDrawObjectLoc;
    public int lightingFactorLoc;
    public int environmentModeLoc;
    public int environmentIntensityLoc;
    public int environmentTileXLoc;
    public int environmentTileYLoc;
    public int stepXLoc;
    public int stepYLoc;
    public int inputTexture2Loc;
    public int texCoord2Loc;

    /**
     * Mirrors the last metadata's is_valid; while false, renderPass only clears the target, so the
     * composite shows the source colours unchanged.
     */
    public boolean isValid = false;

    /**
     * Degrees; computeMatrices uses rotation minus rotationOffset, adding 360 once when negative,
     * so the defaults give 0.
     */
    public int rotation = 90;
    public boolean flipped = false;
    public float[] pnpMatrices = new float[12];
    public float[] cameraMatrix = new float[9];
    public float[] normalPnpMatrices = new float[16];

    public int[] ids0 = new int[6];
    public int[] ids1 = new int[6];

    /**
     * When both are non-zero, list B is drawn from smoothedNormals instead of its own vertex
     * buffers; both start at 0.
     */
    public float flagA = 0;
    public float flagB = 0;

    /**
     * Mesh list A, drawn with colour in the order 2, 3, 0, 1; entry 1 is lit as the lens.
     */
    public CLMakeupLive3DFilter.Live3DRenderData[] lookDataListA;
    /**
     * Mesh list B, drawn depth-only before list A; setLiveData reshapes its vertex buffers in
     * place.
     */
    public CLMakeupLive3DFilter.Live3DRenderData[] lookDataListB;

    /**
     * Last pd_scale seen; setMetaData calls onPdScaleChanged only when a new value differs exactly
     * from this one.
     */
    public float pdScale = 1;
    public int rotationOffset = 90;

    /**
     * enableDiffuse gates every diffuse texture; enableEnvironment and enableEnvironmentLens gate
     * the environment map for non-lens and lens meshes respectively.
     */
    public boolean enableDiffuse = false;
    public boolean enableEnvironmentLens = false;
    public boolean enableEnvironment = false;

    /**
     * Holds smoothVertices output (positions, three floats per point) for the last usable entry of
     * list B; it is bound as the position attribute, not as normals.
     */
    public FloatBuffer smoothedNormals = null;

    public String vertexShaderSource;
    public String fragmentShaderSource;
    public String vertexShaderSource2;
    public String fragmentShaderSource2;

    /**
     * Fixed composite texture coordinates, built once from presetArcMenu.
     */
    public final FloatBuffer texCoordBuffer = toFloatBuffer(presetArcMenu);

    public CLMakeupLiveCubeEyewearFilter() {
        this(VertexShader, FragmentShader, DefaultVertexShader, DefaultFragmentShader);
    }

    /**
     * vs2 and fs2 go to the base filter and become the composite program; vs and fs are compiled
     * separately in onInit.
     */
    public CLMakeupLiveCubeEyewearFilter(String vs, String fs, String vs2, String fs2) {
        super(vs2, fs2);
        vertexShaderSource = vs;
        fragmentShaderSource = fs;
        vertexShaderSource2 = vs2;
        fragmentShaderSource2 = fs2;
    }

    /**
     * Transforms each vertex by modelViewProjMatrix (applyUniforms uploads modelViewMatrix there)
     * to a view-space position, kept as fragmentPosition for the reflection and then projected by
     * projectMatrix; normals go through normalTransformMatrix.
     */
    private static final String VertexShader = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 normal;" +
            "varying vec2 textureCoordinate;" +
            "varying vec4 fragmentPosition;" +
            "varying vec4 fragmentNormal;" +
            "uniform mat4 modelViewProjMatrix;" +
            "uniform mat4 normalTransformMatrix;" +
            "uniform mat4 projectMatrix;" +
            "void main()" +
            "{" +
            "    fragmentPosition = modelViewProjMatrix * position;" +
            "    fragmentNormal = normalTransformMatrix * normal;" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "    gl_Position = projectMatrix * fragmentPosition;" +
            "}";

    /**
     * Starts from diffuseColor, times the diffuse texture when enabled, whose alpha becomes the
     * output alpha. With an environment map, the view direction is reflected about the normal,
     * nudged by a fifth of view x and, for the lens, by +0.1 where u < 0.5 and -0.1 elsewhere; the
     * result becomes a longitude/latitude lookup, optionally tiled, combined by environmentMode:
     * below 1 blend, below 2 multiply, below 3 add scaled by alpha, else subtract; alpha at or
     * below 0.004 gives black. Light weight is lightingFactor + (1 - lightingFactor)·|n·z|, e.g.
     * 0.6 and 0.5 give 0.8; isDrawObject 0 outputs transparent black.
     */
    private static final String FragmentShader = "" +
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n" +
            "varying vec2 textureCoordinate;" +
            "varying vec4 fragmentPosition;" +
            "varying vec4 fragmentNormal;" +
            "uniform float isDiffuseTexture;" +
            "uniform float isEnvironmentTexture;" +
            "uniform sampler2D diffuseTexture;" +
            "uniform sampler2D environmentTexture;" +
            "uniform vec3 diffuseColor;" +
            "uniform vec3 ambientColor;" +
            "uniform float environmentMode;" +
            "uniform float environmentIntensity;" +
            "uniform float environmentTileX;" +
            "uniform float environmentTileY;" +
            "uniform float isLens;" +
            "uniform float isDrawObject;" +
            "uniform float lightingFactor;" +
            "void main()" +
            "{" +
            "    vec2 coord = clamp(textureCoordinate, 0.0, 1.0);" +
            "    vec4 lightColorDiffuse = vec4(diffuseColor.rgb, 1.0);" +
            "    float outputAlpha = lightColorDiffuse.a;" +
            "    if (isDiffuseTexture > 0.0)" +
            "    {" +
            "        vec4 diffuse = texture2D(diffuseTexture, coord);" +
            "        lightColorDiffuse = lightColorDiffuse * diffuse;" +
            "        outputAlpha = lightColorDiffuse.a;" +
            "        lightColorDiffuse.a = 1.0;" +
            "    }" +
            "    vec3 normalXYZ = normalize(fragmentNormal.xyz);" +
            "    if (isEnvironmentTexture > 0.0)" +
            "    {" +
            "        vec4 env_color = vec4(lightColorDiffuse.rgb, outputAlpha);" +
            "        vec3 positionXYZ = normalize(fragmentPosition.xyz);" +
            "        normalXYZ.x = normalXYZ.x + fragmentPosition.x / fragmentPosition.w / 5.;" +
            "        float normal_x_shift = mix(-0.1, 0.1, float(textureCoordinate.x < 0.5));" +
            "        normal_x_shift = mix(0.0, normal_x_shift, isLens);" +
            "        normalXYZ.x += normal_x_shift;" +
            "        normalXYZ = normalize(normalXYZ);" +
            "        " +

            //  reflectedDirection
            "        vec3 environmentReflect = reflect(positionXYZ, normalXYZ);" +
            "        float glsl_pi = acos(-1.);" +
            "        float latitude = asin(environmentReflect.y);" +
            "        float longitude = atan(environmentReflect.x, environmentReflect.z);" +
            "        vec2 envCoordinate = vec2(longitude / glsl_pi / 2. + .75, 1. - (log(tan(glsl_pi / 4. + latitude / 2.)) / (glsl_pi) + .5));" +
            "        vec2 envTextureCoordinate = envCoordinate;" +
            "        if (environmentTileX > 1.0)" +
            "        {" +
            "            envTextureCoordinate.x = fract(envCoordinate.x * environmentTileX);" +
            "        }" +
            "        if (environmentTileY > 1.0)" +
            "        {" +
            "            envTextureCoordinate.y = 1.0 - fract((1.0 - envCoordinate.y) * environmentTileY);" +
            "        }" +
            "        " +

            //  reflected tex color
            "        vec4 env_map_color = texture2D(environmentTexture, envTextureCoordinate);" +
            "        " +

            "        if (environmentMode < 1.0)" +
            "        {" +
            "            env_color.rgb = env_map_color.rgb * environmentIntensity + env_color.rgb * (1.0 - environmentIntensity);" +
            "        }" +
            "        else if (environmentMode < 2.0)" +
            "        {" +
            "             env_color.rgb = env_map_color.rgb * env_color.rgb * environmentIntensity;" +
            "        }" +
            "        else if (environmentMode < 3.0)" +
            "        {" +
            "             env_color.rgb = env_map_color.rgb * environmentIntensity * outputAlpha + env_color.rgb;" +
            "        }" +
            "        else" +
            "        {" +
            "            env_color.rgb = env_map_color.rgb * environmentIntensity - env_color.rgb;" +
            "        }" +
            "    " +

            "        lightColorDiffuse.rgb = mix(vec3(0.0), env_color.rgb, float(outputAlpha > 0.004));" +
            "    }" +
            "    " +

            //  Light
            "    vec3 L = vec3(0.0, 0.0, 1.0);" +
            "    float lightingAngle = abs(dot(normalXYZ, L));" +
            "    float light_weight = lightingFactor + (1.0 - lightingFactor) * lightingAngle;" +
            "    " +

            "    vec3 Idiff = lightColorDiffuse.rgb * light_weight;" +
            "    Idiff = clamp(Idiff + ambientColor * 0.05 * outputAlpha, 0.0, 1.0);" +

            "    vec4 dst_color = vec4(Idiff, outputAlpha);" +
            "    " +
            "    gl_FragColor = mix(vec4(0.0), dst_color, isDrawObject);" +
            "}";

    /**
     * Pass-through: positions are already in clip space; textureCoordinate comes from
     * texCoordBuffer and textureCoordinate2 from the caller's coordinates.
     */
    private static final String DefaultVertexShader = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 inputTextureCoordinate2;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 textureCoordinate2;" +
            "void main()" +
            "{" +
            "    gl_Position = position;" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;" +
            "}";

    /**
     * Averages four taps around textureCoordinate, offset by plus or minus a quarter pixel each
     * way as set by applyStepUniforms, then lays the result over inputImageTexture2 as
     * premultiplied colour: out = source·(1 - a) + rgb. For a = 0.5, rgb 0.4 and source 0.8 that
     * is 0.4 + 0.4 = 0.8; a = 0 returns the source; output alpha is always 1.
     */
    private static final String DefaultFragmentShader = "" +
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 textureCoordinate2;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "uniform float step_3D_x;" +
            "uniform float step_3D_y;" +
            "void main()" +
            "{" +
            "    vec4 sample1 = texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, -step_3D_y));" +
            "    vec4 sample2 = texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, -step_3D_y));" +
            "    vec4 sample3 = texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, step_3D_y));" +
            "    vec4 sample4 = texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, step_3D_y));" +

            "    vec4 center = (sample1 + sample2 + sample3 + sample4) / 4.0;" +
            "    " +

            "    vec4 root_source = texture2D(inputImageTexture2, textureCoordinate2);" +
            "    float weight = center.a;" +
            "    vec3 average_rgb = mix(root_source.rgb, vec3(0.0), weight) + center.rgb;" +

            "    gl_FragColor = vec4(average_rgb, 1.0);" +
            "}";

    /**
     * True only when targets exist with all three handle arrays and a positive size; otherwise
     * onDraw draws nothing at all, not even the source.
     */
    private boolean isReady() {
        if (renderTargets == null)
            return false;
        if (renderTargets.frameBuffers == null ||
                renderTargets.textures == null ||
                renderTargets.renderBuffers == null ||
                renderTargets.width <= 0 ||
                renderTargets.height <= 0)
            return false;

        return true;
    }

    /**
     * Renders the meshes offscreen, then draws a 4-vertex strip with the base program:
     * render_target_vertices as positions, texCoordBuffer as the first coordinate set and
     * colorBuffer as inputTextureCoordinate2. onDraw calls it with renderTargetsLock held, since
     * it may recreate the targets.
     */
    private void drawQuad(int source_texid, FloatBuffer render_target_vertices, FloatBuffer colorBuffer) {
        // Render 3D

        if (!renderPass(source_texid, render_target_vertices)) {
            // Retry with half size render targets
            final int sampled_w = renderTargets.width >> 1;
            // On a failed pass the targets are rebuilt at half size, rounding down, and the pass
            // retried once, e.g. 1080x1920 becomes 540x960 and 1081 becomes 540; the retry's
            // result is not checked.
            final int sampled_h = renderTargets.height >> 1;
            renderTargets.release();
            renderTargets.create(sampled_w, sampled_h);

            renderPass(source_texid, render_target_vertices);
        }

        // renderPass leaves the mesh program current, so the base program is selected again before
        // its attributes are set.
        GLES20.glUseProgram(getProgram());

        ((Buffer) render_target_vertices).position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, render_target_vertices);
        GLES20.glEnableVertexAttribArray(attribPosition);

        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        ((Buffer) colorBuffer).position(0);
        // colorBuffer feeds the second coordinate set, which addresses the source image.
        GLES20.glVertexAttribPointer(texCoord2Loc, 2, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glEnableVertexAttribArray(texCoord2Loc);

        // A handle of -1 means no texture; the sampler binding is then left as it was.
        if (renderTargets.textures[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTargets.textures[0]);
            GLES20.glUniform1i(uniformTexture, 6);
        }

        // The source image goes to unit 0 as inputImageTexture2; the render target went to unit 6
        // above.
        if (source_texid != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source_texid);
            GLES20.glUniform1i(inputTexture2Loc, 0);
        }

        // beforeDraw runs under dataLock, the same lock the setters take; by default it sets the
        // quarter-pixel steps.
        synchronized (dataLock) {
            beforeDraw();
        }

        // Afterwards no attribute arrays stay enabled and the 2D binding on the last active unit
        // is cleared.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(texCoord2Loc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Rewrites in place the y of each xyz point whose |x| exceeds 0.66, reading the whole
     * capacity, so the buffer must be at position 0 (setLiveData rewinds it first). Calls are not
     * idempotent: y 0.3 becomes about 0.333 and, on a second call, about 0.371.
     */
    public void reshapeVertices(FloatBuffer vertex_buffer) {

        int point_num = vertex_buffer.capacity() / 3;

        int buffer_size = vertex_buffer.capacity();

        float[] data = new float[buffer_size];
        vertex_buffer.get(data, 0, buffer_size);

        for (int i = 0; i < point_num; i++) {

            float x = data[i * 3];
            float y = data[i * 3 + 1];

            if (x < -0.66f || x > 0.66f) {

                // Lower band: y above 0.013302 is scaled by 1.970525 × 0.566698 ≈ 1.1167 about
                // that point, e.g. 0.3 → 0.0133 + 0.2867 × 1.1167 ≈ 0.333; smaller y stays.
                if (y < 0.520781f) {
                    float k = 1.970525f;
                    float b = 0.013302f;

                    float judge = (y - b) * k;
                    if (judge > 0) {
                        y = b + judge * 0.56669796f;
                    }
                }
                else {
                    float k = 5.909501f;
                    float b = 0.520781f;

                    // Upper band: y below 0.520781 + 1/5.909501 ≈ 0.690 maps to 0.58 plus 0.11 per
                    // band unit, e.g. 0.6 gives judge 0.468 and then 0.6315; higher y stays.
                    float judge = (y - b) * k;
                    if (judge < 1) {
                        y = 0.58f + judge * 0.110000014f;
                    }
                }

                data[i * 3 + 1] = y;
            }
        }

        ((Buffer) vertex_buffer).position(0);
        // Writes the whole array back from index 0 and rewinds, so the buffer is ready for
        // glVertexAttribPointer.
        vertex_buffer.put(data);
        ((Buffer) vertex_buffer).position(0);
    }

    /**
     * Column-major 4x4 matrices, uploaded with transpose false.
     */
    public float[] modelViewMatrix = new float[16];
    public float[] normalMatrix = new float[16];
    public float[] projectMatrix = new float[16];

    /**
     * Builds the view matrix from the row-major 3x4 pnpMatrices: element (row x, column y) goes to
     * column y, row x of the column-major result, then the fourth row is set to 0, 0, 0, 1.
     * normalPnpMatrices, row-major 4x4, is converted the same way, and the projection gets the
     * relative rotation.
     */
    public void computeMatrices() {
        // E.g. rotation 0 with offset 90 gives -90, wrapped to 270.
        int rot = rotation - rotationOffset;
        if (rot < 0)
            rot += 360;

        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                // Transpose
                modelViewMatrix[y * 4 + x] = pnpMatrices[x * 4 + y];
            }
        }

        // The loop fills rows 0 to 2 only; indices 3, 7, 11 and 15 form the bottom row, which must
        // be 0, 0, 0, 1 for an affine transform.
        modelViewMatrix[3] = 0;
        modelViewMatrix[7] = 0;
        modelViewMatrix[11] = 0;
        modelViewMatrix[15] = 1;


        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // Transpose
                normalMatrix[y * 4 + x] = normalPnpMatrices[x * 4 + y];
            }
        }

        computeProjection(projectMatrix, rot);
    }

    /**
     * Builds a column-major projection from the intrinsics. With K row-major, rot 0 and K·p =
     * s·(u, v, 1), clip x = (2/w)·s·u - s and clip w = s, so pixel u maps to NDC 2u/w - 1 (u = w/2
     * gives 0, u = 0 gives -1). For 90 and 270 the first two axes of K are swapped, and
     * rotateMatrix3 then negates clip x and/or y. Depth uses fixed terms.
     */
    public void computeProjection(float[] out_matrix, int rot)
    {
        float[] r_intrinsic_matrix = new float[9];
        float[] new_intrinsic = new float[9];
        float[] viewport_matrix = new float[9];

        //  r_intrinsic = K with its axes swapped for the rotation
        multiplyMatrix3(cameraMatrix, rot, r_intrinsic_matrix);

        //  transposed viewport matrix mapping pixel coordinates to [-1, 1]
        viewport_matrix[0] = 2.0f / outputWidth;
        viewport_matrix[1] = 0.0f;
        viewport_matrix[2] = 0.0f;

        viewport_matrix[3] = 0.0f;
        viewport_matrix[4] = 2.0f / outputHeight;
        viewport_matrix[5] = 0.0f;

        // Row 2 of this row-major matrix subtracts the homogeneous term, giving the -1 in 2u/w -
        // 1.
        viewport_matrix[6] = -1.0f;
        viewport_matrix[7] = -1.0f;
        viewport_matrix[8] = 1.0f;

        //  new_intrinsic = r_intrinsic * viewport

        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3; ++j)
            {
                new_intrinsic[i * 3 + j] = 0.0f;

                for (int k = 0; k < 3; ++k)
                {
                    new_intrinsic[i * 3 + j] += r_intrinsic_matrix[i * 3 + k] * viewport_matrix[k * 3 + j];
                }
            }
        }

        float[] inverted_rotation_matrix = new float[9];

        //  Flip the signs of the first two columns according to the rotation
        rotateMatrix3(new_intrinsic, rot, inverted_rotation_matrix);

        multiplyMatrix3(cameraMatrix, rot, r_intrinsic_matrix);

        // Columns of the 3x3 become rows of out: clip x, y and w take columns 0, 1 and 2, so a
        // column negated in rotateMatrix3 mirrors that clip axis; row 2 (out[2], out[6], out[10],
        // out[14]) holds the fixed depth terms.
        out_matrix[0] = inverted_rotation_matrix[0];
        out_matrix[1] = inverted_rotation_matrix[1];
        out_matrix[2] = 0.0f;
        out_matrix[3] = inverted_rotation_matrix[2];

        out_matrix[4] = inverted_rotation_matrix[3];
        out_matrix[5] = inverted_rotation_matrix[4];
        out_matrix[6] = 0;
        out_matrix[7] = inverted_rotation_matrix[5];

        out_matrix[8] = inverted_rotation_matrix[6];
        out_matrix[9] = inverted_rotation_matrix[7];
        out_matrix[10] = -1.002002f;
        out_matrix[11] = inverted_rotation_matrix[8];

        out_matrix[12] = 0;
        out_matrix[13] = 0;
        out_matrix[14] = -2.0020008f;
        out_matrix[15] = 0;
    }

    /**
     * Copies m1 to m2 and scales columns 0 and 1 by signs picked from rot / 90: rot 0 changes
     * nothing, 90 negates column 1, 180 negates both, 270 negates column 0. rot should be a
     * multiple of 90 in 0..359; other values are truncated, so 45 acts like 0.
     */
    public void rotateMatrix3(float[] m1, int rot, float[] m2)
    {
        float[] row_rot_array = new float[]{1, -1, -1, 1};
        float[] column_rot_array = new float[]{-1, -1, 1, 1};
        int offset = (rot / 90 + 3 ) % 4;

        copyArray(m1, m2, 9);

        int e;
        for(e = 0; e < 2; ++e)
        {
            float scale = e == 0 ? row_rot_array[offset] : column_rot_array[offset];

            for(int p = 0; p < 3; ++p)
            {
                m2[p * 3 + e] *= scale;
            }
        }
    }

    /**
     * Computes m2 = transpose(m1) × mt with m1 read as row-major; mt is the identity, or for 90
     * and 270 a permutation swapping columns 0 and 1. With K = [fx 0 cx; 0 fy cy; 0 0 1] and rot
     * 90, m2 = [0 fx 0; fy 0 0; cy cx 1].
     */
    public void multiplyMatrix3(float[] m1, int rot, float[] m2)
    {
        float[] mt = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};

        if(rot == 270 || rot == 90)
        {
            mt[4] = 0;
            mt[0] = 0;

            mt[3] = 1;
            mt[1] = 1;
        }

        // m2 is zeroed before accumulating, so it must not be the same array as m1.
        for(int typemask = 0; typemask < 9; ++typemask)
        {
            m2[typemask] = 0.0f;
        }

        for(int r1 = 0; r1 < 3; r1++)
        {
            for(int c2 = 0; c2 < 3; c2++)
            {
                for(int r2 = 0; r2 < 3; r2++)
                {
                    m2[r1 * 3 + c2] += m1[r1 + r2*3] * mt[r2 * 3 + c2];
                }
            }
        }
    }

    /**
     * For each xyz point, mirrors it in the x/z plane across a left segment from (-0.50, 0.24) to
     * (-0.67, -0.32) and then across the mirrored right segment, via clipPoint; y is kept. Null
     * input leaves output untouched; output needs room for every whole point, and floats past the
     * last whole triple are not written.
     */
    public void smoothVertices(float[] input_data, float[] output_data) {

        if (input_data == null)
            return;

        float euk_x = -0.50f;
        float euk_y = 0.24f;
        float nor1_x = -0.67f;
        float nor1_y = -0.32f;

        float[] l1_left = new float[]{euk_x, euk_y};
        float[] l2_left = new float[]{nor1_x, nor1_y};

        float euk_x_r = 0.50f;
        float euk_y_r = 0.24f;
        float nor1_x_r = 0.67f;
        float nor1_y_r = -0.32f;

        float[] l1_right = new float[]{euk_x_r, euk_y_r};
        float[] l2_right = new float[]{nor1_x_r, nor1_y_r};

        int buffer_size = input_data.length;
        int point_number = buffer_size / 3;

        for (int i = 0; i < point_number; ++i) {
            float[] point = new float[]{input_data[i * 3], input_data[i * 3 + 1], input_data[i * 3 + 2]};

            float[] clipped_left = clipPoint(point, l1_left, l2_left);


            // The right test sees the already-clipped point, so a point is moved by both segments
            // only if the first result lands in the right box.
            float[] clipped = clipPoint(clipped_left, l1_right, l2_right);

            output_data[i * 3] = clipped[0];
            output_data[i * 3 + 1] = clipped[1];
            output_data[i * 3 + 2] = clipped[2];
        }
    }

    // Reflects a point (x, z) inside the bounding box of the line cross1-cross2
    // across that line when it lies on the side away from the origin.
    public float[] clipPoint(float[] input, float[] cross1, float[] cross2)
    {
        // Factor 2 moves the point twice its offset from the line A·x + B·z + C = 0 through both
        // ends, onto its mirror image.
        float scale = 2;

        float ax = cross1[0];
        float ay = cross1[1];
        float bx = cross2[0];
        float by = cross2[1];

        float cx = input[0];
        // The test works in x and z; y at index 1 is copied through unchanged.
        float cy = input[2];

        float A = by - ay;
        float B = ax - bx;
        float C = -A * ax - ay * B;

        float[] output = new float[]{0, 0, 0};

        float right = Math.max(cross1[0], cross2[0]);
        float left = Math.min(cross1[0], cross2[0]);

        float high = Math.max(cross1[1], cross2[1]);
        float low = Math.min(cross1[1], cross2[1]);

        if(cx >= left && cx <= right)
        {
            if(cy >= low && cy <= high)
            {
                float distance = 0.0f;
                float vector = A * cx + B * cy + C;

                // The origin evaluates to C, so C·vector > 0 means the point is on the origin's
                // side and stays; points on the line also stay. With the left segment (A -0.56, B
                // 0.17, C -0.3208), (x, z) = (-0.6, 0.2) gives vector 0.0492, distance 0.1437 and
                // lands at (-0.439, 0.151), where vector is -0.0492.
                if((C * vector) > 0)
                    distance = 0.0f;
                else
                    distance = vector / (A * A + B * B);

                output[0] = input[0] - scale * ((distance) * A);
                output[1] = input[1] ;
                output[2] = input[2] - scale * ((distance) * B);
            }
            else
            {
                output[0] = cx;
                output[1] = input[1];
                output[2] = input[2];
            }
        }
        else
        {
            output[0] = cx;
            output[1] = input[1];
            output[2] = input[2];
        }

        return output;
    }

    public void setRotationOffset(int rotation) {
        rotationOffset = rotation;
    }

    public void setLookData(PelneVelRepository repository, int[] ids0, int[] ids1) {
        this.ids0 = ids0;
        this.ids1 = ids1;
        throw null;
    }

    /**
     * Copies a valid pose under dataLock; an invalid one only clears isValid so renderPass skips
     * the meshes, and earlier matrices are kept.
     */
    public void setMetaData(LiveCubeEyewearMetaData data) {
        synchronized (dataLock) {
            isValid = data.is_valid;
            if (!isValid)
                return;
            rotation = data.rotation;
            flipped = data.is_flip;
            // onPdScaleChanged runs inside dataLock, before the new matrices are copied.
            if (pdScale != data.pd_scale) {
                pdScale = data.pd_scale;
                onPdScaleChanged();
            }
            copyArray(data.camera_matrix, cameraMatrix, 9);
            copyArray(data.pnp_matrices, pnpMatrices, 12);
            copyArray(data.normal_pnp_matrices, normalPnpMatrices, 16);
        }
    }

    /**
     * Read by applyUniforms on the next pass, without locking.
     */
    public void setFlags(boolean diffuse, boolean environment, boolean environnmentLens) {
        enableDiffuse = diffuse;
        enableEnvironment = environment;
        enableEnvironmentLens = environnmentLens;
    }

    /**
     * Empty here; overrides run inside dataLock, called from setMetaData.
     */
    public void onPdScaleChanged() {
    }

    /**
     * Uploads the matrices, recomputed for every mesh, and per-mesh material uniforms to the mesh
     * program, which must be current. is_glasseslens takes the colours stored in data, lighting
     * factor 0.6, and always draws; is_lens takes the lens colours; otherwise the defaults apply,
     * and in both of those cases the mesh adds colour only when a diffuse texture is bound and
     * enabled.
     */
    public void applyUniforms(CLMakeupLive3DFilter.Live3DRenderData data, boolean is_glasseslens, boolean is_lens) {
        computeMatrices();
        GLES20.glUniformMatrix4fv(modelViewProjLoc, 1, false, modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(normalTransformLoc, 1, false, normalMatrix, 0);
        GLES20.glUniformMatrix4fv(projectLoc, 1, false, projectMatrix, 0);

        boolean enable_env = is_lens ? enableEnvironmentLens : enableEnvironment;
        // A texture counts only if its id is not -1 and its flag is on, e.g. a bound diffuse
        // texture with enableDiffuse false gives 0.
        float is_diffuse = data.diffuse_texture_id == -1 || !enableDiffuse ? 0.0f : 1.0f;
        float is_env = data.environment_texture_id == -1 || !enable_env ? 0.0f : 1.0f;

        if (is_glasseslens) {
            float[] ambient_color = data.ambient_color;
            GLES20.glUniform3f(ambientColorLoc, ambient_color[0], ambient_color[1], ambient_color[2]);

            float[] diffuse_color = data.diffuse_color;
            GLES20.glUniform3f(diffuseColorLoc, diffuse_color[0], diffuse_color[1], diffuse_color[2]);

            // 0.6 lets the light weight range from 0.6 at grazing normals to 1.0 facing the z
            // axis; factor 1.0 below gives a constant weight of 1.
            GLES20.glUniform1f(lightingFactorLoc, 0.6f);
            GLES20.glUniform1f(isDrawObjectLoc, 1.0f);
        } else if (is_lens) {
            GLES20.glUniform3f(ambientColorLoc, LENS_AMBIENT[0], LENS_AMBIENT[1], LENS_AMBIENT[2]);
            GLES20.glUniform3f(diffuseColorLoc, LENS_DIFFUSE[0], LENS_DIFFUSE[1], LENS_DIFFUSE[2]);
            GLES20.glUniform1f(lightingFactorLoc, 1.0f);
            GLES20.glUniform1f(isDrawObjectLoc, is_diffuse);
        } else {
            GLES20.glUniform3f(ambientColorLoc, DEFAULT_AMBIENT[0], DEFAULT_AMBIENT[1], DEFAULT_AMBIENT[2]);
            GLES20.glUniform3f(diffuseColorLoc, DEFAULT_DIFFUSE[0], DEFAULT_DIFFUSE[1], DEFAULT_DIFFUSE[2]);
            GLES20.glUniform1f(lightingFactorLoc, 1.0f);
            GLES20.glUniform1f(isDrawObjectLoc, is_diffuse);
        }

        GLES20.glUniform1f(isDiffuseTextureLoc, is_diffuse);
        GLES20.glUniform1f(isEnvironmentTextureLoc, is_env);
        GLES20.glUniform1f(environmentModeLoc, data.environment_mode);
        GLES20.glUniform1f(environmentIntensityLoc, data.environment_intensity);
        GLES20.glUniform1f(environmentTileXLoc, data.environment_tile_x);
        GLES20.glUniform1f(environmentTileYLoc, data.environment_tile_y);

        // isLens turns on the ±0.1 normal shift in the fragment shader.
        float is_3d = is_lens ? 1.0f : 0.0f;
        GLES20.glUniform1f(isLensLoc, is_3d);
    }

    /**
     * Quarter-pixel offsets in texture units, e.g. 0.25 / 1080 ≈ 0.000231; the base program must
     * be current.
     */
    public void applyStepUniforms() {
        GLES20.glUniform1f(stepXLoc, 0.25f / outputWidth);
        GLES20.glUniform1f(stepYLoc, 0.25f / outputHeight);
    }

    /**
     * Binds diffuse to unit 2 and environment to unit 3 when present; a missing texture leaves its
     * sampler as it was, and the shader does not sample it because applyUniforms sets its flag to
     * 0.
     */
    public void drawTextures(CLMakeupLive3DFilter.Live3DRenderData data, boolean is_glasseslens, boolean is_lens) {
        if (data.diffuse_texture_id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.diffuse_texture_id);
            GLES20.glUniform1i(diffuseTextureLoc, 2);
        }

        if (data.environment_texture_id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.environment_texture_id);
            GLES20.glUniform1i(environmentTextureLoc, 3);
        }

        applyUniforms(data, is_glasseslens, is_lens);
    }

    /**
     * Called under dataLock with the base program current, just before the composite draw.
     */
    public void beforeDraw() {
        applyStepUniforms();
    }

    /**
     * Draws both mesh lists into frameBuffers[0] at the targets' size and restores the previous
     * framebuffer and viewport. Pending GL errors are drained first so the final check sees only
     * this pass; it returns false only for GL_INVALID_FRAMEBUFFER_OPERATION or GL_OUT_OF_MEMORY,
     * dropping any other error.
     */
    public boolean renderPass(int source_texid, FloatBuffer render_target_vertices) {
        // clear error
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }

        // Only element 0 is read back.
        IntBuffer prevFBO = IntBuffer.allocate(1024);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFBO);

        IntBuffer prevViewPort = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, prevViewPort);

        {
            GLES20.glUseProgram(program);

            GLES20.glViewport(0, 0, renderTargets.width, renderTargets.height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTargets.frameBuffers[0]);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Transparent clear: where no mesh draws, alpha stays 0 and the composite shows the
            // source.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Premultiplied-alpha blending, matching the composite shader's source·(1 - a) + rgb.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glEnableVertexAttribArray(normalLoc);
            GLES20.glEnableVertexAttribArray(texCoordLoc);

            synchronized (dataLock) {
                if (isValid) {

                    // List B writes depth only (colour mask off, texcoord array disabled), so it
                    // hides later depth-tested meshes behind it without adding colour.
                    if (lookDataListB != null) {
                        GLES20.glDisableVertexAttribArray(texCoordLoc);

                        GLES20.glColorMask(false, false, false, false);

                        for (int i = 0, mlen = lookDataListB.length; i < mlen; ++i) {
                            CLMakeupLive3DFilter.Live3DRenderData data = lookDataListB[i];
                            if (data == null)
                                continue;
                            if (data.vertex_buffer == null || data.normal_buffer == null)
                                continue;

                            // Draws as many whole vertices as both buffers hold, e.g. 300 and 297
                            // floats give 99.
                            int item_count = Math.min(data.vertex_buffer.capacity() / 3, data.normal_buffer.capacity() / 3);
                            ((Buffer) data.vertex_buffer).position(0);

                            // smoothedNormals comes from the last usable B entry in setLiveData
                            // and is used for every B entry here.
                            if (flagA == 0 || flagB == 0) {
                                GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, data.vertex_buffer);
                            } else {
                                GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, smoothedNormals);
                            }

                            ((Buffer) data.normal_buffer).position(0);
                            GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, data.normal_buffer);

                            drawTextures(data, true, false);
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, item_count);
                        }

                        GLES20.glEnableVertexAttribArray(texCoordLoc);
                        GLES20.glColorMask(true, true, true, true);
                    }

                    // The loop indexes draw_orders by i and then the list by the result, so
                    // lookDataListA must be null, empty or exactly four long.
                    int powerlook_count = lookDataListA != null ? lookDataListA.length : 0;

                    int[] draw_orders = new int[]{2, 3, 0, 1};
                    for (int i = 0; i < powerlook_count; ++i) {
                        int idx = draw_orders[i];
                        // Entries 2 and 3 are depth-tested against list B and each other; 0 and 1
                        // are drawn last with depth test off, so they paint over everything before
                        // them.
                        if (idx == 1 || idx == 0) {
                            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                        } else {
                            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                        }

                        int corrected_i = draw_orders[i];
                        CLMakeupLive3DFilter.Live3DRenderData data = lookDataListA[corrected_i];
                        if (data == null)
                            continue;
                        if (data.vertex_buffer == null || data.normal_buffer == null || data.texcoord_buffer == null)
                            continue;

                        int item_count = Math.min(Math.min(data.vertex_buffer.capacity() / 3, data.normal_buffer.capacity() / 3),
                                data.texcoord_buffer.capacity() / 2);

                        ((Buffer) data.vertex_buffer).position(0);
                        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, data.vertex_buffer);

                        ((Buffer) data.normal_buffer).position(0);
                        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, data.normal_buffer);

                        ((Buffer) data.texcoord_buffer).position(0);
                        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, data.texcoord_buffer);

                        // Only entry 1 is lit as the lens.
                        drawTextures(data, false, draw_orders[i] == 1);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, item_count);
                    }
                }
            }

            // Turns off the state enabled above; the mesh program stays bound.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glFrontFace(GLES20.GL_CCW);
            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(normalLoc);
            GLES20.glDisableVertexAttribArray(texCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        // Rebinds the caller's framebuffer and viewport, so the composite draws into the
        // framebuffer bound before the pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFBO.get(0));
        GLES20.glViewport(prevViewPort.get(0), prevViewPort.get(1), prevViewPort.get(2), prevViewPort.get(3));

        while (true) {
            int err = GLES20.glGetError();
            if (err == GLES20.GL_NO_ERROR)
                break;
            if (err == GLES20.GL_INVALID_FRAMEBUFFER_OPERATION || err == GLES20.GL_OUT_OF_MEMORY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Swaps in both lists under dataLock; dataB must be non-null. Each usable B entry has its
     * vertex buffer reshaped in place, so passing the same buffers again reshapes them again, then
     * its positions are smoothed into a new direct buffer; smoothedNormals ends up holding the
     * last one.
     */
    public void setLiveData(CLMakeupLive3DFilter.Live3DRenderData[] dataA, CLMakeupLive3DFilter.Live3DRenderData[] dataB) {
        synchronized (dataLock) {
            lookDataListA = dataA;
            lookDataListB = dataB;

            for (int i = 0, mlen = dataB.length; i < mlen; ++i) {
                CLMakeupLive3DFilter.Live3DRenderData data = lookDataListB[i];

                if (data == null)
                    continue;
                if (data.vertex_buffer == null || data.normal_buffer == null)
                    continue;

                ((Buffer) data.vertex_buffer).position(0);
                reshapeVertices(data.vertex_buffer);
                if (smoothedNormals != null)
                    smoothedNormals = null;

                // smoothed starts zeroed, so floats past the last whole xyz triple stay 0.
                float[] smoothed = new float[data.vertex_buffer.capacity()];

                float[] original = new float[data.vertex_buffer.capacity()];

                ((Buffer) data.vertex_buffer).position(0);
                // Copies the reshaped positions out one by one; the rewinds around it leave the
                // buffer at position 0 for the draw.
                for (int idx = 0; idx < data.vertex_buffer.capacity(); ++idx) {
                    original[idx] = data.vertex_buffer.get();
                }

                ((Buffer) data.vertex_buffer).position(0);
                smoothVertices(original, smoothed);

                smoothedNormals = toFloatBuffer(smoothed);
            }
        }
    }

    /**
     * Swaps targets under renderTargetsLock, which onDraw holds for the whole frame, so a swap
     * never lands mid-draw.
     */
    public void setRenderTargets(CLMakeupLive3DFilter.RenderTargets targets) {
        synchronized (renderTargetsLock) {
            renderTargets = targets;
        }
    }

    /**
     * Deletes the mesh program, lets the base filter clean up, then drops both lists under
     * dataLock; the render targets are not released here.
     */
    @Override
    public void onDestroy() {
        GLES20.glDeleteProgram(program);
        super.onDestroy();
        synchronized (dataLock) {
            lookDataListA = null;
            lookDataListB = null;
        }
    }

    /**
     * Skips the frame until initialised and while targets are not ready; otherwise runs queued
     * tasks and draws, all under renderTargetsLock. The caller's texture coordinates become
     * inputTextureCoordinate2, the set that samples the source image.
     */
    @Override
    public void onDraw(int source_tex, FloatBuffer cubeBuffer, FloatBuffer textureCoordBuffer) {
        if (!isInitialized())
            return;
        synchronized (renderTargetsLock) {
            if (isReady()) {
                runPendingOnDrawTasks();
                drawQuad(source_tex, cubeBuffer, textureCoordBuffer);
            }
        }
    }

    /**
     * Compiles the mesh program first and reads its attribute locations, then lets the base filter
     * initialise; locations from getProgram() are read only after super.onInit().
     */
    @Override
    public void onInit() {
        program = TextureLoader.loadProgram(vertexShaderSource, fragmentShaderSource);
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        normalLoc = GLES20.glGetAttribLocation(program, "normal");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");


        super.onInit();
        inputTexture2Loc = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        texCoord2Loc = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");

        modelViewProjLoc = GLES20.glGetUniformLocation(program, "modelViewProjMatrix");
        normalTransformLoc = GLES20.glGetUniformLocation(program, "normalTransformMatrix");
        projectLoc = GLES20.glGetUniformLocation(program, "projectMatrix");
        diffuseTextureLoc = GLES20.glGetUniformLocation(program, "diffuseTexture");
        environmentTextureLoc = GLES20.glGetUniformLocation(program, "environmentTexture");
        ambientColorLoc = GLES20.glGetUniformLocation(program, "ambientColor");
        diffuseColorLoc = GLES20.glGetUniformLocation(program, "diffuseColor");
        isDiffuseTextureLoc = GLES20.glGetUniformLocation(program, "isDiffuseTexture");
        isEnvironmentTextureLoc = GLES20.glGetUniformLocation(program, "isEnvironmentTexture");
        isLensLoc = GLES20.glGetUniformLocation(program, "isLens");
        isDrawObjectLoc = GLES20.glGetUniformLocation(program, "isDrawObject");
        lightingFactorLoc = GLES20.glGetUniformLocation(program, "lightingFactor");
        environmentModeLoc = GLES20.glGetUniformLocation(program, "environmentMode");
        environmentIntensityLoc = GLES20.glGetUniformLocation(program, "environmentIntensity");
        environmentTileXLoc = GLES20.glGetUniformLocation(program, "environmentTileX");
        environmentTileYLoc = GLES20.glGetUniformLocation(program, "environmentTileY");

        // The step uniforms live in the composite program.
        stepXLoc = GLES20.glGetUniformLocation(getProgram(), "step_3D_x");
        stepYLoc = GLES20.glGetUniformLocation(getProgram(), "step_3D_y");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    /**
     * Delegates only; outputWidth and outputHeight, read by computeProjection and
     * applyStepUniforms, are base-class fields.
     */
    @Override
    public void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);
    }

    @Override
    public void runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks();
    }
}
