/*
 * Lists the collage layout kinds as five constants, including NONE.
 */
package com.torletro.youcammakeup.database.ymk.types;

public enum CollageLayoutType {
    LANDSCAPE,
    PORTRAIT,
    NONE,
    OVERLAY,
    STICKER;


    private CollageLayoutType() {
    }
}
