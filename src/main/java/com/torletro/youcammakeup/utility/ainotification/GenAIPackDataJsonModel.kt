package com.torletro.youcammakeup.utility.ainotification

import com.pf.common.gson.Gsonlizable

/**
 * Each list is optional, so a category missing from the JSON stays null, and buildPacks skips it
 * rather than treating it as an empty list.
 */
@Gsonlizable
data class GenAIPackDataJsonModel(
    val artistic: List<GenAiNotificationPack>? = null,
    val portrait: List<GenAiNotificationPack>? = null,
    val fashion: List<GenAiNotificationPack>? = null,
    val headshot: List<GenAiNotificationPack>? = null,
    val studio: List<GenAiNotificationPack>? = null,
    val imageToVideo: List<GenAiNotificationPack>? = null,
    val videoEnhance: List<GenAiNotificationPack>? = null,
    val textToImage: List<GenAiNotificationPack>? = null,
    val imageToImage: List<GenAiNotificationPack>? = null,
    val hairStyle: List<GenAiNotificationPack>? = null,
    val clothing: List<GenAiNotificationPack>? = null,
    val copilot: List<GenAiNotificationPack>? = null,
    val aiReplace: List<GenAiNotificationPack>? = null
)
