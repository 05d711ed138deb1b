package dialog

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

/**
 *  Parameters for an intro dialog
 */
data class IntroDialogParams (
    @StringRes val title: Int,
    @StringRes val description: Int,
    @RawRes val videoRes: Int,
    @StringRes val buttonText: Int = R.string.dialog_Ok,
    @DrawableRes val staticImageRes: Int = 0,
    val callback: Runnable?
)
