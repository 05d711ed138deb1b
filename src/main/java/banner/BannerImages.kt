/*
 * Groups banner, static and video image strings, each for 16:9, 20:9 and 4:3 aspect ratios.
 */
package banner

data class BannerImages(
    val banner16to9: String,
    val banner20to9: String,
    val banner4to3: String,
    val static16to9: String,
    val static20to9: String,
    val static4to3: String,
    val video16to9: String,
    val video20to9: String,
    val video4to3: String,
)
