/*
 * Base fragment for a panel that slides in from the top and slides back out, showing or hiding the
 * panel view's parent container rather than the view itself. onCreateAnimator picks the behaviour
 * from the animator resource and direction, and it calls the onSlideInEnd and onSlideOutEnd hooks
 * when those animations finish. setPanelView must run before any visibility change, because
 * panelView is lateinit. The slider and texture references are only held and handed back to
 * subclasses.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.imageutil.AnimationListener
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

open class EffectPanelFragment : Fragment() {
    private lateinit var panelView: View
    private var sliderPanel: View? = null
    private var effectSeekBar: SeekBar? = null
    private var textureRectangle: TextureRectangle? = null

    private var visibilityLocked = false

    /**
     * Returns this fragment so setter calls can be chained.
     */
    fun setTextureRectangle(r: TextureRectangle?) = apply { textureRectangle = r }
    fun getTextureRectangle() = textureRectangle

    fun bindSlider(sliderPanel: View, effectSeekBar: SeekBar) = apply {
        this.sliderPanel = sliderPanel
        this.effectSeekBar = effectSeekBar
    }
    fun getEffectSeekBar() = effectSeekBar

    open fun isAnimationEnabled(): Boolean = true

    open fun isSliderHidden(): Boolean = false

    open fun onSlideInEnd() {}

    open fun onSlideOutEnd() {}

    /**
     * Only the two slide resources, each in its own direction, get an animator; every other case
     * returns null and switches visibility immediately.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, animResId: Int): Animator? {
        var result: Animator? = null
        when {
            animResId == R.animator.effect_panel_slide_from_top && enter -> {
                // Show panel
                result = AnimatorInflater.loadAnimator(activity, animResId)?.apply {
                    addListener(object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            onSlideInEnd()
                        }

                        // The container is shown as the slide starts so the panel is visible while
                        // it moves in.
                        override fun onAnimationStart(animation: Animator) {
                            setPanelVisible(true)
                        }
                    })
                }
            }
            animResId == R.animator.effect_panel_slide_out_top && !enter -> {
                // Hide panel
                result = AnimatorInflater.loadAnimator(activity, animResId)?.apply {
                    addListener(object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The container is hidden only once the slide-out ends, so the panel
                            // stays visible while it leaves.
                            setPanelVisible(false)
                            onSlideOutEnd()
                        }
                    })
                }
            }
            else -> {
                // Any other animation: toggle the panel directly without animating
                setPanelVisible(enter)
            }
        }
        return result
    }

    fun setPanelView(view: View) {
        panelView = view
    }

    fun getPanelView(): View {
        return panelView
    }

    fun setPanelVisible(show: Boolean) {
        // While locked, no animation or caller can change the container's visibility.
        if (visibilityLocked) {
            return
        }
        // getPanelView throws UninitializedPropertyAccessException if setPanelView was never
        // called.
        trySetUiVisibility(getPanelView(), show)
    }

    private fun trySetUiVisibility(view: View?, show: Boolean) {
        // If the parent is missing or is not a ViewGroup, nothing changes.
        val uiView = view?.parent as? ViewGroup
        uiView?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
