package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonAIHistoryPage
import java.util.Locale

/**
 * The AI history page's connection to its screen: where the page was opened from, the tab it
 * opens on, the deep link that opened it, and the [Listener] that carries out the page's actions.
 */
class HistoryPageHelper(
    val listener: Listener,
    val entrySource: HistoryEntrySource,
    val initTab: HistoryPageTab?,
    val deeplink: String?
) : PigeonAIHistoryPage.HostApi {

    // The page's calls (PigeonAIHistoryPage.HostApi): the launch values, and the actions passed on
    // to the listener.
    override fun getLaunchInfo(): Map<String, Any?> =
        mapOf("entry_source" to entrySource.name, "init_tab" to initTab?.toString(), "deeplink" to deeplink)

    override fun onRetry(aiImageType: String, taskId: String, canRetry: Boolean, modelName: String?) =
        listener.onRetry(aiImageType, taskId, canRetry, modelName)

    override fun onBack() = listener.onBack()

    override fun onOpenFeature(feature: String, initTab: String?, deeplink: String?) =
        listener.onOpenFeature(feature, HistoryPageTab.fromString(initTab), deeplink)

    override fun onHome() = listener.onHome()

    override fun onEdit(path: String, feature: String, dic: Map<String, Any>?) = listener.onEdit(path, feature, dic)

    override fun onRetryFromHistory(aiImageType: String, taskId: String) = listener.onRetryFromHistory(aiImageType, taskId)

    override fun onOpenImageToVideo(internalInfoJson: String) = listener.onOpenImageToVideo(internalInfoJson)

    override fun onShare(platform: String, filePath: String) = listener.onShare(platform, filePath)

    /** The actions of the history page. */
    interface Listener {
        /** Runs an AI task of the history again. */
        fun onRetry(aiImageType: String, taskId: String, canRetry: Boolean, modelName: String?)

        fun onBack()

        /** Opens the page of the feature ([HistoryPageTab]'s key) an item was made with. */
        fun onOpenFeature(feature: String, initTab: HistoryPageTab?, deeplink: String?)

        /** Leaves the history for the launcher. */
        fun onHome()

        /** Opens a history image in the editor; dic carries the feature's extra values. */
        fun onEdit(path: String, feature: String, dic: Map<String, Any>?)

        /** Opens the feature of a history task again on that task. */
        fun onRetryFromHistory(aiImageType: String, taskId: String)

        /** Opens the image-to-video room with the launch values of a history item. */
        fun onOpenImageToVideo(internalInfoJson: String)

        /** Shares a history file to the given platform. */
        fun onShare(platform: String, filePath: String)
    }

    /** Where the history page was opened from. */
    enum class HistoryEntrySource {
        LAUNCHER,
        FEATURE_ROOM,
        SETTING_PAGE
    }

    /** A tab of the history page: one AI feature, named by its key. */
    enum class HistoryPageTab(private val key: String) {
        AVATAR("avatar"),
        FASHION("fashion"),
        HEADSHOT("headshot"),
        PORTRAIT("portrait"),
        IMAGE_TO_VIDEO("image_to_video"),
        TEXT_TO_IMAGE("text_to_image"),
        IMAGE_TO_IMAGE("image_to_image"),
        VIDEO_ENHANCE("video_enhance"),
        CLOTHING("clothing"),
        HAIRSTYLE("hairstyle"),
        BEAUTY_AGENT("beauty_agent"),
        AI_REPLACE("ai_replace");

        override fun toString(): String = key

        companion object {
            /** The tab of the key or constant name, ignoring case; null for any other text. */
            @JvmStatic
            fun fromString(value: String?): HistoryPageTab? {
                if (value == null) return null
                val lower = value.lowercase(Locale.US)
                return entries.firstOrNull { it.key == lower || it.name.lowercase(Locale.US) == lower }
            }

            @JvmStatic
            fun fromName(value: String?): HistoryPageTab? = fromString(value)

            /** The tab of the feature key; an unknown feature throws [IllegalArgumentException]. */
            @JvmStatic
            fun fromFeature(feature: String): HistoryPageTab =
                fromString(feature) ?: throw IllegalArgumentException("unknown feature: $feature")
        }
    }
}
