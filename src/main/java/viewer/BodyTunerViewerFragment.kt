package viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.PageMultiLayerBaseBinding
import app.multilayer.BodyTunerFragment
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BaseLayerPanel
import page.BasePageFragment

/**
 * The body-tuner room's viewer page: the photo view (page_multi_layer) above the room's bottom
 * panel. The panel the room attaches gets the photo view once it stands.
 */
class BodyTunerViewerFragment : BasePageFragment() {
    private var parentPanel: BodyTunerFragment? = null
    private var panel: BaseLayerPanel? = null
    private var binding: PageMultiLayerBaseBinding? = null

    fun setParentPanel(parent: BodyTunerFragment) {
        parentPanel = parent
    }

    override fun attachChild(f: Fragment?) {
        panel = f as? BaseLayerPanel
        notifyPhotoEditViewReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pageBinding = PageMultiLayerBaseBinding.inflate(inflater, container, false)
        binding = pageBinding
        return pageBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notifyPhotoEditViewReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Hands the photo view to the attached panel when both stand (either may come first). */
    private fun notifyPhotoEditViewReady() {
        val photoEditView = binding?.photoEditView ?: return
        panel?.onPhotoEditViewReady(photoEditView)
    }
}
