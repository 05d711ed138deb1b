package launcher

import com.torletro.youcammakeup.utility.StatusBarHelper

/**
 * The image and video variants of one launcher banner, one URL per aspect ratio.
 */
data class BannerImageListDto(
    val banner16to9: String,
    val banner20to9: String,
    val banner4to3: String,
    val static16to9: String,
    val static20to9: String,
    val static4to3: String,
    val video16to9: String,
    val video20to9: String,
    val video4to3: String
) {
    /**
     * The banner image of the variant the screen shows: 16:9 on tall screens, else 4:3 (the rule
     * of BannerUtils.getDisplayType and getImageUrl).
     */
    val imageUrl: String
        get() = if (StatusBarHelper.isTallScreen()) banner16to9 else banner4to3

    /** The video of the variant the screen shows, by the same rule (BannerUtils.getVideoUrl). */
    val videoUrl: String
        get() = if (StatusBarHelper.isTallScreen()) video16to9 else video4to3

    /**
     * The label image the featured card shows over its picture. Unset:
     * "" (the card's image loader then shows a transparent drawable, i.e. no label).
     */
    val labelUrl: String
        get() = ""
}
