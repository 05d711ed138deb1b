/*
 * Drives a small square "bird" preview view while a finger is on a PhotoGLView. On touch down it
 * sizes and shows the bird and forwards the touch position to applyPanDelta. On move it keeps
 * forwarding, and whenever the finger enters the bird it flips the bird to the other horizontal
 * side. On touch up the bird is hidden, moved back to x = 0, and the renderer cache is cleared.
 * Both views are held weakly and every access is null-safe. Each handler and public action does
 * nothing until setEnabled(true).
 */
package app.tordedex

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.context.PfCommon
import app.ui.bodytuner.PhotoGLView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import java.lang.ref.WeakReference

class TordeDexTouchHandler(targetTordeDex: View?, targetEditView: PhotoGLView?) : PhotoGLView.PointTouchListener {

    companion object {}
    /**
     * Weak references, so this handler does not keep either view alive; a cleared reference makes
     * the calls below skip silently.
     */
    private var tordeDex = WeakReference<View>(targetTordeDex)
    private var editView = WeakReference<PhotoGLView>(targetEditView)
    private var enabled = false

    val offsetX = ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_offset_x)
    val offsetY = ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_offset_x)
    /**
     * Inner sizes are the full dimension minus the offset on both sides; resizeBird uses them to
     * scale the offsets.
     */
    val innerWidth =
        ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_width) - offsetX * 2
    val innerHeight =
        ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_height) - offsetY * 2
    /**
     * Full-size fallbacks for the hit test while the bird has not been laid out and reports 0
     * width or height.
     */
    val viewWidth = ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_width)
    val viewHeight = ResourceUtils.getDimensionPixels(R.dimen.gpu_bird_view_height)

    /**
     * Bird view size last applied by [resizeBird]; 0 until it has been sized.
     */
    var cachedWidth = 0

    fun hideBird() {
        updateVisibility(false)
        resetPosition()
    }

    override fun onTouchMove(x: Float, y: Float) {
        if (!enabled) {
            return
        }
        getEditView()?.applyPanDelta(x, y)
        if (isInsideBird(x, y)) {
            alignToEditView()
        }
    }

    override fun onTouchUp(x: Float, y: Float) {
        if (!enabled) {
            return
        }
        updateVisibility(false)
        resetPosition()
    }

    /**
     * Returns false, so raw events are left to the view's own handling.
     */
    override fun onTouchEvent2(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchDown(x: Float, y: Float) {
        if (!enabled) {
            return
        }
        // Sizing on the first down gives the hit test below a real bird size.
        if (cachedWidth == 0) {
            resizeBird()
        }
        getEditView()?.applyPanDelta(x, y)
        if (isInsideBird(x, y)) {
            resizeBird()
            alignToEditView()
        }
        updateVisibility(true)
    }

    fun isInsideBird(x: Float, y: Float): Boolean {
        if (!enabled) {
            return false
        }
        val bird = getTordeDex() ?: return false

        val birdLoc = IntArray(2)
        bird.getLocationInWindow(birdLoc)
        val viewLoc = IntArray(2)
        getEditView()?.getLocationInWindow(viewLoc)
        // The hit box is in window coordinates. Touch coordinates are relative to the edit view,
        // so the view's window location is added: a view at (0, 200) and a touch at (50, 30) test
        // the point (50, 230).
        val rect = Rect(birdLoc[0], birdLoc[1],
                birdLoc[0] + if (bird.width == 0) viewWidth else bird.width,
                        birdLoc[1] + if (bird.height == 0) viewHeight else bird.height)
        return rect.contains(x.toInt() + viewLoc[0], y.toInt() + viewLoc[1])
    }

    fun resizeBird() {
        if (!enabled) {
            return
        }
        val bird = getTordeDex() ?: return
        val wm = PfCommon.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay ?: return
        val size = Point()
        d.getSize(size)
        // The side is screen width / 2.2 truncated, so a 1080 px wide screen gives 490 px square.
        val vw = (size.x / 2.2f).toInt()
        bird.layoutParams.width = vw
        bird.layoutParams.height = vw
        cachedWidth = vw
        bird.requestLayout()
        // Offsets scale by the new side over the inner size. For example, with a 300 px dimension
        // and a 10 px offset the inner size is 280, so a 490 side gives a scale of 1.75 and an
        // offset of 17.
        val scaleX = vw.toFloat() / innerWidth
        val scaleY = vw.toFloat() / innerHeight
        val offsetXScaled = offsetX * scaleX
        val offsetYScaled = offsetY * scaleY
        getEditView()?.updateViewport(vw, vw, offsetXScaled.toInt(), offsetYScaled.toInt())
    }

    fun updateVisibility(visible: Boolean) {
        if (!enabled) {
            return
        }
        if (visible) {
            // Showing also re-sizes and re-applies the viewport, so each show uses the current
            // screen width.
            resizeBird()
        }
        getTordeDex()?.visibility = if (visible) View.VISIBLE else View.GONE
        getEditView()?.setRendererVisible(visible)
    }

    fun alignToEditView() {
        if (!enabled) {
            return
        }

        val bird = getTordeDex() ?: return

        val birdLoc = IntArray(2)
        bird.getLocationInWindow(birdLoc)
        val viewLoc = IntArray(2)
        getEditView()?.getLocationInWindow(viewLoc)
        // A bird whose left edge matches the edit view moves to the right edge; any other position
        // goes back to 0, so repeated calls alternate sides.
        if (birdLoc[0] == viewLoc[0]) {
            // align right
            val width = if (cachedWidth <= 0) bird.width else cachedWidth
            bird.x = ((getEditView()?.width ?: 0) - width).toFloat()
        } else {
            bird.x = 0f
        }
        getEditView()?.renderFrame()
    }

    fun resetPosition() {
        if (!enabled) {
            return
        }
        getTordeDex()?.x = 0f
        getEditView()?.clearRendererCache()
    }

    /**
     * Only stores the flag; it neither shows, hides nor resets the bird.
     */
    fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    fun getTordeDex(): View? {
        return tordeDex.get()
    }

    fun getEditView(): PhotoGLView? {
        return editView.get()
    }
}
