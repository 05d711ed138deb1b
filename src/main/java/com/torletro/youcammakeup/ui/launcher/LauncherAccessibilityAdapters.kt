/*
 * Binds accessibilityLabel by setting the view's content description and installing an
 * accessibility delegate that reports the view's class as Button.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.databinding.BindingAdapter

@BindingAdapter(value = ["accessibilityLabel"], requireAll = true)
fun bindAccessibilityLabel(view: View, label: String?) {
    view.contentDescription = label
    // This replaces any accessibility delegate already set on the view.
    view.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // Force TalkBack to announce this as a button
            info.setClassName(Button::class.java.name)
        }
    })
}
