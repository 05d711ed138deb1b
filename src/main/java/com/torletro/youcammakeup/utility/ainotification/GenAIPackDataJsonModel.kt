/*
 * Groups unseen generation orders by category. Each list is nullable and defaults to null in the
 * constructor, so a category left unset stays null rather than empty.
 */
package com.torletro.youcammakeup.utility.ainotification

import com.pf.common.gson.Gsonlizable

/**
 * AiAvatarPackData.buildPacks reads all thirteen lists and skips any that are null.
 */
@Gsonlizable
data class GenAIPackDataJsonModel(
    val artistic: List<GenAINotificationPack>? = null,
    val portrait: List<GenAINotificationPack>? = null,
    val fashion: List<GenAINotificationPack>? = null,
    val headshot: List<GenAINotificationPack>? = null,
    val studio: List<GenAINotificationPack>? = null,
    val imageToVideo: List<GenAINotificationPack>? = null,
    val videoEnhance: List<GenAINotificationPack>? = null,
    val textToImage: List<GenAINotificationPack>? = null,
    val imageToImage: List<GenAINotificationPack>? = null,
    val hairStyle: List<GenAINotificationPack>? = null,
    val clothing: List<GenAINotificationPack>? = null,
    val copilot: List<GenAINotificationPack>? = null,
    val aiReplace: List<GenAINotificationPack>? = null
)
