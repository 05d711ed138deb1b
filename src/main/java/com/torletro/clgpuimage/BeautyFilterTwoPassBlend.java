/*
 * Builds and draws a two-pass GLES20 skin-smoothing and colour-effect filter. The constructor maps
 * an effect mode to a lookup table and a post-process, and initFilter assembles the four shader
 * sources and loads the table. On each frame, onDrawFrame first draws the first pass with blending
 * off. It then makes the second program current, runs the queued uniform writes, binds the input,
 * blend, table, hair-mask and skin-mask textures, and draws the quad. Hair data arrives through
 * setPeltaRelData and foundation masks through setFoundationData, each guarded by its own lock
 * that onDrawFrame also holds while reading. onInitialized must run before drawing, because it
 * looks up the extra attribute and uniform locations and creates the hair texture that
 * setPeltaRelData uploads into.
 */
package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.util.Log;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Builds on the two-pass base class, whose setShaders, loadColorTable, setFloat, runOnDraw,
 * getProgram and blend textures this class calls, and adds hair and skin-mask inputs to the second
 * pass.
 */
public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    /* Texture coordinates, one (s, t) pair per vertex */
    public static final float TEXTURE_COORDS_NORMAL[] = {
            0.0f, 0.0f, // Left, bottom
            1.0f, 0.0f, // Right, bottom
            0.0f, 1.0f, // Left, top
            1.0f, 1.0f  // Right, top
    };
    /**
     * Holds the same four vertices as TEXTURE_COORDS_NORMAL with each vertex's s value swapped,
     * which mirrors the image horizontally; t is unchanged.
     */
    public static final float TEXTURE_COORDS_FLIPPED[] = {
            1.0f, 0.0f, // Right, bottom
            0.0f, 0.0f, // Left, bottom
            1.0f, 1.0f, // Right, top
            0.0f, 1.0f  // Left, top
    };
    /**
     * Holds the same values in the same vertex order as TEXTURE_COORDS_NORMAL.
     */
    public static final float IDENTITY_TEXTURE_COORDS[] = {
            0.0f, 0.0f, // Left, bottom
            1.0f, 0.0f, // Right, bottom
            0.0f, 1.0f, // Left, top
            1.0f, 1.0f  // Right, top
    };

    /**
     * Stored as given; initFilter builds its asset path from the per-mode table name, not from
     * this value.
     */
    public final String assetName;
    /**
     * Assigned at the end of the constructor after initFilter has run, so it records the requested
     * mode even when no branch matched it.
     */
    public IBeautyFilter2.EffectMode effectMode;

    /**
     * Passed by applyEffects to setHairScale, which multiplies it by 0.01 and by a size-dependent
     * factor before queuing the uniform write.
     */
    public float smoothLevel = 70.0f;
    /**
     * Passed by applyEffects to setColorStrength, so the default of 70 becomes a color_strength
     * uniform of 0.7.
     */
    public float brightenLevel = 70.0f;
    /**
     * Passed by applyEffects to setWhitenStrength, which divides it by 100 before queuing the
     * uniform write.
     */
    public float sharpenLevel = 0.0f;

    public int programId;
    public int lookupTableId;

    public int cachedProgramId = -1;
    public int cachedLutId = -1;

    /**
     * This is the monitor for the hair dye state below. Reads and writes of peltaRelData and its
     * coordinate buffer that can occur on different threads should hold this same lock so the
     * renderer never sees a half-updated set.
     */
    public Object hairDataLock = new Object();
    public FloatBuffer hairTextureCoordBuffer;
    /**
     * Receives a copy from setPeltaRelData only while hair data is enabled; onDrawFrame reads its
     * m_rotation under peltaRelLock to rotate the hair coordinates.
     */
    public CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData = new CLMakeupLivePeltaRelFilter.PeltaRelData();
    /**
     * -1 means no texture. onInitialized creates the hair texture and stores its id here,
     * setPeltaRelData uploads mask images into it, and release resets the field to -1.
     */
    public int hairTextureId = -1;
    /**
     * Location of the input_hair_texture_coordinate attribute in the second program; onDrawFrame
     * feeds it from hairTextureCoordinateBuffer on every frame.
     */
    public int hairTextureCoordinateLocation;
    /**
     * Sampler location of hairTexture, which onDrawFrame points at unit 5 whenever the hair
     * texture exists.
     */
    public int hairTextureLocation;
    public int defaultAlpha = 90;
    /**
     * Sampler location of skin_mask, which onDrawFrame points at unit 7 on every frame.
     */
    public int skinMaskLocation;
    /**
     * Created lazily by onDrawFrame while it is -1, and reset to -1 by release so that a later
     * frame creates it again.
     */
    public int skinMaskTextureId = -1;
    public FloatBuffer skinMaskTextureCoordBuffer;
    public int blendTextureId;

    public int hairLocation;
    public ByteBuffer pixelBuffer = null;

    public boolean foundationEnabled = false;
    /**
     * Filled by setFoundationData under foundationLock; onDrawFrame reads its frame size, ROI,
     * rotation and mask arrays under the same lock.
     */
    public CLMakeupLiveFoundationFilter.LiveFoundationData foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData();
    public Object foundationDataLock = new Object();
    /**
     * Sampler location of forehead_neck_mask, which onDrawFrame points at unit 6 on every frame.
     */
    public int foreheadNeckMaskLocation;
    public int skinRegionRoiRotatedCosSinLocation;
    /**
     * Location of the center_x uniform, which setPeltaRelData writes as the hair ROI centre
     * divided by the analysing frame width.
     */
    public int centerXLocation;
    /**
     * Location of the center_y uniform, the vertical counterpart of center_x, divided by the
     * analysing frame height.
     */
    public int centerYLocation;
    public int backgroundImageWidthLocation;
    public int backgroundImageHeightLocation;
    public int blendLocation;

    // Picks either a 3D lookup table from the assets or a built-in 1D table, and the post-process, for each effect mode.
    public BeautyFilterTwoPassBlend(IBeautyFilter2.FilterType filterType, AssetManager assetManager, IBeautyFilter2.EffectMode effectMode, String fileName) {
        // The same filter type goes to the base and to initFilter, which uses it to choose the
        // shader set.
        super(filterType);

        this.assetName = fileName;

        // Every branch passes PRE_WHITEN and true, so the branches differ only in table source and
        // post-process. The 3D modes name an asset under the color_effect_table/ folder and pass
        // null data. The 1D modes pass an empty name together with a built-in byte array.
        if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_COFFEE) {
            initFilter(filterType, assetManager, "", ArtisticCoffeeLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_CRESCENT) {
            // Resolves to the asset path color_effect_table/artistic_crescent, because
            // colorTableFolder is null and initFilter falls back to that folder.
            initFilter(filterType, assetManager, "artistic_crescent", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_GLOOM) {
            initFilter(filterType, assetManager, "artistic_gloom", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_GRACE) {
            initFilter(filterType, assetManager, "artistic_grace", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_HIPPIE) {
            initFilter(filterType, assetManager, "artistic_hippie", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_INK) {
            initFilter(filterType, assetManager, "artistic_ink", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_LAVENDER) {
            initFilter(filterType, assetManager, "", ArtisticLavenderLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_MATRIX) {
            initFilter(filterType, assetManager, "artistic_matrix", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_MEMORY) {
            initFilter(filterType, assetManager, "artistic_memory", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_MODERN) {
            // This mode ends with POST_VIGNETTE instead of POST_NORMAL. The other modes that do so
            // are FOOD_BISTRO, FOOD_CUISINE, FOOD_DIVINE, PORTRAIT_BLACK_WHITE, PORTRAIT_RED,
            // PORTRAIT_VINTAGE, SCENERY_AUTUMN, SCENERY_CRYSTAL and SCENERY_TINTED.
            initFilter(filterType, assetManager, "", ArtisticModernLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_NEWAGE) {
            initFilter(filterType, assetManager, "", ArtisticNewageLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_NOIR) {
            initFilter(filterType, assetManager, "artistic_noir", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_NOSTALGIA) {
            initFilter(filterType, assetManager, "", ArtisticNostalgiaLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_OCHRE) {
            initFilter(filterType, assetManager, "artistic_ochre", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_ORCHID) {
            initFilter(filterType, assetManager, "artistic_orchid", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_TRENDY) {
            initFilter(filterType, assetManager, "artistic_trendy", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_BISTRO) {
            initFilter(filterType, assetManager, "", FoodBistroLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_CAKE) {
            initFilter(filterType, assetManager, "food_cake", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_CUISINE) {
            initFilter(filterType, assetManager, "food_cuisine", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_DIVINE) {
            initFilter(filterType, assetManager, "", FoodDivineLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_FEAST) {
            initFilter(filterType, assetManager, "", FoodFeastLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_FLAVORFUL) {
            initFilter(filterType, assetManager, "food_flavorful", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_HAZEL) {
            initFilter(filterType, assetManager, "food_hazel", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_PAST) {
            initFilter(filterType, assetManager, "food_past", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_REDSCALE) {
            initFilter(filterType, assetManager, "food_redscale", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_SAVORY) {
            initFilter(filterType, assetManager, "", FoodSavoryLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_SMOKED) {
            initFilter(filterType, assetManager, "food_smoked", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_SOFT) {
            initFilter(filterType, assetManager, "", FoodSoftLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_SUPPER) {
            initFilter(filterType, assetManager, "", FoodSupperLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_TEATIME) {
            initFilter(filterType, assetManager, "food_teatime", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_TEMPTING) {
            initFilter(filterType, assetManager, "food_tempting", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.FOOD_THE70S) {
            // Follows the same 1D path as the other built-in tables, with its bytes taken from
            // ByteTable.blobData.
            initFilter(filterType, assetManager, "", ByteTable.blobData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_AESTHETIC) {
            initFilter(filterType, assetManager, "portrait_aesthetic", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_BLACK_WHITE) {
            // The asset name is used verbatim, so the path is color_effect_table/portrait_b&w,
            // ampersand included.
            initFilter(filterType, assetManager, "portrait_b&w", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_CANDY) {
            initFilter(filterType, assetManager, "portrait_candy", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_COOL) {
            initFilter(filterType, assetManager, "portrait_cool", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_ELEGANT) {
            initFilter(filterType, assetManager, "", PortraitElegantLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_FOREST) {
            initFilter(filterType, assetManager, "", PortraitForestLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_FRESH) {
            initFilter(filterType, assetManager, "", PortraitFreshLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_GENTLE) {
            initFilter(filterType, assetManager, "", PortraitGentleLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_LIGHT) {
            initFilter(filterType, assetManager, "", PortraitLightLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_NATURAL) {
            initFilter(filterType, assetManager, "", BitTableA.bitTable, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_RED) {
            initFilter(filterType, assetManager, "portrait_red", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_RETRO) {
            initFilter(filterType, assetManager, "", BitTableB.bitTable, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_SILVER) {
            initFilter(filterType, assetManager, "portrait_silver", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_SOFTLIGHT) {
            initFilter(filterType, assetManager, "", PortraitSoftlightLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_VINTAGE) {
            initFilter(filterType, assetManager, "portrait_vintage", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_WARM) {
            initFilter(filterType, assetManager, "", PortraitWarmLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_ANCIENT) {
            initFilter(filterType, assetManager, "scenery_ancient", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_AUTUMN) {
            initFilter(filterType, assetManager, "scenery_autumn", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_CRYSTAL) {
            initFilter(filterType, assetManager, "scenery_crystal", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_DAWN) {
            initFilter(filterType, assetManager, "scenery_dawn", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_DUSK) {
            initFilter(filterType, assetManager, "", SceneryDuskLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_FILM) {
            // Here and in the next three branches the 1D data comes from shared table classes
            // instead of a per-mode Lut class; loadColorTable receives it the same way.
            initFilter(filterType, assetManager, "", CLMakeupLookupTable.table, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_FOGGY) {
            initFilter(filterType, assetManager, "", ColorLookupTable.table, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_JADE) {
            initFilter(filterType, assetManager, "", CurveTableData.curveTable, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_LONDON) {
            initFilter(filterType, assetManager, "scenery_london", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_LUNA) {
            initFilter(filterType, assetManager, "scenery_luna", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_PROCESS) {
            initFilter(filterType, assetManager, "", ColorTableData.colorTable, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_SPRING) {
            initFilter(filterType, assetManager, "scenery_spring", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_TINTED) {
            initFilter(filterType, assetManager, "", SceneryTintedLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_VIGNETTE);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_TURQUOISE) {
            initFilter(filterType, assetManager, "scenery_turquoise", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_VERDANT) {
            initFilter(filterType, assetManager, "", SceneryVerdantLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.SCENERY_ZEPHYR) {
            initFilter(filterType, assetManager, "", SceneryZephyrLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else {
            // An unmatched mode only logs a message. initFilter never runs for it, so no shaders
            // are set and no colour table is loaded.
            Log.v("Aphrodite Log", "Invalid effect_mode");
        }

        this.effectMode = effectMode;
    }
    /**
     * Quad coordinates in the same vertex order as TEXTURE_COORDS_NORMAL. onDrawFrame never
     * uploads this array directly, only the reordered copy returned by
     * rotateTextureCoordsRelative.
     */
    public static final float[] HAIR_TEXTURE_COORDINATES = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Unmirrored skin-mask coordinates, which getFlippedTextureCoords returns when isFrontCamera
     * is false.
     */
    public static final float[] SKIN_MASK_TEXTURE_COORDINATES = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Mirrored variant with each vertex's s swapped, chosen when isFrontCamera is true.
     */
    public static final float[] SKIN_MASK_TEXTURE_COORDINATES_MIRRORED = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    /**
     * Last value given to setHairScale. onSizeChanged keeps it so it can recompute the uniform for
     * a new view size.
     */
    public float hairScale = 70.0f;
    /**
     * Last raw value given to setColorStrength; the uniform itself receives this value divided by
     * 100.
     */
    public float colorStrength = 70.0f;
    /**
     * Last raw value given to setWhitenStrength; the uniform behind whitenStrengthLocation
     * receives it divided by 100.
     */
    public float whitenStrength = 0.0f;
    public int backgroundWidthLocation;
    public int backgroundHeightLocation;
    public int hairWidthLocation;
    public int hairHeightLocation;
    /**
     * Final and null, so initFilter always falls back to the color_effect_table/ folder.
     */
    public final String colorTableFolder = null;
    /**
     * Lock held by setPeltaRelData while it writes uniforms, copies the data and uploads the hair
     * mask. onDrawFrame holds it while reading peltaRelData.m_rotation and hairTextureId.
     */
    public Object peltaRelLock = new Object();
    /**
     * Device rotation in degrees. rotateTextureCoords uses it directly for the skin mask, and
     * rotateTextureCoordsRelative measures the hair mask's rotation against it, so the default of
     * 90 affects both.
     */
    public int rotation = 90;
    /**
     * Direct buffer of eight floats allocated by initFilter and refilled on every frame with the
     * rotated hair coordinates.
     */
    public FloatBuffer hairTextureCoordinateBuffer;
    /**
     * Heap buffer sized to the segment map (width times height bytes), or to 16 bytes for the
     * blank mask; it is reallocated only when the required size changes.
     */
    public ByteBuffer hairMaskBuffer = null;
    public int skinRegionCosSinLocation;
    public int foreheadFaceBoundaryLocation;
    public int skinMaskRoiLocation;
    public int skinMaskTextureCoordinateLocation;
    public int skinRegionRatioLocation;
    /**
     * Refilled on every frame by onDrawFrame with the skin-mask coordinates, mirrored for a front
     * camera and rotated by rotation.
     */
    public FloatBuffer skinMaskTextureCoordinateBuffer;
    /**
     * Copied from the foundation data in setFoundationData and read under foundationLock to choose
     * the mirrored skin-mask coordinates.
     */
    public boolean isFrontCamera = false;
    /**
     * Stays -1 until onDrawFrame first creates the forehead-neck mask texture; release resets it
     * to -1.
     */
    public int foreheadNeckMaskTextureId = -1;
    /**
     * Lock shared by setFoundationData and the foundation block of onDrawFrame, so foundationData
     * and isFrontCamera are read together as one set.
     */
    public Object foundationLock = new Object();

    /**
     * Holds the GLSL text that initFilter appends for PRE_WHITEN. The text uses effect_source and
     * color_strength without declaring them, so the shader it follows must declare both, as
     * skinBlendFragmentShader does.
     */
    public static class WhitenShaderSnippets {
        /**
         * Returned by getEmptyBuffer, which initFilter appends for PRE_NONE.
         */
        public static final char[] emptyChars = new char[0];
        /**
         * First stretches effect_source slightly: 0.0 stays 0.0 after clamping, 1.0 stays 1.0 and
         * 0.5 stays 0.5. It then mixes each channel toward the screen curve 1-(1-x)^2. Each
         * channel's weight is min(8x,1) times (0.45,0.39,0.39), scaled by
         * clamp((color_strength-0.7)*10/3,0,1). Nothing changes at color_strength 0.7 or below,
         * and the full weight is reached at 1.0. Example at color_strength 1.0 with x=0.5: the
         * target is 0.75, so red becomes 0.5+0.45*0.25=0.6125.
         */
        public static String whitenShaderSource = "    effect_source = clamp(effect_source * 1.032 - 0.016, 0.0, 1.0);    vec3 whiten_multiply = vec3(0.45, 0.39, 0.39) * vec3(clamp((color_strength - 0.7) * 10.0 / 3.0, 0.0, 1.0));    vec3 effect_source_multiply = vec3(8.0) * effect_source;    vec3 whiten_weight = (vec3(1.0) - max(vec3(1.0) - effect_source_multiply, vec3(0.0))) * whiten_multiply;    effect_source = mix(effect_source, vec3(1.0) - (vec3(1.0) - effect_source) * (vec3(1.0) - effect_source), whiten_weight);    effect_source = clamp(effect_source, 0.0, 1.0);";

        public static char[] getEmptyBuffer() {
            return emptyChars;
        }

        /**
         * initFilter reads the whiten text through this getter, so whitenShaderSource is the
         * string that reaches the shader.
         */
        public static String getWhitenShaderSource() {
            return whitenShaderSource;
        }
        // Fragment shader snippet that brightens effect_source according to color_strength.
        public static String WHITEN_SHADER_SOURCE = "" +
                "    effect_source = clamp(effect_source * 1.032 - 0.016, 0.0, 1.0);" +

                "    vec3 whiten_multiply = vec3(0.45, 0.39, 0.39) * vec3(clamp((color_strength - 0.7) * 10.0 / 3.0, 0.0, 1.0));" +
                "    vec3 effect_source_multiply = vec3(8.0) * effect_source;" +
                "    vec3 whiten_weight = (vec3(1.0) - max(vec3(1.0) - effect_source_multiply, vec3(0.0))) * whiten_multiply;" +
                "    effect_source = mix(effect_source, vec3(1.0) - (vec3(1.0) - effect_source) * (vec3(1.0) - effect_source), whiten_weight);" +
                "    effect_source = clamp(effect_source, 0.0, 1.0);";

        public static final char EMPTY_CHARS[] = new char[0];
    }

    /**
     * onDrawFrame calls this for the first pass, with the filter's own cube and texture buffers,
     * before it makes the second program current.
     */
    @Override
    public void drawWithoutBlend(int textureId, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        // Blending is turned off for this pass and restored afterwards.
        boolean glIsEnabled = GLES20.glIsEnabled(3042);
        // Toggling only when blending was on means a caller that had it off still has it off after
        // the call.
        if (glIsEnabled) {
            GLES20.glDisable(3042);
        }
        super.drawWithoutBlend(textureId, floatBuffer, floatBuffer2);
        if (glIsEnabled) {
            GLES20.glEnable(3042);
        }
    }

    /**
     * The hair scale uniform depends on viewWidth and viewHeight, so it is recomputed after the
     * base has taken the new size.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        setHairScale(this.hairScale);
    }

    /**
     * Returns one of the shared static arrays, not a copy. onDrawFrame passes it straight to
     * rotateTextureCoords, which builds a new array, so drawing leaves the statics unchanged.
     */
    public float[] getFlippedTextureCoords(boolean mirrored) {
        return !mirrored ? SKIN_MASK_TEXTURE_COORDINATES : SKIN_MASK_TEXTURE_COORDINATES_MIRRORED;
    }

    // Rotates the quad's texture coordinates by the given angle relative to the current rotation.
    public float[] rotateTextureCoordsRelative(float[] coords, int degrees) {
        // Compares degrees with rotation plus 270, 180 and 90 (mod 360) and applies the
        // permutations rotateTextureCoords uses for 90, 180 and 270. With the default rotation of
        // 90, degrees 0 takes the first branch, 270 the second and 180 the third. A value of 90,
        // or any other value, returns an unchanged copy. The test is exact equality, and for a
        // non-negative rotation the targets lie in 0..359, so degrees outside that range fall
        // through to the copy. coords must hold at least eight floats.
        return degrees == (this.rotation + 270) % 360 ? new float[]{coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]} : degrees == (this.rotation + 180) % 360 ? new float[]{coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], coords[0], coords[1]} : degrees == (this.rotation + 90) % 360 ? new float[]{coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]} : new float[]{coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]};
    }

    public float[] rotateTextureCoords(float[] coords, int degrees) {
        // Reorders the four (s, t) pairs so each vertex takes another vertex's coordinates. With
        // HAIR_TEXTURE_COORDINATES, 90 yields (0,1),(0,0),(1,1),(1,0), 180 yields
        // (1,1),(0,1),(1,0),(0,0) and 270 yields (1,0),(1,1),(0,0),(0,1). Any other value, 0
        // included, returns an unchanged copy. A new array is returned in every case.
        return degrees == 90 ? new float[]{coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]} : degrees == 180 ? new float[]{coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], coords[0], coords[1]} : degrees == 270 ? new float[]{coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]} : new float[]{coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]};
    }

    /**
     * Takes effect on the next frame, when onDrawFrame rebuilds the skin-mask coordinates from
     * this value; the hair coordinates are also measured against it.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Builds the second fragment shader by appending, in order, the base text, a pre-process
     * snippet, a table snippet chosen by tableMode and a post-process snippet. For LIVE_SMOOTH the
     * base text leaves main open and the POST_NORMAL text ends with the closing brace, so this
     * order cannot change. The method then loads the colour table and allocates the two coordinate
     * buffers that onDrawFrame fills. The constructor calls it, so it runs before onInitialized.
     */
    public final void initFilter(IBeautyFilter2.FilterType filterType, AssetManager assetManager, String tableName, byte[] tableData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode tableMode, boolean z, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode preProcessMode, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode postProcessMode) {
        String firstVertexShader;
        String firstFragmentShader;
        String secondVertexShader;
        String secondFragmentShader;
        // LIVE_SMOOTH uses the ShaderSources strings: a pass-through vertex shader with the blur
        // fragment shader for the first pass, and the hair vertex shader with the skin-blend
        // fragment shader for the second.
        if (filterType == IBeautyFilter2.FilterType.LIVE_SMOOTH) {
            firstVertexShader = ShaderSources.getPassThroughVertexShader();
            firstFragmentShader = ShaderSources.getBlurFragmentShader();
            secondVertexShader = ShaderSources.getHairVertexShader();
            secondFragmentShader = ShaderSources.getSkinBlendFragmentShader();
        } else if (filterType == IBeautyFilter2.FilterType.ENABLE_SMOOTH) {
            // ENABLE_SMOOTH takes its four shader texts from the EmptyCharHolder getters,
            // converted from char arrays.
            firstVertexShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableA());
            firstFragmentShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableB());
            secondVertexShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableC());
            secondFragmentShader = CharArrayToStringUtil.asString(EmptyCharHolder.getTableD());
        } else if (filterType == IBeautyFilter2.FilterType.DISABLE_SMOOTH) {
            // DISABLE_SMOOTH takes its first-pass texts from getCharsC and getCharsD and its
            // second-pass texts from getCharsA and getCharsB.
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
        // The pre-process text comes straight after the base fragment text, so PRE_WHITEN needs
        // effect_source and color_strength to be declared by that point.
        if (preProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_NONE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(WhitenShaderSnippets.getEmptyBuffer());
        } else if (preProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN) {
            secondFragmentShader = secondFragmentShader + WhitenShaderSnippets.getWhitenShaderSource();
        } else {
            Log.v("Aphrodite Log", "Invalid pre_process_mode");
        }
        // The table stage follows the pre-process. TABLE_1D and TABLE_3D each take their own
        // CharTables text, and any other mode, TABLE_NONE included, takes the third.
        if (tableMode == CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getFirstChars());
        } else if (tableMode == CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getSecondChars());
        } else {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables.getThirdChars());
        }
        // The post-process text comes last and ends the fragment shader.
        if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NONE) {
            secondFragmentShader = secondFragmentShader + CharArrayToStringUtil.asString(CharTables2.getTableA());
        } else if (postProcessMode == CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL) {
            // Mixes from blend_source toward color_effect by min(1, color_strength*1.43). A
            // color_strength of 0.7 gives 1.001, clamped to 1 for the full effect, while 0.35
            // gives about 0.5. The red channel of hairTexture then pulls the result toward
            // root_source, so where the hair mask is 1 the output equals root_source. color_effect
            // must already be declared by the earlier appended text.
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
        // setShaders runs only when all four sources are non-empty. The unknown-filter-type branch
        // leaves all four empty, so it never gets here.
        if (firstVertexShader.length() > 0 && firstFragmentShader.length() > 0 && secondVertexShader.length() > 0 && secondFragmentShader.length() > 0) {
            setShaders(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
        }
        // With the folder fallback the path is the folder plus the table name, for example
        // color_effect_table/food_cake. The 1D modes pass an empty name and supply their table
        // through tableData.
        String folder = this.colorTableFolder;
        if (folder == null || folder.length() <= 0) {
            folder = "color_effect_table/";
        }
        // The trailing flag is passed through unchanged; every constructor branch supplies true.
        loadColorTable(assetManager, folder + tableName, tableData, tableMode, z);
        // Each buffer holds eight floats (32 bytes), the four (s, t) pairs. They are direct and in
        // native byte order because GLES20 reads client-side attribute arrays from such buffers.
        this.hairTextureCoordinateBuffer = ByteBuffer.allocateDirect(HAIR_TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.skinMaskTextureCoordinateBuffer = ByteBuffer.allocateDirect(SKIN_MASK_TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Makes no GL calls. The masks handed over here reach the GPU only on the next onDrawFrame,
     * which uploads them inside the same lock.
     */
    public void setFoundationData(CLMakeupLiveFoundationFilter.LiveFoundationData liveFoundationData) {
        // The copy and isFrontCamera are both written under the lock that onDrawFrame reads
        // them under.
        synchronized (this.foundationLock) {
            this.foundationData.Copy(liveFoundationData);
            this.isFrontCamera = liveFoundationData.is_front_camera;
        }
    }

    /**
     * Writes the hair ROI uniforms at once through setFloat instead of through runOnDraw. center_x
     * and center_y are the ROI centre as a fraction of the analysing frame. For example, roi_x
     * 160, roi_width 320 and a frame width of 640 give (160+160)/640 = 0.5. The hair vertex shader
     * combines these with the frame and ROI sizes to map each screen coordinate into the mask.
     */
    public void setPeltaRelData(CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData) {
        // This holds the same lock onDrawFrame uses while reading peltaRelData, so the rotation and
        // the texture are not read mid-update. It issues GL calls directly, so it must run on the
        // GL thread.
        synchronized (this.peltaRelLock) {
            setFloat(this.centerXLocation, (peltaRelData.m_roi_x + (peltaRelData.m_roi_width * 0.5f)) / peltaRelData.m_analyzing_frame_width);
            setFloat(this.centerYLocation, (peltaRelData.m_roi_y + (peltaRelData.m_roi_height * 0.5f)) / peltaRelData.m_analyzing_frame_height);
            setFloat(this.backgroundWidthLocation, peltaRelData.m_analyzing_frame_width);
            setFloat(this.backgroundHeightLocation, peltaRelData.m_analyzing_frame_height);
            setFloat(this.hairWidthLocation, peltaRelData.m_roi_width);
            setFloat(this.hairHeightLocation, peltaRelData.m_roi_height);
            // Only an enabled update is copied into this.peltaRelData. While disabled, the
            // m_rotation read by onDrawFrame keeps its last enabled value, while the uniforms
            // above still take the new ROI.
            if (peltaRelData.m_is_enabled) {
                this.peltaRelData.Copy(peltaRelData);
                ByteBuffer byteBuffer = this.hairMaskBuffer;
                // The buffer holds one byte per mask texel, width times height; a 256x144 map
                // needs 36864 bytes. It is reallocated only when that count changes, otherwise its
                // storage is overwritten in place.
                if (byteBuffer == null || byteBuffer.capacity() != this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height) {
                    ByteBuffer allocate = ByteBuffer.allocate(this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                    this.hairMaskBuffer = allocate;
                    allocate.put(this.peltaRelData.m_segment_map_data, 0, this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                } else {
                    this.hairMaskBuffer.put(this.peltaRelData.m_segment_map_data, 0, this.peltaRelData.m_segment_map_width * this.peltaRelData.m_segment_map_height);
                }
                ((Buffer) this.hairMaskBuffer).position(0);
                // put advanced the position to the end of the data, so the rewind just before this
                // line makes glTexImage2D read from the start and lets the next put write from
                // zero again.
                GLES20.glBindTexture(3553, this.hairTextureId);
                // Uploads the mask at the segment map size with one byte per texel into the
                // texture created in onInitialized; the POST_NORMAL text reads its red channel as
                // the hair mask value.
                GLES20.glTexImage2D(3553, 0, 6409, this.peltaRelData.m_segment_map_width, this.peltaRelData.m_segment_map_height, 0, 6409, 5121, this.hairMaskBuffer);
            } else {
                // With hair dye off, a blank 4x4 mask is uploaded instead.
                ByteBuffer byteBuffer2 = this.hairMaskBuffer;
                // 16 bytes covers 4x4 texels at one byte each. A freshly allocated heap buffer is
                // zero-filled, so a new blank mask lets POST_NORMAL keep color_effect everywhere.
                if (byteBuffer2 == null || byteBuffer2.capacity() != 16) {
                    this.hairMaskBuffer = ByteBuffer.allocate(16);
                }
                GLES20.glBindTexture(3553, this.hairTextureId);
                GLES20.glTexImage2D(3553, 0, 6409, 4, 4, 0, 6409, 5121, this.hairMaskBuffer);
            }
        }
    }

    /**
     * Stores the raw value and queues the uniform write as a fraction, so 70 becomes 0.7. The
     * fraction is captured in a final local, so a later call cannot change a write that is already
     * queued. The queued task runs inside onDrawFrame after glUseProgram has made the second
     * program current.
     */
    public void setWhitenStrength(float strength) {
        this.whitenStrength = strength;
        final float f2 = strength / 100.0f;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BeautyFilterTwoPassBlend beautyFilterTwoPassBlend = BeautyFilterTwoPassBlend.this;
                beautyFilterTwoPassBlend.setFloat(beautyFilterTwoPassBlend.whitenStrengthLocation, f2);
            }
        });
    }

    /**
     * Turns the stored level into the hairScaleLocation uniform, adding a term based on the view
     * size. Example at 1080x1920 with a scale of 70: the shorter side is 1080, 1080/720-1 = 0.5,
     * and 0.5*0.03 = 0.015, so the uniform is 0.7*(0.06+0.015) = 0.0525. At 480 or below the term
     * is -0.01 and the result is 0.035. A zero view size before onSizeChanged is clamped up to
     * 480.
     */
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

    /**
     * The resulting fraction feeds both the whiten snippet, which acts only above 0.7, and the
     * POST_NORMAL mix, which already reaches the full effect at 0.7; a raw 100 becomes 1.0.
     */
    @Override
    public void setColorStrength(float strength) {
        this.colorStrength = strength;
        final float f2 = strength / 100.0f;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BeautyFilterTwoPassBlend beautyFilterTwoPassBlend = BeautyFilterTwoPassBlend.this;
                beautyFilterTwoPassBlend.setFloat(beautyFilterTwoPassBlend.colorStrengthLocation, f2);
            }
        });
    }

    /**
     * Deletes the three textures this class owns before the base releases its own resources, so it
     * needs the GL context current. The ids return to -1. onDrawFrame would regenerate the two
     * mask textures, but the hair texture comes back only through onInitialized.
     */
    @Override
    public void release() {
        GLES20.glDeleteTextures(1, new int[]{this.hairTextureId}, 0);
        this.hairTextureId = -1;
        GLES20.glDeleteTextures(2, new int[]{this.foreheadNeckMaskTextureId, this.skinMaskTextureId}, 0);
        this.foreheadNeckMaskTextureId = -1;
        this.skinMaskTextureId = -1;
        super.release();
    }

    @Override
    public void onDrawFrame(int textureId, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        // The second pass samples blendTextures[0], so the frame is skipped until the base has
        // created the blend textures and their framebuffers.
        if (!isInitialized() || this.blendFrameBuffers == null || this.blendTextures == null) {
            return;
        }
        // The first pass uses the filter's own cubeBuffer and textureBuffer; the buffers passed in
        // are used only for the second pass.
        drawWithoutBlend(textureId, this.cubeBuffer, this.textureBuffer);
        // The second program must be current before the queued tasks run, because their uniform
        // writes go to whichever program is in use.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        // Checked again because the queued tasks run between the two checks.
        if (!isInitialized()) {
            return;
        }
        // Both caller buffers are rewound because GL reads client-side attribute arrays from the
        // buffer's current position.
        floatBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, (Buffer) floatBuffer);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        floatBuffer2.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, (Buffer) floatBuffer2);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        // A sampler uniform takes a unit index, so each glUniform1i value must match the unit
        // chosen by the glActiveTexture call just before it: 3 for the blend texture, 0 for the
        // input, 4 for the table, then 5, 6 and 7 for the hair, forehead-neck and skin masks.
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
        // The table is bound only when a table mode is in use and tableTextures[0] holds a
        // texture.
        if (this.tableMode != CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_NONE && this.tableTextures[0] != -1) {
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, this.tableTextures[0]);
            GLES20.glUniform1i(this.tableTextureLocation, 4);
        }
        onDrawArraysPre();
        // The hair coordinates are rotated by the mask's m_rotation relative to the device
        // rotation. The buffer is cleared first because put writes from the current position, and
        // it is rewound before GL reads it.
        synchronized (this.peltaRelLock) {
            this.hairTextureCoordinateBuffer.clear();
            this.hairTextureCoordinateBuffer.put(rotateTextureCoordsRelative(HAIR_TEXTURE_COORDINATES, this.peltaRelData.m_rotation));
            this.hairTextureCoordinateBuffer.position(0);
            GLES20.glVertexAttribPointer(this.hairTextureCoordinateLocation, 2, 5126, false, 0, (Buffer) this.hairTextureCoordinateBuffer);
            GLES20.glEnableVertexAttribArray(this.hairTextureCoordinateLocation);
            int hairTexture = this.hairTextureId;
            // -1 means onInitialized has not created the texture or release has deleted it; the
            // hairTexture sampler is then left unset for this frame.
            if (hairTexture != -1) {
                GLES20.glActiveTexture(33989);
                GLES20.glBindTexture(3553, hairTexture);
                GLES20.glUniform1i(this.hairTextureLocation, 5);
            }
        }
        synchronized (this.foundationLock) {
            // Uses the shorter side of the analysing frame as the unit. A 720x1280 frame gives a
            // ratio of (1.0, 1.778) and divides the forehead boundary by 720, matching the resized
            // coordinates that the hair vertex shader rotates.
            int min = Math.min(this.foundationData.analyzing_frame_width, this.foundationData.analyzing_frame_height);
            GLES20.glUniform2f(this.skinRegionCosSinLocation, this.foundationData.skin_region_roi_rect_rotated_cos, this.foundationData.skin_region_roi_rect_rotated_sin);
            GLES20.glUniform2f(this.skinRegionRatioLocation, this.foundationData.analyzing_frame_width / (float) min, this.foundationData.analyzing_frame_height / (float) min);
            GLES20.glUniform4f(this.skinMaskRoiLocation, this.foundationData.skin_mask_roi_left, this.foundationData.skin_mask_roi_top, this.foundationData.skin_mask_roi_right, this.foundationData.skin_mask_roi_bottom);
            GLES20.glUniform1f(this.foreheadFaceBoundaryLocation, this.foundationData.skin_mask_forehead_face_boundary / (float) min);
            this.skinMaskTextureCoordinateBuffer.clear();
            // Picks the mirrored coordinates for a front camera, then rotates them by the device
            // rotation. With the default of 90, the unmirrored set becomes
            // (0,1),(0,0),(1,1),(1,0).
            this.skinMaskTextureCoordinateBuffer.put(rotateTextureCoords(getFlippedTextureCoords(this.isFrontCamera), this.rotation));
            this.skinMaskTextureCoordinateBuffer.position(0);
            GLES20.glVertexAttribPointer(this.skinMaskTextureCoordinateLocation, 2, 5126, false, 0, (Buffer) this.skinMaskTextureCoordinateBuffer);
            GLES20.glEnableVertexAttribArray(this.skinMaskTextureCoordinateLocation);
            // The masks are single-byte rows, so unpack alignment is set to 1 and restored afterwards.
            IntBuffer allocate = IntBuffer.allocate(1);
            // Saves the current unpack alignment so that the value restored after the uploads is
            // the one that was in effect before.
            GLES20.glGetIntegerv(3317, allocate);
            GLES20.glPixelStorei(3317, 1);
            GLES20.glUniform1i(this.foreheadNeckMaskLocation, 6);
            GLES20.glActiveTexture(33990);
            // Created on the first frame after initialization or release, with its filter and wrap
            // parameters set once; later frames only rebind it.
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
                // A null mask skips the upload, so the texture keeps its last image, or has none
                // on the first frame. The mask is skin_mask_roi_width by skin_mask_roi_height with
                // one byte per texel.
                if (foreheadNeckMask != null) {
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(foreheadNeckMask));
                }
            } else {
                GLES20.glBindTexture(3553, this.foreheadNeckMaskTextureId);
                byte[] foreheadNeckMask2 = this.foundationData.forehead_neck_mask;
                // Re-uploaded on every frame while the mask is non-null, even when the data has
                // not changed since the previous frame.
                if (foreheadNeckMask2 != null) {
                    GLES20.glTexImage2D(3553, 0, 6406, this.foundationData.skin_mask_roi_width, this.foundationData.skin_mask_roi_height, 0, 6406, 5121, ByteBuffer.wrap(foreheadNeckMask2));
                }
            }
            GLES20.glUniform1i(this.skinMaskLocation, 7);
            GLES20.glActiveTexture(33991);
            // Uses the same lazy creation and per-frame upload as the forehead-neck mask, on unit
            // 7 and with skin_probability_mask as the data.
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
            // Restores the saved alignment while still inside the lock, so later texture uploads
            // see the setting that was in effect before.
            GLES20.glPixelStorei(3317, allocate.get(0));
        }
        // Draws the four vertices; the hair and skin-mask coordinate arrays enabled above supply
        // the extra attributes of the hair vertex shader.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        // Unbinds only the texture on the active unit, which at this point is the skin-mask unit.
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Runs after the base has built the program, so every lookup below refers to the second-pass
     * program returned by getProgram. A uniform name absent from the linked program gives -1, and
     * GL ignores uniform writes to location -1.
     */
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
        // The filter and wrap parameters are set once here; setPeltaRelData only binds the texture
        // and uploads images into it.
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

    /**
     * Supplies post-process text for initFilter: getTableA for POST_NONE, getTableB for
     * POST_VIGNETTE, getTableC for POST_SOURCE and getEmpty for POST_FADE.
     */
    public static class CharTables2 {

        public static final char tableA[] = {};

        public static final char tableB[] = {};

        public static final char tableC[] = {};
        public static final char[] empty = new char[]{};
        public static char[] getTableA() {return firstTable;}
        public static char[] getTableB() {return secondTable;}
        public static char[] getTableC() { return thirdTable; }
        public static char[] getEmpty() { return empty; }

    }

    // Pushes the stored levels into the filter after the base setup.
    @Override
    public void applyEffects() {
        super.applyEffects();
        setHairScale(smoothLevel);
        setColorStrength(brightenLevel);
        setWhitenStrength(sharpenLevel);
    }

    /**
     * GLSL text for the LIVE_SMOOTH filter type; initFilter reads all four strings through the
     * getters.
     */
    public static class ShaderSources {
        public static String getPassThroughVertexShader() {
            return passThroughVertexShader;
        }
        /**
         * Passes position and the texture coordinate through unchanged; the blur fragment shader
         * samples at texture_coordinate.
         */
        public static String passThroughVertexShader =
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "varying vec2 texture_coordinate;" +
            "void main()" +
            "{" +
                "    gl_Position = position;" +
                "    texture_coordinate = inputTextureCoordinate;" +
            "}";

        // Averages the pixel with its neighbours along one direction; alpha carries the squared green value
        public static String getBlurFragmentShader() {
            return blurFragmentShader;
        }
        /**
         * Takes five samples, the centre plus two on each side at sampling_offset_start and
         * sampling_offset_start plus sampling_step, and averages them. Storing green squared in
         * alpha lets the second pass recover the variance from the mean of squares. For two greens
         * of 0.2 and 0.4, the averaged alpha is 0.1 and the squared mean is 0.09, leaving a
         * variance of 0.01.
         */
        public static String blurFragmentShader =
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n#else\nprecision mediump float;" +
            "\n#endif\n" +

            "varying vec2 texture_coordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform vec2 sampling_offset_start;" +
            "uniform vec2 sampling_step;" +
            "void main()" +
            "{" +
            "    vec4 center = texture2D(inputImageTexture, texture_coordinate);" +
            "    center.a = center.g * center.g;" +
            "    vec4 average_info = center;" +
            "    const int one_side_sampling_number = 2;" +
            "    vec2 sampling_offset = sampling_offset_start;" +
            "    for (int i = 0; i < one_side_sampling_number; i++)" +
            "    {" +
            "        vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);" +
            "        surround_0.a = surround_0.g * surround_0.g;" +
            "        vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);" +
            "        surround_1.a = surround_1.g * surround_1.g;" +
            "        average_info += surround_0 + surround_1;" +
            "        sampling_offset += sampling_step;" +
            "    }" +
            "    average_info /= float(2 * one_side_sampling_number + 1);" +
            "    gl_FragColor = average_info;" +
            "}";


        public static String getHairVertexShader() {
            return hairVertexShader;
        }
        /**
         * hair_texture_coordinate maps a frame coordinate into the hair ROI. With center_x 0.5, a
         * 640-wide frame and a 320-wide ROI, x 0.25 gives (0.25-0.5)*2+0.5 = 0, the ROI's left
         * edge, and x 0.75 gives 1. skin_mask_coordinate does the same for the skin-mask ROI: with
         * a roi of (0.25,0.25,0.75,0.75), 0.5 maps to 0.5. rotated_coordinate is the resized
         * coordinate turned by the cos/sin pair (x·cos − y·sin, x·sin + y·cos).
         */
        public static String hairVertexShader =
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "attribute vec4 input_hair_texture_coordinate;" +
            "attribute vec4 input_skin_mask_texture_coordinate;" +
            "varying vec2 texture_coordinate;" +
            "varying vec2 hair_texture_coordinate;" +
            "varying vec2 skin_mask_coordinate;" +
            "uniform float center_x;" +
            "uniform float center_y;" +
            "uniform float background_image_width;" +
            "uniform float background_image_height;" +
            "uniform float hair_width;" +
            "uniform float hair_height;" +
            "varying vec2 rotated_coordinate;" +
            "uniform vec4 skin_mask_roi;" +
            "uniform vec2 skin_region_roi_width_height_resized_ratio;" +
            "uniform vec2 skin_region_roi_rect_rotated_cos_sin;" +
            "void main()" +
            "{" +
            "    gl_Position = position;" +
            "    texture_coordinate = inputTextureCoordinate;" +

            "    hair_texture_coordinate.x = (input_hair_texture_coordinate.x - center_x) * background_image_width / hair_width + 0.5;" +
            "    hair_texture_coordinate.y = (input_hair_texture_coordinate.y - center_y) * background_image_height / hair_height + 0.5;" +

            // rotate the resized skin region coordinate and map it into the skin mask ROI
            "    vec2 skin_mask_texture_coordinate = input_skin_mask_texture_coordinate.xy;" +
            "    vec2 resized_skin_region_coordinate = skin_mask_texture_coordinate.xy * skin_region_roi_width_height_resized_ratio;" +
            "    rotated_coordinate.x = dot(resized_skin_region_coordinate, vec2(skin_region_roi_rect_rotated_cos_sin.x, -skin_region_roi_rect_rotated_cos_sin.y));" +
            "    rotated_coordinate.y = dot(resized_skin_region_coordinate, skin_region_roi_rect_rotated_cos_sin.yx);" +
            "    skin_mask_coordinate.xy = (skin_mask_texture_coordinate.xy - skin_mask_roi.xy) / (skin_mask_roi.zw - skin_mask_roi.xy);" +
            "}";


        public static String getSkinBlendFragmentShader() {
            return skinBlendFragmentShader;
        }
        /**
         * Averages five samples of inputImageTexture, then turns the averaged green and its mean
         * of squares, scaled by 100, into a variance. src_weight = variance/(variance+epsilon^2),
         * with epsilon = 100*smooth_strength, is remapped to [0.2,1] and raised further where
         * green is below 0.4. Example: smooth_strength 0.1 and variance 100 give 0.5, remapped to
         * 0.6; at green 0.2 this becomes 1-0.4*0.5 = 0.8. A weight of 1 keeps root_source, so flat
         * areas are smoothed most. The text stops inside main with effect_source declared.
         */
        public static String skinBlendFragmentShader =
            "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n#else\nprecision mediump float;" +
            "\n#endif\n" +

            "varying vec2 texture_coordinate;" +
            "varying vec2 hair_texture_coordinate;" +

            "uniform sampler2D rootImageTexture;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D hairTexture;" +
            "uniform vec2 sampling_offset_start;" +
            "uniform vec2 sampling_step;" +
            "uniform float smooth_strength;" +
            "uniform float color_strength;" +
            "uniform float fade_strength;" +
            "uniform sampler2D mapping_table_texture;" +
            "varying vec2 skin_mask_coordinate;" +
            "varying vec2 rotated_coordinate;" +
            // forehead neck face mask
            "uniform sampler2D forehead_neck_mask;" +
            "uniform sampler2D skin_mask;" +
            "uniform float skin_mask_forehead_face_boundary;" +

            "void main()" +
            "{" +
            "    vec4 average_info = texture2D(inputImageTexture, texture_coordinate);" +

            "    float forehead_neck_prob = texture2D(forehead_neck_mask, vec2(skin_mask_coordinate.x, skin_mask_coordinate.y)).a;" +
            "    float skin_prob = texture2D(skin_mask, vec2(skin_mask_coordinate.x, skin_mask_coordinate.y)).a;" +
            "    float to_forehead_distance = skin_mask_forehead_face_boundary - rotated_coordinate.y;" +

            "    const int one_side_sampling_number = 2;" +
            "    vec2 sampling_offset = sampling_offset_start;" +
            "    for (int i = 0; i < one_side_sampling_number; i++)" +
            "    {" +
            "        vec4 surround_0 = texture2D(inputImageTexture, texture_coordinate + sampling_offset);" +
            "        vec4 surround_1 = texture2D(inputImageTexture, texture_coordinate - sampling_offset);" +
            "        average_info += surround_0 + surround_1;" +
            "        sampling_offset += sampling_step;" +
            "    }" +
            "    average_info /= float(2 * one_side_sampling_number + 1);" +

            // smooth
            "    const float RANGE_ADJUST = 100.0;" +
            "    const float RANGE_ADJUST_SQUARE = RANGE_ADJUST * RANGE_ADJUST;" +
            "    float mean = RANGE_ADJUST * average_info.g;" +
            "    float sqaure_mean = RANGE_ADJUST_SQUARE * average_info.a; " +
                 // avoid the precision problem
            "    float variance = max(0.0001, sqaure_mean - mean * mean);" +
            "    float epsilon = RANGE_ADJUST * smooth_strength;" +
            "    float src_weight = variance / (variance + (epsilon * epsilon));" +
            "    const float base_src_weight = 0.2;" +
            // src_weight can be in [0, 1], map to  [base_src_weight, 1]
            "    src_weight = src_weight + base_src_weight - src_weight * base_src_weight;" +
            // darker pixels (green below 0.4) keep more of the source
            "    src_weight = 1.0 - ((1.0 - src_weight) * min(1.0, average_info.g * 2.5));" +
            "    float base_dst_weight = 0.5 * forehead_neck_prob;" +

            "   vec4 root_source = texture2D(rootImageTexture, texture_coordinate);" +

            "    average_info = mix(average_info, root_source, src_weight);" +
            "    vec3 blend_source = average_info.rgb;" +

            "    vec3 effect_source = average_info.rgb;" +
            "";
    }

    /**
     * Accessors that return the shared char[] tables of the enclosing class.
     */
    public static class EmptyCharHolder {
        public static final char[] emptyChars = new char[]{};
        public static final char[] emptyChars2 = {};
        public static final char[] EMPTY_CHARS = {};
        /**
         * initFilter takes the ENABLE_SMOOTH shaders from these four getters: A and B supply the
         * first pass's vertex and fragment text, C and D the second pass's.
         */
        public static char[] getTableA() { return nameCache; }
        public static char[] getTableB() { return defaultEyebrowMode; }
        public static char[] getTableC() { return fallbackChars; }
        public static char[] getTableD() { return makeupModes; }
    }

    /**
     * Empty char[] constants.
     */
    public static class ResourceChars {
        public static final char[] keyA = {};
        public static final char[] keyB = {};
        public static final char[] keyC = {};
        public static final char emptyChars[] = {
        };

        /**
         * initFilter uses getCharsC and getCharsD for the DISABLE_SMOOTH first pass, and getCharsA
         * and getCharsB for its second pass.
         */
        public static char[] getCharsC() {
            return charsC;
        }

        public static char[] getCharsD() {
            return emptyChars;
        }

        public static char[] getCharsA() {
            return charsA;
        }

        public static char[] getCharsB() {
            return charsB;
        }
    }

    // Each getter returns a different table than its name suggests.
    public static class CharTables {
        public final static char[] firstChars = new char[0];


        public final static char[] secondChars = new char[0];
        public final static char[] thirdChars = new char[0];
        /**
         * initFilter appends getFirstChars for TABLE_1D, getSecondChars for TABLE_3D and
         * getThirdChars for any other table mode.
         */
        public static char[] getFirstChars() {
            return secondChars;
        }
        public static char[] getSecondChars() {
            return thirdChars;
        }
        public static char[] getThirdChars() {
            return firstChars;
        }
    }
}
