/*
 * Reports whether an event source starts with one of the AI-feature prefixes that permit
 * style_guid reporting.
 */
package com.torletro.youcammakeup.clflurry

internal fun isAiSource(source: String) : Boolean {
    return source.startsWith("preprocessing_image_to_video_") || source.startsWith("photoedit_ai_art_") || source.startsWith("ai_group_") || source.startsWith("photoedit_ai_hairstyle_") || source.startsWith("photoedit_ai_clothes_")
}
