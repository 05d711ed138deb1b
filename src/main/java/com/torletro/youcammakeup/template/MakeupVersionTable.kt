/*
 * Holds process-wide state in a companion object: the makeup version and the collection version
 * each look id was written with, plus a fixed table from makeup version to collection version. A
 * generator stores entries with the put methods while writing a look. Readers then get the stored
 * value or a default, and the clear methods empty the maps. The maps are plain mutable maps with
 * no locking.
 */
package com.torletro.youcammakeup.template

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import kotlin.jvm.JvmStatic

class MakeupVersionTable {
    companion object {

        /**
         * Collection version to use for each makeup version.
         */
        private val makeupToCollectionVersion = mapOf(
            35.0f to 1.0f,
            36.0f to 2.0f,
            37.0f to 3.0f,
            38.0f to 4.0f,
            39.0f to 4.0f,
            41.0f to 4.0f,
            42.0f to 4.0f,
            43.0f to 5.0f,
            44.0f to 6.0f,
            45.0f to 7.0f,
            54.0f to 8.0f,
            62.0f to 9.0f,
            64.0f to 10.0f
        )

        /**
         * Collection versions keyed by look id. putCollectionVersion fills this map and
         * clearCollectionVersions empties it.
         */
        private val _collectionVersionByLookId = mutableMapOf<String, Float>()

        private val _makeupVersionByLookId = mutableMapOf<String, Float>()

        @JvmStatic
        fun isMakeupVersionSupported(version: Float): Boolean = version >= 35.0f

        @JvmStatic
        fun getCollectionVersion(version: Float): Float = makeupToCollectionVersion[version] ?: Value.AppInfo.APP_INFO_MAKEUP_COLLECTION_VER.toFloat()

        @JvmStatic
        fun putMakeupVersion(lookId: String, version: Float) {
            _makeupVersionByLookId[lookId] = version
        }

        @JvmStatic
        fun getMakeupVersionForLook(lookId: String?): Float =
            _makeupVersionByLookId[lookId] ?: TemplateUtils.makeupVersion.toFloat()

        @JvmStatic
        fun clearMakeupVersions() {
            _makeupVersionByLookId.clear()
        }

        @JvmStatic
        fun putCollectionVersion(lookId: String, version: Float) {
            _collectionVersionByLookId[lookId] = version
        }

        @JvmStatic
        fun clearCollectionVersions() {
            _collectionVersionByLookId.clear()
        }
    }
}
