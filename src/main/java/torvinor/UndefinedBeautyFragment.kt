/*
 * Editing panel that reports the UNDEFINED beauty mode and leaves its color picker, compare button
 * and toolbar setup hooks empty.
 */
package torvinor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.colorpicker.EditingSessionPanel
import com.pf.ymk.model.BeautyMode

class UndefinedBeautyFragment : EditingSessionPanel() {
    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.UNDEFINED
    }

    override fun initColorPickerStub() {}

    override fun initNewColorPicker() {}

    override fun initCompareButton() {}

    override fun initToolBar() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns an empty View built on the host activity, so no layout is inflated.
        return View(activity)
    }
}
