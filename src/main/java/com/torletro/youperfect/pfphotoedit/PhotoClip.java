package com.torletro.youperfect.pfphotoedit;

/**
 * A clip (photo, sticker, text or animation layer) placed on the photo editor's canvas.
 */
public class PhotoClip {

    /**
     * What a clip shows; a clip model starts as unknown until its type is set.
     */
    public enum Type {
        unknown,
        photo,
        sticker,
        text,
        animation_sticker,
        animation_overlay
    }
}
