package launcher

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
)
