package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.PageMultiLayerBaseBinding
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import page.BasePageFragment

/**
 * The animation room's viewer page: the multi-layer photo view (page_multi_layer) that the layer
 * panel edits. givenEditView, when handed in, is used instead of the page's own view.
 * effectContainer and rotateRoot are the room's play and capture views; editorHelper is the room.
 */
class MultiLayerPage(private val givenEditView: GLPhotoEditView?) : BasePageFragment() {
    var effectContainer: View? = null
    var rotateRoot: View? = null
    var editorHelper: AnimationFragment? = null

    /** The layer panel attached by the room (null until then). */
    var panel: MultiLayerPanel? = null
        private set

    private var binding: PageMultiLayerBaseBinding? = null

    val photoEditView: GLPhotoEditView?
        get() = givenEditView ?: binding?.photoEditView

    override fun attachChild(f: Fragment?) {
        panel = f as? MultiLayerPanel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pageBinding = PageMultiLayerBaseBinding.inflate(inflater, container, false)
        binding = pageBinding
        return pageBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /** No layer cap is given anywhere in the app: the page takes as many layers as are added. */
        @JvmStatic
        fun getMaxLayerCount(): Int = Int.MAX_VALUE
    }
}
