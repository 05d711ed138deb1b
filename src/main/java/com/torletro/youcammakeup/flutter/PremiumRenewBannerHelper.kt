/*
 * Runs a premium-renewal banner inside a given root view. It looks up optional child views once
 * and styles them at construction: a gold gradient on the premium label, rounded clipping and 6dp
 * vertical margins. The bind methods later fill in text, links and clicks. A shine animation loops
 * while the root view is attached, and a detach listener stops it. Highlighted spans come from
 * [[...]] markers in the expiry string, and the legal links open localized web pages through
 * top-level helpers that log any failure instead of throwing.
 */
package com.torletro.youcammakeup.flutter

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Shader
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.ResourceUtils
import kotlin.math.roundToInt
import app.context.PfCommon
import com.torletro.beautycircle.Intents

class PremiumRenewBannerHelper(private val rootView: View) {
    /**
     * Each lookup may return null when the layout lacks that id, so every later use goes through a
     * safe call and a missing view is skipped without error.
     */
    private val bannerArea: View? = rootView.findViewById(R.id.bannerArea)
    private val bannerCardContent: View? = rootView.findViewById(R.id.bannerCardContent)
    private val bannerBackground: View? = rootView.findViewById(R.id.bannerBackground)
    private val ctaFirstLine: TextView? = rootView.findViewById(R.id.textCTAFirstLine)
    private val ctaSecondLine: TextView? = rootView.findViewById(R.id.textCTASecondLine)
    val privacyPolicyView: TextView? = rootView.findViewById(R.id.bannerPrivacyPolicy)
    val termsOfServiceView: TextView? = rootView.findViewById(R.id.bannerTermsOfService)
    private val premiumView: TextView? = rootView.findViewById(R.id.bannerPremium)
    private val firstLine: TextView? = rootView.findViewById(R.id.bannerFirstLine)
    private val secondLine: TextView? = rootView.findViewById(R.id.bannerSecondLine)
    private val thirdLine: TextView? = rootView.findViewById(R.id.bannerThirdLine)
    private val expiryMessage: TextView? = rootView.findViewById(R.id.bannerExpiryMessage)
    private val firstCrown: View? = rootView.findViewById(R.id.bannerFirstCrown)
    private val secondCrown: View? = rootView.findViewById(R.id.bannerSecondCrown)
    private val thirdCrown: View? = rootView.findViewById(R.id.bannerThirdCrown)
    private val shineView: View? = rootView.findViewById(R.id.shine)
    private val decorationView: View? = rootView.findViewById(R.id.bannerDecoration)
    /**
     * One Animation instance is shared by every run, so the listener set in startShine stays on it
     * and fires again each time shineRunnable restarts it.
     */
    private val shineAnimation: Animation? = AnimationUtils.loadAnimation(rootView.context, R.anim.left_right)

    /**
     * Posted by the animation's end callback; it re-checks attachment because up to 2 seconds can
     * pass between posting and running.
     */
    private val shineRunnable = Runnable {
        if (!rootView.isAttachedToWindow) return@Runnable
        shineView?.startAnimation(shineAnimation)
    }

    /**
     * Only detach matters: detaching cancels the pending restart and hides the shine, so the loop
     * cannot outlive the window.
     */
    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            stopShine()
        }
    }

    /**
     * Runs after all the properties above, since Kotlin initializes in declaration order; placed
     * higher, it would see unset views and an unset listener.
     */
    init {
        applyPremiumGradient()
        applyOutlineClipping()
        applyBannerMargins()
        rootView.addOnAttachStateChangeListener(attachStateListener)
    }

    /**
     * Converts HTML markup to plain text; null gives an empty string.
     */
    fun stripHtml(htmlStr: String?): String {
        // Null gives an empty string, which the open helpers treat as a reason not to open the
        // page.
        if (htmlStr == null) return ""
        val plain = Html.fromHtml(htmlStr).toString()
        return plain
    }

    /**
     * Parses [[highlighted]] markup into a Spannable with a yellow foreground color and medium typeface.
     * The [[ and ]] markers are removed from the final string.
     */
    fun buildHighlightedText(rawText: String): CharSequence {
        // Only the first [[ and the first ]] are located; for "Only [[3 days]] left", start is 5
        // and end is 13.
        val start = rawText.indexOf("[[")
        val end = rawText.indexOf("]]")
        // Missing markers, or a ]] before the [[, return the text unstyled and unchanged, markers
        // included.
        if (start < 0 || end < 0 || end <= start) return rawText

        // Strip the marker characters
        val clean = rawText.replace("[[", "").replace("]]", "")
        val highlightStart = start
        val highlightEnd = end - 2 // subtract 2 for the removed [[ marker before it

        // Tracing the example, clean is "Only 3 days left" and the spans cover 5 until 11, exactly
        // "3 days"; every marker pair is removed, but only the first one is styled.
        val spannable = SpannableStringBuilder(clean)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#FDEF53")),
            highlightStart,
            highlightEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A second span over the same range adds the medium typeface on top of the yellow color.
        spannable.setSpan(
            TypefaceSpan("sans-serif-medium"),
            highlightStart,
            highlightEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /** Rounded corners from R.dimen.f14dp via ViewOutline. */
    private class RoundedOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The radius is read on each outline request and sized to whichever view asks, so one
            // provider instance can serve all three views.
            val radius = view.context.resources.getDimension(R.dimen.f14dp)
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    /**
     * clipToOutline makes each view's drawing follow its rounded rectangle, so child content is
     * also cut at the corners.
     */
    fun applyOutlineClipping() {
        val provider = RoundedOutlineProvider()
        bannerArea?.outlineProvider = provider
        bannerArea?.clipToOutline = true
        bannerCardContent?.outlineProvider = provider
        bannerCardContent?.clipToOutline = true
        bannerBackground?.outlineProvider = provider
        bannerBackground?.clipToOutline = true
    }

    fun applyBannerMargins() {
        val marginDp = 6
        // Converts 6dp to pixels; at density 3.0 this gives 18px, and at 2.75 it gives 16.5,
        // rounded to 17.
        val marginPx = (marginDp * rootView.resources.displayMetrics.density).roundToInt()

        // Only views whose params are ConstraintLayout.LayoutParams change; null views and other
        // param types are left as they are. Assigning layoutParams back requests a new layout, so
        // the margins take effect.
        fun View?.enforce() {
            (this?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                this.topMargin = marginPx
                this.bottomMargin = marginPx
                this@enforce?.layoutParams = this
            }
        }

        termsOfServiceView.enforce()
        decorationView.enforce()
        privacyPolicyView.enforce()
    }

    /** Starts the shine animation loop; it repeats 2 seconds after each run while attached. */
    fun startShine() {
        // Without a window the animation does not start and no restart is scheduled.
        if (!rootView.isAttachedToWindow) return

        // Drops any pending delayed restart first, so calling startShine twice does not queue two
        // restarts.
        PfCommon.removeFromMainThread(shineRunnable)
        shineView?.visibility = View.VISIBLE
        shineView?.startAnimation(shineAnimation)
        // The listener goes on the shared Animation. Each end schedules shineRunnable 2000ms
        // later, which restarts the same animation and so forms the loop.
        shineAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Skips the restart once detached; the detach listener has already removed any
                // pending runnable.
                if (!rootView.isAttachedToWindow) return

                PfCommon.postToMainThreadDelayed(shineRunnable, 2000)
            }
        })
    }

    /** Stops the shine animation loop. */
    fun stopShine() {
        // Removing the runnable before clearing keeps a queued restart from bringing the shine
        // back.
        PfCommon.removeFromMainThread(shineRunnable)
        shineView?.clearAnimation()
        shineView?.visibility = View.GONE
    }

    /** Sets links for terms of service and privacy policy. */
    fun bindLegalLinks(activity: Activity) {
        // Without the terms view, the method returns before the privacy link as well, so neither
        // link is bound.
        val tv = termsOfServiceView ?: return
        val text = stripHtml(ResourceUtils.getString(R.string.setting_terms))
        tv.text = text
        // The label text also goes to openTermsOfService, which requires it to be non-empty before
        // opening the page.
        tv.setOnClickListener { openTermsOfService(text, activity, it) }

        privacyPolicyView?.let { privacyView ->
            val privacyText = stripHtml(ResourceUtils.getString(R.string.free_trial_user_profile_privacy))
            privacyView.text = privacyText
            privacyView.setOnClickListener { openPrivacyPolicy(privacyText, activity, it) }
        }
    }

    /**
     * Shows the cancel-renew content: two feature lines, the remaining-days message and the CTA.
     * The banner and CTA button are only clickable when a listener is given.
     */
    fun bindCancelRenewContent(
        isCancelTrial: Boolean,
        remainingDays: Int,
        onCTAClickListener: View.OnClickListener?
    ) {
        // Show the first two feature crowns and lines, hide the third
        firstCrown?.visibility = View.VISIBLE
        secondCrown?.visibility = View.VISIBLE
        thirdCrown?.visibility = View.GONE

        firstLine?.visibility = View.VISIBLE
        secondLine?.visibility = View.VISIBLE
        thirdLine?.visibility = View.GONE

        firstLine?.setText(R.string.subscription_cancel_renew_settings_feature_first_line)
        secondLine?.setText(R.string.subscription_cancel_renew_settings_feature_second_line)

        expiryMessage?.visibility = View.VISIBLE
        // The shadow has a radius of 0.75dp and a downward offset of 0.38dp in pixels; at density
        // 3.0 that is 2.25px and 1.14px, with the same shadow color as the premium label.
        expiryMessage?.setShadowLayer(0.75f * rootView.resources.displayMetrics.density, 0f, 0.38f * rootView.resources.displayMetrics.density, Color.parseColor("#A8000000"))
        // remainingDays fills the format argument of the trial or paid string; any [[...]] markers
        // in the result become the highlighted span.
        val expiryText: String = if (isCancelTrial) {
            rootView.context.getString(R.string.subscription_cancel_renew_settings_trial_message_highlight, remainingDays)
        } else {
            rootView.context.getString(R.string.subscription_cancel_renew_settings_paid_message_highlight, remainingDays)
        }
        expiryMessage?.text = buildHighlightedText(expiryText)

        ctaFirstLine?.visibility = View.VISIBLE
        ctaFirstLine?.text = rootView.context.getString(R.string.subscription_cancel_renew_settings_cta)
        ctaSecondLine?.visibility = View.GONE

        // Looked up on each call rather than cached, so it may be null and is reached through safe
        // calls.
        val ctaButton = rootView.findViewById<View>(R.id.bannerCTAButton)
        val hasAction = onCTAClickListener != null

        // Wire click on entire banner (delegates to the active click listener)
        bannerArea?.setOnClickListener(onCTAClickListener)
        // Set after setOnClickListener, which makes a view clickable for a non-null listener;
        // passing null does not reset that flag, so these lines keep both flags equal to
        // hasAction.
        bannerArea?.isClickable = hasAction
        bannerArea?.isFocusable = hasAction

        // The button forwards to the banner's performClick, so one listener serves both; with no
        // listener the button's click handler is removed.
        ctaButton?.setOnClickListener(if (hasAction) View.OnClickListener { bannerArea?.performClick() } else null)
        ctaButton?.isClickable = hasAction
        ctaButton?.isFocusable = hasAction
    }

    /** Applies the gold gradient and shadow to the premiumView text, waiting for layout if needed. */
    fun applyPremiumGradient() {
        // A missing premium label skips all styling.
        val target = premiumView ?: return
        // The width is used only when the view has been laid out and no new layout is pending;
        // otherwise a one-shot listener applies the same styling after the next layout.
        if (target.isLaidOut && !target.isLayoutRequested) {
            // If the view is laid out with width 0, nothing is applied and no listener is
            // registered.
            if (target.width > 0) {
                // A horizontal gradient spans the view width in pixels, with five color stops at
                // 0, 25, 52, 78 and 100 percent and the same color at both ends; CLAMP extends the
                // end colors past the edges.
                target.paint.shader = LinearGradient(
                    0f, 0f, target.width.toFloat(), 0f,
                    intArrayOf(
                        Color.parseColor("#F8A013"),
                        Color.parseColor("#FDE64C"),
                        Color.parseColor("#FEF054"),
                        Color.parseColor("#FDE44B"),
                        Color.parseColor("#F8A013")
                    ),
                    floatArrayOf(0f, 0.25f, 0.52f, 0.78f, 1f),
                    Shader.TileMode.CLAMP
                )
                val density = rootView.resources.displayMetrics.density
                val shadowRadius = 0.75f * density
                val shadowDy = 0.38f * density
                target.setShadowLayer(shadowRadius, 0f, shadowDy, Color.parseColor("#A8000000"))
                // invalidate forces a redraw with the new shader, since changing the paint alone
                // does not schedule a draw.
                target.invalidate()
            }
        } else {
            // Each call that finds a layout pending adds a new listener, and each listener removes
            // itself after one run.
            target.addOnLayoutChangeListener(GradientLayoutChangeListener(target, this))
        }
    }

    /** Listens for layout completion to apply gradient shader only once. */
    private class GradientLayoutChangeListener(
        private val textView: TextView,
        private val owner: PremiumRenewBannerHelper
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removing itself first makes this run once; if the width is still 0 at that layout,
            // the gradient is never applied.
            v.removeOnLayoutChangeListener(this)
            if (textView.width > 0) {
                textView.paint.shader = LinearGradient(
                    0f, 0f, textView.width.toFloat(), 0f,
                    intArrayOf(
                        Color.parseColor("#F8A013"),
                        Color.parseColor("#FDE64C"),
                        Color.parseColor("#FEF054"),
                        Color.parseColor("#FDE44B"),
                        Color.parseColor("#F8A013")
                    ),
                    floatArrayOf(0f, 0.25f, 0.52f, 0.78f, 1f),
                    Shader.TileMode.CLAMP
                )
                // Uses the same shadow values as applyPremiumGradient, taken from the owner's
                // display density.
                val density = owner.rootView.resources.displayMetrics.density
                val sr = 0.75f * density
                val sdy = 0.38f * density
                textView.setShadowLayer(sr, 0f, sdy, Color.parseColor("#A8000000"))
                textView.invalidate()
            }
        }
    }
}

private fun openTermsOfService(s: String, activity: Activity, view: View) {
    try {
        // The URL resource is a format template filled with the default locale tag.
        val url = String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), LocaleDefaults.getDefaultLocaleTag())
        // Opens the page only when both the visible label and the built URL are non-empty, and
        // passes the label along with the URL.
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(url)) {
            Intents.openWebPage(activity, url, 0, 0, s, false)
        }
    } catch (t: Throwable) {
        // Any Throwable, including one from formatting the template, is logged and not rethrown.
        Log.errorWithThrowable("PremiumRenewBannerHelper", "Start terms of use failed", t)
    }
}

private fun openPrivacyPolicy(s: String, activity: Activity, view: View) {
    try {
        // Mirrors openTermsOfService, using the privacy policy URL template and its own log
        // message.
        val url = String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), LocaleDefaults.getDefaultLocaleTag())
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(url)) {
            Intents.openWebPage(activity, url, 0, 0, s, false)
        }
    } catch (t: Throwable) {
        Log.errorWithThrowable("PremiumRenewBannerHelper", "Start privacy policy failed", t)
    }
}
