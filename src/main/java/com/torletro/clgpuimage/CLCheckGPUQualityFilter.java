/*
 * Tests whether the GPU can rebuild a 16-bit row position from two 8-bit texel channels.
 * createMappingBitmap makes a 1×1280 gray ramp to render through the filter. In byte-to-float mode
 * the fragment shader looks up each output row in a 1280-texel mapping texture, decodes a position
 * from its two bytes and samples the input there, and isMappingCorrupt inspects the rendered
 * result. The buffer is built in the constructor, the texture is created in onInit and uploaded
 * before every draw, and a lock keeps draw and destroy from touching the texture at once.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class CLCheckGPUQualityFilter extends BaseGpuFilter {

    /**
     * Guards mappingTextureId so a draw never binds a texture that onDestroy is deleting.
     */
    private Object lock = new Object();

    public enum CheckQualityType {
        BYTE_TO_FLOAT_MAPPING,
    }

    private CheckQualityType qualityType;

    ByteBuffer mappingBuffer;
    private int mappingTextureLocation;
    /**
     * -1 means no texture exists, either before onInit or after destroy, and draws skip the
     * mapping in that state.
     */
    private int mappingTextureId = -1;

    /**
     * Builds an opaque ramp one pixel wide and 1280 tall whose R, G and B equal the row index mod
     * 256; any other type gets null.
     */
    public static Bitmap createMappingBitmap(CheckQualityType qualityType) {
        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            final int MAPPING_COUNT = 256 * 5;
            int[] mappingTable = new int[MAPPING_COUNT];
            // For example, row 300 gets 300 % 256 = 44, pixel 0xFF2C2C2C, and rows 639 and 640
            // hold 127 and 128.
            for (int i = 0; i < MAPPING_COUNT; ++i) {
                int temp = i % 256;
                mappingTable[i] = 0xFF000000 | (temp << 16) | (temp << 8) | temp;
            }
            return Bitmap.createBitmap(mappingTable, 1, MAPPING_COUNT, Bitmap.Config.ARGB_8888);
        }
        return null;
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "SuspiciousNameCombination"})
    public static boolean isMappingCorrupt(Bitmap mapImage) {
        // Middle row of the 1280-row mapping
        int index = 640;
        // The bitmap must be at least 641 rows tall or getPixel throws. A red delta other than 1
        // means the two neighbouring rows were sampled from the same or a wrong source row.
        int color1 = mapImage.getPixel(0, index);
        int color2 = mapImage.getPixel(0, index - 1);

        // Start checking
        int r1 = Color.red(color1);
        int r2 = Color.red(color2);

        int delta = r1 - r2;
        boolean isOK = (delta == 1);
        return !isOK;
    }

    public CLCheckGPUQualityFilter(CheckQualityType qualityType) {
        // The base is built with the copy shader and the fragment shader is then swapped, so any
        // type other than byte-to-float renders a plain copy.
        super(vertexShader, copyShader);

        this.qualityType = qualityType;

        super.setShaders(vertexShader,
                qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING ? byteToFloatMappingShader : copyShader);

        createMappingBuffer();
    }

    private void createMappingBuffer() {
        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            final int MAPPING_COUNT = 256 * 5;
            // Holds 1280 entries of two bytes each, 2560 bytes. ByteBuffer.allocate is big-endian,
            // so each short goes in high byte first.
            mappingBuffer = ByteBuffer.allocate(MAPPING_COUNT * (16 / 8)); // short id
            mappingBuffer.position(0);
            for (int i = 0; i < MAPPING_COUNT; ++i) {
                // Add 0.5 for middle color between 2 long-tail start-end
                float colorId = i + 0.5f;
                // Maps entry i to the centre of row i on a 0..65535 scale: i = 0 gives round(0.5 /
                // 1280 * 65535) = 26, and i = 1279 gives 65509. Values above 32767 turn negative
                // as a short but keep the same 16 bits.
                short shortId = (short) Math.round(colorId / MAPPING_COUNT * 0xFFFF);
                mappingBuffer.putShort(shortId);
            }
            // Rewinds so glTexImage2D reads from the first byte.
            mappingBuffer.position(0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            mappingTextureLocation = GLES20.glGetUniformLocation(getProgram(),
                    "mapping_table_texture");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mappingTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mappingTextureId);
            // Nearest filtering stops the GPU from blending neighbouring texels, which would mix
            // the bytes of different entries. No image is stored here, since the upload happens at
            // draw time.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (lock) {
            deleteMappingTexture();
        }
    }

    private void deleteMappingTexture() {
        // Resetting to -1 makes a second call do nothing and stops later draws from binding the
        // deleted name.
        if (mappingTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mappingTextureId}, 0);
            mappingTextureId = -1;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawArraysPre() {
        synchronized (lock) {
            if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING &&
                    mappingTextureId != -1) {

                // Binds the mapping to texture unit 2 and points the sampler uniform at that same
                // unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mappingTextureId);
                GLES20.glUniform1i(mappingTextureLocation, 2);

                // Uploads the buffer on every draw as a 1280×1 LUMINANCE_ALPHA texture, with each
                // short's high byte as luminance (read as .r) and its low byte as alpha. The
                // shader computes (hi/255 * 256 + lo/255) / 257 = (hi*256 + lo) / 65535,
                // recovering the stored value as a 0..1 row position.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_LUMINANCE_ALPHA,
                        256 * 5,
                        1,
                        0,
                        GLES20.GL_LUMINANCE_ALPHA,
                        GLES20.GL_UNSIGNED_BYTE,
                        mappingBuffer);
            }
        }
    }

    @Override
    public void runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks();
    }

    private static final String vertexShader =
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

    private static final String copyShader =
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    // Shader quality test
    private static final String byteToFloatMappingShader =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D mapping_table_texture;" +
            "void main()" +
            "{" +
            "    vec2 sample_coordinate = vec2(textureCoordinate.y, 0.5);" +
            "    vec2 adjusted_y = texture2D(mapping_table_texture, sample_coordinate).ra;" +
            "    float adjusted_y_position = (adjusted_y.x * 256.0 + adjusted_y.y) / 257.0;" +
            "    vec2 adjusted_texture_coordinate = vec2(textureCoordinate.x, adjusted_y_position);" +
            "    gl_FragColor = texture2D(inputImageTexture, adjusted_texture_coordinate);" +
            "}";


}
