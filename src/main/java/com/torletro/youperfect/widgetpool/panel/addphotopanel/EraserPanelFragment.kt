/*
 * Eraser panel for add-photo: it fixes the two mode values and the default index, and it ties its
 * tip to the FUN_ERASER preference. When the activity is created, it starts stroke mode on the
 * texture rectangle. It also puts the parent MultiLayerPanel's edit view into eraser mode and
 * clicks the eraser button.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.os.Bundle
import app.imageutil.DialogManager
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import io.reactivex.android.schedulers.AndroidSchedulers

class EraserPanelFragment : BaseAddPhotoPanel() {

    override fun getFirstModeValue() = 2

    /**
     * Mode 1 is passed to beginStrokeMode at start, so its flag argument there is true.
     */
    override fun getSecondModeValue() = 1

    override fun getDefaultIndex() = 2

    override fun canShowTip() = PreferenceHelper.shouldShowAutoDetectTip("FUN_ERASER")

    override fun onTipDismissed() {
        PreferenceHelper.resetAutoDetectTip("FUN_ERASER")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Start default mode Eraser
        getTextureRectangle()?.beginStrokeMode(getSecondModeValue(), getSecondModeValue() == 1)
            ?.onErrorComplete()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnSubscribe { showHintTooltip() }
            ?.doFinally { dismissHint() }
            ?.subscribe()
        // The room's view takes the drags on the layer as eraser strokes.
        (parentFragment as? MultiLayerPanel)?.photoListener?.photoEditView?.enterEraser(sizes[selectedIndex], 1f)
        // The eraser button's click handler runs last, after stroke mode and eraser entry have
        // been requested.
        binding?.eraserButton?.performClick()
    }

    private fun showHintTooltip() {
        // This is shown when the stroke-mode stream is subscribed and hidden in doFinally, so it
        // covers the mode setup even when errors are swallowed.
        DialogManager.getInstance().showMessage(activity, "", 200L)
    }

    private fun dismissHint() {
        DialogManager.getInstance().hideUnlessLocked(activity)
    }
}
