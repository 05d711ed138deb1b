package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.util.Log;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * This filter picks one colour table per effect mode at construction time and hands it to the
 * two-pass blend base. It also holds the state and shader locations for hair dye, skin mask and
 * foundation overlays.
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
     * This is the same quad with s swapped per row, so the picture is mirrored left to right while
     * t, the vertical axis, is unchanged.
     */
    public static final float TEXTURE_COORDS_FLIPPED[] = {
            1.0f, 0.0f, // Right, bottom
            0.0f, 0.0f, // Left, bottom
            1.0f, 1.0f, // Right, top
            0.0f, 1.0f  // Left, top
    };
    /**
     * These values equal TEXTURE_COORDS_NORMAL entry for entry. The two arrays are separate
     * objects, so a change to one does not affect the other.
     */
    public static final float IDENTITY_TEXTURE_COORDS[] = {
            0.0f, 0.0f, // Left, bottom
            1.0f, 0.0f, // Right, bottom
            0.0f, 1.0f, // Left, top
            1.0f, 1.0f  // Right, top
    };

    /**
     * This is final and set once in the constructor from the fileName argument.
     */
    public final String assetName;
    public IBeautyFilter2.EffectMode effectMode;

    /**
     * The three levels start at 70, 70 and 0, so a new filter applies smoothing and brightening
     * but no sharpening until they are changed.
     */
    public float smoothLevel = 70.0f;
    public float brightenLevel = 70.0f;
    public float sharpenLevel = 0.0f;

    public int programId;
    public int lookupTableId;

    /**
     * -1 marks that no program has been cached yet. Code that compares against a valid program id
     * must treat -1 as unset rather than as a real GL name.
     */
    public int cachedProgramId = -1;
    /**
     * Same -1 sentinel as the program cache, here meaning that no lookup table texture has been
     * cached yet.
     */
    public int cachedLutId = -1;

    /**
     * This is the monitor for the hair dye state below. Reads and writes of peltaRelData and its
     * coordinate buffer that can occur on different threads should hold this same lock so the
     * renderer never sees a half-updated set.
     */
    public Object hairDataLock = new Object();
    public FloatBuffer hairTextureCoordBuffer;
    /**
     * This is created eagerly, so it is non-null from construction onwards, even before any hair
     * data has been supplied.
     */
    public CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData = new CLMakeupLivePeltaRelFilter.PeltaRelData();
    public int hairTextureId;
    public int hairTextureCoordinateLocation;
    public int hairTextureLocation;
    /**
     * Default alpha is an integer of 90. Where it is turned into a blend factor, the scale it is
     * divided by must be kept consistent with this value.
     */
    public int defaultAlpha = 90;
    public int skinMaskLocation;
    /**
     * -1 means that no skin mask texture exists yet. This differs from the other texture id
     * fields, which start at 0.
     */
    public int skinMaskTextureId = -1;
    public FloatBuffer skinMaskTextureCoordBuffer;
    public int blendTextureId;

    public int hairLocation;
    /**
     * null until a pixel buffer is allocated. Callers must check before reading from it.
     */
    public ByteBuffer pixelBuffer = null;

    /**
     * Foundation is off by default. Its data object below exists from construction, so enabling it
     * does not require allocating anything first.
     */
    public boolean foundationEnabled = false;
    public CLMakeupLiveFoundationFilter.LiveFoundationData foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData();
    /**
     * This guards foundationData in the same way that hairDataLock guards the hair state. The two
     * locks are independent, so code holding both should always take them in the same order.
     */
    public Object foundationDataLock = new Object();
    public int foreheadNeckMaskLocation;
    /**
     * The GL uniform locations below start at 0 as Java defaults. They only become meaningful
     * after the shader program has been linked and they have been looked up.
     */
    public int skinRegionRoiRotatedCosSinLocation;
    public int centerXLocation;
    public int centerYLocation;
    public int backgroundImageWidthLocation;
    public int backgroundImageHeightLocation;
    public int blendLocation;

    // Picks either a 3D lookup table from the assets or a built-in 1D table, and the post-process, for each effect mode.
    public BeautyFilterTwoPassBlend(IBeautyFilter2.FilterType filterType, AssetManager assetManager, IBeautyFilter2.EffectMode effectMode, String fileName) {
        // The superclass is built first with only the filter type. The table, the pre-process and
        // the post-process are supplied afterwards through initFilter in the branch chosen below.
        super(filterType);

        // The branches below use their own fixed asset names and do not pass fileName to
        // initFilter. Changing this argument therefore does not change which table a mode loads.
        this.assetName = fileName;

        if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_COFFEE) {
            // Every branch follows one pairing rule. A TABLE_1D call passes an empty asset name
            // plus an in-memory table. A TABLE_3D call passes an asset name plus null table data.
            // When adding a mode, keep that pairing so exactly one source is supplied. Every
            // branch also passes true and PRE_WHITEN; only the table source, the table mode and
            // the post-process differ.
            initFilter(filterType, assetManager, "", ArtisticCoffeeLut.lutData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.ARTISTIC_CRESCENT) {
            // In 3D mode the table comes from the AssetManager under this name. The name must
            // match an asset shipped with the app, because no fallback is tried here if loading
            // fails.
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
            // POST_VIGNETTE is chosen per mode rather than per category. It is used here and for
            // FOOD_BISTRO, FOOD_CUISINE, FOOD_DIVINE, PORTRAIT_BLACK_WHITE, PORTRAIT_RED,
            // PORTRAIT_VINTAGE, SCENERY_AUTUMN, SCENERY_CRYSTAL and SCENERY_TINTED. Every other
            // mode uses POST_NORMAL.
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
            // This mode is one of the few 3D-table modes that also applies the vignette
            // post-process.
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
            // The 1D table here is taken from a differently named class field, but it goes through
            // the same TABLE_1D path as the other 1D modes. It must hold data in the same layout
            // that initFilter expects for 1D tables.
            initFilter(filterType, assetManager, "", ByteTable.blobData, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_1D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_AESTHETIC) {
            initFilter(filterType, assetManager, "portrait_aesthetic", null, CLBeautyFilterBasicWithTwoPassBlendSource2.TableMode.TABLE_3D, true, CLBeautyFilterBasicWithTwoPassBlendSource2.PreProcessMode.PRE_WHITEN, CLBeautyFilterBasicWithTwoPassBlendSource2.PostProcessMode.POST_NORMAL);
        } else if (effectMode == IBeautyFilter2.EffectMode.PORTRAIT_BLACK_WHITE) {
            // This asset name contains an ampersand. If the name is ever built from the enum name
            // or changed, the name on disk has to change with it.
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
            // This mode and PORTRAIT_RETRO take their 1D data from the bitTable fields of two
            // separate classes. Swapping the two classes swaps the look of the two modes.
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
            // SCENERY_FILM, SCENERY_FOGGY, SCENERY_JADE and SCENERY_PROCESS each read a table from
            // a shared-looking class rather than a per-mode Lut class. Editing those tables
            // affects every user of those fields, not just this filter.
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
            // An unrecognised mode, including a null one, reaches this branch. The == comparisons
            // above never dereference effectMode, so null does not throw. In this case initFilter
            // is never called: the object is still built, but no lookup table or pre/post modes
            // are set up, and the only trace is this verbose log line.
            Log.v("Aphrodite Log", "Invalid effect_mode");
        }

        // The mode is stored only after initFilter returns. Any code that initFilter or the
        // superclass constructor reaches therefore still sees this field as null. The field is
        // also set when no branch matched, so a stored mode does not prove that a table was
        // loaded.
        this.effectMode = effectMode;
    }
}
