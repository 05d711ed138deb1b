/*
 * Builds a map from each supported language tag to a display label for one makeup effect.
 * getEffectLabels looks up the effect's try-on string and its feature-name string, then resolves
 * each one under a locale built from the language tag. The English strings are worked out once,
 * before the per-language loop, to serve as fallbacks. Before a tag becomes a Locale it goes
 * through localeTagMap, so tags such as "zh-Hans" resolve to a locale with a region.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.content.Context
import android.content.res.Configuration
import app.context.PfCommon
import com.torletro.youcammakeup.utility.beautyagent.PecDeeplinkHandler.Companion.Effect
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.util.Locale

/**
 * Provides localized effect labels for every supported language.
 */
object EffectLabels {

    /**
     * Feature-name string for each effect, used only when no usable try-on string exists;
     * AI_HAIRSTYLE and HAIR_TRANSFER share one resource.
     */
    private val effectNameResIds: Map<Effect, Int> = mapOf(
        Effect.FOUNDATION to R.string.beautifier_skin_whiten,
        Effect.BLUSH to R.string.beautifier_complexion,
        Effect.EYEBROW to R.string.beautifier_eye_brow,
        Effect.CONTOUR to R.string.beautifier_face_contour,
        Effect.HIGHLIGHT to R.string.beautifier_face_highlight,
        Effect.EYE_SHADOW to R.string.beautifier_eye_shadow,
        Effect.EYE_LINER to R.string.beautifier_eye_lines,
        Effect.EYE_COLOR to R.string.beautifier_eye_contact,
        Effect.EYE_LASH to R.string.beautifier_eye_lashes,
        Effect.LIP_COLOR to R.string.beautifier_lip_stick,
        Effect.HAIR_COLOR to R.string.beautifier_hair_color,
        Effect.LOOK to R.string.makeup_mode_looks,
        Effect.AI_HAIRSTYLE to R.string.beautifier_hair_style,
        Effect.HAIR_TRANSFER to R.string.beautifier_hair_style,
    )

    /**
     * Try-on phrase for each effect, preferred over the feature name; both hair-style effects
     * share one resource here too.
     */
    private val tryOnResIds: Map<Effect, Int> = mapOf(
        Effect.FOUNDATION to R.string.ai_agent_try_on_foundation,
        Effect.BLUSH to R.string.ai_agent_try_on_blush,
        Effect.EYEBROW to R.string.ai_agent_try_on_eyebrow,
        Effect.CONTOUR to R.string.ai_agent_try_on_contour,
        Effect.HIGHLIGHT to R.string.ai_agent_try_on_highlight,
        Effect.EYE_SHADOW to R.string.ai_agent_try_on_eye_shadow,
        Effect.EYE_LINER to R.string.ai_agent_try_on_eye_liner,
        Effect.EYE_COLOR to R.string.ai_agent_try_on_eye_color,
        Effect.EYE_LASH to R.string.ai_agent_try_on_eye_lash,
        Effect.LIP_COLOR to R.string.ai_agent_try_on_lip_color,
        Effect.HAIR_COLOR to R.string.ai_agent_try_on_hair_color,
        Effect.LOOK to R.string.ai_agent_try_on_look,
        Effect.AI_HAIRSTYLE to R.string.ai_agent_try_on_ai_hairstyle,
        Effect.HAIR_TRANSFER to R.string.ai_agent_try_on_ai_hairstyle,
    )

    /**
     * These are the keys of the map that getEffectLabels returns, in this order, and each is
     * passed unchanged to getLocalizedString.
     */
    val supportedLanguages = listOf(
        "ar", "de", "en", "es", "fil", "fr", "id", "iw", "it", "ja", "ko",
        "ms", "nl", "pl", "pt", "ru", "th", "tr", "zh-Hans", "zh-Hant",
    )

    /**
     * Rewrites a tag into the one resource lookup should use: "zh-Hans" becomes "zh-CN" and "id"
     * becomes the older code "in". Tags not listed go to Locale.forLanguageTag as they are.
     */
    private val localeTagMap = mapOf(
        "zh-Hans" to "zh-CN",
        "zh-Hant" to "zh-TW",
        "pt" to "pt-BR",
        "nl" to "nl-NL",
        "iw" to "iw",
        "he" to "iw",
        "id" to "in",
    )

    private fun getLocalizedString(context: Context, resId: Int, languageTag: String): String {
        // For example, "pt" maps to "pt-BR", giving Brazilian Portuguese, while "fr" has no entry
        // and is parsed directly as French.
        val locale = localeTagMap[languageTag]?.let { Locale.forLanguageTag(it) }
            ?: Locale.forLanguageTag(languageTag)
        // Works on a copy so the context's own configuration keeps its locale; only the derived
        // context reads resources in the requested language.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config).getString(resId)
    }

    fun getEffectLabels(effect: Effect, context: Context = PfCommon.getContext()): Map<String, String> {
        val tryOnEnFallback = tryOnResIds[effect]
            ?.let { getLocalizedString(context, it, "en") }
            ?.takeIf(String::isNotBlank)
        // For example, an English feature name "Blush" gives "Blush Try On". If the effect has no
        // feature resource or its English text is blank, displayName() is used instead.
        val featureEnFallback = effectNameResIds[effect]
            ?.let { getLocalizedString(context, it, "en") }
            ?.takeIf(String::isNotBlank)
            ?.let { "$it Try On" }
            ?: effect.displayName()

        return supportedLanguages.associateWith { lang ->
            val tryOnLabel = tryOnResIds[effect]
                ?.let { getLocalizedString(context, it, lang) }
                ?.takeIf(String::isNotBlank)

            when {
                // Uses the localized feature name when the try-on string is missing or blank for
                // this language. featureEnFallback is reached only when the effect has no
                // feature-name resource at all.
                tryOnLabel == null -> effectNameResIds[effect]?.let { getLocalizedString(context, it, lang) } ?: featureEnFallback
                // Every remaining branch returns the localized try-on label, so comparing it with
                // the English one does not change the result.
                lang == "en" -> tryOnLabel
                tryOnEnFallback == null || tryOnLabel != tryOnEnFallback -> tryOnLabel
                // A localized try-on label is kept even when it equals the English one.
                else -> tryOnLabel
            }
        }
    }
}
