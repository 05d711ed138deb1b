/*
 * Models one AI generation order (a pack) and derives a type key and a history deeplink from it.
 * Each computed property resolves the stored type string through
 * MagicAvatarHelper.AiMagicFeatureType.fromType on every call, so they always follow the current
 * type. Factory.buildPacks flattens the per-category lists of a GenAIPackDataJsonModel into one
 * list and fixes each pack's feature type from the category it came from.
 */
package com.torletro.youcammakeup.utility.ainotification

import android.util.Log
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.pf.common.gson.Gsonlizable

/**
 * Equality and hashCode cover all five constructor values, including the mutable status, so
 * changing status on an instance used as a hash key or set element changes its hash.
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
     * Fashion packs always yield "fashion". Otherwise the third "[pf]"-separated part of receiptId
     * is used, so a non-fashion receipt id with fewer than three parts makes list[2] throw. The
     * listed part names then map to shared keys, e.g. "x[pf]y[pf]avatarPet" gives "avatar_pets",
     * while an unlisted part such as "studio" is returned unchanged.
     */
    fun getTypeKey(): String {
        // The receipt id is split on the literal "[pf]"; its third part names the pack type.
        val list: List<String> = receiptId.split("[pf]")
        val result = if (isFashion) {
            "fashion"
        } else {
            list[2]
        }

        return when(result) {
            "avtV3Art", "avatarV3" -> "avatar_humans"
            "avatarPet" -> "avatar_pets"
            "studioV3" -> "studio"
            else -> result
        }
    }

    fun getDeeplink(): String? {
        val params = getFeatureTypeName()
        val separator: String = if(params.contains("?")) "&" else "?"
        Log.d("AIAvatarPackWithType", "deeplinkParams: $params, $receiptId")

        // The pro-avatar branch always starts its query with "?type=professional" and does not use
        // separator.
        return if(isProAvatar)
            "ymk://action/$params?type=professional&history=true&orderId=${receiptId}"
        else
            "ymk://action/${params}${separator}history=true&orderId=${receiptId}"
    }

    /**
     * Resolves type again on every call and does not cache the result.
     */
    fun getFeatureTypeName() = MagicAvatarHelper.AiMagicFeatureType.fromType(type).getFeatureName()

    val isAvatar
        get() = MagicAvatarHelper.AiMagicFeatureType.fromType(type) == MagicAvatarHelper.AiMagicFeatureType.Avatar

    val isFashion
        get() = MagicAvatarHelper.AiMagicFeatureType.fromType(type) == MagicAvatarHelper.AiMagicFeatureType.Fashion

    val isProAvatar
        get() = MagicAvatarHelper.AiMagicFeatureType.fromType(type) == MagicAvatarHelper.AiMagicFeatureType.ProAvatar

    /**
     * True only for ImageToVideo, VideoEnhance and Copilot. It is derived from type and does not
     * read the isCreditPack field, which buildPacks also sets for other categories.
     */
    val isCreditPackType
        get() = MagicAvatarHelper.AiMagicFeatureType.fromType(type).let {
            it == MagicAvatarHelper.AiMagicFeatureType.ImageToVideo
            || it == MagicAvatarHelper.AiMagicFeatureType.VideoEnhance
            || it == MagicAvatarHelper.AiMagicFeatureType.Copilot
        }

    /**
     * Leaves out isCreditPack and timestamp, unlike the generated data-class toString.
     */
    override fun toString(): String {
        return "AiAvatarPackData(receiptId='$receiptId', status='$status', type='$type')"
    }

    companion object Factory {
        /**
         * A null argument or a null category list adds nothing, so the result may be empty. Packs
         * keep the category order below, and timestamp stays 0 for every pack.
         */
        fun buildPacks(
            aiTypeToUnseenPacks: GenAIPackDataJsonModel?,
        ): List<AiAvatarPackData> {
            val packs = mutableListOf<AiAvatarPackData>()
            // map is used only for its side effect of adding to packs, and its returned list is
            // discarded. Artistic orders are stored with the Avatar type.
            aiTypeToUnseenPacks?.artistic?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Avatar.type
                    )
                )
            }
            aiTypeToUnseenPacks?.fashion?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Fashion.type
                    )
                )
            }
            aiTypeToUnseenPacks?.studio?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Studio.type
                    )
                )
            }
            aiTypeToUnseenPacks?.headshot?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Headshot.type
                    )
                )
            }
            // Portrait orders are stored as ProAvatar, so getDeeplink adds type=professional for
            // them.
            aiTypeToUnseenPacks?.portrait?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ProAvatar.type
                    )
                )
            }
            // From here on every category is marked isCreditPack = true, while the five categories
            // above keep the default false.
            aiTypeToUnseenPacks?.imageToVideo?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ImageToVideo.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.videoEnhance?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.VideoEnhance.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.textToImage?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.TextToImage.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.imageToImage?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.ImageToImage.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.hairStyle?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.HairStyle.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.clothing?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Clothing.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.copilot?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.Copilot.type,
                        isCreditPack = true
                    )
                )
            }
            aiTypeToUnseenPacks?.aiReplace?.map {
                packs.add(
                    AiAvatarPackData(
                        it.orderId,
                        it.status,
                        MagicAvatarHelper.AiMagicFeatureType.AiReplace.type,
                        isCreditPack = true
                    )
                )
            }
            return packs
        }
    }
}
