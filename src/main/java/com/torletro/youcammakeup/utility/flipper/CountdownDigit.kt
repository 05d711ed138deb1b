/*
 * A digit view for a flip-style countdown, inflating front and back halves, upper and lower, and
 * keeping all four texts equal; setNewText stops flips on the front halves first.
 */
package com.torletro.youcammakeup.utility.flipper

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.CountdownDigitBaseBinding

class CountdownDigit(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    internal val binding: CountdownDigitBaseBinding =
        CountdownDigitBaseBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * In milliseconds; halfOfAnimationDuration halves it on each read, so 600 gives 300.
     */
    var animationDuration : Long = 600L

    private val halfOfAnimationDuration: Long
        get() = animationDuration / 2

    init {
        binding.apply {
            // Measuring with UNSPECIFIED specs gives each text its content size before any layout
            // pass.
            frontUpperText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            frontLowerText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            backUpperText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            backLowerText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        }
    }

    fun setNewText(newText: String) {
        val binding = binding
        // Clearing first keeps a half from being left mid-flip while its text changes.
        binding.frontUpper.clearAnimation()
        binding.frontLower.clearAnimation()
        binding.frontUpperText.text = newText
        binding.frontLowerText.text = newText
        binding.backUpperText.text = newText
        binding.backLowerText.text = newText
    }
}
