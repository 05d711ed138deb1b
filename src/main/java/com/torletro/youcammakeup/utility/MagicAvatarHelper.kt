package com.torletro.youcammakeup.utility

import android.app.Activity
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
