/*
 * Warps a camera texture on the GPU around a tracked object. The vertex shader maps each view
 * texture coordinate through a 2x3 affine matrix, and the fragment shader offsets each sample
 * along the direction away from a center point. That offset rises from the object's rim to a peak
 * and falls to zero at the image edge. Another thread hands in per-frame metadata through
 * updateMetadata, which copies it under a lock. onDrawArraysPre takes the same lock, rebuilds the
 * rotated view coordinates and uploads the uniforms, so onInit must have run first to fill the
 * locations.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CLMakeupLiveObject3DWarpFilter extends BaseGpuFilter {

    /**
     * Four (s,t) corner pairs in the order (0,0), (1,0), (0,1), (1,1); remapTexCoords permutes
     * whole pairs of this array.
     */
    public static final float[] DEFAULT_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Attribute and uniform handles filled in onInit and read on every draw by onDrawArraysPre and
     * uploadUniforms.
     */
    public int inputViewTexCoordLocation;
    public int validFlagLocation;
    public int algorithmIndexLocation;
    public int vertSquareRatioLocation;
    public int strengthLocation;
    public int matrixRow1Location;
    public int matrixRow2Location;
    public int invLrtAxisLocation;
    public int centerXyLocation;
    public int shiftMatrixLocation;

    /**
     * Guards metadata between updateMetadata and onDrawArraysPre.
     */
    public Object lock = new Object();
    /**
     * Filter-owned instance; updateMetadata copies values into it, so the caller's object is never
     * kept.
     */
    public LiveObject3DWarpMetadata metadata = new LiveObject3DWarpMetadata();
    /**
     * Reference rotation that both buildRotationMatrix and remapTexCoords measure
     * metadata.rotation against.
     */
    public int rotationOffset = 90;
    public int algorithmIndex = 0;
    /**
     * Turned into vert_square_ratio in uploadUniforms: 0.75 gives (1 + 1.5)^2 = 6.25.
     */
    public float vertRatio = 0.75f;
    /**
     * Final multiplier on the sample shift in the shader; 0 leaves the image unwarped.
     */
    public float strength = 0.6f;
    /**
     * 8 floats of 4 bytes give 32 bytes; the buffer is direct and in native order because
     * glVertexAttribPointer reads it straight from client memory.
     */
    public FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(DEFAULT_TEX_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();


    /**
     * Per-frame tracking data. transform_matrix holds two rows of three, inv_lrt_axis holds the
     * left, right and vertical scales the shader applies to the transformed coordinate, and
     * src_center_xy is the warp center in view texture space.
     */
    public static class LiveObject3DWarpMetadata {
        public boolean is_valid;
        public int rotation;
        public boolean is_flip;
        public float[] transform_matrix;
        public float[] inv_lrt_axis;
        public float[] src_center_xy;
        public LiveObject3DWarpMetadata() {
            is_valid = false;
            transform_matrix = new float[6];
            inv_lrt_axis = new float[3];
            src_center_xy = new float[2];
        }
        /**
         * When other is invalid only the flag is copied, and the other fields keep the last valid
         * values. Arrays are copied element by element, so no array is shared, and other's arrays
         * need at least 6, 3 and 2 entries.
         */
        public void Copy(LiveObject3DWarpMetadata other) {
            is_valid = other.is_valid;
            if (!is_valid) {
                return;
            }
            rotation = other.rotation;
            is_flip = other.is_flip;
            for (int i = 0; i < 6; ++i) {
                transform_matrix[i] = other.transform_matrix[i];
            }
            for (int i = 0; i < 3; ++i) {
                inv_lrt_axis[i] = other.inv_lrt_axis[i];
            }
            for (int i = 0; i < 2; ++i) {
                src_center_xy[i] = other.src_center_xy[i];
            }
        }
    }

    /**
     * In the fragment shader, the transformed coordinate scaled by inv_lrt_axis, with the x scale
     * chosen by sign, gives a radius where 1.0 is the object's rim; positive y is left out of this
     * distance. GetBoundaryPoint finds where the ray from center_xy through the pixel leaves the
     * unit square, and that yields boundary_dist in the same units. strength_ratio climbs from 0
     * at radius 1 to 1 at peak_dist, then drops to 0 at boundary_dist. A smoothstep fades the
     * result as y grows from -0.25 to 1.25.
     */
    public CLMakeupLiveObject3DWarpFilter() {
        // In the vertex shader, the third component of each matrix row multiplies the constant
        // 1.0, so it acts as a translation. For example, row1 = (2, 0, -1) maps x = 0.75 to 0.5.
        this("attribute vec4 position;" +
                "attribute vec4 inputTextureCoordinate;" +
                "attribute vec4 input_view_texture_coordinate;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 frontal_coordinate;" +
                "varying vec2 transformed_coordinate;" +
                "uniform vec3 matrix_row1;" +
                "uniform vec3 matrix_row2;" +
                "void main()" +
                "{" +
                "    gl_Position = position;" +
                "    textureCoordinate = inputTextureCoordinate.xy;" +
                "    frontal_coordinate = input_view_texture_coordinate.xy;" +
                "    " +
                "    vec3 view_coord = vec3(input_view_texture_coordinate.x, input_view_texture_coordinate.y, 1.0);" +
                "    transformed_coordinate.x = dot(view_coord, matrix_row1);" +
                "    transformed_coordinate.y = dot(view_coord, matrix_row2);" +
                "}",
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                "precision highp float;\n" +
                "#else\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 frontal_coordinate;" +
                "varying vec2 transformed_coordinate;" +
                "uniform sampler2D inputImageTexture;" +
                "uniform lowp int valid_flag;" +
                "uniform lowp int algorithm_index;" +
                "uniform float vert_square_ratio;" +
                "uniform float strength;" +
                "uniform vec3 inv_lrt_axis;" +
                "uniform vec2 center_xy;" +
                "uniform vec4 shift_matrix;" +
                "\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH" +
                "\nconst float f_epsilon = 0.0001;\n" +
                "#else" +
                "\nconst float f_epsilon = 0.0005;\n" +
                "#endif" +
                "\n" +
                "const float base_warp_range = 0.25;" +
                "const float max_peak_dist_ratio = 0.50;" +
                "const float peak_vert_stretch_factor = 1.40;" +
                "const float vert_degrade_start = 1.25;" +
                "const float vert_degrade_range = 1.50;" +
                "const float max_warp_ratio = 0.36;" +
                "vec2 GetBoundaryPoint(float px, float py, float cx, float cy){" +
                "    float dx = px - cx;" +
                "    float dy = py - cy;" +
                "    float safe_dx = mix(min(dx, -f_epsilon), max(dx, f_epsilon), float(dx >= 0.0));" +
                "    float safe_dy = mix(min(dy, -f_epsilon), max(dy, f_epsilon), float(dy >= 0.0));" +
                "    " +
                "    vec4 lrtb_valid_flags = vec4(float(dx < 0.0), float(dx > 0.0), float(dy < 0.0), float(dy > 0.0));" +
                "    vec4 dxy_vector = vec4(vec2(dy / safe_dx), vec2(dx / safe_dy));" +
                "    vec4 lrtb_bounds = vec4(-cx, 1.0 - cx, -cy, 1.0 - cy) * dxy_vector + vec4(cy, cy, cx, cx);" +
                "    lrtb_bounds = mix(vec4(-1.0), lrtb_bounds, lrtb_valid_flags);" +
                "    " +
                "    vec4 lrtb_dists = max(lrtb_bounds - 1.0, -lrtb_bounds);" +
                "    float lt_min_dist = min(lrtb_dists.x, lrtb_dists.z);" +
                "    float rb_min_dist = min(lrtb_dists.y, lrtb_dists.w);" +
                "    vec2 lt_merge_point = mix(vec2(0.0, lrtb_bounds.x), vec2(lrtb_bounds.z, 0.0), float(lrtb_dists.x > lrtb_dists.z));" +
                "    vec2 rb_merge_point = mix(vec2(1.0, lrtb_bounds.y), vec2(lrtb_bounds.w, 1.0), float(lrtb_dists.y > lrtb_dists.w));" +
                "    " +
                "    vec2 boundary_point = mix(lt_merge_point, rb_merge_point, float(lt_min_dist > rb_min_dist));" +
                "    return boundary_point;" +
                "}" +
                "void main()" +
                "{" +
                "    vec2 inv_hv_axis = vec2(mix(inv_lrt_axis.x, inv_lrt_axis.y, float(transformed_coordinate.x > 0.0)), inv_lrt_axis.z);" +
                "    vec2 current_radius = transformed_coordinate * inv_hv_axis;" +
                "    float real_radius_y = current_radius.y;" +
                "    current_radius.y = min(real_radius_y, 0.0);" +
                "    float current_dist = sqrt(dot(current_radius, current_radius));" +
                "    float inv_current_dist = 1.0 / max(current_dist, f_epsilon);" +
                "    " +
                "    vec2 boundary_xy = GetBoundaryPoint(frontal_coordinate.x, frontal_coordinate.y, center_xy.x, center_xy.y);" +
                "    vec2 current_dxy = frontal_coordinate - center_xy;" +
                "    vec2 boundary_dxy = boundary_xy - center_xy;" +
                "    float square_dist_ratio = dot(boundary_dxy, boundary_dxy) / max(dot(current_dxy, current_dxy), f_epsilon);" +
                "    float boundary_dist = current_dist * sqrt(square_dist_ratio);" +
                "    " +
                "    vec2 unit_radius_square = (current_radius * inv_current_dist) * (current_radius * inv_current_dist);" +
                "    float peak_dist_factor = sqrt(unit_radius_square.x + unit_radius_square.y * peak_vert_stretch_factor);" +
                "    float peak_strength_factor = sqrt(unit_radius_square.x + unit_radius_square.y * vert_square_ratio);" +
                "    float original_peak_dist = (1.0 + base_warp_range) * peak_dist_factor;" +
                "    float peak_dist = min(max(original_peak_dist, 1.0), 1.0 + (boundary_dist - 1.0) * max_peak_dist_ratio);" +
                "    float peak_strength = peak_strength_factor * (peak_dist - 1.0) / max(original_peak_dist - 1.0, f_epsilon);" +
                "    " +
                "    float inner_range = max(peak_dist - 1.0, f_epsilon);" +
                "    float outer_range = max(boundary_dist - peak_dist, f_epsilon);" +
                "    float strength_ratio = max(min((current_dist - 1.0) / inner_range, (boundary_dist - current_dist) / outer_range), 0.0);" +
                "    " +
                "    float vert_weight = clamp((vert_degrade_start - real_radius_y) / vert_degrade_range, 0.0, 1.0);" +
                "    vert_weight = vert_weight * vert_weight * (3.0 - 2.0 * vert_weight);" +
                "    float warp_strength = peak_strength * strength_ratio * vert_weight;" +
                "    " +
                "    vec2 base_vector = current_dxy * inv_current_dist;" +
                "    vec2 shift_vector = base_vector * max_warp_ratio * warp_strength;" +
                "    shift_vector.y *= float(real_radius_y < 0.0);" +
                "    " +
                "    vec2 sample_shift = vec2(dot(shift_vector, shift_matrix.xy), dot(shift_vector, shift_matrix.zw));" +
                "    sample_shift = mix(vec2(0.0), sample_shift * strength, float(valid_flag != 0));" +
                "    " +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate + sample_shift);" +
                "}");
    }

    /**
     * Passes the sources straight to the base class; onInit still looks up the attribute and
     * uniform names used by the default shaders.
     */
    public CLMakeupLiveObject3DWarpFilter(String vertexShaderStr, String fragmentShaderStr) {
        super(vertexShaderStr, fragmentShaderStr);
    }

    /**
     * Reads three consecutive floats starting at base: with transform_matrix, base 0 is row 1 and
     * base 3 is row 2, so the array needs base + 3 entries.
     */
    public final void setUniform3f(int location, float[] value, int base) {
        GLES20.glUniform3f(location, value[0 + base], value[1 + base], value[2 + base]);
    }

    /**
     * Reads four consecutive floats starting at base, so value needs at least base + 4 entries.
     */
    public final void setUniform4f(int location, float[] value, int base) {
        GLES20.glUniform4f(location, value[0 + base], value[1 + base], value[2 + base], value[3 + base]);
    }

    private void uniform3f(int location, float[] values) {
        setUniform3f(location, values, 0);
    }

    private void uniform4f(int location, float[] values) {
        setUniform4f(location, values, 0);
    }

    /**
     * When metadata is invalid, only valid_flag = 0 is written and the other uniforms keep
     * whatever was uploaded before. The shader multiplies the shift by zero in that case, so the
     * output is an unwarped copy.
     */
    private boolean uploadUniforms() {
        int valid_flag = metadata.is_valid ? 1 : 0;
        GLES20.glUniform1i(validFlagLocation, valid_flag);
        if (valid_flag == 0) {
            return false;
        }
        GLES20.glUniform1i(algorithmIndexLocation, algorithmIndex);
        GLES20.glUniform1f(strengthLocation, strength);
        // The shader weights the squared vertical unit radius by this value when it scales peak
        // strength; the default 0.75 gives 6.25.
        float vert_ratio = (1.0f + 2.0f * vertRatio);
        GLES20.glUniform1f(vertSquareRatioLocation, vert_ratio * vert_ratio);
        setUniform3f(matrixRow1Location, metadata.transform_matrix, 0);
        setUniform3f(matrixRow2Location, metadata.transform_matrix, 3);
        uniform3f(invLrtAxisLocation, metadata.inv_lrt_axis);
        GLES20.glUniform2f(centerXyLocation, metadata.src_center_xy[0], metadata.src_center_xy[1]);
        // The shader forms the sample shift as (dot(shift, m.xy), dot(shift, m.zw)), turning the
        // warp direction into texture orientation.
        float[] shift_matrix = buildRotationMatrix(metadata.rotation, metadata.is_flip);
        uniform4f(shiftMatrixLocation, shift_matrix);
        return true;
    }

    // Builds the 2x2 shift direction matrix from the stored metadata rotation relative to the offset.
    public final float[] buildRotationMatrix(int rotation, boolean is_flip) {
        // Only one 360 is added back. Example: metadata.rotation 0 with offset 90 gives -90, then
        // 270, which selects (0, -1, -1, 0), so the shader shift becomes (-y, -x).
        rotation = (metadata.rotation - rotationOffset);
        if (rotation < 0) {
            rotation += 360;
        }
        float[] shift_directon_matrix = new float[4];
        for (int i = 0; i < 4; ++i) {
            shift_directon_matrix[i] = 0.0f;
        }
        // 90 swaps the axes, 180 negates x, 270 swaps and negates both. Any other value, including
        // 0, keeps x and negates y.
        if (rotation == 90) {
            shift_directon_matrix[1] = 1.0f;
            shift_directon_matrix[2] = 1.0f;
        } else if (rotation == 180) {
            shift_directon_matrix[0] = -1.0f;
            shift_directon_matrix[3] = 1.0f;
        } else if (rotation == 270) {
            shift_directon_matrix[1] = -1.0f;
            shift_directon_matrix[2] = -1.0f;
        } else {
            shift_directon_matrix[0] = 1.0f;
            shift_directon_matrix[3] = -1.0f;
        }
        return shift_directon_matrix;
    }

    // Reorders the four texture coordinate pairs to match the rotation relative to the offset.
    public float[] remapTexCoords(float[] originTexCoord, int rotation) {
        // originTexCoord must hold at least 8 floats, and each call returns a new array.
        float[] texCoord;
        // With offset 90: rotation 0 takes this branch, 270 takes the 180 branch, 180 takes the 90
        // branch, and 90 or any other value keeps the original order.
        if (rotation == (rotationOffset + 270) % 360) {
            texCoord = new float[] {
                originTexCoord[4], originTexCoord[5],
                originTexCoord[0], originTexCoord[1],
                originTexCoord[6], originTexCoord[7],
                originTexCoord[2], originTexCoord[3]
            };
        } else if (rotation == (rotationOffset + 180) % 360) {
            texCoord = new float[] {
                 originTexCoord[6], originTexCoord[7],
                 originTexCoord[4], originTexCoord[5],
                 originTexCoord[2], originTexCoord[3],
                 originTexCoord[0], originTexCoord[1]
            };
        } else if (rotation == (rotationOffset + 90) % 360) {
            texCoord = new float[]{
                 originTexCoord[2], originTexCoord[3],
                 originTexCoord[6], originTexCoord[7],
                 originTexCoord[0], originTexCoord[1],
                 originTexCoord[4], originTexCoord[5]
            };
        } else {
            texCoord = new float[] {
                 originTexCoord[0], originTexCoord[1],
                 originTexCoord[2], originTexCoord[3],
                 originTexCoord[4], originTexCoord[5],
                 originTexCoord[6], originTexCoord[7]
            };
        }
        return texCoord;
    }

    /**
     * Read on the next draw by both the matrix and the coordinate remap; this write is not made
     * under lock.
     */
    public void setRotationOffset(int rotation) {
        rotationOffset = rotation;
    }

    public void updateMetadata(LiveObject3DWarpMetadata metadata) {
        // Copying under the lock lets another thread update the metadata while onDrawArraysPre reads it,
        // without a draw seeing a half-written set.
        synchronized (lock) {
            this.metadata.Copy(metadata);
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates; this class allocates no GL objects of its own to release.
        super.onDestroy();
    }

    @Override
    public void onDrawArraysPre() {
        // Holding the lock through the buffer rebuild and the upload makes the rotation and the
        // uniforms come from one metadata snapshot. For invalid metadata, rotation is still the
        // last valid one, because Copy skips it.
        synchronized (lock) {
            ((Buffer) texCoordBuffer).clear();
            texCoordBuffer.put(remapTexCoords(DEFAULT_TEX_COORDS, metadata.rotation));
            ((Buffer) texCoordBuffer).position(0);
            // Two floats per vertex, tightly packed (stride 0), feed
            // input_view_texture_coordinate.
            GLES20.glVertexAttribPointer(inputViewTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(inputViewTexCoordLocation);
            uploadUniforms();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups run after super.onInit returns. GL returns -1 for a name that is not
        // active in the linked program, and glUniform calls at location -1 are ignored.
        inputViewTexCoordLocation = GLES20.glGetAttribLocation(getProgram(), "input_view_texture_coordinate");
        validFlagLocation = GLES20.glGetUniformLocation(getProgram(), "valid_flag");
        algorithmIndexLocation = GLES20.glGetUniformLocation(getProgram(), "algorithm_index");
        vertSquareRatioLocation = GLES20.glGetUniformLocation(getProgram(), "vert_square_ratio");
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        matrixRow1Location = GLES20.glGetUniformLocation(getProgram(), "matrix_row1");
        matrixRow2Location = GLES20.glGetUniformLocation(getProgram(), "matrix_row2");
        invLrtAxisLocation = GLES20.glGetUniformLocation(getProgram(), "inv_lrt_axis");
        centerXyLocation = GLES20.glGetUniformLocation(getProgram(), "center_xy");
        shiftMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "shift_matrix");
    }

    @Override
    public void onInitialized() {
        // Only delegates to the base class.
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Only delegates; the warp works in texture coordinates, so the output size needs no
        // uniform here.
        super.onOutputSizeChanged(width, height);
    }
}
