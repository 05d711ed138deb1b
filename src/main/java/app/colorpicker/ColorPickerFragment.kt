/*
 * Hosts a bottom colour-picker panel whose ColorPickerView changes go to a preview swatch and then
 * to a ColorPickerListener. It can also switch to an on-image dropper. The dropper button builds a
 * Dropper, registers it with GestureDispatcher and hides the panel. A press inside the dropper
 * circle arms the dropper, dragging moves it, and each sampled colour is posted to the main thread
 * into the ColorPickerView, which reports back through the change listener. Releasing the touch
 * tears the dropper down and calls the activity's tryLockBack. showPanel and onDestroy also stop
 * any live dropper.
 */
package app.colorpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import app.context.PfCommon
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher.DragListener
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher.PressListener
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher.ReleaseListener
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView
import com.torletro.youperfect.widgetpool.ColorPickerView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import palette.DropColorListener

class ColorPickerFragment : Fragment {
    /**
     * Callbacks the host gets for panel buttons and colour changes; onColorChanged receives the
     * four values ColorPickerView reports, passed on unchanged.
     */
    interface ColorPickerListener {
        fun onHide()
        fun onDropper()
        fun onAddColor()
        fun onApply()
        fun onClose()
        fun onColorChanged(
            color: Int,
            fromUser: Boolean,
            endSession: Boolean,
            afterApplied: Runnable?,
        )
    }

    lateinit var colorPickerPanel: View
    lateinit var colorPickerView: ColorPickerView
    lateinit var colorPickerShowingView: View
    /**
     * Non-null only while a dropper session is live; showPanel, startDropper and onDestroy use it
     * to tear the session down.
     */
    private var dropper: Dropper? = null
    /**
     * Pushed into the view, swatch and listener in onViewCreated; -0x1 is the ARGB int with every
     * bit set.
     */
    var selectedColor = -0x1

    /** selectedColor under the name the background panel sets it by, before the view is created. */
    fun setInitialColor(color: Int) {
        selectedColor = color
    }
    /**
     * Guards hidePanel and showPanel so repeated calls neither restart animations nor queue the
     * gate runnable again.
     */
    private var panelVisible = true
    private var hideTaskId = 0

    private var listener: ColorPickerListener
    /**
     * Taken from Globals at construction rather than from the fragment's host.
     */
    private var activity: EditViewActivity

    constructor(colorPickerListeners: ColorPickerListener) : super() {
        listener = colorPickerListeners
        this.activity = Globals.getInstance().getEditViewActivity<EditViewActivity>()
    }

    /**
     * No-op when no dropper exists; otherwise release unregisters the gesture listeners and frees
     * the renderer program before the field is cleared.
     */
    private fun stopDropper() {
        if (dropper == null) return
        dropper!!.release()
        dropper = null
    }

    /**
     * The flag flips before animating, and GONE is applied only when the exit animation ends, so
     * the panel visibly slides out first.
     */
    fun hidePanel() {
        if (!panelVisible) return
        panelVisible = false
        listener.onHide()
        val animation = AnimationUtils.loadAnimation(context, R.anim.exit_to_bottom)
        colorPickerPanel.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                colorPickerPanel.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        // Queues showPanel on the activity gate, so the panel comes back when the activity runs
        // that gate.
        hideTaskId = this.activity.addRunnableToGate(Runnable { this.showPanel() })
    }

    fun showPanel() {
        // Stopping the dropper first keeps it from sampling colours while the panel is on screen.
        // Visibility is restored before the context check, so a detached fragment still shows the
        // panel and only skips the animation.
        if (panelVisible) return

        if (dropper != null) {
            stopDropper()
        }
        panelVisible = true
        colorPickerPanel.visibility = View.VISIBLE

        val context = context ?: return
        val animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom)
        colorPickerPanel.startAnimation(animation)
    }

    private fun startDropper() {
        val dropColorListener = object : DropColorListener {
            override fun onDropColor(color: Int, afterApplied: Runnable?) {
                postApplyColor(color, afterApplied)
            }
        }
        // Clears the field before tryLockBack; the Dropper has already released itself in
        // onRelease, so a later stopDropper will not release it twice.
        val dropperCloseListener: Function0<Unit> = {
            dropper = null
            closeEditorAction()

        }

        // Stopping first keeps at most one Dropper registered with GestureDispatcher.
        stopDropper()
        this.activity.getPanZoomView().setDropperEnabled(true)
        dropper = Dropper(
            dropColorListener,
            this.activity.getPanZoomView(),
            dropperCloseListener
        )

        GestureDispatcher.getInstance().addPressListener(dropper)
        GestureDispatcher.getInstance().addDragListener(dropper)
        GestureDispatcher.getInstance().addReleaseListener(dropper)
    }

    /**
     * Moves the apply onto the main thread whatever thread the dropped colour arrives on;
     * afterApplied is the Dropper's reset, so the next colour is accepted only after this one is
     * applied.
     */
    private fun postApplyColor(color: Int, afterApplied: Runnable?) {
        PfCommon.runOnMainThread(Runnable { applyColorNow(color, afterApplied) })
    }

    private fun applyColorNow(color: Int, afterApplied: Runnable?) {
        colorPickerView.updateColor(color, false, true, afterApplied)
    }

    private fun closeEditorAction() {
        this.activity.tryLockBack()
    }

    private val applyClickListener = View.OnClickListener { view -> handleApplyClick(view) }

    private fun handleApplyClick(view: View) {
        listener.onApply()
    }

    private val closeClickListener = View.OnClickListener { view -> handleCloseClick(view) }

    private fun handleCloseClick(view: View) {
        listener.onClose()
    }

    /**
     * Updates the preview swatch before forwarding, so the host sees the colour already shown.
     */
    private val colorChangedListener =
        ColorPickerView.OnColorChangedListener { newColor, isChecked, isDone, task ->
            handleColorChanged(newColor, isChecked, isDone, task)
        }

    private fun handleColorChanged(
        newColor: Int,
        isChecked: Boolean,
        isDone: Boolean,
        task: Runnable?
    ) {
        colorPickerShowingView.setBackgroundColor(newColor)
        listener.onColorChanged(newColor, isChecked, isDone, task)
    }

    private val dropperClickListener = View.OnClickListener { view -> handleDropperClick(view) }

    /**
     * The dropper is started before the panel hides; because hidePanel's showPanel stops any
     * dropper, the panel coming back also ends the session.
     */
    private fun handleDropperClick(view: View) {
        startDropper()
        hidePanel()
        listener.onDropper()
    }

    private val addColorClickListener = View.OnClickListener { view -> handleAddColorClick(view) }

    private fun handleAddColorClick(view: View) {
        listener.onAddColor()
    }

    private val showClickListener = View.OnClickListener { view -> handleShowClick(view) }

    /**
     * Same action as the dropper's close path.
     */
    private fun handleShowClick(view: View) {
        this.activity.tryLockBack()
    }

    private val hideClickListener = View.OnClickListener { view -> handleHideClick(view) }

    private fun handleHideClick(view: View) {
        hidePanel()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.panel_palette, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        colorPickerPanel = view.findViewById<View>(R.id.color_picker_panel)
        colorPickerView = view.findViewById(R.id.colorPickerView)
        colorPickerShowingView = colorPickerPanel.findViewById(R.id.colorPickerShowingView)


        // Buttons are looked up with safe calls, so a layout lacking one simply leaves it unwired.
        colorPickerPanel.findViewById<View>(R.id.toolBarCloseBtn)
            ?.setOnClickListener(closeClickListener)
        colorPickerPanel.findViewById<View>(R.id.btn_hide)
            ?.setOnClickListener(hideClickListener)
        colorPickerPanel.findViewById<View>(R.id.toolBarApplyBtn)
            ?.setOnClickListener(applyClickListener)
        colorPickerPanel.findViewById<View>(R.id.colorPickerDropper)
            ?.setOnClickListener(dropperClickListener)
        colorPickerPanel.findViewById<View>(R.id.colorPickerAddColor)
            ?.setOnClickListener(addColorClickListener)
        view.findViewById<View>(R.id.show_btn)?.setOnClickListener(showClickListener)
        colorPickerView.setOnColorChangedListener(colorChangedListener)
        colorPickerView.setColor(selectedColor)
        colorPickerShowingView.setBackgroundColor(selectedColor)
        // Initial report uses false for both flags and no runnable.
        listener.onColorChanged(selectedColor, false, false, null)
    }

    override fun onDestroy() {
        stopDropper()
        super.onDestroy()
    }

    /**
     * The renderer's listener is set here; pending blocks new reports until the fragment has
     * applied the previous colour and run resetPending.
     */
    class Dropper : PressListener, DragListener, ReleaseListener {
        private var colorDropper: DropperRenderer
        private var viewWidth: Int
        private var viewHeight: Int
        private var touchActive: Boolean = false
        private var dropperCloseListener: Function0<Unit>
        private var dropColorListener: DropColorListener
        private var panZoomView: GLPanZoomView

        constructor(
            dropColorListener: DropColorListener,
            panZoomView: GLPanZoomView,
            dropperCloseListener: Function0<Unit>
        ) {
            touchActive = false
            this.dropColorListener = dropColorListener
            this.panZoomView = panZoomView
            viewHeight = panZoomView.getHeight()
            viewWidth = this.panZoomView.getWidth()
            this.dropperCloseListener = dropperCloseListener

            panZoomView.setDropperEnabled(true)
            colorDropper = panZoomView.getDropperRenderer()
            colorDropper.setDropperListener(object : DropperRenderer.DropperListener {
                // Written by the renderer callbacks and by resetPending, which runs after the
                // colour is applied on the main thread.
                @Volatile
                private var pending = false
                private val resetPending: Runnable = Runnable { pending = false }

                override fun onColorDropped(color: Int) {
                    // A colour is reported only during an armed touch when it differs from the
                    // renderer's current colour. Example: the renderer holds C1 and the pixel
                    // reads C2, so pending is set, the renderer takes C2 and the fragment posts
                    // C2. A further C3 is ignored until resetPending runs.
                    if (touchActive && colorDropper.color != color && !pending) {
                        pending = true
                        colorDropper.setColor(color)
                        dropColorListener.onDropColor(color, resetPending)
                    }
                }

                // Reports -1 whenever not pending, even if -1 is already the current colour.
                override fun onDropperEmpty() {
                    if (touchActive && !pending) {
                        pending = true
                        colorDropper.setColor(-1)
                        dropColorListener.onDropColor(-1, resetPending)
                    }
                }
            })
            panZoomView.refresh()
        }

        /**
         * Ignored unless the press that began the gesture landed inside the dropper circle.
         */
        override fun onDrag(x: Float, y: Float) {
            if (!touchActive)
                return

            colorDropper.setPosition(x, y)
            panZoomView.refresh()
        }

        fun release() {
            // Pausing first stops draw from reading pixels, and clearing the listener stops any
            // further colour reports, before the renderer is released.
            colorDropper.setPaused(true)
            colorDropper.setDropperListener(null)
            panZoomView.setDropperEnabled(false)
            panZoomView.refresh()
            GestureDispatcher.getInstance().removePressListener(this)
            GestureDispatcher.getInstance().removeDragListener(this)
            GestureDispatcher.getInstance().removeReleaseListener(this)
            colorDropper.release()
        }

        override fun onPress(x: Float, y: Float) {
            // Arms the drag only if the press lands inside the dropper circle.
            touchActive = colorDropper.isInRange(x, y)
        }

        override fun onRelease(x: Float, y: Float) {
            if (!touchActive)
                return

            // Tears down before invoking the close callback, which clears the fragment's
            // reference.
            release()
            dropperCloseListener.invoke()
        }
    }

    companion object
}
