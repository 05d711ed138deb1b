/*
 * Shows a consent dialog whose agree button stays unclickable until the image checkbox is toggled
 * on. Agreeing stores the agreement flag in BipaPreferences, notifies the listener and dismisses.
 * The cancel icon reports a decline, and the back key is swallowed. onCreate wires the views and
 * builds a sentence with a tappable privacy-policy link that passes a locale-formatted URL to the
 * listener. It also registers a one-shot layout listener that caps the subtitle height once the
 * dialog's real height is known. The companion picks the theme before construction, from the
 * fullscreen state and the fade flag.
 */
package app.lanmelor

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.dialog.BaseDialog
import com.pf.common.android.DeviceUtils
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StatusBarUtils
import com.pf.common.utility.LocaleDefaults

class BipaConsentDialog(
    activity: Activity, val listener: ConsentDialogListener?,
    fadeInOut: Boolean
) : BaseDialog(
    activity,
    R.layout.dialog_bipa_consent,
    getThemeFor(activity, fadeInOut)
) {
    /**
     * Mirrors the checkbox state. It starts false, matching the unchecked drawable and disabled
     * agree button set in onCreate, and only onCheckBoxClicked flips it.
     */
    private var checked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fires while the dialog builds its content, before any view is wired.
        listener?.onShown()
        val button = findViewById<View>(R.id.agree_btn) as TextView
        ContextCompat.getColor(
            button.context,
            R.color.alert_dialog_message_text_color_android_style
        )
        button.setTextColor(Color.WHITE)
        button.setOnClickListener { onAgreeClicked(it) }
        // Set after setOnClickListener because that call makes the view clickable again; this
        // keeps agree inert until the checkbox is checked.
        button.isClickable = false
        val cancel = findViewById<View>(R.id.cancel_btn) as ImageView
        cancel.setOnClickListener { onCancelClicked(it) }
        val checkBox = findViewById<View>(R.id.agree_check_box) as ImageView
        val checkBoxDrawable = ContextCompat.getDrawable(checkBox.context, R.drawable.bipa_check_box)
        checkBox.setImageDrawable(checkBoxDrawable)
        checkBox.setOnClickListener { onCheckBoxClicked(checkBox, button, it) }
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val title = ResourceUtils.getString(R.string.privacy_police)
                val formatUrl = ResourceUtils.getString(R.string.bc_url_privacy_policy)
                // The current locale tag fills the placeholder in the URL format; a format without
                // a placeholder comes back unchanged.
                val url = String.format(formatUrl, LocaleDefaults.getCurrentLocaleTag())
                // The link is forwarded only when both the title and the URL are non-empty;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    listener?.onLinkClicked(title, url)
                }
            }
        }
        // Two separate span objects are needed because calling setSpan again with the same
        // instance moves it rather than adding a second range.
        val whiteSpan1 = ForegroundColorSpan(
            ContextCompat.getColor(
                button.context,
                R.color.bipa_text_color
            )
        )
        val whiteSpan2 = ForegroundColorSpan(
            ContextCompat.getColor(
                button.context,
                R.color.bipa_text_color
            )
        )
        val linkFormatSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                button.context,
                R.color.pf_common_widget_ycp_hyperlink_color
            )
        )
        val checkPrivacyFormat = ResourceUtils.getString(
            if (PackageUtils.isNotGooglePlay())
                R.string.bipa_check_cn else R.string.bipa_check
        )
        val checkPrivacy = ResourceUtils.getString(R.string.privacy_police)
        val checkPrivacyString3 = String.format(checkPrivacyFormat, checkPrivacy)
        val privacyLinkSpanString: SpannableString = SpannableString(checkPrivacyString3)
        // Finds the first occurrence of the title. In the example, start is 15 and end is 29, so
        // the trailing colour span covers the empty range 29..29.
        val start: Int = privacyLinkSpanString.indexOf(checkPrivacy)
        val end = start + checkPrivacy.length
        // If the format has no slot for the title, the text is shown plain with no link, and only
        // a debug log records it.
        if (start != -1) {
            privacyLinkSpanString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            privacyLinkSpanString.setSpan(linkFormatSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            privacyLinkSpanString.setSpan(whiteSpan1, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            privacyLinkSpanString.setSpan(
                whiteSpan2,
                end,
                privacyLinkSpanString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            Log.debug("BIPA", "bipa_check string format is wrong.")
        }
        val checkedPrivacyText = findViewById<View>(R.id.checked_privacy_text) as TextView
        checkedPrivacyText.setText(privacyLinkSpanString, TextView.BufferType.SPANNABLE)
        // ClickableSpan only receives taps when the TextView uses a link movement method.
        checkedPrivacyText.movementMethod = LinkMovementMethod.getInstance()
        val bipaDialog = findViewById<View>(R.id.bipa_dialog) as ConstraintLayout
        // Heights are only valid after layout, so the check is deferred to the first global layout
        // pass.
        bipaDialog.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(bipaDialog, this))
    }

    /**
     * Holds the dialog so it can look up the subtitle view once layout completes.
     */
    private class LayoutListener(
        private val layout: ConstraintLayout,
        private val holder: BipaConsentDialog
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so it runs once; otherwise changing layoutParams below would trigger
            // another layout and rerun it.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val height = layout.height
            val targetTextView = holder.findViewById<View>(R.id.subtitle) as TextView
            val screenH = DeviceUtils.getScreenHeight()
            // Example: on a 2000 px screen maxH is 1600. A dialog 1800 px tall, with 258 dp equal
            // to 774 px, gives the subtitle a height of 826 px.
            val maxH = screenH * 0.8
            if (maxH < height) {
                val bipah = ResourceUtils.dpToPx(258)
                val newH = maxH - bipah
                val layout = targetTextView.layoutParams
                layout.height = newH.toInt()
                targetTextView.layoutParams = layout
            }
            // The subtitle text is set after any capping, and whether or not capping happened.
            val nowTips = ResourceUtils.getString(
                if (PackageUtils.isNotGooglePlay()) R.string.bipa_description_cn else
                    R.string.bipa_description
            )
            targetTextView.text = nowTips
        }
    }

    private fun onAgreeClicked(v: View) {
        // Saved before notifying, so a listener that queries BipaConsentManager.agreed already
        // sees true.
        saveAgreement()
        listener?.onAccepted()
        dismiss()
    }

    private fun onCancelClicked(v: View) {
        // Nothing is persisted here, so the manager will still consider consent needed next time.
        listener?.onDeclined()
        dismiss()
    }

    private fun onCheckBoxClicked(checkBox: ImageView, agreeButton: TextView, v: View) {
        checked = !checked
        if (checked) {
            val src: Int
            val textColorId: Int
            // Only the checked icon differs between packages; the text colour is white in both
            // branches.
            if (PackageUtils.isYcp()) {
                src = R.drawable.bipa_checked_ycp
                textColorId = R.color.pf_common_widget_ycp_button_color
            } else {
                src = R.drawable.bipa_checked
                textColorId = R.color.pf_common_widget_app_main_color
            }
            checkBox.setImageDrawable(ContextCompat.getDrawable(checkBox.context, src))
            agreeButton.isClickable = true
            ContextCompat.getColor(agreeButton.context, textColorId)
            agreeButton.setTextColor(Color.WHITE)
        } else {
            val checkDrawable = ContextCompat.getDrawable(checkBox.context, R.drawable.bipa_check_box)
            checkBox.setImageDrawable(checkDrawable)
            agreeButton.isClickable = false
            ContextCompat.getColor(agreeButton.context, R.color.bipa_continue_color)
            agreeButton.setTextColor(Color.WHITE)
        }
    }

    /**
     * Writes true under the same key that BipaConsentManager.agreed reads.
     */
    fun saveAgreement() {
        BipaPreferences.prefs.putBooleanIfChanged(BipaConsentManager.Companion.AGREED_KEY, true)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The back key does not close the consent dialog
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        @StyleRes
        fun getThemeFor(activity: Activity, fadeInOut: Boolean): Int {
            val fullScreen = StatusBarUtils.isFullscreen(activity.window)
            return if (fadeInOut) {
                if ((fullScreen)) R.style.FullScreenBaseDialog else R.style.NonFullScreenBaseDialog
            } else {
                if (fullScreen) R.style.FullScreenWindow else R.style.NonFullScreenWindow
            }
        }
    }
}
