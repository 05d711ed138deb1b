/*
 * Sends "YMK_Launcher_Tile_Clicks" with the clicked tile under "tile"; e() sends it.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile of the launcher is clicked.
 */
public class YMKLauncherTileClicksEvent extends FlurryBaseEvent {

    public enum LauncherTileName {
        LiveMakeup,
        NaturalMakeup,
        Templates,
        Setting
    }

    public YMKLauncherTileClicksEvent(@NonNull LauncherTileName tile) {
        super("YMK_Launcher_Tile_Clicks");
        Map<String, String> params = new HashMap<>();
        // The value is the constant's exact Java name, for example "LiveMakeup", so renaming a
        // constant changes the logged value.
        params.put("tile", tile.name());
        finalizeParams(params);
    }

    public final void e() {
        send();
    }
}
