/*
 * Clickable span that replaces a URLSpan's default behaviour: on click it takes the span's visible
 * text and URL and opens the page through the repository helper in the fragment's context.
 */
package com.renvivel.signup

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.renvivel.utils.YceApiRepositoryUtils

internal class UrlClickSpan(
    private val builder: SpannableStringBuilder,
    private val spanned: Spanned,
    private val span: URLSpan,
    private val fragment: SignUpEmailFragment
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The span bounds come from spanned but the text comes from builder, so both must hold the
        // span at the same offsets.
        val text = builder.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString()
        YceApiRepositoryUtils.openWebPage(fragment.requireContext(), text, span.url)
    }
}
