package com.torletro.youcammakeup.utility

/**
 * Click callback that layouts and adapters hand an item to; [dispatchClick] passes the clicked item on.
 */
open class ClickHandler<T>(val clickListener: (T) -> Unit) {
    fun dispatchClick(item: T) = clickListener(item)
}
