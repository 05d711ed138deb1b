package app.multilayer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import animation.AnimationExportFragment
import app.imageutil.IntSize
import app.databinding.PageMultiLayerBaseBinding
import com.pf.common.utility.Log
import com.torletro.youcammakeup.activity.BackgroundPickerActivity
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.activity.LibraryPickerActivity
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youperfect.pfphotoedit.AnimationFilter
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.widgetpool.panel.addphotopanel.EraserPanelFragment
import com.torletro.youperfect.widgetpool.panel.addphotopanel.LayerImageHelper
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import page.BasePageFragment

/**
 * The animation room's viewer page: the multi-layer photo view (page_multi_layer) that the layer
 * panel edits, and the panel's edit listener: the view opens on the editor's photo as its first layer, its buttons act
 * on the view's layers, Apply and Close leave the room (Apply makes the layered photo a step of the photo's history, or
 * with no added photo exports the animation; Close first takes off the animation layers the room added). givenEditView,
 * when handed in, is used instead of the page's own view. effectContainer and rotateRoot are the room's play and
 * capture views; editorHelper is the room.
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

    /** The photo each added layer, or a duplicate of one, shows: the result draws them over the photo, as the view's list orders them. */
    private val layerPhotos = HashMap<TextureRectangle, Bitmap>()

    /** The photo of the layer being duplicated, until the view has added and selected its duplicate. */
    private var duplicatePhoto: Bitmap? = null

    /** Loads the editor's photo for the view and saves the room's result as a step of the photo's history. */
    private var imageHelper: LayerImageHelper? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = photoEditView ?: return
        val editor = activity as? EditViewActivity ?: return
        view.initViewModel(lifecycle, editor)
        // The view updates the layer buttons once it has added a duplicate (duplicateRectangle), which it selects.
        view.photoStatusViewModel.getLayerButtonChange().observe(viewLifecycleOwner) {
            val copy = selected
            if (copy != null && copy !in layerPhotos) duplicatePhoto?.let { layerPhotos[copy] = it; duplicatePhoto = null }
        }
        val helper = object : LayerImageHelper(editor, view, MAX_LONG_EDGE) {
            override fun createExportObservable(preExportAction: Runnable?): Single<Bitmap> =
                super.createExportObservable(preExportAction).map { drawLayers(it) }
        }
        imageHelper = helper
        registerCallback(helper.loadPreviewImage(null)
            .flatMapCompletable { photoEditView?.setImageAsync(it, false) ?: Completable.complete() }
            .subscribe({}, { e -> Log.e(TAG, "loadPhoto", e) }), "loadPhoto")
    }

    /**
     * The added layers, the animation effect and the stickers drawn over the photo where the view shows them on it (their
     * rect in the view's world, where the photo's cover spans its own rect), in the view's order; the photo itself
     * without a laid-out cover. The GL view can't draw here, so the result is composed on a canvas from each layer's
     * photo or animation's picture, less the part of it that the eraser took out (where its stroke mask is clear).
     */
    private fun drawLayers(photo: Bitmap): Bitmap {
        val view = photoEditView
        val cover = view?.coverClip?.rect ?: return photo
        val result = photo.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val scaleX = result.width / cover.width()
        val scaleY = result.height / (cover.top - cover.bottom)
        for (layer in view.textureRectangleList) {
            val layerPhoto = (layerPhotos[layer] ?: (layer as? AnimationFilter)?.defaultFrame)
                ?.let { erased(it, layer.currentStrokeMask) } ?: continue
            val rect = layer.rect
            paint.alpha = (layer.alpha * 255).toInt()
            canvas.drawBitmap(layerPhoto, null, RectF((rect.left - cover.left) * scaleX, (cover.top - rect.top) * scaleY,
                (rect.right - cover.left) * scaleX, (cover.top - rect.bottom) * scaleY), paint)
        }
        return result
    }

    /** The layer's photo with its stroke mask's clear part taken out (the photo itself with no mask). */
    private fun erased(photo: Bitmap, mask: Bitmap?): Bitmap {
        if (mask == null || mask.isRecycled) return photo
        val kept = photo.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(kept).drawBitmap(mask, null, Rect(0, 0, kept.width, kept.height),
            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) })
        return kept
    }

    private val selected get() = photoEditView?.selectedTextureRectangle

    /** The eraser's open sub edit takes the room's Apply: it is committed, and the room stays for the next Apply. */
    override fun canApply(): Boolean = (panel?.currentSubFragment is EraserPanelFragment).also { if (it) commitSubEdit(true) }

    /**
     * With photos added as layers, Apply saves the layered photo as a step of the photo's history and leaves the room.
     * Otherwise, in the animation room, Apply opens the GIF/MP4 export of the photo's animation (at the photo's size); a
     * finished export leaves the room. Elsewhere Apply leaves at once.
     */
    override fun applyEdit() {
        val view = photoEditView
        val helper = imageHelper
        if (layerPhotos.isNotEmpty() && helper != null) {
            registerCallback(helper.exportImage(null).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ editorHelper?.closePanel() }, { e -> Log.e(TAG, "applyEdit", e) }), "applyEdit")
            return
        }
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

    /** The eraser's strokes stay on its layer (its stroke mask), the view leaves the eraser and its panel closes. */
    override fun commitSubEdit(animated: Boolean) {
        val eraser = panel?.currentSubFragment as? EraserPanelFragment ?: return
        photoEditView?.takeIf { it.strokeHandler != null }?.leaveEraserMode(null, null)
        panel?.removeSubFragment(eraser)
    }

    override fun cancelSubEdit() {
        exitCallback?.run()
        exitCallback = null
    }

    /**
     * Effects and stickers (Add sticker) open the room's effect and sticker list in the panel's sub bar, where a tapped
     * item is put on the photo; an open colour picker (which hides the sub bar) is left first, as Back leaves it. The
     * layer sub edits (eraser, crop, cutout, adjust, border, opacity, blender, replace photo) act on the selected layer:
     * the eraser's panel opens on it in the sub bar. No other sub edit has a panel (no panel carries out
     * crop), so those choices open nothing.
     */
    override fun selectFunction(function: MultiLayerPanel.Function) {
        val view = photoEditView
        val room = editorHelper
        if ((function == MultiLayerPanel.Function.EFFECT || function == MultiLayerPanel.Function.STICKER) && view != null && room != null) {
            if (panel?.colorPickerMode == true) panel?.onBackPressedInPanel()
            panel?.showSubFragment(room.openEffectList(view, function))
            return
        }
        val layer = selected ?: return
        if (function == MultiLayerPanel.Function.ERASER) {
            panel?.showSubFragment(EraserPanelFragment().apply { setTextureRectangle(layer) })
        }
    }

    override fun addSticker() = selectFunction(MultiLayerPanel.Function.STICKER)

    /** There is no text panel, so Add text opens nothing. */
    override fun addText(firstEntry: Boolean) {}

    /** The photo picker opens; the photo picked there becomes a layer (onActivityResult). */
    override fun addPhoto() {
        val pick = Intent(requireContext(), BackgroundPickerActivity::class.java)
            .putExtra("LibraryPickerActivity_STATE", LibraryPickerActivity.State())
        startActivityForResult(pick, PICK_LAYER_PHOTO)
    }

    override fun addLayer() = addPhoto()

    /** The picked photo (its id under CUSTOM_IMAGE_ID, the picker's result 543) is loaded and added as the selected layer. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val id = data?.getLongExtra("CUSTOM_IMAGE_ID", -1L) ?: -1L
        if (requestCode != PICK_LAYER_PHOTO || resultCode != 543 || id == -1L) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        registerCallback(Single.fromCallable { loadPhoto(id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ addLayerPhoto(it) }, { e -> Log.e(TAG, "addPhoto", e) }), "addPhoto")
    }

    private fun loadPhoto(id: Long): Bitmap {
        val buffer = ViewEngine.getInstance().getImageBuffer(id, 1.0, null)
        val bitmap = Bitmap.createBitmap(buffer.width.toInt(), buffer.height.toInt(), Bitmap.Config.ARGB_8888)
        buffer.copyToBitmap(bitmap)
        return bitmap
    }

    private fun addLayerPhoto(bitmap: Bitmap) {
        val view = photoEditView ?: return
        val layer = view.addPhotoClip(bitmap, false, 0, 1, PhotoClip.Type.photo, null, "")
        layerPhotos[layer] = bitmap
        view.setSelectedRectangle(layer)
    }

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
        selected?.let { duplicatePhoto = layerPhotos[it]; photoEditView?.duplicateRectangle(it) }
    }

    override fun deleteLayer() {
        selected?.let { photoEditView?.removeRectangle(it); layerPhotos.remove(it) }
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

    override fun isModified(): Boolean = (photoEditView?.animationStickerCount ?: 0) > 0 || layerPhotos.isNotEmpty()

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

    /**
     * Arrow up: an open eraser is committed, and the sub edit's panel hides and is no longer the panel's current one, so
     * that Effects or Add sticker shows the list again.
     */
    override fun collapsePanel() {
        commitSubEdit(true)
        panel?.setSubFragmentVisible(false)
        panel?.currentSubFragment = null
    }

    companion object {
        private const val TAG = "MultiLayerPage"
        private const val PICK_LAYER_PHOTO = 543
        /** The longest side of the photo the view edits, as the body tuner's view takes it. */
        private const val MAX_LONG_EDGE = 1600

        /** No layer cap is given anywhere in the app: the page takes as many layers as are added. */
        @JvmStatic
        fun getMaxLayerCount(): Int = Int.MAX_VALUE
    }
}
