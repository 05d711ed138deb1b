/*
 * Describes one entry of the smile list as a banner item: a label, a thumbnail, a mode string and
 * flags for active and None. getItems builds the fixed list of four, None first and then Classic,
 * Chic and Smirk, and the mode string maps each entry to a UISmileMode and to a resource name used
 * as event info. isActive is flipped by the view model and drives the text color and active
 * marker, while intensity keeps each entry's last strength.
 */
package smile

import android.content.ContentResolver
import android.view.View
import androidx.annotation.StringRes
import app.context.PfCommon
import app.pattern.BannerItem
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.jniproxy.UISmileMode
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

internal data class SmileItem(
    @StringRes private val nameId: Int,
    private val thumbnailUri: String,
    private val mode: String,
    private var isActive: Boolean,
    private val isNone: Boolean = false
) : BannerItem() {
    companion object {
        /**
         * Modes not listed, including the None entry's, give null, which the view model turns into
         * a null layer.
         */
        private fun modeToUiMode(mode: String): UISmileMode? {
            return when (mode) {
                SmileViewModel.MODE_CLASSIC -> UISmileMode.SMILE_CLASSIC
                SmileViewModel.MODE_CHIC -> UISmileMode.SMILE_CHIC
                SmileViewModel.MODE_SMIRK -> UISmileMode.SMILE_SMIRK
                else -> null
            }
        }

        private fun modeToResourceName(mode: String): String {
            return when (mode) {
                SmileViewModel.MODE_CLASSIC -> "smile_classic"
                SmileViewModel.MODE_CHIC -> "smile_chic"
                SmileViewModel.MODE_SMIRK -> "smile_charming"
                else -> ""
            }
        }

        /**
         * Positions matter: the view model treats 0 as None, defaults to 1 (Classic), and
         * findPositionOfMode returns these indices. Thumbnails are android.resource URIs under the
         * app's own package. Each call creates fresh items, so each view model starts with its own
         * state.
         */
        fun getItems(): List<SmileItem> {
            return listOf(
                SmileItem(
                    nameId = R.string.bc_value_none,
                    thumbnailUri = "",
                    mode = "",
                    isActive = true,
                    isNone = true
                ),
                SmileItem(
                    nameId = R.string.smile_item_classic,
                    thumbnailUri =
                        ContentResolver.SCHEME_ANDROID_RESOURCE.toString() + "://" + PfCommon.getContext()
                            .packageName + "/drawable/2131232875",
                    mode = SmileViewModel.MODE_CLASSIC,
                    isActive = false
                ),
                SmileItem(
                    nameId = R.string.smile_item_chic,
                    thumbnailUri =
                        ContentResolver.SCHEME_ANDROID_RESOURCE.toString() + "://" + PfCommon.getContext()
                            .packageName + "/drawable/2131232872",
                    mode = SmileViewModel.MODE_CHIC,
                    isActive = false
                ),
                SmileItem(
                    nameId = R.string.smile_item_smirk,
                    thumbnailUri =
                        ContentResolver.SCHEME_ANDROID_RESOURCE.toString() + "://" + PfCommon.getContext()
                            .packageName + "/drawable/2131232871",
                    mode = SmileViewModel.MODE_SMIRK,
                    isActive = false
                )
            )
        }
    }

    override fun getNameId(): Int {
        return nameId
    }

    override fun getThumbnailUri(): String {
        return thumbnailUri
    }

    override fun getBackgroundColor(): Int {
        return Globals.getAppContext().getColor(R.color.edit_view_feature_product_panel_background)
    }

    override fun getTextColor(): Int {
        // Active entries use a fixed color int literal, others the launcher text color.
        return if (isActive) {
            -1020791
        } else {
            Globals.getAppContext().getColor(R.color.launcher_text)
        }
    }

    /**
     * The badge marks only the None entry.
     */
    override fun getBadgeVisibility(): Int {
        return if (isNone) View.VISIBLE else View.GONE
    }

    override fun getDividerVisibility(): Int {
        return View.GONE
    }

    override fun getActiveVisibility(): Int {
        return if (isActive) View.VISIBLE else View.GONE
    }

    override fun isActive(): Boolean {
        return isActive
    }

    override fun setActive(active: Boolean) {
        isActive = active
    }

    fun isNone(): Boolean {
        return isNone
    }

    val resourceName: String
        get() = modeToResourceName(mode)
    /**
     * Declared in the body, so Kotlin leaves it out of the data class's equals, hashCode and copy;
     * None starts at 0 and the others at 50.
     */
    var intensity: Int = if (isNone) 0 else 50

    override fun getMode(): String {
        return mode
    }

    val uiSmileMode: UISmileMode?
        get() = modeToUiMode(mode)
}
