package com.torletro.youcammakeup.utility.flipper

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text of one half (upper or lower) of a [CountdownDigit]'s flip card.
 */
class AlignedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
