package com.torletro.youcammakeup.utility

import java.io.File
import com.torletro.youcammakeup.utility.ZipUtils

class MagicAvatarHelper {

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
