/*
 * Wraps one native object, held as a long address, so Java code can drive it. The no-argument
 * constructor allocates and owns a new native object, while the two-argument constructor adopts an
 * existing address with or without ownership. Apart from the constructors, nativePointerOf,
 * finalize and dispose, every method forwards to a static UIVenusJNI function and returns its
 * result unchanged. Each call passes this object's address and the object itself, then each
 * wrapper argument as its address (from that type's nativePointerOf) followed by the wrapper.
 * Primitives, strings and the ByteBuffer go across as given, and the one enum-like argument goes
 * by its nativeValue(). After dispose the address is 0, and any later call still forwards that 0.
 */
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

public class CUIVenusPhoto {
    /**
     * True when this wrapper is responsible for freeing the native object; dispose deletes only
     * when it is set.
     */
    public transient boolean ownsNative;
    /**
     * Address of the native object, or 0 once disposed; transient keeps it out of default Java
     * serialization, so a deserialized copy holds 0 rather than a stale address.
     */
    public transient long nativePointer;

    /**
     * Adopts an existing native address; with ownNative false, dispose only forgets the address
     * and never deletes it.
     */
    public CUIVenusPhoto(long pointer, boolean ownNative) {
        this.ownsNative = ownNative;
        this.nativePointer = pointer;
    }

    public CUIVenusPhoto() {
        // Allocates a fresh native object and takes ownership, so dispose or finalization deletes
        // it.
        this(UIVenusJNI.new_CUIVenusPhoto(), true);
    }

    /**
     * Lets callers pass an optional wrapper: null maps to address 0, otherwise the wrapper's
     * current address, which is also 0 after dispose.
     */
    public static long nativePointerOf(CUIVenusPhoto obj) {
        if (obj == null) return 0;
        return obj.nativePointer;
    }

    /**
     * Runs dispose when the garbage collector finalizes the wrapper, so an owned native object
     * that was never disposed is still deleted; after an explicit dispose this does nothing.
     */
    @Override
    public void finalize() {
        this.dispose();
    }

    /**
     * Synchronized so two callers, or a caller racing finalization, cannot both see a nonzero
     * address and delete it twice; a second call finds the address already 0 and returns.
     */
    public synchronized void dispose() {
        if (this.nativePointer != 0) {
            if (this.ownsNative) {
                // Cleared before the native delete, so no later path frees the same address again.
                this.ownsNative = false;
                UIVenusJNI.delete_CUIVenusPhoto(this.nativePointer);
            }
            // Zeroed whether or not it was owned, so an adopted address is dropped without being
            // freed.
            this.nativePointer = 0;
        }
    }

    /**
     * Sends, in order, the image, face rect, alignment data, and two eyebrow point sets (edit,
     * then adjust), followed by the minHeight and maxHeight floats as passed. A null wrapper goes
     * across as address 0 with a null object.
     */
    public boolean analyzeSampleImage(CImageBuffer sampleImage, UIFaceRect faceRect, UIFaceAlignmentData align, UIEyebrow3dEditPoints eb3dEditPoints, UIEyebrow3dEditPoints eb3dAdjustPoints, float minHeight, float maxHeight) {
        return UIVenusJNI.CUIVenusPhoto_AnalyzeSampleImage(this.nativePointer, this, CImageBuffer.nativePointerOf(sampleImage), sampleImage, UIFaceRect.nativePointerOf(faceRect), faceRect, UIFaceAlignmentData.nativePointerOf(align), align, UIEyebrow3dEditPoints.nativePointerOf(eb3dEditPoints), eb3dEditPoints, UIEyebrow3dEditPoints.nativePointerOf(eb3dAdjustPoints), eb3dAdjustPoints, minHeight, maxHeight);
    }

    /**
     * Both wrappers travel as address then object; the int result is the native return value as
     * is.
     */
    public int getFaceAlignmentData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentData(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect, UIFaceAlignmentData.nativePointerOf(alignmentData), alignmentData);
    }

    /**
     * imageID is passed as a plain int ahead of the vector wrapper's address and object.
     */
    public int getFaceInfos(int imageID, UIFaceRectVector faceInfos) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceInfos(this.nativePointer, this, imageID, UIFaceRectVector.nativePointerOf(faceInfos), faceInfos);
    }

    public int getFaceMetadata(int faceIndex, UIFaceMetadataVector faceMetadataVector) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceMetadata(this.nativePointer, this, faceIndex, UIFaceMetadataVector.nativePointerOf(faceMetadataVector), faceMetadataVector);
    }

    public boolean deleteFaceInfo(UIFaceRect faceRect) {
        return UIVenusJNI.CUIVenusPhoto_DeleteFaceInfo(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect);
    }


    /**
     * All six path strings go across in the declared order; swapping two still compiles but hands
     * each file to the wrong slot.
     */
    public boolean setEmulationModelPaths(String videoConfFN, String model2DFN, String model3DFN, String model3DBlurFN, String modelSkinFN, String modelShinedFN) {
        return UIVenusJNI.CUIVenusPhoto_SetEmulationModelPaths(this.nativePointer, this, videoConfFN, model2DFN, model3DFN, model3DBlurFN, modelSkinFN, modelShinedFN);
    }


    /**
     * Takes only a cache-vector wrapper; getValsaVelInternalModelVersion and
     * getInternalModelVersion accept the same vector type but return int instead of boolean.
     */
    public boolean getEmulationModelVersion(UIFaceModelCacheVector cacheList) {
        return UIVenusJNI.CUIVenusPhoto_GetEmulationModelVersion(this.nativePointer, this, UIFaceModelCacheVector.nativePointerOf(cacheList), cacheList);
    }


    public boolean detectOpenMouth(UIFaceRect faceRect) {
        return UIVenusJNI.CUIVenusPhoto_DetectOpenMouth(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect);
    }

    /**
     * luminance is forwarded as a raw float with no range check on the Java side.
     */
    public int changeWigColor(UIWigColor wigcolor, float luminance) {
        return UIVenusJNI.CUIVenusPhoto_ChangeWigColor(this.nativePointer, this, UIWigColor.nativePointerOf(wigcolor), wigcolor, luminance);
    }

    /**
     * Three path strings, against six plus a flag in setInternalModelPaths; both return the native
     * int unchanged.
     */
    public int setValsaVelInternalModelPaths(String faceRect, String perspectiveCfg, String FLShapeCfg) {
        return UIVenusJNI.CUIVenusPhoto_SetValsaVelInternalModelPaths(this.nativePointer, this, faceRect, perspectiveCfg, FLShapeCfg);
    }


    public int getValsaVelInternalModelVersion(UIFaceModelCacheVector cacheList) {
        return UIVenusJNI.CUIVenusPhoto_GetValsaVelInternalModelVersion(this.nativePointer, this, UIFaceModelCacheVector.nativePointerOf(cacheList), cacheList);
    }


    /**
     * Six path strings followed by the softwareModel flag, forwarded in exactly this order.
     */
    public int setInternalModelPaths(String faceRect, String perspectiveCfg, String BBHModelCfg, String FLShapeCfg, String BWModelCfg, String DTModelCfg, boolean softwareModel) {
        return UIVenusJNI.CUIVenusPhoto_SetInternalModelPaths(this.nativePointer, this, faceRect, perspectiveCfg, BBHModelCfg, FLShapeCfg, BWModelCfg, DTModelCfg, softwareModel);
    }


    public int getInternalModelVersion(UIFaceModelCacheVector cacheList) {
        return UIVenusJNI.CUIVenusPhoto_GetInternalModelVersion(this.nativePointer, this, UIFaceModelCacheVector.nativePointerOf(cacheList), cacheList);
    }


    /**
     * venusFaceId goes as an int before the two wrapper pairs.
     */
    public boolean getFacePointFromFaceAlignData(int venusFaceId, UIMakeupLiveFaceAlignData venusFaceData, UIFacePoint faceData) {
        return UIVenusJNI.CUIVenusPhoto_GetFacePointFromFaceAlignData(this.nativePointer, this, venusFaceId, UIMakeupLiveFaceAlignData.nativePointerOf(venusFaceData), venusFaceData, UIFacePoint.nativePointerOf(faceData), faceData);
    }


    /**
     * Takes nothing beyond this object and returns the native float directly.
     */
    public float getInferenceFPS() {
        return UIVenusJNI.CUIVenusPhoto_GetInferenceFPS(this.nativePointer, this);
    }

    public boolean getIsMaskDetected(UIFaceRect faceRect) {
        return UIVenusJNI.CUIVenusPhoto_GetIsMaskDetected(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect);
    }

    /**
     * Same argument shape as endWarpWigInLocal: the info wrapper, then the image buffer wrapper.
     */
    public int getWarpedWigModel(UIWarpedWigImageInfo info, CImageBuffer CIB) {
        return UIVenusJNI.CUIVenusPhoto_GetWarpedWigModel(this.nativePointer, this, UIWarpedWigImageInfo.nativePointerOf(info), info, CImageBuffer.nativePointerOf(CIB), CIB);
    }

    public int endWarpWigInLocal(UIWarpedWigImageInfo info, CImageBuffer CIB) {
        return UIVenusJNI.CUIVenusPhoto_EndWarpWigInLocal(this.nativePointer, this, UIWarpedWigImageInfo.nativePointerOf(info), info, CImageBuffer.nativePointerOf(CIB), CIB);
    }

    public boolean getFacePose(UIFaceRect faceRect, UIPose pRect) {
        return UIVenusJNI.CUIVenusPhoto_GetFacePose(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect, UIPose.nativePointerOf(pRect), pRect);
    }

    /**
     * Returns nothing, so the Java side gets no success indication from this call.
     */
    public void flipWig(boolean flip) {
        UIVenusJNI.CUIVenusPhoto_FlipWig(this.nativePointer, this, flip);
    }

    public int getAutoWigLuminanceParameter(UIFaceRect faceRect, UIWigLuminance LuminanceParameter) {
        return UIVenusJNI.CUIVenusPhoto_GetAutoWigLuminanceParameter(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect, UIWigLuminance.nativePointerOf(LuminanceParameter), LuminanceParameter);
    }


    /**
     * srcRadius and resultRadius share the type UIIrisRadius, so only their position decides which
     * one the native side gets first.
     */
    public int getIrisRadius(UIFaceRect faceRect, UIIrisRadius srcRadius, UIIrisRadius resultRadius) {
        return UIVenusJNI.CUIVenusPhoto_GetIrisRadius(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect, UIIrisRadius.nativePointerOf(srcRadius), srcRadius, UIIrisRadius.nativePointerOf(resultRadius), resultRadius);
    }


    /**
     * Two ints come first, venusFaceId then faceId. The parameter named faceRect is a
     * UIMakeupLiveFaceAlignData; pRect is the UIFaceRect.
     */
    public boolean getPreciseFaceRect(int venusFaceId, int faceId, UIMakeupLiveFaceAlignData faceRect, UIFaceRect pRect) {
        return UIVenusJNI.CUIVenusPhoto_GetPreciseFaceRect(this.nativePointer, this, venusFaceId, faceId, UIMakeupLiveFaceAlignData.nativePointerOf(faceRect), faceRect, UIFaceRect.nativePointerOf(pRect), pRect);
    }

    /**
     * Three separate UIFacePoint wrappers (left eye, right eye, mouth) are marshalled in that
     * order, then the result alignment wrapper.
     */
    public int manualGetFaceAlignmentData(CImageBuffer img, UIFacePoint leftEyePt, UIFacePoint rightEyePt, UIFacePoint mouthPt, UIFaceAlignmentData resultAlignmentData) {
        return UIVenusJNI.CUIVenusPhoto_ManualGetFaceAlignmentData(this.nativePointer, this, CImageBuffer.nativePointerOf(img), img, UIFacePoint.nativePointerOf(leftEyePt), leftEyePt, UIFacePoint.nativePointerOf(rightEyePt), rightEyePt, UIFacePoint.nativePointerOf(mouthPt), mouthPt, UIFaceAlignmentData.nativePointerOf(resultAlignmentData), resultAlignmentData);
    }

    public boolean getFaceAlignmentDataForSticker(UIFaceRect faceRect, UIMakeupLiveFaceAlignData pRect) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentDataForSticker(this.nativePointer, this, UIFaceRect.nativePointerOf(faceRect), faceRect, UIMakeupLiveFaceAlignData.nativePointerOf(pRect), pRect);
    }

    public int continueWarpWigInLocal(UIFacePoint facePoint) {
        return UIVenusJNI.CUIVenusPhoto_ContinueWarpWigInLocal(this.nativePointer, this, UIFacePoint.nativePointerOf(facePoint), facePoint);
    }

    /**
     * Like flipWig and releaseWigOffsetData, this returns nothing and passes only this object.
     */
    public void resetWarpWig() {
        UIVenusJNI.CUIVenusPhoto_ResetWarpWig(this.nativePointer, this);
    }

    public void releaseWigOffsetData() {
        UIVenusJNI.CUIVenusPhoto_ReleaseWigOffsetData(this.nativePointer, this);
    }

    /**
     * img is a ByteBuffer handed straight through with no address lookup, unlike cib.
     * adjustBoundary and threshold go as primitives.
     */
    public int updatePeltaRelMask(CImageBuffer cib, ByteBuffer img, boolean adjustBoundary, int threshold) {
        return UIVenusJNI.CUIVenusPhoto_UpdatePeltaRelMask(this.nativePointer, this, CImageBuffer.nativePointerOf(cib), cib, img, adjustBoundary, threshold);
    }

    public boolean releaseMakeupBuffer() {
        return UIVenusJNI.CUIVenusPhoto_ReleaseMakeupBuffer(this.nativePointer, this);
    }

    public boolean loadWigOffsetData(String wigOffsetDataFile) {
        return UIVenusJNI.CUIVenusPhoto_LoadWigOffsetData(this.nativePointer, this, wigOffsetDataFile);
    }

    public boolean resetGetMakeupImageProgress() {
        return UIVenusJNI.CUIVenusPhoto_ResetGetMakeupImageProgress(this.nativePointer, this);
    }

    public boolean isModelLoaded() {
        return UIVenusJNI.CUIVenusPhoto_IsModelLoaded(this.nativePointer, this);
    }

    /**
     * imgRotation is a UITransform and facePoint a UIFacePoint, each sent as address then wrapper.
     */
    public int startWarpWigInLocal(UITransform imgRotation, UIFacePoint facePoint) {
        return UIVenusJNI.CUIVenusPhoto_StartWarpWigInLocal(this.nativePointer, this, UITransform.nativePointerOf(imgRotation), imgRotation, UIFacePoint.nativePointerOf(facePoint), facePoint);
    }

    public int queryGetMakeupImageProgress() {
        return UIVenusJNI.CUIVenusPhoto_QueryGetMakeupImageProgress(this.nativePointer, this);
    }

    public boolean isLocalMoveWigDone() {
        return UIVenusJNI.CUIVenusPhoto_IsLocalMoveWigDone(this.nativePointer, this);
    }

    /**
     * originalWidth is the only primitive among the seven parameters, sitting between the handle
     * points and the face rect.
     */
    public int getEyewearNaturalLookingModelAndTranslation(CImageBuffer eyewearImage, UIFacePoint leftHandle, UIFacePoint rightHandle, int originalWidth, UIFaceRect pRect, UIFaceAlignmentData pFaceAlignmentData, UITransform transform) {
        return UIVenusJNI.CUIVenusPhoto_GetEyewearNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.nativePointerOf(eyewearImage), eyewearImage, UIFacePoint.nativePointerOf(leftHandle), leftHandle, UIFacePoint.nativePointerOf(rightHandle), rightHandle, originalWidth, UIFaceRect.nativePointerOf(pRect), pRect, UIFaceAlignmentData.nativePointerOf(pFaceAlignmentData), pFaceAlignmentData, UITransform.nativePointerOf(transform), transform);
    }

    /**
     * Same argument shape as the hat variant: image buffer, two handle points, face rect,
     * alignment data, transform.
     */
    public int getHairbandNaturalLookingModelAndTranslation(CImageBuffer naturalLookingModel, UIFacePoint hairbandLeft, UIFacePoint hairbandRight, UIFaceRect facePtr, UIFaceAlignmentData faceAlignData, UITransform hairbandTransform) {
        return UIVenusJNI.CUIVenusPhoto_GetHairbandNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.nativePointerOf(naturalLookingModel), naturalLookingModel, UIFacePoint.nativePointerOf(hairbandLeft), hairbandLeft, UIFacePoint.nativePointerOf(hairbandRight), hairbandRight, UIFaceRect.nativePointerOf(facePtr), facePtr, UIFaceAlignmentData.nativePointerOf(faceAlignData), faceAlignData, UITransform.nativePointerOf(hairbandTransform), hairbandTransform);
    }

    public int getHatNaturalLookingModelAndTranslation(CImageBuffer naturalLookingModel, UIFacePoint leftHandle, UIFacePoint rightHandle, UIFaceRect facePtr, UIFaceAlignmentData faceAlignData, UITransform hatTransform) {
        return UIVenusJNI.CUIVenusPhoto_GetHatNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.nativePointerOf(naturalLookingModel), naturalLookingModel, UIFacePoint.nativePointerOf(leftHandle), leftHandle, UIFacePoint.nativePointerOf(rightHandle), rightHandle, UIFaceRect.nativePointerOf(facePtr), facePtr, UIFaceAlignmentData.nativePointerOf(faceAlignData), faceAlignData, UITransform.nativePointerOf(hatTransform), hatTransform);
    }

    /**
     * Nine wrapper parameters, each expanded into address and object, so together with this
     * object's pair the native call receives 20 values.
     */
    public int getEarringNaturalLookingModelAndTranslation(CImageBuffer naturalLookingModel, UIFacePoint earringLeftHandle, UIFacePoint earringRightHandle, UIFacePoint earLeftHandle, UIFacePoint earRightHandle, UIFaceRect facePtr, UIFaceAlignmentData faceAlignData, UITransform leftEarringTransform, UITransform rightEarringTransform) {
        return UIVenusJNI.CUIVenusPhoto_GetEarringNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.nativePointerOf(naturalLookingModel), naturalLookingModel, UIFacePoint.nativePointerOf(earringLeftHandle), earringLeftHandle, UIFacePoint.nativePointerOf(earringRightHandle), earringRightHandle, UIFacePoint.nativePointerOf(earLeftHandle), earLeftHandle, UIFacePoint.nativePointerOf(earRightHandle), earRightHandle, UIFaceRect.nativePointerOf(facePtr), facePtr, UIFaceAlignmentData.nativePointerOf(faceAlignData), faceAlignData, UITransform.nativePointerOf(leftEarringTransform), leftEarringTransform, UITransform.nativePointerOf(rightEarringTransform), rightEarringTransform);
    }

    /**
     * The back handle points come after the transform, not beside the front ones, and
     * adjustShoulderHeightBy is the last value forwarded.
     */
    public int getNecklaceNaturalLookingModelAndTranslation(CImageBuffer naturalLookingModel, UIFacePoint FrontLeftHandle, UIFacePoint FrontRightHandle, UIFaceRect facePtr, UIFaceAlignmentData faceAlignData, UITransform necklaceTransform, UIFacePoint BackLeftHandle, UIFacePoint BackRightHandle, float adjustShoulderHeightBy) {
        return UIVenusJNI.CUIVenusPhoto_GetNecklaceNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.nativePointerOf(naturalLookingModel), naturalLookingModel, UIFacePoint.nativePointerOf(FrontLeftHandle), FrontLeftHandle, UIFacePoint.nativePointerOf(FrontRightHandle), FrontRightHandle, UIFaceRect.nativePointerOf(facePtr), facePtr, UIFaceAlignmentData.nativePointerOf(faceAlignData), faceAlignData, UITransform.nativePointerOf(necklaceTransform), necklaceTransform, UIFacePoint.nativePointerOf(BackLeftHandle), BackLeftHandle, UIFacePoint.nativePointerOf(BackRightHandle), BackRightHandle, adjustShoulderHeightBy);
    }

    /**
     * fname and pos go as a String and an int between the wrapper pairs.
     */
    public int getRecommendFaceContour(String fname, UIIntPoint facePtr, int pos, UIColorVector colorVec, UIRecommendFaceContour recommendContour) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContour(this.nativePointer, this, fname, UIIntPoint.nativePointerOf(facePtr), facePtr, pos, UIColorVector.nativePointerOf(colorVec), colorVec, UIRecommendFaceContour.nativePointerOf(recommendContour), recommendContour);
    }

    /**
     * Both int vectors are UIIntVector, so swapping btmPaletteType and btmRenderType compiles
     * silently.
     */
    public int getRecommendFaceContourPalette(int faceStyleID, UIColorVector btmColor, UIIntVector btmPaletteType, UIIntVector btmRenderType) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContourPalette(this.nativePointer, this, faceStyleID, UIColorVector.nativePointerOf(btmColor), btmColor, UIIntVector.nativePointerOf(btmPaletteType), btmPaletteType, UIIntVector.nativePointerOf(btmRenderType), btmRenderType);
    }

    /**
     * Overload 0 of the native DeepDetectPeltaRelMask, for a vector of face rects filtered by
     * minFacePixels.
     */
    public boolean deepDetectPeltaRelMaskWithRects(CImageBuffer rgbImage, UIFaceRectVector rects, int minFacePixels, boolean flip) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_0(this.nativePointer, this, CImageBuffer.nativePointerOf(rgbImage), rgbImage, UIFaceRectVector.nativePointerOf(rects), rects, minFacePixels, flip);
    }

    /**
     * Calls native overload 1, which takes a single rect and no minimum face size.
     */
    public boolean deepDetectPeltaRelMaskWithRect(CImageBuffer rgbImage, UIFaceRect rect, boolean flip) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_1(this.nativePointer, this, CImageBuffer.nativePointerOf(rgbImage), rgbImage, UIFaceRect.nativePointerOf(rect), rect, flip);
    }

    /**
     * dyeMode is converted with nativeValue() before the call, so a null dyeMode throws
     * NullPointerException in Java instead of reaching native code as 0 the way null wrappers do.
     */
    public int generatePeltaRelThumbnail(CImageBuffer mask, UIColor peltaRelColor, UIPeltaRelMode dyeMode) {
        return UIVenusJNI.CUIVenusPhoto_GeneratePeltaRelThumbnail(this.nativePointer, this, CImageBuffer.nativePointerOf(mask), mask, UIColor.nativePointerOf(peltaRelColor), peltaRelColor, dyeMode.nativeValue());
    }


    /**
     * size is forwarded as given, with no check on the Java side.
     */
    public boolean dilateMask(CImageBuffer mask, int size) {
        return UIVenusJNI.CUIVenusPhoto_DilateMask(this.nativePointer, this, CImageBuffer.nativePointerOf(mask), mask, size);
    }

    /**
     * A single image wrapper in; the native int comes back as is.
     */
    public int analyzeImage(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_AnalyzeImage(this.nativePointer, this, CImageBuffer.nativePointerOf(image), image);
    }

    /**
     * Two CImageBuffer wrappers, original then output, precede the settings and metadata wrappers;
     * swapping the two images compiles without error.
     */
    public boolean getMakeupImage(CImageBuffer originalImage, CImageBuffer outputImage, UIVenusPipelineSettings pipelineSettings, UIFaceMetadataVector faceMetadataVector) {
        return UIVenusJNI.CUIVenusPhoto_GetMakeupImage(this.nativePointer, this, CImageBuffer.nativePointerOf(originalImage), originalImage, CImageBuffer.nativePointerOf(outputImage), outputImage, UIVenusPipelineSettings.nativePointerOf(pipelineSettings), pipelineSettings, UIFaceMetadataVector.nativePointerOf(faceMetadataVector), faceMetadataVector);
    }

    /**
     * Like the other diff-mask getters, this takes one CImageBuffer wrapper, here named
     * pipelineSettings despite its type.
     */
    public boolean getWrinkleDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetWrinkleDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getDarkCircleDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetDarkCircleDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getUnevennessDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetUnevennessDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getEyeBagDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetEyeBagDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getPoreDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetPoreDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getConcealerDiffMask(CImageBuffer pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetConcealerDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(pipelineSettings), pipelineSettings);
    }

    public boolean getRednessDiffMask(CImageBuffer rednessSrcImg) {
        return UIVenusJNI.CUIVenusPhoto_GetRednessDiffMask(this.nativePointer, this, CImageBuffer.nativePointerOf(rednessSrcImg), rednessSrcImg);
    }

    /**
     * Both arguments are UIEyebrow3dEditPoints, edit points first, the same order as in
     * analyzeSampleImage.
     */
    public boolean getEyebrow3DEditPoints(UIEyebrow3dEditPoints eb3dEditPoints, UIEyebrow3dEditPoints eb3dAdjustPoints) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrow3DEditPoints(this.nativePointer, this, UIEyebrow3dEditPoints.nativePointerOf(eb3dEditPoints), eb3dEditPoints, UIEyebrow3dEditPoints.nativePointerOf(eb3dAdjustPoints), eb3dAdjustPoints);
    }

    public int getEyebrowOriginalColor(UIFaceRect faceInfo, UIIntVector colorVec) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrowOriginalColor(this.nativePointer, this, UIFaceRect.nativePointerOf(faceInfo), faceInfo, UIIntVector.nativePointerOf(colorVec), colorVec);
    }

    /**
     * faceIndex sits between the two UILookParameters wrappers, each sent as address and object.
     */
    public int getLookParameters(UILookParameters lookParameters, int faceIndex, UILookParameters lookParameters1) {
        return UIVenusJNI.CUIVenusPhoto_GetLookParameters(this.nativePointer, this, UILookParameters.nativePointerOf(lookParameters), lookParameters, faceIndex, UILookParameters.nativePointerOf(lookParameters1), lookParameters1);
    }

    public int getRecommendFoundation(UIColorVector colorVec) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFoundation(this.nativePointer, this, UIColorVector.nativePointerOf(colorVec), colorVec);
    }

    /**
     * getPeltaRelMask, setPeltaRelMask and releasePeltaRelMask each take one CImageBuffer wrapper
     * and return the native boolean.
     */
    public boolean getPeltaRelMask(CImageBuffer cib) {
        return UIVenusJNI.CUIVenusPhoto_GetPeltaRelMask(this.nativePointer, this, CImageBuffer.nativePointerOf(cib), cib);
    }

    public boolean setPeltaRelMask(CImageBuffer cib) {
        return UIVenusJNI.CUIVenusPhoto_SetPeltaRelMask(this.nativePointer, this, CImageBuffer.nativePointerOf(cib), cib);
    }

    public boolean releasePeltaRelMask(CImageBuffer cib) {
        return UIVenusJNI.CUIVenusPhoto_ReleasePeltaRelMask(this.nativePointer, this, CImageBuffer.nativePointerOf(cib), cib);
    }

    /**
     * leftEyeState and rightEyeState go as plain ints after the image, rect, alignment and two
     * eyebrow wrappers.
     */
    public boolean prepareFaceData(CImageBuffer img, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UIEyebrow3dEditPoints leftEyebrow, UIEyebrow3dEditPoints rightEyebrow, int leftEyeState, int rightEyeState) {
        return UIVenusJNI.CUIVenusPhoto_PrepareFaceData(this.nativePointer, this, CImageBuffer.nativePointerOf(img), img, UIFaceRect.nativePointerOf(faceRect), faceRect, UIFaceAlignmentData.nativePointerOf(alignmentData), alignmentData, UIEyebrow3dEditPoints.nativePointerOf(leftEyebrow), leftEyebrow, UIEyebrow3dEditPoints.nativePointerOf(rightEyebrow), rightEyebrow, leftEyeState, rightEyeState);
    }

    /**
     * faceBrowSrc precedes faceBrowDst; both are UIFaceBrow, so only position distinguishes them.
     */
    public boolean projectAlignmentDataBackToSourceImage(CImageBuffer img, UIVenusPipelineSettings pipelineSettings, UIFaceBrow faceBrowSrc, UIFaceBrow faceBrowDst) {
        return UIVenusJNI.CUIVenusPhoto_ProjectAlignmentDataBackToSourceImage(this.nativePointer, this, CImageBuffer.nativePointerOf(img), img, UIVenusPipelineSettings.nativePointerOf(pipelineSettings), pipelineSettings, UIFaceBrow.nativePointerOf(faceBrowSrc), faceBrowSrc, UIFaceBrow.nativePointerOf(faceBrowDst), faceBrowDst);
    }

    /**
     * Takes the same single String file argument as loadWigOffsetData.
     */
    public boolean dumpWigOffsetData(String wigOffsetDataFile) {
        return UIVenusJNI.CUIVenusPhoto_DumpWigOffsetData(this.nativePointer, this, wigOffsetDataFile);
    }
}
