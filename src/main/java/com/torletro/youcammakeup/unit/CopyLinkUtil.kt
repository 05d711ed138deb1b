package com.torletro.youcammakeup.unit

import app.context.PfContext
import app.network.response.LookInfo
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import java.io.File
import lw.u_2
import xw.a_2

object CopyLinkUtil {
    private fun getCopyLinkCacheDir() = PfContext.getContext().externalCacheDir.toString() + "/copy_link"
    /**
     * Worked out on first use and kept for the life of the process.
     */
    private val cacheDirPath by lazy { getCopyLinkCacheDir() }
    /**
     * Deletes everything inside the copy_link cache folder but keeps the folder itself.
     */
    fun checkCopyLinkExists() = FileUtils.deleteChildren(File(cacheDirPath))

    fun observeCopyLinkCached(): u_2<Boolean> =
        u_2.D { checkCopyLinkExists() }.W(a_2.c())

    fun fetchShareInfo(shareId: String): u_2<LookInfo> =
        Factory.getShareInfo(shareId).W(a_2.c()).I( ::logShareInfo)

    /**
     * Returns the response unchanged, so logging acts as a pass-through step.
     */
    private fun logShareInfo(response: LookInfo): LookInfo {
        Log.debug("CopyLinkUtil", "response.shareInfo "+ response.deeplink+ ", "+ response.lookName+", " + response.lookThumbnailUrl)
        return response
    }
}
