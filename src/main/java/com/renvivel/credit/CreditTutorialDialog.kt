/*
 * Presents a bottom sheet that lists credit tutorial tips as bulleted, HTML-styled lines, with a
 * button that closes it. newInstance stores the dark-mode flag in the fragment arguments and
 * onCreate reads it back. onCreateView inflates and tints the layout, and onViewCreated fills the
 * bullet list from the ids passed to setCustomResourceIds or from a built-in list. The binding
 * field carries the inflated layout from onCreateView to onViewCreated.
 */
package com.renvivel.credit

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ResourceUtils
import app.databinding2.BulletItemBinding
import app.databinding2.TutorialDialogBinding

class CreditTutorialDialog : BottomSheetDialogFragment() {
    private var binding: TutorialDialogBinding? = null
    private var darkMode: Boolean = false
    /**
     * Held only in memory and not in the arguments, so a sheet re-created from saved state falls
     * back to the built-in list.
     */
    private var customResourceIds: List<Int>? = null

    companion object {
        @JvmStatic
        fun newInstance(darkMode: Boolean = false): CreditTutorialDialog{
            return CreditTutorialDialog().apply {
                val args = Bundle()
                args.putBoolean("DARK_MODE",darkMode)
                arguments = args
            }
        }
    }

    /**
     * Takes effect only if called before onViewCreated runs; it returns this so it can be chained
     * after newInstance.
     */
    fun setCustomResourceIds(customResourceIds: List<Int>) : CreditTutorialDialog {
        this.customResourceIds = customResourceIds
        return this
    }

    override fun onCreate(savedStateInstance: Bundle?) {
        super.onCreate(savedStateInstance)
        darkMode = arguments?.getBoolean("DARK_MODE") ?: false
        var mTheme = R.style.BottomSheetDialogStyle
        // Both modes use the same sheet style; dark mode changes only view colors.
        setStyle(STYLE_NORMAL, mTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var binding = DataBindingUtil.inflate<TutorialDialogBinding>(inflater, R.layout.credit_tutorial_dialog, container, false)
        // Dark mode recolors the background, title and button and makes the button text bold;
        // otherwise the layout keeps its own colors.
        if(darkMode) {
            binding.rootLayout.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.iap_credit_tutorial_background_dark
                )
            )
            binding.dialogTitle.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.iap_credit_tutorial_title_dark
                )
            )
            binding.gotItBtn.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.dialog_positive_btn
                )
            )
            binding.gotItBtnText.setTypeface(binding.gotItBtnText.typeface, Typeface.BOLD)
        }
        this.binding = binding
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val resources = customResourceIds ?: run {
            val mutableList = mutableListOf(
                R.string.credit_tutorial_6,
                R.string.credit_tutorial_7,
                R.string.credit_tutorial_8,
                R.string.credit_tutorial_4,
                R.string.credit_tutorial_5
            )

            // One more tip is appended only when PackageUtils.isYmk() is true, which gives six
            // bullets instead of five.
            if (PackageUtils.isYmk()) {
                mutableList += R.string.credit_tutorial_9
            }

            mutableList
        }

        binding?.tutorialLayout?.apply {
            resources.forEach {
                // A few ids are filled with a number argument through
                // ResourceUtils.getFormattedString, and every other id is passed to
                // ResourceUtils.getString4 as is.
                val text = when (it) {
                    R.string.video_enhance_info_4,
                    R.string.credit_tutorial_4 -> {
                        ResourceUtils.getFormattedString(it, 2)
                    }
                    R.string.video_enhance_info_5 -> {
                        ResourceUtils.getFormattedString(it, 1)
                    }
                    else -> {
                        ResourceUtils.getString4(it)
                    }
                }
                // Bullets are added in list order, so the order of resources sets the order on
                // screen.
                addView(createBulletView(text))
            }
        }
        binding?.gotItBtn?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Inflates one bullet row with no parent and renders the text as HTML so markup in the strings
     * shows as styling. In dark mode it also applies the dark text color to both the bullet and
     * the text.
     */
    private fun createBulletView(text: String): View {
        return DataBindingUtil.inflate<BulletItemBinding>(
            layoutInflater,
            R.layout.text_with_bullet,
            null,
            false
        ).apply {
            tutorialText.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            if(darkMode) {
                bulletText.setTextColor(ContextCompat.getColor(requireContext(),R.color.iap_credit_tutorial_text_dark))
                tutorialText.setTextColor(ContextCompat.getColor(requireContext(),R.color.iap_credit_tutorial_text_dark))
            }
        }.root
    }
}
