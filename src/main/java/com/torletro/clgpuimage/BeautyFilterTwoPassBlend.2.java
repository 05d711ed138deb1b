package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {
    public static final float[] HAIR_TEXTURE_COORDINATES = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] SKIN_MASK_TEXTURE_COORDINATES = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] SKIN_MASK_TEXTURE_COORDINATES_MIRRORED = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    public float hairScale = 70.0f;
    public float colorStrength = 70.0f;
    public float whitenStrength = 0.0f;
    public int centerXLocation;
    public int centerYLocation;
    public int backgroundWidthLocation;
    public int backgroundHeightLocation;
    public int hairWidthLocation;
    public int hairHeightLocation;
    public final String colorTableFolder;
    public Object peltaRelLock = new Object();
    public CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData = new CLMakeupLivePeltaRelFilter.PeltaRelData();
    public int rotation = 90;
    public int hairTextureId = -1;
    public FloatBuffer hairTextureCoordinateBuffer;
    public ByteBuffer hairMaskBuffer = null;
    public int skinRegionCosSinLocation;
    public int foreheadFaceBoundaryLocation;
    public int skinMaskRoiLocation;
    public int hairTextureCoordinateLocation;
    public int hairTextureLocation;
    public int skinMaskTextureCoordinateLocation;
    public int foreheadNeckMaskLocation;
    public int skinMaskLocation;
    public int skinRegionRatioLocation;
    public FloatBuffer skinMaskTextureCoordinateBuffer;
    public boolean isFrontCamera = false;
    public CLMakeupLiveFoundationFilter.LiveFoundationData foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData();
    public int foreheadNeckMaskTextureId = -1;
    public int skinMaskTextureId = -1;
    public Object foundationLock = new Object();

    public static class WhitenShaderSnippets {
        public static final char[] emptyChars = new char[0];
        public static String whitenShaderSource = "    effect_source = clamp(effect_source * 1.032 - 0.016, 0.0, 1.0);    vec3 whiten_multiply = vec3(0.45, 0.39, 0.39) * vec3(clamp((color_strength - 0.7) * 10.0 / 3.0, 0.0, 1.0));    vec3 effect_source_multiply = vec3(8.0) * effect_source;    vec3 whiten_weight = (vec3(1.0) - max(vec3(1.0) - effect_source_multiply, vec3(0.0))) * whiten_multiply;    effect_source = mix(effect_source, vec3(1.0) - (vec3(1.0) - effect_source) * (vec3(1.0) - effect_source), whiten_weight);    effect_source = clamp(effect_source, 0.0, 1.0);";

        public static char[] getEmptyBuffer() {
            return emptyChars;
        }

        public static String getWhitenShaderSource() {
            return whitenShaderSource;
        }
    }

    @Override
    public void drawWithoutBlend(int textureId, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        // Blending is turned off for this pass and restored afterwards.
        boolean glIsEnabled = GLES20.glIsEnabled(3042);
        if (glIsEnabled) {
            GLES20.glDisable(3042);
        }
        super.drawWithoutBlend(textureId, floatBuffer, floatBuffer2);
        if (glIsEnabled) {
            GLES20.glEnable(3042);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The hair scale uniform depends on the view size, so it is recomputed whenever the size
        // changes.
        setHairScale(this.hairScale);
    }

    public float[] getFlippedTextureCoords(boolean mirrored) {
        return !mirrored ? SKIN_MASK_TEXTURE_COORDINATES : SKIN_MASK_TEXTURE_COORDINATES_MIRRORED;
    }

    // Rotates the quad's texture coordinates by the given angle relative to the current rotation.
    public float[] rotateTextureCoordsRelative(float[] coords, int degrees) {
        // Only an exact match to rotation+270, +180 or +90 (mod 360) permutes the corners. Any
        // other value, including one equal to rotation, returns an unchanged copy. For example,
        // with rotation 90 a degrees of 0 matches (90+270)%360 and gets the same order
        // rotateTextureCoords uses for 90.
        return degrees == (this.rotation + 270) % 360 ? new float[]{coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]} : degrees == (this.rotation + 180) % 360 ? new float[]{coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], coords[0], coords[1]} : degrees == (this.rotation + 90) % 360 ? new float[]{coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]} : new float[]{coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]};
    }

    public float[] rotateTextureCoords(float[] coords, int degrees) {
        // Corners are stored as four (s,t) pairs in triangle-strip order. Each branch reorders
        // whole pairs, so the quad turns without changing its coordinate values. Angles other than
        // 90, 180 and 270 return an unchanged copy.
        return degrees == 90 ? new float[]{coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]} : degrees == 180 ? new float[]{coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], coords[0], coords[1]} : degrees == 270 ? new float[]{coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]} : new float[]{coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]};
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void initFilter(IBeautyFilter2.FilterType filterType, AssetManager assetManager, String tableName, byte[] tableData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode tableMode, boolean z, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode preProcessMode, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode postProcessMode) {
        String firstVertexShader;
        String firstFragmentShader;
        String secondVertexShader;
        String secondFragmentShader;
        if (filterType == IBeautyFilter2.FilterType.LIVE_SMOOTH) {
            firstVertexShader = ShaderSources.getPassThroughVertexShader();
            firstFragmentShader = ShaderSources.getBlurFragmentShader();
            secondVertexShader = ShaderSources.getHairVertexShader();
            secondFragmentShader = ShaderSources.getSkinBlendFragmentShader();
        } else if (filterType == IBeautyFilter2.FilterType.ENABLE_SMOOTH) {
            firstVertexShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableA());
            firstFragmentShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableB());
            secondVertexShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableC());
            secondFragmentShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableD());
        } else if (filterType == IBeautyFilter2.FilterType.DISABLE_SMOOTH) {
            firstVertexShader = CharArrayToStringUtil.asString(ResourceChars.getCharsC());
            firstFragmentShader = CharArrayToStringUtil.asString(ResourceChars.getCharsD());
            secondVertexShader = CharArrayToStringUtil.asString(ResourceChars.getCharsA());
            secondFragmentShader = CharArrayToStringUtil.asString(ResourceChars.getCharsB());
        } else {
            Log.v("Aphrodite Log", "Invalid filter_type");
            firstVertexShader = "";
            firstFragmentShader = "";
            secondVertexShader = "";
            secondFragmentShader = "";
        }
        // The order of these additions matters: pre-process, then table lookup, then post-process,
        // each appended to the second fragment shader.
        if (preProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_NONE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(WhitenShaderSnippets.getEmptyBuffer());
        } else if (preProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN) {
            secondFragmentShader = secondFragmentShader + WhitenShaderSnippets.getWhitenShaderSource();
        } else {
            Log.v("Aphrodite Log", "Invalid pre_process_mode");
        }
        if (tableMode == CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getFirstChars());
        } else if (tableMode == CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getSecondChars());
        } else {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getThirdChars());
        }
        if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NONE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables2.getTableA());
        } else if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL) {
            // POST_NORMAL closes the shader's main function itself. Strength is scaled by 1.43, so
            // it reaches full mix near 0.7. The hair mask then restores the root source where hair
            // is detected.
            secondFragmentShader = secondFragmentShader + "    color_effect = mix(blend_source, color_effect, min(1.0, color_strength * 1.43));" + "    float hair_mask_value = texture2D(hairTexture, hair_texture_coordinate).r;" + "    color_effect = mix(color_effect, root_source.rgb, hair_mask_value);" + "    gl_FragColor = vec4(color_effect, 1.0);" + "} ";
        } else if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables2.getTableB());
        } else if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_SOURCE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables2.getTableC());
        } else if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_FADE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables2.getEmpty());
        } else {
            Log.v("Aphrodite Log", "Invalid post_process_mode");
        }
        // The program is replaced only when all four sources are non-empty. An invalid filter type
        // therefore keeps whatever shaders were set before.
        if (firstVertexShader.length() > 0 && firstFragmentShader.length() > 0 && secondVertexShader.length() > 0 && secondFragmentShader.length() > 0) {
            setShaders(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
        }
        String folder = this.colorTableFolder;
        // A null or empty folder falls back to the default table folder. The table name is
        // appended directly, so the folder must end with a slash.
        if (folder == null || folder.length() <= 0) {
            folder = "color_effect_table/";
        }
        loadColorTable(assetManager, folder + tableName, tableData, tableMode, z);
        // These direct buffers hold the 8 floats, at 4 bytes each in native order, that
        // onDrawFrame refills every frame.
        this.hairTextureCoordinateBuffer = ByteBuffer.allocateDirect(HAIR_TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.skinMaskTextureCoordinateBuffer = ByteBuffer.allocateDirect(SKIN_MASK_TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setFoundationData(CLMakeupLiveFoundationFilter.LiveFoundationData liveFoundationData) {
        // Only the copy is guarded. isFrontCamera is written outside the lock and read in
        // onDrawFrame under it.
        synchronized (this.foundationLock) {
            this.foundationData.Copy(liveFoundationData);
        }
        this.isFrontCamera = liveFoundationData.is_front_camera;
    }

    public void setPeltaRelData(CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData) {
        // This holds the same lock onDrawFrame uses while reading peltaRelData, so the rotation and
        // the texture are not read mid-update. It issues GL calls directly, so it must run on the
        // GL thread.
        synchronized (this.peltaRelLock) {
            // The centre is given as a fraction of the analysing frame. An ROI at x=100 with width
            // 200 in an 800-wide frame gives 0.25. These uniforms are set even when hair dye is
            // disabled.
            setFloat(this.centerXLocation, (peltaRelData.m_roi_x + (peltaRelData.m_roi_width * 0.5f)) / peltaRelData.m_analyzing_frame_width);
            setFloat(this.centerYLocation, (peltaRelData.m_roi_y + (peltaRelData.m_roi_height * 0.5f)) / peltaRelData.m_analyzing_frame_height);
            setFloat(this.backgroundWidthLocation, peltaRelData.m_analyzing_frame_width);
            setFloat(this.backgroundHeightLocation, peltaRelData.m_analyzing_frame_height);
            setFloat(this.hairWidthLocation, peltaRelData.m_roi_width);
            setFloat(this.hairHeightLocation, peltaRelData.m_roi_height);
            if (peltaRelData.m_is_enabled) {
                this.peltaRelData.Copy(peltaRelData);
                ByteBuffer byteBuffer = this.hairMaskBuffer;
                // The buffer is reallocated only when the segment-map size changes. Otherwise it
                // is reused and refilled.
                if (byteBuffer == null || byteBuffer.capacity() != this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height) {
                    ByteBuffer allocate = ByteBuffer.allocate(this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                    this.hairMaskBuffer = allocate;
                    allocate.put(this.peltaRelData.m_segment_map_data, 0, this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                } else {
                    this.hairMaskBuffer.put(this.peltaRelData.m_segment_map_data, 0, this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                }
                ((Buffer) this.hairMaskBuffer).position(0);
                GLES20.glBindTexture(3553, this.hairTextureId);
                // The single-byte GL_LUMINANCE upload uses width * height bytes of the segment
                // map.
                GLES20.glTexImage2D(3553, 0, 6409, this.peltaRelData.m_segment_map_width, this.peltaRelData.m_segment_map_height, 0, 6409, 5121, this.hairMaskBuffer);
            } else {
                // With hair dye off, a blank 4x4 mask is uploaded instead.
                ByteBuffer byteBuffer2 = this.hairMaskBuffer;
                // A freshly allocated 16-byte buffer is all zeros, giving a blank 4x4 luminance
                // mask. A reused one is uploaded as is.
                if (byteBuffer2 == null || byteBuffer2.capacity() != 16) {
                    this.hairMaskBuffer = ByteBuffer.allocate(16);
                }
                GLES20.glBindTexture(3553, this.hairTextureId);
                GLES20.glTexImage2D(3553, 0, 6409, 4, 4, 0, 6409, 5121, this.hairMaskBuffer);
            }
        }
    }

    public void setWhitenStrength(float strength) {
        this.whitenStrength = strength;
        // The percentage is mapped to 0..1, and the uniform is written later on the GL thread by
        // runOnDraw.
        final float f2 = strength / 100.0f;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BeautyFilterTwoPassBlend beautyFilterTwoPassBlend = BeautyFilterTwoPassBlend.this;
                beautyFilterTwoPassBlend.setFloat(beautyFilterTwoPassBlend.whitenStrengthLocation, f2);
            }
        });
    }

    public void setHairScale(float scale) {
        this.hairScale = scale;
        // Scaled by the shorter output side, clamped to 480..1080 and taken relative to 720.
        final float max = ((Math.max(480, Math.min(1080, Math.min(viewWidth, viewHeight))) / 720.0f) - 1.0f) * 0.03f;
        final float f2 = (this.hairScale * 0.01f) * (0.06f + max);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BeautyFilterTwoPassBlend beautyFilterTwoPassBlend = BeautyFilterTwoPassBlend.this;
                beautyFilterTwoPassBlend.setFloat(beautyFilterTwoPassBlend.hairScaleLocation, f2);
            }
        });
    }

    @Override
    public void setColorStrength(float strength) {
        this.colorStrength = strength;
        // The value is 0..1 from a percentage. The whiten snippet starts acting above 0.7 and
        // reaches full weight at 1.0.
        final float f2 = strength / 100.0f;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BeautyFilterTwoPassBlend beautyFilterTwoPassBlend = BeautyFilterTwoPassBlend.this;
                beautyFilterTwoPassBlend.setFloat(beautyFilterTwoPassBlend.colorStrengthLocation, f2);
            }
        });
    }

    @Override
    public void release() {
        // hairTextureId is reset to -1 so onDrawFrame skips binding a deleted texture.
        GLES20.glDeleteTextures(1, new int[]{this.hairTextureId}, 0);
        this.hairTextureId = -1;
        super.release();
    }

    @Override
    public void onDrawFrame(int textureId, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        // Nothing is drawn until the program and the blend targets exist. The first pass runs
        // before this program is bound.
        if (!isInitialized() || this.blendFrameBuffers == null || this.blendTextures == null) {
            return;
        }
        drawWithoutBlend(textureId, this.cubeBuffer, this.textureBuffer);
        GLES20.glUseProgram(this.programId);
        // Pending tasks set uniforms, so they must run after glUseProgram. The second
        // initialisation check covers a task that tore down the filter.
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        floatBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, (Buffer) floatBuffer);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        floatBuffer2.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, (Buffer) floatBuffer2);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        // Units used in this pass: 0 input, 3 blend, 4 table, 5 hair, 6 forehead/neck mask and 7
        // skin mask. Each unit must match its sampler uniform.
        if (this.blendTextures[0] != -1) {
            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(3553, this.blendTextures[0]);
            GLES20.glUniform1i(this.blendTextureLocation, 3);
        }
        if (textureId != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(this.inputTextureLocation, 0);
        }
        if (this.tableMode != CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_NONE && this.tableTextures[0] != -1) {
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, this.tableTextures[0]);
            GLES20.glUniform1i(this.tableTextureLocation, 4);
        }
        onDrawArraysPre();
        synchronized (this.peltaRelLock) {
            this.hairTextureCoordinateBuffer.clear();
            this.hairTextureCoordinateBuffer.put(rotateTextureCoordsRelative(HAIR_TEXTURE_COORDINATES, this.peltaRelData.m_rotation));
            this.hairTextureCoordinateBuffer.position(0);
            GLES20.glVertexAttribPointer(this.hairTextureCoordinateLocation, 2, 5126, false, 0, (Buffer) this.hairTextureCoordinateBuffer);
            GLES20.glEnableVertexAttribArray(this.hairTextureCoordinateLocation);
            int hairTexture = this.hairTextureId;
            if (hairTexture != -1) {
                GLES20.glActiveTexture(33989);
                GLES20.glBindTexture(3553, hairTexture);
                GLES20.glUniform1i(this.hairTextureLocation, 5);
            }
        }
        synchronized (this.foundationLock) {
            // Both ratios and the boundary are normalised by the frame's shorter side. A 1280x720
            // frame gives a ratio of (1.778, 1.0). A zero width or height would divide by zero
            // here.
            int min = Math.min(this.foundationData.analyzing_frame_width, this.foundationData.analyzing_frame_height);
            GLES20.glUniform2f(this.skinRegionCosSinLocation, this.foundationData.skin_region_roi_rect_rotated_cos, this.foundationData.skin_region_roi_rect_rotated_sin);
            GLES20.glUniform2f(this.skinRegionRatioLocation, this.foundationData.analyzing_frame_width / (float) min, this.foundationData.analyzing_frame_height / (float) min);
            GLES20.glUniform4f(this.skinMaskRoiLocation, this.foundationData.skin_mask_roi_left, this.foundationData.skin_mask_roi_top, this.foundationData.skin_mask_roi_right, this.foundationData.skin_mask_roi_bottom);
            GLES20.glUniform1f(this.foreheadFaceBoundaryLocation, this.foundationData.skin_mask_forehead_face_boundary / (float) min);
            this.skinMaskTextureCoordinateBuffer.clear();
            // The front camera uses the mirrored corners before rotation by the absolute rotation.
            // The hair coordinates are rotated relative to it instead.
            this.skinMaskTextureCoordinateBuffer.put(rotateTextureCoords(getFlippedTextureCoords(this.isFrontCamera), this.rotation));
            this.skinMaskTextureCoordinateBuffer.position(0);
            GLES20.glVertexAttribPointer(this.skinMaskTextureCoordinateLocation, 2, 5126, false, 0, (Buffer) this.skinMaskTextureCoordinateBuffer);
            GLES20.glEnableVertexAttribArray(this.skinMaskTextureCoordinateLocation);
            // The masks are single-byte rows, so unpack alignment is set to 1 and restored afterwards.
            IntBuffer allocate = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(3317, allocate);
            GLES20.glPixelStorei(3317, 1);
            GLES20.glUniform1i(this.foreheadNeckMaskLocation, 6);
            GLES20.glActiveTexture(33990);
            // The mask texture is created lazily on the first frame, on the GL thread, with linear
            // filtering and clamp-to-edge. Later frames only rebind it and re-upload. A null mask
            // leaves the previous contents in place.
            if (this.foreheadNeckMaskTextureId == -1) {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                this.foreheadNeckMaskTextureId = textures[0];
                GLES20.glBindTexture(3553, textures[0]);
                GLES20.glTexParameterf(3553, 10240, 9729.0f);
                GLES20.glTexParameterf(3553, 10241, 9729.0f);
                GLES20.glTexParameterf(3553, 10242, 33071.0f);
                GLES20.glTexParameterf(3553, 10243, 33071.0f);
                byte[] foreheadNeckMask = this.foundationData.forehead_neck_mask;
                if (foreheadNeckMask != null) {
                    // The GL_ALPHA upload reads skin_mask_roi_width * skin_mask_roi_height bytes,
                    // so the array must be at least that long.
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(foreheadNeckMask));
                }
            } else {
                GLES20.glBindTexture(3553, this.foreheadNeckMaskTextureId);
                byte[] foreheadNeckMask2 = this.foundationData.forehead_neck_mask;
                if (foreheadNeckMask2 != null) {
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(foreheadNeckMask2));
                }
            }
            GLES20.glUniform1i(this.skinMaskLocation, 7);
            GLES20.glActiveTexture(33991);
            // This follows the same lazy-create-then-reupload pattern as the forehead/neck mask,
            // on texture unit 7.
            if (this.skinMaskTextureId == -1) {
                int[] textures2 = new int[1];
                GLES20.glGenTextures(1, textures2, 0);
                this.skinMaskTextureId = textures2[0];
                GLES20.glBindTexture(3553, textures2[0]);
                GLES20.glTexParameterf(3553, 10240, 9729.0f);
                GLES20.glTexParameterf(3553, 10241, 9729.0f);
                GLES20.glTexParameterf(3553, 10242, 33071.0f);
                GLES20.glTexParameterf(3553, 10243, 33071.0f);
                byte[] skinProbabilityMask = this.foundationData.skin_probability_mask;
                if (skinProbabilityMask != null) {
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(skinProbabilityMask));
                }
            } else {
                GLES20.glBindTexture(3553, this.skinMaskTextureId);
                byte[] skinProbabilityMask2 = this.foundationData.skin_probability_mask;
                if (skinProbabilityMask2 != null) {
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(skinProbabilityMask2));
                }
            }
            GLES20.glPixelStorei(3317, allocate.get(0));
        }
        // This draws the 4-vertex triangle strip (mode 5). Only the position and texture
        // coordinate arrays are disabled afterwards.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(3553, 0);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        this.hairTextureCoordinateLocation = GLES20.glGetAttribLocation(getProgram(), "input_hair_texture_coordinate");
        this.hairTextureLocation = GLES20.glGetUniformLocation(getProgram(), "hairTexture");
        this.centerXLocation = GLES20.glGetUniformLocation(getProgram(), "center_x");
        this.centerYLocation = GLES20.glGetUniformLocation(getProgram(), "center_y");
        this.backgroundWidthLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_width");
        this.backgroundHeightLocation = GLES20.glGetUniformLocation(getProgram(), "background_image_height");
        this.hairWidthLocation = GLES20.glGetUniformLocation(getProgram(), "hair_width");
        this.hairHeightLocation = GLES20.glGetUniformLocation(getProgram(), "hair_height");
        // The hair texture is created here so setPeltaRelData can upload into it. It is freed in
        // release.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(3553, textures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        this.hairTextureId = textures[0];
        this.skinMaskTextureCoordinateLocation = GLES20.glGetAttribLocation(getProgram(), "input_skin_mask_texture_coordinate");
        this.skinMaskRoiLocation = GLES20.glGetUniformLocation(getProgram(), "skin_mask_roi");
        this.skinRegionCosSinLocation = GLES20.glGetUniformLocation(getProgram(), "skin_region_roi_rect_rotated_cos_sin");
        this.skinRegionRatioLocation = GLES20.glGetUniformLocation(getProgram(), "skin_region_roi_width_height_resized_ratio");
        this.foreheadNeckMaskLocation = GLES20.glGetUniformLocation(getProgram(), "forehead_neck_mask");
        this.foreheadFaceBoundaryLocation = GLES20.glGetUniformLocation(getProgram(), "skin_mask_forehead_face_boundary");
        this.skinMaskLocation = GLES20.glGetUniformLocation(getProgram(), "skin_mask");
    }
}
