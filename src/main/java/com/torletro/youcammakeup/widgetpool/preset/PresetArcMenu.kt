/*
 * Shows a two-button arc menu centred on a touch: a down event on the main layout records the
 * point and fades the menu in, move and up events are forwarded to the arc layout, and the up
 * event fades the menu out again. The main layout starts invisible and only setButtonVisibility
 * makes it visible, so that call must come before touches reach the menu. touchPoint is shared
 * state: it is written on down, read by positionArcLayout and updateAngleOffset, and reset to the
 * origin once hiding ends. Add, delete and hidden events go to the listener given to setCallback.
 */
package com.torletro.youcammakeup.widgetpool.preset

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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id as ViewIds

/**
 * The arc menu container that wraps an arc layout and two arc buttons.
 */
class PresetArcMenu(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    companion object {
        /**
         * Used for both alpha fades; the arc layout's in and out animations take their own
         * durations.
         */
        private const val ANIM_DURATION = 200L
    }

    interface ArcMenuListener {
        fun onAddClick()

        fun onDeleteClick()

        fun onMenuHidden()
    }

    lateinit private var addButton: PresetArcView
    lateinit private var deleteButton: PresetArcView
    lateinit private var mainLayout: RelativeLayout
    lateinit private var arcLayout: PresetArcLayout
    private val touchPoint = PointF()
    /**
     * Stays null until setCallback is called; every call on it is null-safe, so events before then
     * are dropped.
     */
    private var listener: ArcMenuListener? = null

    init {
        initViews(context, attrs)
    }

    fun setCallback(callback: ArcMenuListener) {
        listener = callback
    }


    fun initViews(context: Context, attrs: AttributeSet?) {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = li.inflate(R.layout.preset_arc_menu_view, this)
        // In edit mode the lateinit fields stay unassigned, and any member that reads them would
        // throw UninitializedPropertyAccessException.
        if (v.isInEditMode)
            return

        mainLayout = v.findViewById(ViewIds.presetArcMainLayout)
        // Starting invisible keeps onInterceptTouchEvent from taking touches before
        // setButtonVisibility runs.
        mainLayout.visibility = View.INVISIBLE
        mainLayout.setOnTouchListener(onTouchListener)

        arcLayout = v.findViewById(ViewIds.presetArcCircleLayout)
        arcLayout.visibility = View.INVISIBLE
        // Any relayout of the arc re-centres it on the last touch point.
        arcLayout.addOnLayoutChangeListener(onArcLayoutChange)

        addButton = v.findViewById(ViewIds.presetArcAdd)
        addButton.setOnClickListener(onAddClickListener)

        deleteButton = v.findViewById(ViewIds.presetArcDelete)
        deleteButton.setOnClickListener(onDeleteClickListener)
    }

    /**
     * This is the default [View.OnTouchListener] for the root [RelativeLayout] of this layout.
     */
    private val onTouchListener: OnTouchListener
        get() = OnTouchListener { _, event ->
            when {
                event.action == MotionEvent.ACTION_DOWN -> {
                    // The point must be stored before showMenu, which positions and angles the arc
                    // from it.
                    touchPoint.set(event.x, event.y)
                    showMenu()
                }

                event.action == MotionEvent.ACTION_UP -> {
                    // The arc layout gets the release before the menu fades, and parents may
                    // intercept again afterwards.
                    arcLayout.dispatchTouchEvent(event)
                    hideMenu()
                    requestDisallowInterceptTouchEvent(false)
                }

                event.action == MotionEvent.ACTION_MOVE -> arcLayout.dispatchTouchEvent(event)
            }
            // Every event is consumed, including ones no branch handles.
            true
        }

    private val onAddClickListener: OnClickListener
        get() = OnClickListener { listener?.onAddClick() }

    private val onDeleteClickListener: OnClickListener
        get() = OnClickListener { listener?.onDeleteClick() }

    private val onArcLayoutChange: OnLayoutChangeListener
        get() = OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> positionArcLayout() }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While the menu is hidden, touches pass through to the child views.
        if (mainLayout.visibility != View.VISIBLE) {
            return false
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Keep the parent views from intercepting the rest of this gesture.
            requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Return true unless both arc buttons are visible at the moment.
     */
    fun areButtonsHidden(): Boolean {
        // Example: add visible and delete invisible gives true.
        return !(addButton.visibility == View.VISIBLE && deleteButton.visibility == View.VISIBLE)
    }

    /**
     * Adjust the angle offset of the arc depending on where the touch point lies
     * inside this view.
     */
    fun updateAngleOffset() {
        if (areButtonsHidden()) {
            // set to default unless both buttons are visible
            arcLayout.setAngleOffset(270f)
            return
        }
        val containerWidth = width.toFloat()

        val starX = touchPoint.x
        val starY = touchPoint.y

        // Example: outerRadius 200 gives collisionArea 250 and border 50; with width 1080,
        // safeWidth is 980.
        val collisionArea = 5f * arcLayout.outerRadius / 4f
        val border = arcLayout.outerRadius / 4f
        val safeWidth = containerWidth - 2 * border
        val angleRange = arcLayout.angleRange

        // default to point to 12 o'clock position
        var angleOffset = 270f

        var on2ndQuadrant = false
        // away from the top edge
        if (starY - collisionArea > 0f) {
            on2ndQuadrant = true
        } else {
            // close to the top edge
            angleOffset = 90f - angleRange
        }

        var rotate = 0f
        val safeRight = containerWidth - border
        if (starX > border && starX < safeRight) {
            // middle part need to adjust a bit
            rotate = angleRange * (starX - border) / safeWidth
        } else if (starX > safeRight) {
            // A touch past the right border gets the full angleRange; a touch left of the border
            // keeps 0.
            rotate = angleRange
        }

        // +/- rotation of the half angle position of the opening arc
        angleOffset = if (on2ndQuadrant)
            angleOffset - rotate
        else
            angleOffset + rotate

        arcLayout.setAngleOffset(angleOffset)
    }


    fun hideMenu() {
        // This runs alongside the 200 ms alpha fade of the main layout.
        arcLayout.animateOut(200)
        val animator = ObjectAnimator.ofFloat(mainLayout, "alpha", 1f, 0f)
        animator.duration = ANIM_DURATION
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // do nothing.
            }

            override fun onAnimationEnd(animation: Animator) {
                // Cleared so the next show does not reuse a stale position.
                touchPoint.set(0f, 0f)

                val arcLayoutWidth = arcLayout.width
                val arcLayoutHeight = arcLayout.height
                // move offscreen
                arcLayout.left = 0 - arcLayoutWidth - arcLayoutWidth / 2
                arcLayout.top = 0 - arcLayoutHeight / 2
                arcLayout.right = 0 - arcLayoutWidth + arcLayoutWidth / 2
                arcLayout.bottom = 0 + arcLayoutHeight / 2
                // Once invisible, onInterceptTouchEvent stops handling touches until
                // setButtonVisibility runs again.
                mainLayout.visibility = View.INVISIBLE
                listener?.onMenuHidden()
            }
        })
        animator.start()
    }

    fun showMenu() {
        val animator = ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 1f)
        animator.duration = ANIM_DURATION
        animator.start()

        // The arc is positioned before updateAngleOffset so both use the touch point that was just
        // stored.
        positionArcLayout()
        updateAngleOffset()
        // The arc animates in over 500 ms while the alpha fade lasts only 200 ms.
        arcLayout.animateIn(500)
    }

    fun setButtonVisibility(showBits: Int) {
        // Only bits 0x20 and 0x40 count. For example, 0x60 shows both buttons and 0x20 shows only
        // add; the main layout becomes visible either way.
        setVisibilityFlag(addButton, showBits and 0x20)
        setVisibilityFlag(deleteButton, showBits and 0x40)
        mainLayout.visibility = View.VISIBLE
    }

    fun setVisibilityFlag(v: View?, bitResult: Int) {
        // A null view is ignored. INVISIBLE keeps the hidden button's space in the layout.
        v?.visibility = if (bitResult != 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Swaps the add button's icon and hint between the add-to-favorites and remove-from-favorites
     * states.
     */
    fun setAsFavorite(isFavorite: Boolean) {
        val hint: String
        val image: Int
        if (isFavorite) {
            hint = resources.getString(R.string.preset_arc_menu_remove_from_favorites)
            image = R.drawable.btn_remove_preset
        } else {
            hint = resources.getString(R.string.preset_arc_menu_add_to_favorites)
            image = R.drawable.btn_add_preset_small
        }
        addButton.setCircleImageResource(image)
        addButton.setHintText(hint)
    }

    fun positionArcLayout() {
        val arcLayoutWidth = arcLayout.width
        val arcLayoutHeight = arcLayout.height
        // Bounds are set directly so the arc's centre falls on the touch point, keeping its
        // current width and height, without another layout pass.
        arcLayout.left = touchPoint.x.toInt() - arcLayoutWidth / 2
        arcLayout.top = touchPoint.y.toInt() - arcLayoutHeight / 2
        arcLayout.right = touchPoint.x.toInt() + arcLayoutWidth / 2
        arcLayout.bottom = touchPoint.y.toInt() + arcLayoutHeight / 2
    }
}
