/*
 * Reads a result holding a list of content items, each with a guid, a private type and a
 * pre-download flag.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ResultResponse : GsonBaseResponse() {
    /**
     * Stays null until deserialization supplies it, so callers must check it before reading
     * contents.
     */
    var result: ContentList? = null
        private set


    @Gsonlizable
    class ContentList {
        val contents: List<ContentItem> = Collections.emptyList()

    }

    @Gsonlizable
    class ContentItem {
        val guid = ""
        private val type = ""
        var isPreDownload = false
            private set


    }
}
