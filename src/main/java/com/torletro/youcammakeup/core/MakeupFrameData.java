/*
 * Keeps one set of per-face makeup metadata arrays, all sized to the engine's maximum face count,
 * and links every array into a single MetadataClass so the makeup filter reads the same objects
 * the engine writes into. The constructor allocates the arrays and calls initMetadata to fill each
 * slot and wire the links. On each frame, isAllDataReady hands those arrays and the background
 * data to venus. applyDetection or applyAltDetection then picks a set of face flags and pushes the
 * metadata to the makeup filter and, when present, the background filter. Because metadata holds
 * the very array objects stored in these fields, anything written into their elements is seen
 * through metadata without any reassignment.
 */
package com.torletro.youcammakeup.core;

import android.graphics.PointF;

import com.torletro.clgpuimage.CLMakeupLive3DEyebrowFilter;
import com.torletro.clgpuimage.CLMakeupLive3DEyebrowWarpFilter;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveAppleCheeksFilter;
import com.torletro.clgpuimage.CLMakeupLiveBlush3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveBronzerFilter;
import com.torletro.clgpuimage.CLMakeupLiveCubeEyewearFilter;
import com.torletro.clgpuimage.CLMakeupLiveAlmeZaFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeSparkleFilter;
import com.torletro.clgpuimage.CLMakeupLiveFentaRixFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceContourFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceDistortionFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceReshapeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveFoundationFilter;
import com.torletro.clgpuimage.CLMakeupLivePeltaRelFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.clgpuimage.CLMakeupLiveLiplinerFilter;
import com.torletro.clgpuimage.CLMakeupLiveNoseShadowFilter;
import com.torletro.clgpuimage.CLMakeupLiveObject3DWarpFilter;
import com.torletro.clgpuimage.CLMakeupLiveSmoothFilter;
import com.torletro.clgpuimage.CLMakeupLiveTeethWhitenFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class MakeupFrameData
{
    public final CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[]  almeZaMetadata;
    public final CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[]  eyeSparkleMetadata;
    /**
     * Two-dimensional: the outer index is the face, and each inner array is created by
     * initMetadata with two entries.
     */
    public final CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][]        eyeMakeupMetadata;
    public final CLMakeupLiveLiplinerFilter.LiplinerData[]              liplinerData;
    public final CLMakeupLiveLipStickFilter.LipstickData[]              lipstickData;
    public final CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[]        blush3dData;

    /**
     * Passed as the last argument of getLiveMetadata in isAllDataReady, so it carries the flags
     * from the most recent fetch.
     */
    public final boolean[]                                              faceDetected;
    /**
     * Not final and never written by this class beyond its all-false allocation, so
     * applyAltDetection sends whatever a caller has stored in it or assigned to it.
     */
    public       boolean[]                                              faceDetectedAlt;

    public final CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[]        eyebrow3dData;
    public final CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[]  eyebrowWarp3dData;
    public final CLMakeupLiveFoundationFilter.LiveFoundationData[]      foundationData;
    public final CLMakeupLiveSmoothFilter.LiveSmoothMetadata[]          smoothData;

    public final CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[]  faceReshapeData;
    public final CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortionData;
    public final CLMakeupLive3DFilter.LiveObject3DMetadata[] object3dData;
    public final CLMakeupLive3DFilter.LiveEarringMetadata[] earringData;
    public final CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3dWarpData;
    public final CLMakeupLiveFentaRixFilter.LiveFentaRixMetadata[] fentaRixData;
    public final CLStickerLiveFilter.StickerData[]  stickerData;
    /**
     * Linked into metadata as hair_dye_data, and its face 0 entry is also handed to the background
     * filter in applyDetectionResult.
     */
    public final CLMakeupLivePeltaRelFilter.PeltaRelData[] peltaRelData;
    public final CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContourData;
    public final CLMakeupLiveBronzerFilter.LiveBronzerMetadata[] bronzerData;
    public final CLMakeupLiveNoseShadowFilter.LiveNoseShadowMetadata[] noseShadowData;
    public final CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[] teethWhitenData;

    public final CLMakeupLiveAppleCheeksFilter.LiveAppleCheeksMetadata[] appleCheeksData;
    /**
     * Only the face 0 entry is read back here, by getFeaturePoints.
     */
    public final CLMakeupLiveFilter.LiveFrameInformation[]               frameInformation;
    public final CLMakeupLiveFilter.LiveDynamicRangeMetadata[]           dynamicRangeData;
    public final CLMakeupLiveFilter.MetadataClass                        metadata;
    public final CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[] cubeEyewearData;

    /**
     * Filled by venus.getBackgroundData in isAllDataReady and passed to the background filter in
     * applyDetectionResult.
     */
    public final GPUImageBackgroundFilter.BackgroundData                 backgroundData;
    public final CLMakeupLiveFilter                                      makeupFilter;
    /**
     * May be null; applyDetectionResult skips the segment update in that case.
     */
    public final GPUImageBackgroundFilter                                backgroundFilter;
    public final BaseVenusLive                                           venus;
    /**
     * Not final, but every array is sized from its value in the constructor, so raising it
     * afterwards would make the loop in initMetadata index past the end of the arrays.
     */
    public int                                                           faceCount;

    /**
     * Fields must be set before initMetadata runs, since it reads faceCount and writes into every
     * array and metadata.
     */
    public MakeupFrameData(BaseVenusLive venus, CLMakeupLiveFilter makeupFilter, GPUImageBackgroundFilter backgroundFilter) {
        this.venus = venus;
        this.makeupFilter = makeupFilter;
        this.backgroundFilter = backgroundFilter;

        // Every per-face array below shares this length. If it is zero the arrays are empty, and
        // both getFeaturePoints and a background update through applyDetectionResult would throw
        // ArrayIndexOutOfBoundsException on index 0.
        faceCount = CUIVenusLive.getMaxFaceCount();

        faceDetected = new boolean[faceCount];
        faceDetectedAlt = new boolean[faceCount];

        almeZaMetadata  = new CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[faceCount];
        eyeSparkleMetadata   = new CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[faceCount];
        // Only the outer array is allocated here; the inner per-eye arrays stay null until
        // initMetadata.
        eyeMakeupMetadata     = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[faceCount][];
        lipstickData         = new CLMakeupLiveLipStickFilter.LipstickData[faceCount];
        liplinerData         = new CLMakeupLiveLiplinerFilter.LiplinerData[faceCount];
        blush3dData          = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[faceCount];
        smoothData           = new CLMakeupLiveSmoothFilter.LiveSmoothMetadata[faceCount];
        frameInformation     = new CLMakeupLiveFilter.LiveFrameInformation[faceCount];
        foundationData       = new CLMakeupLiveFoundationFilter.LiveFoundationData[faceCount];
        faceReshapeData       = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[faceCount];
        faceDistortionData       = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[faceCount];
        object3dWarpData       = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[faceCount];
        object3dData         = new CLMakeupLive3DFilter.LiveObject3DMetadata[faceCount];
        earringData                             = new CLMakeupLive3DFilter.LiveEarringMetadata[faceCount];
        fentaRixData                             = new CLMakeupLiveFentaRixFilter.LiveFentaRixMetadata[faceCount];
        dynamicRangeData                        = new CLMakeupLiveFilter.LiveDynamicRangeMetadata[faceCount];
        stickerData                             = new CLStickerLiveFilter.StickerData[faceCount];
        peltaRelData                             = new CLMakeupLivePeltaRelFilter.PeltaRelData[faceCount];
        eyebrow3dData                           = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[faceCount];
        eyebrowWarp3dData                       = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[faceCount];
        faceContourData                         = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[faceCount];
        bronzerData                             = new CLMakeupLiveBronzerFilter.LiveBronzerMetadata[faceCount];
        noseShadowData                          = new CLMakeupLiveNoseShadowFilter.LiveNoseShadowMetadata[faceCount];
        appleCheeksData                         = new CLMakeupLiveAppleCheeksFilter.LiveAppleCheeksMetadata[faceCount];
        teethWhitenData                         = new CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[faceCount];
        cubeEyewearData                         = new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[faceCount];
        // Created before initMetadata because that method assigns the arrays into it.
        metadata             = new CLMakeupLiveFilter.MetadataClass();
        backgroundData       = new GPUImageBackgroundFilter.BackgroundData();

        initMetadata();
    }

    /**
     * Returns the field itself rather than a copy, so the caller sees later updates from
     * isAllDataReady.
     */
    public boolean[] getFaceDetected() {
        return faceDetected;
    }

    /**
     * Copies each face 0 point into a new PointF so the returned immutable list does not share
     * point objects that are later rewritten. The Guava builder throws NullPointerException on a
     * null point.
     */
    public List<PointF> getFeaturePoints() {
        final ImmutableList.Builder<PointF> builder = ImmutableList.builder();
        for (final PointF pt : frameInformation[0].feature_points) {
            builder.add(new PointF(pt.x, pt.y));
        }
        return builder.build();
    }

    /**
     * ImmutableList.copyOf takes a snapshot of the element references, not of their contents, and
     * throws NullPointerException if any slot is null.
     */
    public List<CLStickerLiveFilter.StickerData> getStickerData() {
        return ImmutableList.copyOf(stickerData);
    }

    /**
     * Replaces every per-face slot with a new object and links the arrays into metadata. The array
     * objects themselves are kept, so a second call resets the contents while the links stay
     * valid.
     */
    public final void initMetadata()
    {
        for (int i = 0; i < faceCount; ++i)
        {
            almeZaMetadata[i] =   new CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata();
            eyeSparkleMetadata[i] =    new CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata();
            // One entry per eye
            eyeMakeupMetadata[i] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[2];
            for (int j = 0; j < 2; j++)
                eyeMakeupMetadata[i][j] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            lipstickData[i] =          new CLMakeupLiveLipStickFilter.LipstickData();
            liplinerData[i] =          new CLMakeupLiveLiplinerFilter.LiplinerData();
            blush3dData[i] =           new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata();
            smoothData[i] =            new CLMakeupLiveSmoothFilter.LiveSmoothMetadata();
            frameInformation[i] =      new CLMakeupLiveFilter.LiveFrameInformation();
            foundationData[i] =        new CLMakeupLiveFoundationFilter.LiveFoundationData();
            faceReshapeData[i] =            new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
            faceDistortionData[i] =            new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata();
            object3dWarpData[i] =           new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata();
            object3dData[i] =           new CLMakeupLive3DFilter.LiveObject3DMetadata();
            earringData[i] = new CLMakeupLive3DFilter.LiveEarringMetadata();
            fentaRixData[i] =           new CLMakeupLiveFentaRixFilter.LiveFentaRixMetadata();
            dynamicRangeData[i] =      new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
            stickerData[i] =           new CLStickerLiveFilter.StickerData();
            peltaRelData[i] =           new CLMakeupLivePeltaRelFilter.PeltaRelData();
            eyebrow3dData[i] =         new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata();
            eyebrowWarp3dData[i] =     new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata();
            faceContourData[i] =       new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata();
            bronzerData[i] =           new CLMakeupLiveBronzerFilter.LiveBronzerMetadata();
            noseShadowData[i] =        new CLMakeupLiveNoseShadowFilter.LiveNoseShadowMetadata();
            appleCheeksData[i] =       new CLMakeupLiveAppleCheeksFilter.LiveAppleCheeksMetadata();
            teethWhitenData[i] =       new CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData();
            cubeEyewearData[i] =       new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData();
        }

        // The metadata field names do not always match the local ones; for example almeZaMetadata
        // goes to eye_contact_metadata and peltaRelData goes to hair_dye_data.
        metadata.eye_contact_metadata = almeZaMetadata;
        metadata.eye_sparkle_metadata = eyeSparkleMetadata;
        metadata.eye_makeup_metadata = eyeMakeupMetadata;
        metadata.lipstick_data = lipstickData;
        metadata.lipliner_data = liplinerData;
        metadata.blush_3d_data = blush3dData;
        metadata.smooth_data = smoothData;
        metadata.eyebrow_3d_data = eyebrow3dData;
        metadata.eyebrow_warp_3d_data = eyebrowWarp3dData;
        metadata.frame_information = frameInformation;
        metadata.foundation_data = foundationData;
        metadata.face_reshape_data = faceReshapeData;
        metadata.face_distortion_data = faceDistortionData;
        metadata.object3d_warp_data = object3dWarpData;
        metadata.object3d_data = object3dData;
        metadata.earring_data = earringData;
        metadata.fentarix_data = fentaRixData;
        metadata.dynamic_range = dynamicRangeData;
        metadata.sticker_data = stickerData;
        metadata.hair_dye_data = peltaRelData;
        metadata.face_contour_metadata = faceContourData;
        metadata.bronzer_metadata = bronzerData;
        metadata.nose_shadow_metadata = noseShadowData;
        metadata.apple_cheeks_metadata = appleCheeksData;
        metadata.teeth_whiten_metadata = teethWhitenData;
        metadata.cube_eyewear_metadata = cubeEyewearData;
        // This is the allocated capacity from the constructor, not the number of faces found in a
        // frame; per-face presence is carried by is_face_detected_array.
        metadata.detected_face_length = faceCount;
    }

    /**
     * The single & does not short-circuit, so getBackgroundData runs even when getLiveMetadata
     * returns false and the background data is refreshed on every call. The result is true only
     * when both calls return true. The arguments must follow getLiveMetadata's parameter order,
     * which differs from the field order; faceContourData, for instance, comes after
     * noseShadowData.
     */
    public boolean isAllDataReady() {
        return venus.getLiveMetadata(
                almeZaMetadata, eyeSparkleMetadata, eyeMakeupMetadata, lipstickData, liplinerData,
                blush3dData, smoothData, frameInformation, foundationData, faceReshapeData,
                faceDistortionData, object3dWarpData, object3dData, earringData, fentaRixData, dynamicRangeData,
                stickerData, peltaRelData, eyebrow3dData, eyebrowWarp3dData, bronzerData, noseShadowData,
                faceContourData, appleCheeksData, teethWhitenData, cubeEyewearData, faceDetected
        ) & venus.getBackgroundData(backgroundData);
    }

    /**
     * Pushes the flags filled by the last isAllDataReady call.
     */
    public void applyDetection() {
        applyDetectionResult(faceDetected);
    }

    /**
     * Pushes the alternate flags in faceDetectedAlt instead of the fetched ones.
     */
    public void applyAltDetection() {
        applyDetectionResult(faceDetectedAlt);
    }

    public final void applyDetectionResult(boolean[] detectionResult) {
        // The array reference is stored, not copied, so later changes to the passed array show
        // through metadata until the next call replaces it.
        metadata.is_face_detected_array = detectionResult;
        makeupFilter.updateMetadata(metadata);
        if (backgroundFilter != null) {
            // Only face 0's data is used for the background segment update, whatever the face
            // count.
            backgroundFilter.updateSegmentData(backgroundData, peltaRelData[0]);
        }
    }
}
