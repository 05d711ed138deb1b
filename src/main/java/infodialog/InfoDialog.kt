/*
 * Shows an intro dialog filled from IntroDialogParams: setupViews binds an optional raw video,
 * title, description, button text and optional image, and both actions run the params callback.
 */
package infodialog

import android.graphics.Color
import android.net.Uri
import android.view.View
import com.torletro.youcammakeup.widgetpool.dialogs.LauncherPopupDialog
import dialog.IntroDialogParams

class InfoDialog(private val params: IntroDialogParams) : LauncherPopupDialog() {
    override fun setupViews() {
        super.setupViews()

        // A zero videoRes means no video; otherwise the id goes into an android.resource URI under
        // this app's package.
        if (params.videoRes != 0) {
            setVideoUri(
                Uri.parse(
                    "android.resource://${requireActivity().packageName}/raw/${params.videoRes}"
                )
            )
        }

        requireBinding.titleText.text = requireActivity().resources.getString(params.title)
        requireBinding.closeButton.apply {
            setOnClickListener {
                dismiss()
            }

            // INVISIBLE keeps the button's space; showCloseIcon is read only here, so it must be
            // set before setupViews runs.
            visibility = if (isCloseIconShown()) View.VISIBLE else View.INVISIBLE
        }

        requireBinding.descriptionText.text = requireActivity().resources.getString(params.description)
        requireBinding.actionButton.setText(params.buttonText)
        requireBinding.staticImage?.apply {
            setBackgroundColor(Color.TRANSPARENT)
        }

        // Zero skips the image, leaving only the transparent background set above.
        if (params.staticImageRes != 0) {
            requireBinding.staticImage?.apply {
                setImageResource(params.staticImageRes)
            }
        }
    }

    override fun setupWindow() {
    }

    override fun onSurveyAction() {
        params.callback?.run()
        dismiss()
    }

    /**
     * Unlike onSurveyAction, this runs the callback without dismissing the dialog.
     */
    override fun onConfirmAction() {
        params.callback?.run()
    }

    var showCloseIcon : Boolean = false

    fun isCloseIconShown() : Boolean {
        return showCloseIcon
    }
}
