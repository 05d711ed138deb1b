/*
 * A RelativeLayout that shows a press-and-hold arc menu. showButtons picks the visible buttons and
 * makes the inflated main layout visible. A touch-down on that layout records the point, fades the
 * layout in, centres the arc layout on the point, sets its start angle and shows it. Move and up
 * events are passed on to the arc layout, and the up event also starts closing the menu. Closing
 * hides the arc, fades the layout out, moves the arc off screen, hides the layout and reports
 * onMenuClosed through the callback.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.preset

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class PresetArcMenu : RelativeLayout {

    private lateinit var mainLayout: RelativeLayout
    private lateinit var arcLayout: PresetArcLayout
    private lateinit var addButton: PresetArcView
    private lateinit var deleteButton: PresetArcView

    private val touchPoint = PointF()
    private var callback: Callback? = null

    /**
     * Only the XML-inflation constructor exists, and it sets every lateinit view field through
     * initView, so the public methods need a fully built instance.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    /**
     * menuItems is a bit mask of the companion flags, so ITEM_ADD_TO_FAVORITES or ITEM_DELETE (32
     * or 64 = 96) shows both buttons. Making mainLayout visible is what lets onInterceptTouchEvent
     * and the touch listener react at all.
     */
    fun showButtons(menuItems: Int) {
        setButtonVisibility(addButton, menuItems and ITEM_ADD_TO_FAVORITES)
        setButtonVisibility(deleteButton, menuItems and ITEM_DELETE)

        mainLayout.setVisibility(View.VISIBLE)
    }

    /**
     * Allow to communicate with the parent
     *
     * @param callback the result callback
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Set the button as the "add to favorites" or "delete from favorites" button
     *
     * @param value true to set as the "delete", false - as the "add"
     */
    fun setAsFavorite(value: Boolean) {
        // Only the add button changes its image and hint; the delete button keeps its look.
        val imageId: Int
        val hintText: String
        if (value) {
            imageId = R.drawable.btn_remove_preset
            hintText = resources.getString(R.string.preset_arc_menu_remove_from_favorites)
        } else {
            imageId = R.drawable.btn_add_preset_small
            hintText = resources.getString(R.string.preset_arc_menu_add_to_favorites)
        }
        addButton.setCircleImageResource(imageId)
        addButton.setHintText(hintText)
    }

    private fun initView(context: Context, attrs: AttributeSet) {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val self = layoutInflater.inflate(R.layout.preset_arc_menu_view, this)

        // In edit mode the lateinit fields stay unassigned, so any later call that reads them
        // would throw UninitializedPropertyAccessException.
        if (this.isInEditMode) {
            return
        }

        mainLayout = self.findViewById<RelativeLayout>(R.id.presetArcMainLayout)
        mainLayout.setVisibility(View.INVISIBLE)
        mainLayout.setOnTouchListener(getOnTouchListener())

        arcLayout = self.findViewById(R.id.presetArcCircleLayout)
        arcLayout.setVisibility(View.INVISIBLE)
        // A layout pass places arcLayout by its layout rules, so this listener re-centres it on
        // touchPoint each time, keeping the placement from positionArcLayout.
        arcLayout.addOnLayoutChangeListener(getOnArcLayoutChange())

        addButton = self.findViewById(R.id.presetArcAdd)
        addButton.setOnClickListener(getOnAddClickListener())

        deleteButton = self.findViewById(R.id.presetArcDelete)
        deleteButton.setOnClickListener(getOnDeleteClickListener())
    }

    private fun getOnArcLayoutChange(): View.OnLayoutChangeListener {
        return object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int,
                right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                oldRight: Int, oldBottom: Int
            ) {
                positionArcLayout()
            }
        }
    }

    private fun getOnTouchListener(): View.OnTouchListener {
        // Returning true consumes the down event, so the later move and up events of the same
        // gesture come to this listener. Touch coordinates are relative to mainLayout.
        return View.OnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x
                val y = event.y
                touchPoint.set(x, y)
                open()
            } else if (event.action == MotionEvent.ACTION_UP) {
                arcLayout.dispatchTouchEvent(event)
                close()
                // Undoes the requestDisallowInterceptTouchEvent(true) made on the down event in
                // onInterceptTouchEvent.
                requestDisallowInterceptTouchEvent(false)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                arcLayout.dispatchTouchEvent(event)
            }
            true
        }
    }

    private fun getOnAddClickListener(): View.OnClickListener {
        return View.OnClickListener {
            if (callback != null) {
                callback!!.onAddClick()
            }
        }
    }

    private fun getOnDeleteClickListener(): View.OnClickListener {
        return View.OnClickListener {
            if (callback != null) {
                callback!!.onDeleteClick()
            }
        }
    }

    private fun setButtonVisibility(button: View?, menuItem: Int) {
        // INVISIBLE keeps the button's space in the layout. areButtonsHidden treats any state
        // other than VISIBLE as hidden.
        button?.visibility = if (menuItem != 0) View.VISIBLE else View.INVISIBLE
    }

    private fun open() {
        val animation = ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 1f)
            .setDuration(200)
        animation.start()

        positionArcLayout()
        updateAngleOffset()

        // The arc appears over 500 ms, while mainLayout finishes fading in after 200 ms.
        arcLayout.show(500)
    }

    private fun close() {
        arcLayout.hide(200)

        val anim = ObjectAnimator.ofFloat(mainLayout, "alpha", 1f, 0f)
        anim.duration = 200
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
            }

            // Runs only after the fade-out, so the arc stays in place while it hides. With w = 200
            // the arc gets left -300 and right -100, fully left of the view.
            override fun onAnimationEnd(animation: Animator) {
                // Place the layout off screen.
                touchPoint.set(0f, 0f)
                val w = arcLayout.width
                val h = arcLayout.height
                arcLayout.left = 0 - w - w / 2
                arcLayout.top = 0 - h / 2
                arcLayout.right = 0 - w + w / 2
                arcLayout.bottom = 0 + h / 2

                mainLayout.visibility = View.INVISIBLE
                if (callback != null) {
                    callback!!.onMenuClosed()
                }
            }
        })
        anim.start()
    }

    private fun positionArcLayout() {
        val width = arcLayout.width
        val height = arcLayout.height
        // Half the size goes on each side of the touch: width 200 at x 500 gives left 400 and
        // right 600.
        arcLayout.left = touchPoint.x.toInt() - width / 2
        arcLayout.top = touchPoint.y.toInt() - height / 2
        arcLayout.right = touchPoint.x.toInt() + width / 2
        arcLayout.bottom = touchPoint.y.toInt() + height / 2
    }

    private fun updateAngleOffset() {
        // If either button is not visible, the start angle is a fixed 270 degrees and the touch
        // position is ignored.
        if (areButtonsHidden()) {
            arcLayout.angleOffset = 270f
            return
        }

        val screenWidth = width.toFloat()
        val touchX = touchPoint.x
        val touchY = touchPoint.y

        // With outerRadius 80, heightOffset is 100 and widthOffset is 20. These are the top and
        // side margins the arc needs.
        val heightOffset = arcLayout.outerRadius * 5f / 4f
        val widthOffset = arcLayout.outerRadius / 4f
        val workspace = screenWidth - 2 * widthOffset.toFloat()
        val angleRange = arcLayout.angleRange

        // Touched far enough from the top of the view
        var angleOffset = 270f
        var lower = false
        // Touched close to the top of the view
        if (!(touchY - heightOffset > 0)) {
            angleOffset = 90f - angleRange
            lower = true
        }

        var expand = 0f
        // With screen width 1000, widthOffset 20 (workspace 960), angleRange 90 and touchX 500,
        // expand is 90 * 480 / 960 = 45. The offset is then 270 - 45 = 225 for an upper touch, or
        // 0 + 45 = 45 near the top.
        if (touchX > widthOffset && touchX < screenWidth - widthOffset) {
            // Touched the center of the screen
            expand = angleRange * (touchX - widthOffset) / workspace
        } else if (touchX > screenWidth - widthOffset) {
            // Touched from the right of the screen
            expand = angleRange
        }
        arcLayout.angleOffset = if (lower) angleOffset + expand else angleOffset - expand
    }

    private fun areButtonsHidden(): Boolean {
        return addButton.visibility != View.VISIBLE || deleteButton.visibility != View.VISIBLE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While the menu is hidden, touches go to children as usual. While it is shown, a down
        // event asks ancestors not to intercept, so a scrolling parent cannot take the gesture.
        if (mainLayout.visibility != View.VISIBLE) {
            return false
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * A class that receives callbacks on user interaction.
     */
    interface Callback {
        /**
         * Occurs when the menu is closed
         */
        fun onMenuClosed()

        /**
         * Occurs when the 'add' button is clicked
         */
        fun onAddClick()

        /**
         * Occurs when the 'delete' button is clicked
         */
        fun onDeleteClick()
    }

    companion object {
        /**
         * Each flag is a separate bit, so callers can OR them into the mask passed to showButtons.
         */
        const val ITEM_ADD_TO_FAVORITES = 1 shl 5
        const val ITEM_DELETE = 1 shl 6
    }
}
