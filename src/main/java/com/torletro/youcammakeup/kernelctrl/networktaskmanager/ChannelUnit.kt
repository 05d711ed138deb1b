/*
 * Tracks the channel the app talks to and clears per-channel storage. Each channel is four strings
 * whose joined form, key, drives equality, hashing and folder naming. A few fixed channels are
 * defined here, and currentChannel is an in-memory choice that starts at the default. A preference
 * store persists a DB version and a JSON history of channel ids, and the upgrade and clear methods
 * use these to delete channel databases and "channel_" folders under the channel root directory.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.pf.common.utility.ChannelPreferences
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.FileUtils
import com.pf.common.utility.HttpRequest
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import com.google.gson.reflect.TypeToken
import threading.ThreadChecks
import java.io.File
import java.util.Objects

class ChannelUnit {
    companion object {
        @JvmStatic
        @WorkerThread
        fun upgradeDb(dbVersion: Int): Boolean {
            ThreadChecks.assertWorkerThread()

            // An upgrade happens only when the given version is strictly greater than the stored
            // one, which defaults to 0. For example, with 3 stored, passing 3 returns false and
            // passing 4 wipes everything.
            if (dbVersion <= channelPrefs.getInt("CHANNEL_DB_VERSION", 0)) {
                // Db upgrade is not needed.
                return false
            }

            //delete db
            DatabaseOpenHelper.deleteAllChannelDbs()
            // Removes every "channel_" directory, whether or not the channel appears in the
            // history.
            deleteChannelFolders()

            // Clearing also drops the stored DB version, so it reads as 0 until
            // setChannelDbVersion records a new value.
            channelPrefs.edit().clear().commit()
            return true
        }

        @JvmStatic
        @WorkerThread
        fun clearAllChannels() {
            ThreadChecks.assertWorkerThread()

            val channelHistory = loadChannelHistory()
            if (CollectionUtils.isCollectionEmpty(channelHistory)) {
                // None.
                return
            }
            for (channelId in channelHistory!!) {
                // A null entry already fails the empty-key test through channelId?.key, so it is
                // skipped before the null comparison is reached.
                if (TextUtils.isEmpty(channelId?.key) || channelId == null) {
                    continue
                }
                DatabaseOpenHelper.deleteChannelDb(channelId.key)
                // Removes files and folders alike whose name starts with this channel's prefix,
                // unlike deleteChannelFolders, which removes directories only.
                File(DownloadFolderHelper.channelRootDirectory()).listFiles()?.filter { it.name.startsWith(getChannelFolderPrefix(channelId)) }?.forEach { FileUtils.deleteRecursively(it) }
            }

            // Only the history entry is removed; the stored DB version is kept.
            channelPrefs.edit().remove("CHANNEL_HISTORY_KEY").commit()
        }

        @JvmStatic
        fun resetToDefaultChannel() {
            // Only the in-memory choice changes; nothing is persisted.
            currentChannel = defaultChannel
        }

        fun deleteChannelFolders() {
            val rootFolder = DownloadFolderHelper.channelRootDirectory()
            val f = File(rootFolder)
            val files = f.listFiles() ?: return
            for (file in files) {
                if (!file.isDirectory()) {
                    // Skip any non channel folder.
                    continue
                }
                if (!file.name.startsWith("channel_")) {
                    continue
                }

                FileUtils.deleteRecursively(file)
            }
        }

        /**
         * Returns an empty list when no history is stored; otherwise returns what Gson parses,
         * which may include null entries.
         */
        fun loadChannelHistory(): List<ChannelId?>? {
            val json = channelPrefs.getString("CHANNEL_HISTORY_KEY", "")
            if (TextUtils.isEmpty(json)) {
                return ArrayList()
            }
            val history: List<ChannelId?>? = JsonConverter.converter.fromJson(json, object : TypeToken<List<ChannelId?>>() {}.getType())
            return history
        }

        @JvmStatic
        fun getChannelFolderPrefix(channelId: ChannelId): String {
            // Example: product "P", version "1.0", type "T" and platform "Android" give the prefix
            // "channel_P1.0TAndroid_".
            return "channel_" + channelId.key + "_"
        }

        @JvmStatic
        fun isPrimaryChannel(channelId: ChannelId): Boolean {
            // The comparison uses key equality, so any ChannelId with the same four strings
            // counts, not only these instances.
            return defaultChannel == channelId || makeupCollectionChannel == channelId
        }

        @JvmStatic
        @WorkerThread
        fun setChannelDbVersion(dbVersion: Int) {
            // upgradeDb clears the stored version, so this call is what sets the value later
            // upgradeDb calls compare against.
            channelPrefs.putIntIfChanged("CHANNEL_DB_VERSION", dbVersion)
        }

        // Begin Default channel settings
        // Product,Version,Version Type,Platform

        val channelPrefs = ChannelPreferences(DatabaseSharedPreferences.getInstance("ChannelUnit"))

        /**
         * The default and makeup-collection channels differ only in versionType, so their keys
         * differ only as far as those type strings differ.
         */
        @JvmStatic
        val defaultChannel = ChannelId(
                "YouCam Makeup",
                "1.0",
                Value.VersionType.DEFAULT.type,
                "Android")

        @JvmStatic
        val y4bChannel = ChannelId(
                "Y4B",
                "1.0",
                Value.VersionType.DEFAULT.type,
                "Android")

        @JvmStatic
        val makeupCollectionChannel = ChannelId(
                "YouCam Makeup",
                "1.0",
                Value.VersionType.MAKEUP_COLLECTION.type,
                "Android")

        @JvmStatic
        val ymkcnChannel = ChannelId(
                "ymkcn",
                "1.0",
                Value.VersionType.DEFAULT.type,
                "Android")

        // End

        // Properties, so Kotlin callers read ChannelUnit.defaultChannelId and Java callers call
        // getDefaultChannelId().
        @JvmStatic
        val defaultChannelId: ChannelId
            get() = defaultChannel

        @JvmStatic
        val makeupCollectionChannelId: ChannelId
            get() = makeupCollectionChannel

        @JvmStatic
        val y4bChannelId: ChannelId
            get() = y4bChannel

        /**
         * This channel is just only in memory. The last channelId doesn't store in db or preference.
         */
        @JvmStatic
        var currentChannel = defaultChannel
    }

    class ChannelId(val product: String, val version: String, val versionType: String, val platform: String) {
        fun addRequestHeaders(request: HttpRequest) {
            request.addParam("platform", platform)
            request.addParam("product", product)
            request.addParam("version", version)
            // Sends the four fields as request parameters under fixed names.
            request.addParam("versiontype", versionType)
        }

        override fun hashCode(): Int {
            // Hashes the same key that equals compares, so equal ids hash alike in sets and maps.
            return Objects.hashCode(key)
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) {
                return true
            }
            // Compares exact classes, so an instance of a subclass never equals a ChannelId.
            if (obj?.javaClass != ChannelId::class.java) {
                return false
            }
            val o = obj as ChannelId?
            return key == o!!.key
        }

        /**
         * The fields are joined with no separator, and two ids are equal exactly when these joined
         * strings match.
         */
        val key: String
            get() = product + version + versionType + platform

        override fun toString(): String {
            return "ChannelId(product=$product, version=$version, versionType=$versionType, platform=$platform)"
        }

    }
}
