/*
 * Plays short feedback animations for three favorite actions (add, remove and delete) whose views
 * sit inside rootView. Each action is wrapped in a FavoriteButtonView. Its playSequence shows the
 * container, starts the Lottie animation, runs three chained alpha animators on the label and
 * hides the container when they end. Only the add animation reports completion to the caller;
 * remove and delete pass a no-op callback.
 */
package com.torletro.youcammakeup.unit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import kotlin.jvm.JvmField

class FavoriteButtonAnimator(val rootView: View) {

    /**
     * All three wrappers look up their views once, when the animator is built, so rootView must
     * already hold every container, animation and text id named here.
     */
    private val addFavoriteButton = FavoriteButtonView(
        container = rootView.findViewById(R.id.addFavoriteContainer),
        animationView = rootView.findViewById(R.id.addFavoriteAnimationView),
        textView = rootView.findViewById(R.id.addFavoriteTextView)
    )

    private val removeFavoriteButton = FavoriteButtonView(
        container = rootView.findViewById(R.id.removeFavoriteContainer),
        animationView = rootView.findViewById(R.id.removeFavoriteAnimationView),
        textView = rootView.findViewById(R.id.removeFavoriteTextView)
    )

    private val deleteFavoriteButton = FavoriteButtonView(
        container = rootView.findViewById(R.id.deleteFavoriteContainer),
        animationView = rootView.findViewById(R.id.deleteFavoriteAnimationView),
        textView = rootView.findViewById(R.id.deleteFavoriteTextView)
    )

    /**
     * callback.onComplete runs only after the whole text sequence ends and the container is hidden
     * again.
     */
    fun playAddFavoriteAnimation(callback: FavoriteAnimationCallback) {
        addFavoriteButton.playSequence(object : FavoriteButtonView.AnimationEndCallback {
            override fun onFinished() {
                callback.onComplete()
            }

        })
    }

    fun playDeleteFavoriteAnimation() {
        deleteFavoriteButton.playSequence(FavoriteButtonView.NO_OP_CALLBACK)
    }

    fun playRemoveFavoriteAnimation() {
        removeFavoriteButton.playSequence(FavoriteButtonView.NO_OP_CALLBACK)
    }

    interface FavoriteAnimationCallback {
        fun onComplete()
    }

    class FavoriteButtonView(val container: View, val animationView: LottieAnimationView, private val textView: TextView) {

        fun playSequence(callback: AnimationEndCallback) {
            AnimatorSet().apply {
                // The label fades in for 231 ms, holds for 759 ms and fades out for 330 ms, 1320
                // ms in all. The middle animator goes from 1.0 to 1.0, so it only holds the label.
                playSequentially(
                    fadeAnimator(duration = 231, view = textView, fromAlpha = 0.3f, toAlpha = 1.0f),
                    fadeAnimator(duration = 759, view = textView, fromAlpha = 1.0f, toAlpha = 1.0f),
                    fadeAnimator(duration = 330, view = textView, fromAlpha = 1.0f, toAlpha = 0.0f)
                )
                addListener(object : AnimatorListenerAdapter() {
                    // The Lottie animation starts with the set but runs on its own. Its length
                    // does not change when onAnimationEnd fires, which follows the text animators
                    // alone.
                    override fun onAnimationStart(animation: Animator) {
                        container.visibility = View.VISIBLE
                        animationView.playAnimation()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        container.visibility = View.GONE
                        callback.onFinished()
                    }
                })
            }.start()
        }


        /**
         * NO_OP_CALLBACK lets callers that need no completion signal still meet the non-null
         * AnimationEndCallback parameter.
         */
        companion object AnimationFactory {
            val NO_OP_CALLBACK = object : AnimationEndCallback {
                override fun onFinished() {
                }
            }

            private fun fadeAnimator(duration: Long, view: View, fromAlpha: Float, toAlpha: Float): Animator {
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha).setDuration(duration)
                return animator
            }
        }

        interface AnimationEndCallback {
            fun onFinished()
        }
    }

    companion object {
        @JvmField
        val NO_OP_CALLBACK = object : FavoriteAnimationCallback {
            override fun onComplete() {
            }
        }
    }
}
