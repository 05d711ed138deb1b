/*
 * Holds one payload class per cloud export feature, each with a single read-only Int quota. The
 * property name is the JSON name, so renaming a property changes which field its quota is read
 * from.
 */
package com.torletro.youcammakeup.utility

/**
 * The payloads of the cloud export settings (GetCloudSettingsResponse results), one per feature:
 * each holds the feature's daily export quota under the JSON name CloudExportHelper reads. A
 * missing field reads as 0.
 */
object CloudExportStructure {
    /**
     * With no argument a payload holds 0, e.g. CloudLipExportPayload().lipColorExport is 0.
     */
    class CloudLipExportPayload(val lipColorExport: Int = 0)
    class CloudBlemishExportPayload(val blemishExport: Int = 0)
    class CloudEyebagExportPayload(val eyeBagExport: Int = 0)
    class CloudShineExportPayload(val shineExport: Int = 0)
    class CloudDradeZoExportPayload(val dradeZoExport: Int = 0)
    class CloudAnimationExportPayload(val animationExport: Int = 0)
    class CloudLipPlumperExportPayload(val lipPlumperExport: Int = 0)
    /**
     * This key names the wrinkle removal and not just the wrinkle that the class names.
     */
    class CloudWrinkleExportPayload(val wrinkleRemovalExport: Int = 0)
    class CloudAgingExportPayload(val agingExport: Int = 0)
    class CloudPoreExportPayload(val poreExport: Int = 0)
    class CloudConcealerExportPayload(val concealerExport: Int = 0)
    class CloudTeethWhitenExportPayload(val teethWhitenExport: Int = 0)
    class CloudBodyTunerExportPayload(val bodyTunerExport: Int = 0)
    class CloudRemovalExportPayload(val removalExport: Int = 0)
    class CloudEyelashExportPayload(val eyelashExport: Int = 0)
    /**
     * This key is written skincare, with a lowercase c, unlike the class name.
     */
    class CloudSkinCareExportPayload(val skincareExport: Int = 0)
    class CloudEyelinerExportPayload(val eyelinerExport: Int = 0)
    class CloudEyebrowExportPayload(val eyebrowExport: Int = 0)
    /**
     * This feature's quota sits under the bare name export, with no feature prefix.
     */
    class CloudPeltarelExportPayload(val export: Int = 0)
    /**
     * Here the quota is named dailyExport rather than after its feature.
     */
    class CloudTallerExportPayload(val dailyExport: Int = 0)
    class CloudPhotoRepairExportPayload(val photoRepairExport: Int = 0)
    class CloudAITextToImageExportPayload(val aiTextToImageExport: Int = 0)
    class CloudHairstyleCustomExportPayload(val hairstyleCustomExport: Int = 0)
    class CloudValsavelExportPayload(val valsavelExport: Int = 0)
}
