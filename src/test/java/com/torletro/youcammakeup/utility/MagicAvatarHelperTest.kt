/*
 * Checks that ZipFolderCallback.process zips a folder tree into the given file, replacing any file
 * already there. Every entry goes under a YmkFlutterLog root folder, and paths below the source
 * folder, including subfolders, are kept.
 */
package com.torletro.youcammakeup.utility

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.zip.ZipFile

class MagicAvatarHelperTest {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun logFolderIsZippedFreshUnderOneRootFolder() {
        val logs = temp.newFolder("logs")
        File(logs, "a.log").writeText("first")
        File(logs, "sub").mkdirs()
        File(logs, "sub/b.log").writeText("second")
        // A non-zip file already at the target path; process must overwrite it, since opening it
        // as a zip and listing exactly two entries would fail otherwise.
        val zip = File(temp.root, "logs.zip").apply { writeText("stale archive") }

        MagicAvatarHelper.AnimationSelectionCallback.ZipFolderCallback().process(logs, zip)

        ZipFile(zip).use { archive ->
            assertEquals(
                listOf("YmkFlutterLog/a.log", "YmkFlutterLog/sub/b.log"),
                archive.entries().toList().map { it.name }.sorted()
            )
            // The nested file's content comes through intact, not just its name.
            assertEquals("second", archive.getInputStream(archive.getEntry("YmkFlutterLog/sub/b.log")).reader().readText())
        }
    }
}
