package com.torletro.youcammakeup.utility

import java.io.File
import com.torletro.youcammakeup.utility.ZipUtils

class MagicAvatarHelper {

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
