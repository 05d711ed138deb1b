/*
 * Restricts typed input to hexadecimal digits in either case, and tells the keyboard it is plain
 * text with no suggestions rather than a number.
 */
package com.torletro.youcammakeup.activity

import android.text.InputType
import android.text.method.NumberKeyListener

/** Accepts only hexadecimal digits. */
class HexKeyListener : NumberKeyListener() {

    override fun getAcceptedChars(): CharArray {
        return "0123456789abcdefABCDEF".toCharArray()
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
}
