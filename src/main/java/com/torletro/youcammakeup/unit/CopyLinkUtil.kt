/*
 * Holds two helpers for copied share links. observeCopyLinkCached clears the children of the
 * copy_link folder under the external cache, on the IO scheduler, and emits the Boolean that
 * FileUtils.deleteChildren returns. fetchShareInfo loads a LookInfo for a share id on the IO
 * scheduler and logs its fields before passing it on.
 */
package com.torletro.youcammakeup.unit

import app.context.PfCommon
import app.network.response.LookInfo
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import java.io.File
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object CopyLinkUtil {
    private fun getCopyLinkCacheDir() = PfCommon.getContext().externalCacheDir.toString() + "/copy_link"
    /**
     * The lazy delegate works out the folder path once, on first use, and reuses it afterwards.
     */
    private val cacheDirPath by lazy { getCopyLinkCacheDir() }
    fun checkCopyLinkExists() = FileUtils.deleteChildren(File(cacheDirPath))

    fun observeCopyLinkCached(): Single<Boolean> =
        Single.fromCallable { checkCopyLinkExists() }.subscribeOn(Schedulers.io())

    fun fetchShareInfo(shareId: String): Single<LookInfo> =
        Factory.getShareInfo(shareId).subscribeOn(Schedulers.io()).map( ::logShareInfo)

    private fun logShareInfo(response: LookInfo): LookInfo {
        Log.debug("CopyLinkUtil", "response.shareInfo "+ response.deeplink+ ", "+ response.lookName+", " + response.lookThumbnailUrl)
        return response
    }
}
