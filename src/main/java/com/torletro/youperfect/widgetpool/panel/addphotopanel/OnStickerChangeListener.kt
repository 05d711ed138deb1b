package com.torletro.youperfect.widgetpool.panel.addphotopanel

/**
 * Told when a sticker of the animation sticker list is tapped or long-pressed (by position).
 */
interface OnStickerChangeListener {
    fun onStickerClick(position: Int)
    fun onStickerLongClick(position: Int)
}
