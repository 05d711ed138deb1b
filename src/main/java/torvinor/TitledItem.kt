package torvinor

import androidx.annotation.StringRes

/**
 * An item whose title is given by the string resource [id].
 */
internal interface TitledItem {
    /**
     * The annotation lets lint check that implementers return a string resource id.
     */
    @get:StringRes
    val id: Int
}
