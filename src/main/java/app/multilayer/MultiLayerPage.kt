package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import animation.AnimationExportFragment
import app.imageutil.IntSize
import app.databinding.PageMultiLayerBaseBinding
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import page.BasePageFragment

/**
 * The animation room's viewer page: the multi-layer photo view (page_multi_layer) that the layer
 * panel edits, and the panel's edit listener: its buttons act on the view's layers, Apply (in the
 * animation room, once exported) and Close leave the room (Apply keeps the layers on the photo, Close
 * first takes off those the room added). givenEditView, when handed in, is used instead of the page's own view.
 * effectContainer and rotateRoot are the room's play and capture views; editorHelper is the room.
 */
class MultiLayerPage(private val givenEditView: GLPhotoEditView?) : BasePageFragment(), MultiLayerPanel.EditListener {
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

    private var exitCallback: Runnable? = null

    private val selected get() = photoEditView?.selectedTextureRectangle

    /** No sub edit is ever open (see selectFunction), so none holds the room's Apply back. */
    override fun canApply(): Boolean = false

    /**
     * In the animation room, Apply opens the GIF/MP4 export of the photo's animation (at the photo's size); a
     * finished export leaves the room. Elsewhere Apply leaves at once.
     */
    override fun applyEdit() {
        val view = photoEditView
        if (panel?.isEnterAnimation != true || view == null) {
            editorHelper?.closePanel()
            return
        }
        val status = StatusManager.getSharedInstance()
        val photo = status.getImageStateInfo(status.currentSession.imageId)
        val size = if (photo != null) IntSize(photo.width.toInt(), photo.height.toInt()) else IntSize(view.width, view.height)
        val export = AnimationExportFragment(view, size, false, true)
        export.setExportCallback(object : AnimationExportFragment.ExportCallback {
            override fun onExportFinished(filePath: String?, isGif: Boolean) {
                editorHelper?.closePanel()
            }
        })
        export.show(childFragmentManager, "AnimationExportFragment")
    }

    override fun closeEdit() {
        photoEditView?.removeAnimationStickers()
        editorHelper?.closePanel()
    }

    override fun commitSubEdit(animated: Boolean) {}

    override fun cancelSubEdit() {
        exitCallback?.run()
        exitCallback = null
    }

    /**
     * The layer sub edits (eraser, effects, crop, cutout, adjust, stickers, border, opacity, blender, replace photo)
     * act on the selected layer. No panel in the tree carries out crop, and no layer enters this room (the page gets no
     * photo and nothing builds the effects list), so a choice opens nothing and leaves the room's Apply as it was.
     */
    override fun selectFunction(function: MultiLayerPanel.Function) {}

    override fun addSticker() = selectFunction(MultiLayerPanel.Function.STICKER)

    override fun addText(firstEntry: Boolean) = selectFunction(MultiLayerPanel.Function.STICKER)

    override fun addPhoto() = selectFunction(MultiLayerPanel.Function.REPLACEPHOTO)

    override fun addLayer() = addPhoto()

    override fun moveLayerUp() = moveSelected(1)

    override fun moveLayerDown() = moveSelected(-1)

    private fun moveSelected(step: Int) {
        val view = photoEditView ?: return
        val layer = selected ?: return
        val index = view.textureRectangleList.indexOf(layer) + step
        if (index >= 0 && index < view.textureRectangleList.size) {
            view.moveRectangleTo(layer, index)
        }
    }

    override fun duplicateLayer() {
        selected?.let { photoEditView?.duplicateRectangle(it) }
    }

    override fun deleteLayer() {
        selected?.let { photoEditView?.removeRectangle(it) }
    }

    override fun detectFace() {
        StatusManager.getSharedInstance().detectFaces(null, null)
    }

    override fun undo() {
        photoEditView?.undoOrRedoEraser()
    }

    override fun redo() {
        photoEditView?.redoEraserOrTask()
    }

    override fun isModified(): Boolean = (photoEditView?.animationStickerCount ?: 0) > 0

    override fun backToOriginal() {
        photoEditView?.removeAnimationStickers()
    }

    override fun onPanelReady() {}

    override fun clearMask() {
        photoEditView?.clearAnimationMask()
    }

    override fun invertMask() {
        photoEditView?.removeMaskObjects()
    }

    override fun setCompareMode(isCompare: Boolean) {
        photoEditView?.setCompareMode(isCompare)
    }

    override fun setColor(color: Int) {
        photoEditView?.setCoverColor(color)
    }

    override fun setExitCallback(callback: Runnable) {
        exitCallback = callback
    }

    override fun collapsePanel() {}

    companion object {
        /** No layer cap is given anywhere in the app: the page takes as many layers as are added. */
        @JvmStatic
        fun getMaxLayerCount(): Int = Int.MAX_VALUE
    }
}
