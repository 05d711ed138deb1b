/*
 * Classifies a credit-history action string into a CreditActionType. resolve first turns an
 * "expire" action with a known TargetType into an expired subscription or pay-as-you-go entry. It
 * then tries exact names and two substring token lists in a fixed order, falling back to Unknown.
 * Because the token lists match case-insensitive substrings, the branch order in resolve decides
 * the category when an action fits several. isFailedAction is not used by resolve and only tests
 * the "_failed" suffix.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class CreditActionType {
    TextToImage,
    VideoEnhance,
    VideoEnhanceFailedReturn,
    FaceSwap,
    StyleTransfer,
    ImageToVideo,
    TextToVideo,
    VideoDenoise,
    VideoLighting,
    VideoRepair,
    AiExpressions,
    AiMusicGenerator,
    PayAsYouGo,
    Subscription,
    Gift,
    CompensationFromCustomService,
    ExpiredSubscription,
    ExpiredPayAsYouGo,
    CustomHairstyle,
    Unknown;

    companion object {
        /**
         * The four oaTxt2Img_v1_5 and two fluxImgEdt_v2 entries also appear in textToImageTokens,
         * and that check runs first in resolve, so resolve returns TextToImage for them.
         */
        private val imageToVideoTokens = listOf(
            "img_to_video",
            "img2vid",
            "img2vidv2",
            "vidu_img_to_vid",
            "vidu_vid_tmpl",
            "vidu_ref_to_vid",
            "pvimg2vid",
            "veoimg2vid",
            "kling_vid_eff",
            "dynamix_vid",
            "oaTxt2Img_v1_5_low_r1_1",
            "oaTxt2Img_v1_5_medium_r1_1",
            "oaTxt2Img_v1_5_high_r1_1",
            "oaTxt2Img_v1_5_low_r2_3",
            "oaTxt2Img_v1_5_medium_r2_3",
            "oaTxt2Img_v1_5_high_r2_3",
            "fluxImgEdt_v2_pro",
            "fluxImgEdt_v2_flex"
        )

        /**
         * Matched by isTextToImage before the image-to-video tokens and every exact-name branch
         * except the custom hairstyle one.
         */
        private val textToImageTokens = listOf(
            "txt2img",
            "oaTxt2Img_low_r1_1",
            "imgenTxt2Img_v3",
            "imgenTxt2Img_v4",
            "imgenTxt2Img_v4_ultra",
            "gmnImgEdit_v2_5",
            "gmnImgEdit_v3_1k_2k",
            "gmnImgEdit_v3_4k",
            "fluxTxt2Img_v1_pro",
            "fluxTxt2Img_v1_1_pro",
            "fluxTxt2Img_v1_1_pro_ultra",
            "fluxImgEdt_v1_kontext_pro",
            "fluxImgEdt_v1_kontext_max",
            "bpTxt2Img",
            "bpImg2Img",
            "oaTxt2Img_medium_r1_1",
            "oaTxt2Img_high_r1_1",
            "oaTxt2Img_low_r2_3",
            "oaTxt2Img_medium_r2_3",
            "oaTxt2Img_high_r2_3",
            "art_generator",
            "oaTxt2Img_v1_5_low_r1_1",
            "oaTxt2Img_v1_5_medium_r1_1",
            "oaTxt2Img_v1_5_high_r1_1",
            "oaTxt2Img_v1_5_low_r2_3",
            "oaTxt2Img_v1_5_medium_r2_3",
            "oaTxt2Img_v1_5_high_r2_3",
            "fluxImgEdt_v2_pro",
            "fluxImgEdt_v2_flex"
        )

        /**
         * creditType matters only when action is "expire"; with a null creditType, "expire" falls
         * through, matches no branch, and yields Unknown.
         */
        fun resolve(action: String, creditType: TargetType?): CreditActionType {
            if (action == "expire" && creditType != null) {
                return when (creditType) {
                    TargetType.subs -> ExpiredSubscription
                    TargetType.inapp -> ExpiredPayAsYouGo
                }
            }
            return when {
                // The custom hairstyle action is also a text-to-image token, so it is matched first.
                action == "gmnImgEdit_v3_1k_2k" -> CustomHairstyle
                // A substring hit is enough, so "oaTxt2Img_low_r1_1_failed" contains "txt2img"
                // ignoring case and resolves to TextToImage rather than Unknown.
                isTextToImage(action) -> TextToImage
                action == "video_sr" -> VideoEnhance
                action == "video_sr_failed" -> VideoEnhanceFailedReturn
                // These list checks need the whole string to match, case-sensitively, unlike the
                // token checks.
                listOf("face_swap_vid_duration", "face_swap_vid_multi_duration", "face_swap_vid_duration_failed", "face_swap_vid_multi_duration_failed").contains(action) -> FaceSwap
                listOf("video_trans", "video_trans_failed").contains(action) -> StyleTransfer
                // A token matches anywhere in the action, so "img2vid" also matches "pvimg2vid"
                // and "veoimg2vid".
                isImageToVideo(action) -> ImageToVideo
                listOf("txt2Vid_std", "txt2Vid_plus", "txt2Vid_pro", "txt2Vid_std_failed", "txt2Vid_plus_failed", "txt2Vid_pro_failed").contains(action) -> TextToVideo
                listOf("video_denoise", "video_denoise_failed").contains(action) -> VideoDenoise
                listOf("video_lighting", "video_lighting_failed").contains(action) -> VideoLighting
                listOf("video_rpr", "video_rpr_failed").contains(action) -> VideoRepair
                listOf("livePortVid", "livePortVid_failed").contains(action) -> AiExpressions
                listOf("audComp", "audComp_failed").contains(action) -> AiMusicGenerator
                action == "permanent_duration" -> PayAsYouGo
                // Renewals are counted as Subscription; only "permanent_duration" yields
                // PayAsYouGo.
                listOf("subscription_duration", "renew", "renew_duration").contains(action) -> Subscription
                action == "dur_sign_up_gift" -> Gift
                action == "compensation_from_customer_service" -> CompensationFromCustomService
                else -> Unknown
            }
        }

        /**
         * Callers can use this without resolve's precedence, so a value in both token lists
         * returns true here and from isTextToImage.
         */
        fun isImageToVideo(value: String): Boolean {
            return imageToVideoTokens.any { value.contains(it, ignoreCase = true) }
        }

        /**
         * A null value gives false because the safe call yields null, which is not equal to true;
         * case is ignored, so "video_sr_FAILED" also counts.
         */
        fun isFailedAction(value: String?): Boolean {
            return value?.endsWith("_failed", ignoreCase = true) == true
        }

        fun isTextToImage(value: String): Boolean {
            return textToImageTokens.any { value.contains(it, ignoreCase = true) }
        }
    }
}
