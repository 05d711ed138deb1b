/*
 * Shares a picture or video with other apps. getAvailableShareTargets lists the Instagram feed,
 * Instagram story and LINE targets whose activities accept video/mp4, plus OTHERS. Both
 * shareToPlatform (images) and shareVideoById (MediaStore videos) go through performShareAction.
 * For the three named platforms it hands the Uri to that ShareActionType. Any other platform has
 * the content copied into the temp folder off the main thread, then shared through the system
 * chooser with a FileProvider Uri.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.context.PfCommon
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType
import com.pf.common.PfFileProvider
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import java.io.File
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FlutterFeatureUtility {

    val shareLock = Semaphore(1)
    val isLowMemory = LowMemoryRestriction.isLowRam3Gb()

    /**
     * Each check needs the Instagram or LINE package to resolve that action, category and MIME
     * type, so an installed app without a matching activity is not listed. OTHERS is added
     * unconditionally, so the list is never empty.
     */
    fun getAvailableShareTargets(): MutableList<ShareActionProvider.ShareActionType> {
        val types = mutableListOf<ShareActionProvider.ShareActionType>()

        if (PackageUtils.resolveActivityWithType(Globals.getAppContext().packageManager, "com.instagram.android", "com.instagram.share.ADD_TO_FEED", Intent.CATEGORY_DEFAULT, "video/mp4") != null) {
            types.add(ShareActionProvider.ShareActionType.INSTAGRAM)
        }
        if (PackageUtils.resolveActivityWithType(Globals.getAppContext().packageManager, "com.instagram.android", "com.instagram.share.ADD_TO_STORY", Intent.CATEGORY_DEFAULT, "video/mp4") != null) {
            types.add(ShareActionType.INSTAGRAM_STORIES)
        }
        if (PackageUtils.resolveActivityWithType(Globals.getAppContext().packageManager, "jp.naver.line.android", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "video/mp4") != null) {
            types.add(ShareActionType.LINE)
        }

        types.add(ShareActionProvider.ShareActionType.OTHERS)

        return types
    }

    fun shareToPlatform(activity: Activity, scope: CoroutineScope, platform: String, contentUri: Uri) {
        performShareAction(activity, scope, platform, contentUri, ShareActionProvider.ImageShareProvider(activity))
    }

    private fun performShareAction(
        activity: Activity,
        scope: CoroutineScope,
        platform: String,
        contentUri: Uri,
        shareActionProvider: ShareActionProvider
    ) {
        // Matching is on exact text, so any other string, "OTHERS" included, falls through to the
        // copy-and-chooser path below.
        when (platform) {
            "INSTAGRAM" -> {
                ShareActionType.INSTAGRAM.prepareAndShare(shareActionProvider, arrayListOf(contentUri))
                return
            }
            "LINE" -> {
                ShareActionType.LINE.prepareAndShare(shareActionProvider, arrayListOf(contentUri))
                return
            }
            "INSTAGRAM_STORIES" -> {
                ShareActionType.INSTAGRAM_STORIES.prepareAndShare(shareActionProvider, arrayListOf(contentUri))
                return
            }
        }

        // launch returns at once. Only the copy runs on Dispatchers.IO; the chooser starts on the
        // scope's own dispatcher once withContext resumes.
        scope.launch {
            val shareUri = withContext(Dispatchers.IO) {
                try {
                    // Copy the content to a local file so it can be shared through the app's FileProvider
                    val filename = queryDisplayName(activity, contentUri)
                        ?.let { File(it).name }
                        ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                        ?: if (shareActionProvider.mimeType == "video/mp4") "shared_video.mp4" else "shared_image.jpg"
                    // The name from the MediaStore query is reduced to its last path part
                    // (File.name), so "a/b.jpg" is stored as "b.jpg". An earlier file of that name
                    // is deleted first, so each share starts from a fresh copy.
                    val storage = File(TempFolderHelper.getTempDir(), filename)
                    if (storage.exists()) {
                        storage.delete()
                    }

                    // use closes both streams even when copyTo throws.
                    activity.contentResolver.openInputStream(contentUri)?.use { inputStream ->
                        storage.outputStream().use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }

                    FileProvider.getUriForFile(PfCommon.getContext(), PfFileProvider.getAuthority(), storage)
                } catch (ex: Exception) {
                    Log.error("FlutterFeatureUtility", ex.message)
                    null
                }
            } ?: return@launch

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = shareActionProvider.mimeType
                putExtra(Intent.EXTRA_STREAM, shareUri)
                // Without this grant the receiving app could not open the FileProvider Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val title = null
            val chooser = Intent.createChooser(shareIntent, title)
            activity.startActivity(chooser)
        }
    }

    /**
     * toLong throws NumberFormatException for a non-numeric id before anything is launched. For
     * example, "42" is appended to the external video collection Uri as /42.
     */
    fun shareVideoById(activity: Activity, scope: CoroutineScope, platform: String, contentId: String) {
        val contentUri = ContentUris.withAppendedId(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            contentId.toLong()
        )
        performShareAction(activity, scope, platform, contentUri, ShareActionProvider.VideoShareProvider(activity))
    }

    /**
     * Yields null when the query gives no cursor, the cursor has no rows, or it lacks a
     * DISPLAY_NAME column; the caller then falls back to a default file name.
     */
    private fun queryDisplayName(activity: Activity, uri: Uri): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        return activity.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            if (cursor.moveToFirst() && columnIndex != -1) {
                cursor.getString(columnIndex)
            } else null
        }
    }

}
