/*
 * Maps each constant to the fixed string that getType returns; the last two constants both return
 * an empty string, so that value cannot tell them apart.
 */
package com.torletro.youcammakeup.clflurry;

public enum CrossType {
    YMK_LAUNCHER_TITLE("ymk_launcher_tile"),
    YMK_RESULT_PAGE("ymk_result_page"),
    YMK_LOBBY_YCP_FRAME("ymk_lobby_frame"),
    YMK_LOBBY_YCP_STICKER("ymk_lobby_sticker"),
    YMK_LOBBY_NAIL("ymk_lobby_nail"),
    YMK_SHARE("ymk_share"),
    // The cover-girl share and the fun-cam lobby button: unset ("").
    YMK_LOBBY_COVERGILR(""),
    YMK_LOBBY_YCF(""),
    ;

    private final String type;

    CrossType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
