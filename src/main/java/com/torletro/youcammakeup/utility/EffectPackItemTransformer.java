/*
 * Turns a stored effect pack item into a BeautyPipeline for the imaging engine. createEffect is
 * the entry point: it rejects items with an unsupported template format or an empty root folder.
 * It then builds each constructor argument with resolveColorTable, buildLayers (once per blend
 * stage), getOutOfFaceBlurPercent and buildFrame. These helpers read the item's engine data and
 * load bitmaps from the root folder joined with a relative image name, and they log and drop what
 * they cannot use instead of throwing.
 */
package com.torletro.youcammakeup.utility;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.clgpuimage.IAdvanceEffect;
import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.google.common.base.Preconditions;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import imaging.BitmapUtils;

import threading.ThreadChecks;

import app.context.PfCommon;

public final class EffectPackItemTransformer {

    private static final String LOG_TAG = "EffectPackItemTransformer";

    /**
     * Returns null only when the root folder is empty; a template format other than 2 fails the
     * Guava check with IllegalArgumentException instead. Stages absent from the engine data reach
     * the pipeline as null layer arrays, while stages whose layers all fail arrive as empty
     * arrays. Smoothing is disabled and the trailing false and 0.0f options are fixed for every
     * item.
     */
    @CheckResult
    @WorkerThread
    @Nullable
    public static
    BeautyPipeline createEffect(@NonNull EffectPackItemInfo info,
                                @NonNull IAdvanceEffect.AdvanceEffectType effectType,
                                boolean effectEnabled) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(info);
        Objects.requireNonNull(effectType);
        Preconditions.checkArgument(info.templateFormat == 2,
                "unsupported template format " + info.templateFormat);

        if (TextUtils.isEmpty(info.rootFolder)) {
            Log.warn(LOG_TAG, info.guid + " has empty root folder");
            return null;
        }

        final IAdvanceEffect.AdvanceEffectSmoothType smoothType = IAdvanceEffect.AdvanceEffectSmoothType.ADVANCE_DISABLE_SMOOTH;
        final String colorTable = resolveColorTable(info);
        // Three layer arrays are built in pipeline order: before the out-of-face blend, the
        // out-of-face blend itself, and after it.
        final BeautyPipeline.BeautyLayer[] beforeOof = buildLayers(info, info.getEngineData().preOutOfFaceBlend);
        // The percent is computed twice, once to test for a value and once to unbox it; a missing
        // value leaves the flag false and the percent at 0.
        final boolean hasOof = getOutOfFaceBlurPercent(info) != null;
        final int blurPercent = hasOof ? getOutOfFaceBlurPercent(info) : 0;
        final BeautyPipeline.BeautyLayer[] oofLayers = buildLayers(info, info.getEngineData().outOfFaceBlend);
        final BeautyPipeline.BeautyLayer[] afterOof = buildLayers(info, info.getEngineData().postOutOfFaceBlend);
        final BeautyPipeline.FaceRegion frame = buildFrame(info);
        return new BeautyPipeline(effectType,
                smoothType,
                colorTable,
                beforeOof,
                hasOof,
                blurPercent,
                oofLayers,
                afterOof,
                frame,
                PfCommon.getContext().getAssets(),
                false,
                0.0f,
                effectEnabled);
    }

    @NonNull
    public static String resolveColorTable(@NonNull EffectPackItemInfo info) {
        EffectPackItemInfo.EffectPackEngineData engineData = info.getEngineData();
        final String colorTable;
        if (TextUtils.isEmpty(engineData.colorTable)) {
            Log.error(LOG_TAG, "Corrupted effect. pack=" + info.packGuid + ", item=" + info.guid,
                    new IllegalArgumentException(info.guid + " has no color table"));
            return "";
        } else if (info.rootFolder.startsWith("assets://")) {
            String assetPath = info.rootFolder.replaceFirst("assets://", "asset://");
            colorTable = IO.ensureTrailingSeparator(assetPath) + engineData.colorTable;
        } else {
            colorTable = IO.ensureTrailingSeparator(info.rootFolder) + engineData.colorTable;
        }
        return colorTable;
    }

    /**
     * Returns null, logging a warning, when the frame image fails to load, its name is empty or
     * its stretch box is null; it also returns null without a warning when the item has no frame.
     * Otherwise the loaded bitmap is paired with the stretch edges copied into a RectF.
     */
    @Nullable
    public static BeautyPipeline.FaceRegion buildFrame(@NonNull EffectPackItemInfo itemInfo) {
        EffectPackItemInfo.EffectPackEngineData engineData = itemInfo.getEngineData();
        if (engineData.frame == null) {
            return null;
        }

        final String imagePath = IO.ensureTrailingSeparator(itemInfo.rootFolder) + engineData.frame.image;
        final Bitmap image = BitmapUtils.loadBitmap(PfCommon.getContext(), imagePath);
        if (null == image) {
            Log.warn(LOG_TAG, "pack=" + itemInfo.packGuid + ", item=" + itemInfo.guid + " has invalid frame image");
            return null;
        }

        if (TextUtils.isEmpty(engineData.frame.image)) {
            Log.warn(LOG_TAG, "pack=" + itemInfo.packGuid + ", item=" + itemInfo.guid + " has empty frame image");
            return null;
        }

        if (engineData.frame.stretch == null) {
            Log.warn(LOG_TAG, "pack=" + itemInfo.packGuid + ", item=" + itemInfo.guid + " has null frame stretch");
            return null;
        }

        final RectF region = new RectF(engineData.frame.stretch.left,
                engineData.frame.stretch.top,
                engineData.frame.stretch.right,
                engineData.frame.stretch.bottom);

        BeautyPipeline.FaceRegion faceRegion = new BeautyPipeline.FaceRegion();
        faceRegion.bitmap = image;
        faceRegion.rect = region;
        return faceRegion;
    }

    /**
     * Truncates the fractional outOfFaceBlur to a whole percent, so 0.355 becomes 35 and 1.0
     * becomes 100; null stays null, so callers can tell no blur apart from a blur of 0.
     */
    @Nullable
    public static Integer getOutOfFaceBlurPercent(@NonNull EffectPackItemInfo info) {
        Double blurPercent = info.getEngineData().outOfFaceBlur;
        return blurPercent != null ? (int) (blurPercent * 100) : null;
    }

    /**
     * Null input gives null. Otherwise entries keep their input order, and each entry that is
     * null, has no image name, has a bitmap that fails to load, has no mode, or has a mode
     * parseBlendType does not recognise is skipped with a warning. The result may be empty but is
     * never null for non-null input.
     */
    @Nullable
    public static BeautyPipeline.BeautyLayer[] buildLayers(@NonNull EffectPackItemInfo info,
                                                           @Nullable Iterable<EffectPackItemInfo.EffectPackEngineData.EngineBlendLayer> blendLayers) {
        if (blendLayers == null) {
            return null;
        }

        List<BeautyPipeline.BeautyLayer> layers = new ArrayList<>();

        for (EffectPackItemInfo.EffectPackEngineData.EngineBlendLayer inLayer : blendLayers) {
            if (null == inLayer) {
                Log.warn(LOG_TAG, "pack=" + info.packGuid + ", item=" + info.guid + " has null layer");
                continue;
            }

            if (TextUtils.isEmpty(inLayer.image)) {
                Log.warn(LOG_TAG, "pack=" + info.packGuid + ", item=" + info.guid + " has empty layer image");
                continue;
            }

            final String layerImagePath = IO.ensureTrailingSeparator(info.rootFolder) + inLayer.image;
            final Bitmap image = BitmapUtils.loadBitmap(PfCommon.getContext(), layerImagePath);
            if (null == image) {
                Log.warn(LOG_TAG, "pack=" + info.packGuid + ", item=" + info.guid + " has invalid layer image");
                continue;
            }

            if (TextUtils.isEmpty(inLayer.mode)) {
                Log.warn(LOG_TAG, "pack=" + info.packGuid + ", item=" + info.guid + " has empty layer mode");
                continue;
            }

            final IAdvanceEffect.AdvanceEffectBlendType blendType = parseBlendType(inLayer.mode);
            if (null == blendType) {
                Log.warn(LOG_TAG, "pack=" + info.packGuid + ", item=" + info.guid + " has unknown layer mode '" + inLayer.mode + "'");
                continue;
            }

            BeautyPipeline.BeautyLayer layer = new BeautyPipeline.BeautyLayer();
            layer.bitmap = image;
            layer.blendType = blendType;
            layers.add(layer);
        }

        return layers.toArray(new BeautyPipeline.BeautyLayer[0]);
    }

    /**
     * Matches five mode names ignoring case, so "overlay" and "OVERLAY" both give the overlay
     * blend; any other text returns null, which buildLayers treats as a layer to skip.
     */
    @Nullable
    public static IAdvanceEffect.AdvanceEffectBlendType parseBlendType(@NonNull String mode) {
        if ("Normal".equalsIgnoreCase(mode)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_NORMAL;
        } else if ("Overlay".equalsIgnoreCase(mode)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_OVERLAY;
        } else if ("Screen".equalsIgnoreCase(mode)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_SCREEN;
        } else if ("Multiply".equalsIgnoreCase(mode)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_MULTIPLY;
        } else if ("Lighten".equalsIgnoreCase(mode)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_LIGHTEN;
        } else {
            return null;
        }
    }
}
