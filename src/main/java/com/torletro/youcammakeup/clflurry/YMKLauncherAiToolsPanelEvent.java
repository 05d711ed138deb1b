package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A tap on a tile of the launcher's AI tools panel (LauncherAiPanelHostApi sends it); the keys are
 * the launcher event's ("operation", "tiletype").
 */
public class YMKLauncherAiToolsPanelEvent extends FlurryBaseEvent {
    public YMKLauncherAiToolsPanelEvent(@NonNull Builder builder) {
        super("YMK_Launcher_Ai_Tools_Panel", "1");
        Map<String, String> params = newBaseMap();
        params.putAll(builder.params);
        finalizeParams(params);
    }

    public enum Operation {
        CLICK_TILE;

        final String value = name().toLowerCase(Locale.US);
    }

    /** The panel's tiles; each is sent as its lower-case name. */
    public enum TileType {
        AVATAR, AI_HAIRSTYLE, FASHION, AI_STYLE, AI_AGING, AI_ENHANCE, HEADSHOT, STUDIO, PRO_AVATAR, TRANSFER,
        FACE_SWAP, AI_LIGHTING, REMOVAL, EXPANSION, AI_RETAKE, EXPRESSION, IMAGE_TO_VIDEO, AI_CLOTH, VIDEO_ENHANCE,
        BEAUTY_AGENT, PHOTO_REPAIR, TEXT_TO_IMAGE, IMAGE_TO_IMAGE, AI_GROUP_PHOTO;

        final String value = name().toLowerCase(Locale.US);
    }

    public static final class Builder {
        final Map<String, String> params = new HashMap<>();

        public Builder setOperation(@NonNull Operation operation) {
            params.put("operation", operation.value);
            return this;
        }

        public Builder setTileType(@NonNull TileType tileType) {
            params.put("tiletype", tileType.value);
            return this;
        }

        public void send() {
            new YMKLauncherAiToolsPanelEvent(this).send();
        }
    }
}
