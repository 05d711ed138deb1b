/*
 * Draws a colour-bar legend with up to three labels for the selected skin-care score. `showScore`
 * picks one of two layouts for each score type. The single-bar layout labels the top and bottom
 * ends of one full-height bar. The split layout labels the top and middle, and fills a top half
 * bar and a bottom half bar separately. Each shown label goes through `alignLegendText`, which
 * measures it on a hidden styled `TextView` and shifts it left when it would stick out past a
 * guideline.
 */
package com.torletro.youcammakeup.skincare

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import w.ColorListDrawable
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import kotlin.math.min

/**
 * Holds views looked up once from `container`. Each `show*` call rewrites all three labels and all
 * three bar backgrounds, so no state from the previous score stays on screen.
 */
class SkinCareLegendPanel(context: Context, private val container: View) {
    /**
     * Off-screen `TextView` with the same style as the labels, used only to measure text width
     * without touching the laid-out views.
     */
    private val measureText: TextView = TextView(context, null, 0, R.style.SkinCareAiLegendText).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    /**
     * Distance from the guideline that half the label width is compared against in
     * `alignLegendText`.
     */
    private val guidelineRightAlignSize = ResourceUtils.getDimension(R.dimen.skin_care_ai_legend_guideline_right_align_size)
    private val topText: TextView = container.findViewById(R.id.legendTopTextView)
    private val middleText: TextView = container.findViewById(R.id.legendMiddleTextView)
    private val bottomText: TextView = container.findViewById(R.id.legendBottomTextView)
    private val fullBar: View = container.findViewById(R.id.legendFullBar)
    private val topBar: View = container.findViewById(R.id.legendTopBar)
    private val bottomBar: View = container.findViewById(R.id.legendBottomBar)

    /**
     * Shifts a label left so its centre sits no farther right than the guideline allows, and never
     * shifts it right. For example, with a guideline size of 20 and a measured width of 60, the
     * result is 20 - 30 = -10, so the label moves 10 px left. With a width of 30, the result is 20
     * - 15 = 5, which `min` clamps to 0.
     */
    private fun alignLegendText(textView: TextView, @StringRes stringResId: Int) {
        textView.setText(stringResId)
        // The resolved string is copied rather than the resource id, so the measured text matches
        // exactly what the visible label shows.
        measureText.text = textView.text

        // UNSPECIFIED in both directions gives the text's natural single-pass width, unconstrained
        // by any parent.
        measureText.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val minTranslationX = guidelineRightAlignSize - measureText.measuredWidth / 2f
        textView.translationX = min(minTranslationX, 0f)
    }

    /**
     * One-bar layout: the middle label is emptied and `fullBar` gets the drawable. The two half
     * bars are cleared so an earlier split layout doesn't show through.
     */
    private fun showSingleBarLegend(@StringRes topStringResId: Int, @StringRes bottomStringResId: Int, drawable: Drawable) {
        alignLegendText(topText, topStringResId)
        middleText.text = ""
        alignLegendText(bottomText, bottomStringResId)
        fullBar.background = drawable
        topBar.background = null
        bottomBar.background = null
    }

    /**
     * Split layout: the bottom label is emptied and `fullBar` is cleared, while `topBar` and
     * `bottomBar` each get their own drawable.
     */
    private fun showBarLegend(
        @StringRes topStringResId: Int,
        @StringRes middleStringResId: Int,
        topDrawable: Drawable,
        bottomDrawable: Drawable
    ) {
        alignLegendText(topText, topStringResId)
        alignLegendText(middleText, middleStringResId)
        bottomText.text = ""
        fullBar.background = null
        topBar.background = topDrawable
        bottomBar.background = bottomDrawable
    }

    /**
     * Null, and any score without a branch here, fall through to `else`, which blanks every label
     * and bar. The gradients run TOP_BOTTOM, so the first colour in each array sits at the top
     * next to the top label.
     */
    fun showScore(type: SkinCareAiDaily.Score?) {
        when (type) {
            // PORE, SPOT, WRINKLE, EYEBAG and DARK_CIRCLE all use the same top and bottom labels
            // and differ only in their colours.
            SkinCareAiDaily.Score.PORE -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_severe,
                    R.string.skin_care_detect_detail_legend_mild,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -11111148,
                            -1936720128
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.RADIANCE -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_dull,
                    R.string.skin_care_detect_detail_legend_radiant,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -427059537,
                            -621939713
                        )
                    )
                )
            }
            // The only gradient with more than two stops; its seven colours are spread evenly
            // along the bar.
            SkinCareAiDaily.Score.MOISTURE -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_dry,
                    R.string.skin_care_detect_detail_legend_hydraid,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -385506,
                            -362846,
                            -167620,
                            -19396,
                            -15740316,
                            -16079386,
                            -16423681
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.SPOT -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_severe,
                    R.string.skin_care_detect_detail_legend_mild,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -435939479,
                            -867971073
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.WRINKLE -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_severe,
                    R.string.skin_care_detect_detail_legend_mild,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -436182272,
                            -865411756
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.EYEBAG -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_severe,
                    R.string.skin_care_detect_detail_legend_mild,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -3320203,
                            -1392531520
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.DARK_CIRCLE -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_severe,
                    R.string.skin_care_detect_detail_legend_mild,
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            -431004746,
                            -625885457
                        )
                    )
                )
            }
            // TEXTURE is the only score that uses the split layout, with a solid colour above and
            // a solid colour below.
            SkinCareAiDaily.Score.TEXTURE -> {
                showBarLegend(
                    R.string.skin_care_detect_detail_legend_bumps,
                    R.string.skin_care_detect_detail_legend_dents,
                    ColorDrawable(-71343),
                    ColorDrawable(-14876536)
                )

            }
            // REDNESS and OILINESS use `ColorListDrawable` in VERTICAL orientation instead of
            // `GradientDrawable`, each with three colours.
            SkinCareAiDaily.Score.REDNESS -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_very_red,
                    R.string.skin_care_detect_detail_legend_slightly_red,
                    ColorListDrawable(
                        ColorListDrawable.Orientation.VERTICAL,
                        intArrayOf(
                            -620810752,
                            -2130760192,
                            1946127989
                        )
                    )
                )
            }
            SkinCareAiDaily.Score.OILINESS -> {
                showSingleBarLegend(
                    R.string.skin_care_detect_detail_legend_very_oily,
                    R.string.skin_care_detect_detail_legend_slightly_oily,
                    ColorListDrawable(
                        ColorListDrawable.Orientation.VERTICAL,
                        intArrayOf(
                            -620793086,
                            -2131063266,
                            1946140160
                        )
                    )
                )
            }
            else -> {
                // Clears everything so no labels or colours from an earlier score are left behind.
                topText.text = ""
                middleText.text = ""
                bottomText.text = ""
                fullBar.background = null
                topBar.background = null
                bottomBar.background = null
            }
        }
    }

    fun show() {
        container.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the legend's space in the layout, so surrounding views
     * don't move when it toggles.
     */
    fun hide() {
        container.visibility = View.INVISIBLE
    }
}
