package com.torletro.youcammakeup.utility.ainotification

import android.util.Log
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.pf.common.gson.Gsonlizable

/**
 * A pack flattened from any category. The fixed "type" string drives every derived flag and the
 * deeplink.
 */
@Gsonlizable
data class AiAvatarPackData(
    val receiptId: String,
    var status: String,
    val type: String,
    val isCreditPack: Boolean = false,
    val timestamp: Long = 0L
) {

    /**
     * A fashion pack always yields "fashion" whatever its receipt says. Any other receipt needs at
     * least three "[pf]" parts, or list[2] throws IndexOutOfBoundsException.
     */
    fun getTypeKey(): String {
        // The receipt id is split on the literal "[pf]"; its third part names the pack type.
        val list: List<String> = receiptId.split("[pf]")
        val result = if (isFashion) {
            "fashion"
        } else {
            list[2]
        }

        // Both avatar receipt kinds collapse to one key, so "a[pf]b[pf]avtV3Art" and
        // "a[pf]b[pf]avatarV3" both give "avatar_humans".
        return when(result) {
            "avtV3Art", "avatarV3" -> "avatar_humans"
            "avatarPet" -> "avatar_pets"
            "studioV3" -> "studio"
            else -> result
        }
    }

    /**
     * The feature name may already carry a query string, so the separator keeps the URL valid. "x"
     * gives "x?history=true…", while "x?y=1" gives "x?y=1&history=true…".
     */
    fun getDeeplink(): String? {
        val params = featureTypeName
        val separator: String = if(params.contains("?")) "&" else "?"
        Log.d("AIAvatarPackWithType", "deeplinkParams: $params, $receiptId")

        // Pro avatars ignore the separator and always append "?type=professional", so their
        // feature name must not already hold a "?".
        return if(isProAvatar)
            "ymk://action/$params?type=professional&history=true&orderId=${receiptId}"
        else
            "ymk://action/${params}${separator}history=true&orderId=${receiptId}"
    }

    /**
     * The type string is resolved fresh on each call, so every derived flag below follows "type"
     * without caching.
     */
    fun getFeatureTypeName() = MagicAvatarHelper.AiMagicFeatureType.a.a(type).c()

    val isAvatar
        get() = MagicAvatarHelper.AiMagicFeatureType.a.a(type) == MagicAvatarHelper.AiMagicFeatureType.Avatar

    val isFashion
        get() = MagicAvatarHelper.AiMagicFeatureType.a.a(type) == MagicAvatarHelper.AiMagicFeatureType.Fashion

    val isProAvatar
        get() = MagicAvatarHelper.AiMagicFeatureType.a.a(type) == MagicAvatarHelper.AiMagicFeatureType.ProAvatar

    /**
     * This set is narrower than the packs buildPacks marks with isCreditPack, since TextToImage,
     * ImageToImage, HairStyle, Clothing and AiReplace are left out. The two can disagree for the
     * same pack.
     */
    val isCreditPackType
        get() = MagicAvatarHelper.AiMagicFeatureType.a.a(type).let {
            it == MagicAvatarHelper.AiMagicFeatureType.ImageToVideo
            || it == MagicAvatarHelper.AiMagicFeatureType.VideoEnhance
            || it == MagicAvatarHelper.AiMagicFeatureType.Copilot
        }

    /**
     * Prints only three fields and leaves out the credit flag and the timestamp.
     */
    override fun toString(): String {
        return "AiAvatarPackData(receiptId='$receiptId', status='$status', type='$type')"
    }

    companion object Factory {
        /**
         * Output order follows the category order below, not the JSON order, and duplicates are
         * kept. A null model gives an empty list.
         */
        fun buildPacks(
            aiTypeToUnseenPacks: GenAIPackDataJsonModel?,
        ): List<AiAvatarPackData> {
            val packs = mutableListOf<AiAvatarPackData>()
            // map is used only for its side effect of adding to packs; its result list is thrown
            // away.
            aiTypeToUnseenPacks?.artistic?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Avatar.f()
                    )
                )
            }
            aiTypeToUnseenPacks?.fashion?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Fashion.f()
                    )
                )
            }
            aiTypeToUnseenPacks?.studio?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Studio.f()
                    )
                )
            }
            aiTypeToUnseenPacks?.headshot?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Headshot.f()
                    )
                )
            }
            // Portrait packs are stored as ProAvatar, which gives them the professional deeplink
            // form.
            aiTypeToUnseenPacks?.portrait?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ProAvatar.f()
                    )
                )
            }
            // From here on every category is flagged as a credit pack, and the timestamp stays at
            // its default of 0.
            aiTypeToUnseenPacks?.imageToVideo?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ImageToVideo.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.videoEnhance?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.VideoEnhance.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.textToImage?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.TextToImage.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.imageToImage?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ImageToImage.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.hairStyle?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.HairStyle.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.clothing?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Clothing.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.copilot?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Copilot.f(),
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.aiReplace?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.AiReplace.f(),
                        isCreditPack = true
                    )
                )
            }
            return packs
        }
    }
}
