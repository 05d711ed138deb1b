/*
 * Describes an ad configuration payload as nested plain classes: result holds AdGroup entries,
 * each AdGroup pairs a private AdUnit with its AdDialog items, each AdDialog carries AdPost posts,
 * and posts and dialogs list AdMedia banners. Other code can read only the non-private properties;
 * private fields such as weight, endDate or queen are held but have no accessor here. Every
 * property starts as an empty string, empty list, zero or false, so a field missing from the
 * payload reads as that value when the object was built through its constructor.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AdResponse : GsonBaseResponse() {
    /**
     * Non-null and empty when no groups are present, so reading it needs no null check.
     */
    val result: List<AdGroup> = emptyList()

    @Gsonlizable
    class AdPost {
        val actionURL: String = ""
        private var endDate: Long = 0
        val isPremium: Boolean = false
        val isWithCloseBtn: Boolean = false
        private var lastModified: Long = 0
        private var queen: Boolean = false
        private var showOncePerDay: Int = 0
        private var timingToShow: Int = 0
        private var weight: Int = 0
        private val type: String = ""
        private val minAppVersion: String = ""
        private val adImageURL: String = ""
        val btnText: String = ""
        val topTitle: String = ""
        val topSubTitle: String = ""
        val adUnitItemID: String = ""
        val dialogTitleHtml: String = ""
        val dialogSubTitleHtml: String = ""
        // Each AdMedia entry holds a video string and an image string, each empty when not set.
        val bannerImageList: List<AdMedia> = emptyList()
        val appearsIn: List<String> = emptyList()
    }

    @Gsonlizable
    class AdGroup {
        private val adUnit: AdUnit = AdUnit()
        val adUnitItems: List<AdDialog> = emptyList()
    }

    @Gsonlizable
    class AdMedia {
        val video: String = ""
        val image: String = ""
    }

    @Gsonlizable
    class AdDialog {
        private var endDate: Long = 0
        private var isPremium: Boolean = false
        private var isWithCloseBtn: Boolean = false
        val lastModified: Long = 0
        private var queen: Boolean = false
        val showOncePerDay: Int = 0
        private var timingToShow: Int = 0
        private var weight: Int = 0
        private val dialogTitleHtml: String = ""
        private val bannerImageList: List<AdMedia> = emptyList()
        private val btnText: String = ""
        private val topTitle: String = ""
        private val type: String = ""
        /**
         * The only link from a dialog down to its posts; the dialog's own display fields are
         * private.
         */
        val posts: List<AdPost> = emptyList()
        private val dialogSubTitleHtml: String = ""
        private val appearsIn: List<String> = emptyList()
        private val adUnitItemID: String = ""
        private val minAppVersion: String = ""
        private val adImageURL: String = ""
        private val topSubTitle: String = ""
    }

    @Gsonlizable
    class AdUnit {
        private var maxDisplayCount: Int = 0
        private var rotationPeriod: Int = 0
        private val adUnitID: String = ""
        private val adUnitVersion: String = ""
    }
}
