package com.torletro.youcammakeup.utility

/**
 * The click callback of the domain items (tools, cards, featured units): a [ClickHandler] under the name their
 * layouts bind.
 */
class DomainClickHandler<T>(clickListener: (T) -> Unit) : ClickHandler<T>(clickListener)
