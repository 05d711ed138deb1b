/*
 * Draws a lip-liner colour over the input image on the GPU. The shaders map each screen position
 * into a mouth region of interest and read a mask alpha there. They then look up per-luminance
 * blend and level weights in a 256-entry table and mix the tinted colour into the source pixel.
 * setLipLinerData takes a LiplinerData result, stores its geometry, colour and rotation, and
 * uploads the mask and table into the two textures that onInit creates. onDraw then feeds rotated
 * quad coordinates for the mask lookup and binds those textures to units 1 and 2 on every frame.
 * onInit must run before setLipLinerData, and onDestroy releases both textures.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CLMakeupLiveLiplinerFilter extends BaseGpuFilter
{
    public static enum BlendMode
    {
        THICK,
        BRIGHT;

        private BlendMode()
        {
        }

        /**
         * Returns a fresh array on each call, so a caller may change it without affecting later
         * calls.
         */
        public static BlendMode[] allModes()
        {
            return (new BlendMode[] {
                THICK, BRIGHT
            });
        }
    }

    /**
     * Holds one mouth result. The mask is RGBA bytes, mask_width times mask_height times 4 of
     * them, of which the shader reads only red. The table is 256 RGBA entries.
     */
    public static class LiplinerData
    {
        public int m_mask_width;
        public int m_mask_height;
        public int m_roi_x;
        public int m_roi_y;
        public int m_roi_width;
        public int m_roi_height;
        public int m_background_image_width;
        public int m_background_image_height;
        public byte m_mouth_mask_data[];
        public byte m_blend_weight_and_lvel_map[];
        public int m_rotation;
        public boolean m_is_flipped;
        public int m_color_r;
        public int m_color_g;
        public int m_color_b;

        public void AllocByteArray(int mask_width, int mask_height)
        {
            // Reallocates only when the size changes, so frames of the same size reuse the array.
            // A new array is zero-filled and holds 4*w*h bytes, for example 8192 bytes for 64x32.
            if (m_mask_width != mask_width || m_mask_height != mask_height)
            {
                m_mask_width = mask_width;
                m_mask_height = mask_height;
                m_mouth_mask_data = new byte[4 * (m_mask_height * m_mask_width)];
            }
        }

        public void Copy(LiplinerData data)
        {
            // When the source has a zero dimension, the existing mask array is kept, but the zero
            // dimensions are still copied below.
            if (data.m_mask_width != 0 && data.m_mask_height != 0)
                m_mouth_mask_data = data.m_mouth_mask_data.clone();

            m_mask_width = data.m_mask_width;
            m_mask_height = data.m_mask_height;
            m_roi_x = data.m_roi_x;
            m_roi_y = data.m_roi_y;
            m_roi_width = data.m_roi_width;
            m_roi_height = data.m_roi_height;
            m_background_image_width = data.m_background_image_width;
            m_background_image_height = data.m_background_image_height;
            m_blend_weight_and_lvel_map = data.m_blend_weight_and_lvel_map.clone();
            m_rotation = data.m_rotation;
            m_is_flipped = data.m_is_flipped;
            m_color_r = data.m_color_r;
            m_color_g = data.m_color_g;
            m_color_b = data.m_color_b;
        }

        public LiplinerData()
        {
            // 1024 bytes are 256 texels of 4 bytes each, which is exactly what setLipLinerData
            // uploads as a 256x1 RGBA texture.
            m_blend_weight_and_lvel_map = new byte[1024];
        }
    }



    /**
     * Corner pairs in vertex order (0,0), (1,0), (0,1), (1,1). rotateCoords reorders these pairs
     * to rotate the mask lookup.
     */
    public static final float identityCoords[] = {
            0.0F, 0.0F,
            1.0F, 0.0F,
            0.0F, 1.0F,
            1.0F, 1.0F
    };
    public final int maxMaskSize = 256;
    public final int minMaskSize = 1;
    public int lipLinerTextureId;
    public int blendLevelTextureId;
    public float lipLinerColor[];
    public int lipLinerCoordLocation;
    public int lipLinerTextureLocation;
    public int blendLevelTextureLocation;
    public int lipLinerColorLocation;
    public int enableLipLinerLocation;
    public int centerXLocation;
    public int centerYLocation;
    public int lipLinerWidthLocation;
    public int lipLinerHeightLocation;
    public int backgroundWidthLocation;
    public int backgroundHeightLocation;
    public int baseAngle;
    public boolean lipLinerEnabled;
    public CLMakeupLiveFilter.LiveDynamicRangeMetadata dynamicRangeMetadata;
    public Object dataLock;

    public CLMakeupLiveLiplinerFilter()
    {
        // The vertex shader turns a normalised background coordinate into a mask coordinate
        // centred on the region of interest. With roi_x 100, roi_width 200 and background width
        // 1000, center_x is 0.2, so x 0.1 maps to 0.0 and x 0.3 maps to 1.0. The fragment shader
        // returns the source for coordinates outside 0..1. Otherwise it uses the table red value
        // to choose between multiplying the source by the colour and replacing it, then mixes by
        // table green times mask alpha.
        super((new StringBuilder()).append("attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4") .append(" input_lipliner_texture_coordinate;varying vec2 textureCoordinate;varying vec2") .append(" lipliner_texture_coordinate;uniform float center_x;uniform float center_y;") .append("uniform float background_image_width;uniform float background_image_height;") .append("uniform float lipliner_width;uniform float lipliner_height;void main(){") .append("    gl_Position = position;    textureCoordinate = inputTextureCoordinate.xy;") .append("    lipliner_texture_coordinate.x = (input_lipliner_texture_coordinate.x - center_x) * background_image_width / lipliner_width + 0.5;") .append("    lipliner_texture_coordinate.y = (input_lipliner_texture_coordinate.y - center_y) * background_image_height / lipliner_height + 0.5;") .append("}").toString(), (new StringBuilder()) .append("\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n") .append("varying vec2 textureCoordinate;varying vec2 lipliner_texture_coordinate;") .append("uniform sampler2D inputImageTexture;uniform sampler2D lipliner_texture;") .append("uniform sampler2D blend_weight_and_level_map_texture;uniform vec3 lipliner_color;") .append("uniform int enable_lipliner;void main(){") .append("     vec3 source = texture2D(inputImageTexture, textureCoordinate).rgb;") .append("     if (any(greaterThan(abs(lipliner_texture_coordinate - vec2(0.5)), vec2(0.5))))") .append("     {         gl_FragColor = vec4(source, 1.0);         return;     }") .append("     else     {         vec3 dst_color = source;") .append("         float alpha = texture2D(lipliner_texture, lipliner_texture_coordinate).r * float(enable_lipliner);") .append("         float gray = 0.299 * source.r +  0.587 * source.g + 0.114 * source.b;") .append("         float blend_weight = texture2D(blend_weight_and_level_map_texture, vec2(gray, 0)).r;") .append("         float level_weight_0 = texture2D(blend_weight_and_level_map_texture, vec2(gray, 0)).g;") .append("         float level_weight = level_weight_0 * alpha;") .append("         vec3 color = mix(lipliner_color * source, lipliner_color , blend_weight);") .append("         dst_color = mix(source, color, level_weight);") .append("         gl_FragColor = vec4(dst_color, 1.0);     }}").toString());
        lipLinerTextureId = -1;
        blendLevelTextureId = -1;
        lipLinerColor = (new float[] {
            0.0F, 0.0F, 0.0F
        });
        baseAngle = 90;
        lipLinerEnabled = false;
        dynamicRangeMetadata = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
        dataLock = new Object();
        // Holds 8 floats of 4 bytes each. It is direct and in native order because
        // glVertexAttribPointer reads it from native memory.
        coordBuffer = ByteBuffer.allocateDirect(identityCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public FloatBuffer coordBuffer;
    public int maskWidth;
    public int maskHeight;
    public int roiX;
    public int roiY;
    public int roiWidth;
    public int roiHeight;
    public ByteBuffer maskBuffer;
    public ByteBuffer blendLevelBuffer;
    public byte mouthMaskData[];
    public byte blendWeightLevelMap[];
    public int rotation;
    public boolean flipped;

    /**
     * Reads the rotation field to decide whether to swap axes, so callers must set rotation first,
     * as setLipLinerData does.
     */
    private void updateGeometry(int mask_width, int mask_height, int roi_x, int roi_y, int roi_width, int roi_height, int background_image_width, int background_image_height)
    {
        maskWidth = mask_width;
        maskHeight = mask_height;
        roiX = roi_x;
        roiY = roi_y;
        roiWidth = roi_width;
        roiHeight = roi_height;
        setFloat(lipLinerWidthLocation, roi_width);
        setFloat(lipLinerHeightLocation, roi_height);
        // for 90/270 degree rotations the background width and height are swapped
        if(rotation != 0 && rotation != 180)
        {
            setFloat(backgroundWidthLocation, background_image_height);
            setFloat(backgroundHeightLocation, background_image_width);
            // For a 90 or 270 rotation, the centre is divided by the swapped sizes. With roi_x
            // 100, roi_width 200 and a 1000x1920 background, center_x is 200/1920, about 0.104.
            setFloat(centerXLocation, (roi_x + (float)roi_width * 0.5F) / (float)background_image_height);
            setFloat(centerYLocation, (roi_y + (float)roi_height * 0.5F) / (float)background_image_width);
        } else
        {
            setFloat(backgroundWidthLocation, background_image_width);
            setFloat(backgroundHeightLocation, background_image_height);
            setFloat(centerXLocation, (roi_x + (float)roi_width * 0.5F) / (float)background_image_width);
            setFloat(centerYLocation, (roi_y + (float)roi_height * 0.5F) / (float)background_image_height);
        }
    }

    public void setLipLinerEnabled(boolean lipliner_enabled)
    {
        lipLinerEnabled = lipliner_enabled;
        // The shader multiplies mask alpha by this flag, so 0 leaves every pixel as the source
        // while the geometry and textures are kept.
        setInteger(enableLipLinerLocation, lipliner_enabled ? 1 : 0);
    }

    /**
     * With the default baseAngle of 90, rotation 0 picks vertex order 2,0,3,1, rotation 270 picks
     * 3,2,1,0 (a half turn), and rotation 180 picks 1,3,0,2. Rotation 90 or any other value, such
     * as 45, yields an unchanged copy. The input needs at least 8 floats and is never modified.
     */
    public float[] rotateCoords(float coords[], int rotation)
    {
        float rotatedCoords[];
        if (rotation == (270 + baseAngle) % 360)
        {
            rotatedCoords = (new float[] {
                coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], 
                coords[2], coords[3]
            });
        } else
        if (rotation == (180 + baseAngle) % 360)
        {
            rotatedCoords = (new float[] {
                coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], 
                coords[0], coords[1]
            });
        } else
        if (rotation == (baseAngle + 90) % 360)
        {
            rotatedCoords = (new float[] {
                coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], 
                coords[4], coords[5]
            });
        } else
        {
            rotatedCoords = (new float[] {
                coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], 
                coords[6], coords[7]
            });
        }
        return rotatedCoords;
    }

    public void setBaseAngle(int base_angle)
    {
        // Affects only the next rotateCoords call in onDraw. The axis swap in updateGeometry
        // depends on rotation alone.
        baseAngle = base_angle;
    }

    public void setLipLinerData(LiplinerData mouthshape_result, CLMakeupLiveFilter.LiveDynamicRangeMetadata meta_data)
    {
        // The lock covers the whole update, including the GL uploads, so this must be called on a
        // thread with the GL context current.
        synchronized(dataLock)
        {
            dynamicRangeMetadata.Copy(meta_data);
            // These arrays are kept by reference, but their bytes are copied into new buffers
            // below, so later edits reach the textures only on the next call.
            mouthMaskData = mouthshape_result.m_mouth_mask_data;
            blendWeightLevelMap = mouthshape_result.m_blend_weight_and_lvel_map;
            // Rotation is set before updateGeometry, which reads it to choose the axis swap.
            rotation = mouthshape_result.m_rotation;
            updateGeometry(mouthshape_result.m_mask_width, mouthshape_result.m_mask_height, mouthshape_result.m_roi_x, mouthshape_result.m_roi_y, mouthshape_result.m_roi_width, mouthshape_result.m_roi_height, mouthshape_result.m_background_image_width, mouthshape_result.m_background_image_height);
            // A new heap buffer is made on each call. put throws IndexOutOfBoundsException if the
            // mask array holds fewer than w*h*4 bytes, and the position reset makes glTexImage2D
            // read from the start.
            maskBuffer = ByteBuffer.allocate(maskWidth * maskHeight * 4);
            maskBuffer.put(mouthMaskData, 0, maskWidth * maskHeight * 4);
            ((Buffer) maskBuffer).position(0);
            // Entry i occupies bytes 4i to 4i+3. The shader reads byte 4i (red, the blend weight)
            // and byte 4i+1 (green, the level weight) for a luminance near i/255.
            blendLevelBuffer = ByteBuffer.allocate(1024);
            blendLevelBuffer.put(blendWeightLevelMap, 0, 1024);
            ((Buffer) blendLevelBuffer).position(0);
            rotation = mouthshape_result.m_rotation;
            flipped = mouthshape_result.m_is_flipped;
            // Converts 0..255 channels to 0..1, for example 128 becomes about 0.502.
            lipLinerColor[0] = (float)mouthshape_result.m_color_r / 255F;
            lipLinerColor[1] = (float)mouthshape_result.m_color_g / 255F;
            lipLinerColor[2] = (float)mouthshape_result.m_color_b / 255F;
            setFloatVec3(lipLinerColorLocation, lipLinerColor);
            // Binds on whichever texture unit is active at the time. onDraw rebinds both textures
            // to units 1 and 2 before drawing.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lipLinerTextureId);
            // Each row is w*4 bytes, always a multiple of 4, so the default unpack alignment fits
            // any mask width.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, maskWidth, maskHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, maskBuffer);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendLevelTextureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, blendLevelBuffer);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each id is reset to -1 after deletion so that onDraw skips binding it.
        GLES20.glDeleteTextures(1, new int[] {
            lipLinerTextureId
        }, 0);
        lipLinerTextureId = -1;
        GLES20.glDeleteTextures(1, new int[] {
            blendLevelTextureId
        }, 0);
        blendLevelTextureId = -1;
    }

    @Override
    public void onDraw()
    {
        ((Buffer) coordBuffer).clear();
        // The coordinates are rebuilt on every frame from the latest rotation. clear and then
        // position 0 make GL read from the first float.
        coordBuffer.put(rotateCoords(identityCoords, rotation));
        ((Buffer) coordBuffer).position(0);
        // Uses two floats per vertex, and a stride of 0 means tightly packed.
        GLES20.glVertexAttribPointer(lipLinerCoordLocation, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glEnableVertexAttribArray(lipLinerCoordLocation);
        // Skips binding while the textures have not been created or have been destroyed.
        if(lipLinerTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lipLinerTextureId);
            GLES20.glUniform1i(lipLinerTextureLocation, 1);
        }
        if(blendLevelTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendLevelTextureId);
            GLES20.glUniform1i(blendLevelTextureLocation, 2);
        }
    }

    @Override
    public void onInit()
    {
        super.onInit();
        // Every location is read from getProgram() after super.onInit() has run.
        lipLinerCoordLocation = GLES20.glGetAttribLocation(getProgram(), "input_lipliner_texture_coordinate");
        lipLinerTextureLocation = GLES20.glGetUniformLocation(getProgram(), "lipliner_texture");
        blendLevelTextureLocation = GLES20.glGetUniformLocation(getProgram(), "blend_weight_and_level_map_texture");
        centerXLocation = GLES20.glGetUniformLocation(getProgram(), "center_x");
        centerYLocation = GLES20.glGetUniformLocation(getProgram(), "center_y");
        lipLinerWidthLocation = GLES20.glGetUniformLocation(getProgram(), "lipliner_width");
        lipLinerHeightLocation = GLES20.glGetUniformLocation(getProgram(), "lipliner_height");
        backgroundWidthLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_width");
        backgroundHeightLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_height");
        lipLinerColorLocation = GLES20.glGetUniformLocation(getProgram(), "lipliner_color");
        enableLipLinerLocation = GLES20.glGetUniformLocation(getProgram(), "enable_lipliner");
        int textures[] = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filters without mipmaps keep the texture complete, since the default minification
        // filter needs mipmaps. Clamping keeps edge samples from wrapping and permits
        // non-power-of-two mask sizes.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        lipLinerTextureId = textures[0];
        // The table gets the same setup. Clamping keeps luminance 0 and 1 on the first and last
        // entries.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        blendLevelTextureId = textures[1];
    }

    @Override
    public void onInitialized()
    {
        super.onInitialized();
    }

}
