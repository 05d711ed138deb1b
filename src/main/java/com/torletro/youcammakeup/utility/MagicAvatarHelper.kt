package com.torletro.youcammakeup.utility

import android.app.Activity
import app.context.PfCommon
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.util.Locale
import java.io.File
import com.torletro.youcammakeup.utility.ZipUtils

/**
 * Serves an avatar feature's Flutter page for the screen that hosts it: which entry and page it
 * opens on, where the user came from, and the host's listener for the page's results.
 */
class MagicAvatarHelper(
    activity: Activity,
    private val entryName: AiEntryName,
    private val entryPage: EntryPage?,
    private val pageType: AvatarPageTypeNumber,
    private val deeplink: String,
    private val entrySource: AiAvatarEntrySource,
    private val listener: Listener
) {

    /** What the hosting screen does with the avatar page's results. */
    interface Listener {
        /** The page was closed. */
        fun onClose()

        /** A photo from the page is to be opened in the editor. */
        fun onEditPhoto(imageBytes: ByteArray)

        /** A photo file from the page is to be opened in image-to-video. */
        fun onImageToVideo(filePath: String?)
    }

    /** An avatar room's form of [Listener]: closing is its back, and it can go to the launcher. */
    interface AvatarCallback : Listener {
        fun goToLauncher(): Boolean
        fun onBack()
        fun handleBack(): Boolean
        fun onFilePathLoaded(filePath: String?)
        fun onImageBytesReady(imageBytes: ByteArray)

        override fun onClose() = onBack()
        override fun onEditPhoto(imageBytes: ByteArray) = onImageBytesReady(imageBytes)
        override fun onImageToVideo(filePath: String?) = onFilePathLoaded(filePath)
    }

    /** Where the user came to an avatar feature from; the constant's name is the text it is sent as. */
    enum class AiAvatarEntrySource {
        launcher_tile,
        history,
        whats_new,
        deeplink;

        companion object {
            /** The source of that name; null for any other text. */
            @JvmStatic
            fun fromName(name: String?): AiAvatarEntrySource? = values().firstOrNull { it.name == name }
        }
    }

    /** The page an avatar feature opens on, when not its own start page. */
    enum class EntryPage {
        history
    }

    /** The Flutter entry each avatar feature screen opens. */
    enum class AiEntryName {
        aiAvatarMain,
        aiFashionMain,
        aiStudioMain,
        aiHeadshotMain,
        aiFeatureRoom
    }

    /** The avatar page a feature room starts on. */
    enum class AvatarPageTypeNumber {
        avatar,
        portrait,
        menu
    }

    /**
     * The AI features whose generated packs the notifications track (AiAvatarPackData). type is
     * the text a pack stores, the feature's history tab key; getFeatureName() is the app action its
     * deeplink opens (ActionUrlHelper's action names), or the history page on the feature's tab for
     * the features without an action of their own.
     */
    enum class AiMagicFeatureType(private val historyTab: HistoryPageHelper.HistoryPageTab?, private val actionResId: Int) {
        Avatar(HistoryPageHelper.HistoryPageTab.AVATAR, R.string.aiAvatar),
        ProAvatar(HistoryPageHelper.HistoryPageTab.PORTRAIT, R.string.aiAvatar),
        Fashion(HistoryPageHelper.HistoryPageTab.FASHION, R.string.aiFashion),
        Studio(null, R.string.aiStudio),
        Headshot(HistoryPageHelper.HistoryPageTab.HEADSHOT, R.string.aiHeadshot),
        ImageToVideo(HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO, R.string.a_image_to_video),
        VideoEnhance(HistoryPageHelper.HistoryPageTab.VIDEO_ENHANCE, R.string.a_video_enhance),
        TextToImage(HistoryPageHelper.HistoryPageTab.TEXT_TO_IMAGE, R.string.a_text_to_image),
        ImageToImage(HistoryPageHelper.HistoryPageTab.IMAGE_TO_IMAGE, 0),
        HairStyle(HistoryPageHelper.HistoryPageTab.HAIRSTYLE, R.string.a_gen_ai_hairstyle),
        Clothing(HistoryPageHelper.HistoryPageTab.CLOTHING, R.string.a_ai_clothing),
        Copilot(HistoryPageHelper.HistoryPageTab.BEAUTY_AGENT, 0),
        AiReplace(HistoryPageHelper.HistoryPageTab.AI_REPLACE, 0);

        /** The history tab's key; Studio has no tab and stores its own name in lower case. */
        val type: String
            get() = historyTab?.toString() ?: name.lowercase(Locale.US)

        /** The deeplink path: the feature's action, or the history page with its feature query. */
        fun getFeatureName(): String {
            val context = PfCommon.getContext()
            return if (actionResId != 0) {
                context.getString(actionResId)
            } else {
                context.getString(R.string.a_history_page) + "?feature=" + type
            }
        }

        companion object {
            /** The feature that stores this type; a type no feature stores is an error. */
            @JvmStatic
            fun fromType(type: String): AiMagicFeatureType =
                entries.firstOrNull { it.type == type } ?: throw IllegalArgumentException("Unknown AI feature type: $type")
        }
    }

    companion object INSTANCE {
        /** The avatar pages' log file for the feedback export: no such log is kept on this side, so none. */
        fun getLogFilePath(): String? = null

        /**
         * The avatar page's generated image for the feedback export: this side keeps none (the page's
         * saved results reach no host member here), so none.
         */
        fun getGeneratedImagePath(): String? = null
    }

    class AnimationSelectionCallback {
        class ZipFolderCallback : FeedbackLogs.FileCallback {
            /**
             * Removes an existing archive first so the zip is built fresh from sourceFolder.
             */
            override fun process(sourceFolder: File, zipFile: File) {
                zipFile.takeIf { it.exists() }?.apply {
                    delete()
                }
                ZipUtils.zipFolder(zipFile, sourceFolder, "YmkFlutterLog")
            }
        }

    }
}
